/*
 * Circle type flags with values 1, 2, 8 and 4, each a distinct bit, so types combine by OR.
 */
package com.melrirel.common.enums;

public interface CircleType
{
	// 推荐圈
	public final static int RECOMMENDED = 0x00000001;
	// 热点圈
	public final static int HOTTEST = 0x00000002;
	// 精华推荐圈
	public final static int RECOMMENDED2 = 0x00000008;
	// 官方圈
	public final static int OFFICIAL = 0x00000004;

}
