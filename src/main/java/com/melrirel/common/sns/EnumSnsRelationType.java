/*
 * Integer codes for how a contact relates to the user.
 */
package com.melrirel.common.sns;

public class EnumSnsRelationType {
	public static final int I_FOLLOW_HIM = 0;
	public static final int HE_FOLLOW_ME = 1;
	public static final int FRIEND = 2;
	
	@Override
	public void finalize() throws Throwable {}

}
