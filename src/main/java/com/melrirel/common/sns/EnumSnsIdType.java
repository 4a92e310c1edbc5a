/*
 * Integer codes for kinds of account identifier; 4 to 9 are unassigned between groups.
 */
package com.melrirel.common.sns;

public class EnumSnsIdType {

	public static final int UNKNOWN = 0;
	public static final int SINAWB_UID = 1;
	public static final int SINAWB_MAIL = 2;
	public static final int SINAWB_PHONENUM = 3;
	public static final int QQ_NUM = 10;
	public static final int QQ_MAIL = 11;
}
