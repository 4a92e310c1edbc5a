/*
 * Post flags as single bits 1, 2 and 4 that combine by OR.
 */
package com.melrirel.common.enums;

public interface PiaoFlag
{
	// 推荐贴
	public final static int RECOMMENDED = 0x00000001;
	// 新人贴
	public final static int NEWBIE = 0x00000002;
	// 邻居贴
	public final static int NEIGHBORING = 0x00000004;

}
