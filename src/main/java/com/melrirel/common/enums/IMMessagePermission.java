/*
 * Message permission masks built from UserRelation bits. ALL_PERMIT ORs 2, 4, 8, 1, 16 and 32 into
 * 0x3F.
 */
package com.melrirel.common.enums;

public interface IMMessagePermission extends UserRelation
{
	// 允许关注用户发来的消息
	public final static int FOLLOWS_PERMIT = RELATION_I_FOLLOW_HIM;
	// 允许粉丝发来的消息
	public final static int FANS_PERMIT = 0x00000004;
	// 允许所有用户发来的消息
	public final static int ALL_PERMIT = FOLLOWS_PERMIT | FANS_PERMIT
			| RELATION_I_BLOCK_HIM | RELATION_HE_FOLLOW_ME | RELATION_I_AM_HIM
			| RELATION_I_VISIT_HIM;

	/**
	 * Follows plus fans: 2 | 4 = 6.
	 */
	public final static int FOLLOWS_FANS_PERMIT = FOLLOWS_PERMIT | FANS_PERMIT;

}
