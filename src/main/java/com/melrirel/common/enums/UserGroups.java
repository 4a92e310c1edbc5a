/*
 * Group bits in a long: groups use the low bits and blacklist states the top 8 bits.
 */
package com.melrirel.common.enums;

public interface UserGroups
{
	/**
	 * BLOCK is 1L << 56, the lowest bit under BLACK_LIST_MASK.
	 */
	public final static long USER = 0x00000001L;
	public final static long OPER = 0x00000002L;
	public final static long ADMIN = 0x00000004L;
	public final static long GUEST = 0x00000008L;

	// 黑名单掩码（高8位）
	public final static long BLACK_LIST_MASK = 0xFF00000000000000L;
	// 白名单掩码（低56位）
	public final static long WHITE_LIST_MASK = 0x00FFFFFFFFFFFFFFL;

	// 表示在黑名单中
	public final static long BLOCK = 0x0100000000000000L;
}
