/*
 * Integer push modes; PersonalSetting's default pushType 0 equals PUSH_ON.
 */
package com.melrirel.common.setting;

public class PushType {

	public static final int PUSH_ON = 0;
	public static final int PUSH_IM_ONLY = 1;
	public static final int PUSH_OFF = 2;
}
