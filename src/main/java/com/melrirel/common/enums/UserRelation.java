/*
 * Relation bits between two users. The other side's follow, block and visit are 1, 4 and 0x40, and
 * mine are 2, 8 and 0x20. 0x10 marks a same-UID account. A mutual follow is 1 | 2 = 3.
 */
package com.melrirel.common.enums;

public interface UserRelation
{
	// 无关系
	public final static int RELATION_UNKNOWN = 0x00000000;
	// 对方关注自己
	public final static int RELATION_HE_FOLLOW_ME = 0x00000001;
	// 对方添加自己为黑名单
	public final static int RELATION_HE_BLOCK_ME = 0x00000004;
	// 对方在自己的访问列表
	public final static int RELATION_HE_VISIT_ME = 0x00000040;

	// 自己关注对方
	public final static int RELATION_I_FOLLOW_HIM = 0x00000002;
	// 自己添加对方为黑名单
	public final static int RELATION_I_BLOCK_HIM = 0x00000008;
	// 自己是对方（第三方帐号密码对应于同一个UID）
	public final static int RELATION_I_AM_HIM = 0x00000010;
	// 自己在对方的访问列表
	public final static int RELATION_I_VISIT_HIM = 0x00000020;
}
