/*
 * Post actions in which negative codes mirror positive ones of the same size.
 */
package com.melrirel.common.enums;

/**
 * 用户对飘飘对象的操作动作
 */
public interface UserPiaoAction
{
	// 用户摘取飘飘
	public final static int ACTION_PICK_OFF = -1;
	// 用户发表飘飘
	public final static int ACTION_PUBLISH = 1;
	/**
	 * For example, 3 adds a favourite and -3 removes it. ACTION_SNS_SHARED, at 5, has no negative
	 * counterpart.
	 */
	public final static int ACTION_ADD_DISLIKED = 2;
	public final static int ACTION_ADD_FAVORITED = 3;
	public final static int ACTION_ADD_RECOMMENDED = 4;
	
	// 用户分享到社交网站
	public final static int ACTION_SNS_SHARED = 5;

	//取消飘飘关系
	public final static int ACTION_DELETE_DISLIKED = -2;
	public final static int ACTION_DELETE_FAVORITED = -3;
	public final static int ACTION_DELETE_RECOMMENDED = -4;
}
