/*
 * News categories as single-bit flags 1 to 0x10 that combine by OR. NEWS_TYPE_ALL is 0, not their
 * OR, which would be 0x1F.
 */
package com.melrirel.common.enums;

public interface NewsType
{
	// 所有资讯
	public final static int NEWS_TYPE_ALL = 0x00000000;
	// 系统公告
	public final static int NEWS_TYPE_SYSTEM = 0x00000001;
	// 用户相关资讯
	public final static int NEWS_TYPE_USER = 0x00000002;
	// 飘飘相关资讯
	public final static int NEWS_TYPE_PIAO = 0x00000004;
	// 个人相关资讯
	public final static int NEWS_TYPE_PERSON = 0x00000008;
	// 圈和群相关资讯
	public final static int NEWS_TYPE_CIRCLE = 0x00000010;

}
