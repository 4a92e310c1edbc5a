/*
 * Circle property flags, each a single bit; for example, manager plus radius gives 1 | 4 = 5.
 */
package com.melrirel.common.enums;

public interface CircleAttribute
{
	// 圈管理者固定
	public final static int FIX_MANAGER = 0x00000001;
	// 圈中心固定
	public final static int FIX_CENTER = 0x00000002;
	// 圈半径固定
	public final static int FIX_RADIUS = 0x00000004;
}
