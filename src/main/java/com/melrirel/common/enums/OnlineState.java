/*
 * Online states as consecutive ints 0 to 5, not bit flags, so one value holds exactly one state.
 */
package com.melrirel.common.enums;

public interface OnlineState {
	// 在线
	public static final int State_OnLine = 0;
	// 离线
	public static final int State_OffLine = 1;
	// 离开
	public static final int State_Away = 2;
	// 隐身
	public static final int State_Hide = 3;
	// 勿扰
	public static final int State_NoDisturb = 4;
	// 想聊天
	public static final int State_WantTalk = 5;
}
