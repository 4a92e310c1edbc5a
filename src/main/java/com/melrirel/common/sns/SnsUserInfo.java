/*
 * A JSONable user profile with a unique id and conversion to and from an inner string format.
 */
package com.melrirel.common.sns;

import com.melrirel.common.error.PiaoException;

import org.json.JSONable;

public interface SnsUserInfo extends JSONable {
	
	public String getUserUniqueID();
	
	
	public void fromInnerFormat(String innerFormat) throws PiaoException;
	public String toInnerFormat() ;

}
