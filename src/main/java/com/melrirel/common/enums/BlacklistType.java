package com.melrirel.common.enums;

/**
 * 黑名单类型
 */
public interface BlacklistType
{
	// 对自己个人的黑名单类型
	public final static int OWN_USER = 1;

	// 对自己所创建的圈的黑名单类型
	public final static int OWN_CIRCLE = 2;

}
