/*
 * Integer action codes held as interface constants, with NONE being zero.
 */
package com.melrirel.common.sns;

public interface SnsAction {
	
	public final static int NONE=0;
	
	public final static int FOLLOW_PIAOAO =1;
	
	public final static int SHARE_WITH_FRIENDS =2;

}
