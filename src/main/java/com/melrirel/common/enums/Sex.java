/*
 * Sex codes as ints: 0 male, 1 female.
 */
package com.melrirel.common.enums;

/**
 * 性别类型
 */
public interface Sex {
	public static final int SEX_MALE = 0x00000000; // 男
	public static final int SEX_FEMALE = 0x00000001; // 女
}
