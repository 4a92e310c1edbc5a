/*
 * Integer codes for which kind of identifier an account uses.
 */
package com.melrirel.common.enums;

/**
 * 用户帐号的类型
 */
public interface AccountType
{
	public static final int EMAIL			= 1;   	// 电子邮件（含SNS）
	public static final int UID				= 2;	// UID，系统生成的注册用户id
}
