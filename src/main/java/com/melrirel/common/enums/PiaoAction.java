/*
 * Post action codes as consecutive ints 0 to 4, one per action, not bit flags.
 */
package com.melrirel.common.enums;

public interface PiaoAction
{
	public static final int Piao_Legend = 0; // 飘帖
	public static final int Piao_Support = 1; // 顶
	public static final int Piao_Attach = 2; // 附帖
	public static final int Piao_Disagree = 3; // 不赞同
	public static final int Piao_Answer = 4; // 回答

}
