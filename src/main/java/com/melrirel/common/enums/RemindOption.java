/*
 * Reminder settings as exclusive ints: vibrate 0, ring 1, none 2.
 */
package com.melrirel.common.enums;

/**
 * 提醒设置
 */
public interface RemindOption
{
	public static final int VIBRATE_REMIND = 0; //震动提醒
	public static final int RING_TONE_REMIND = 1; //响铃提醒
	public static final int DONT_REMIND = 2; //不提醒
}
