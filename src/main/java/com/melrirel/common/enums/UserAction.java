/*
 * Two separate code sets for user actions, each numbered 0 to 3.
 */
package com.melrirel.common.enums;

public interface UserAction
{
	// 关注用户
	public final static int ACTION_ADD_FOLLOW = 0;
	// 删除关注
	public final static int ACTION_RM_FOLLOW = 1;
	// 添加黑名单用户
	public final static int ACTION_ADD_BLACK = 2;
	// 删除黑名单用户
	public final static int ACTION_RM_BLACK = 3;

	/**
	 * A bare 2 can mean ACTION_ADD_BLACK or USER_STORE, so context decides which set applies.
	 */
	public final static int USER_PUBLISH = 0;// 用户发飘帖
	public final static int USER_RECOMMEND = 1;// 用户推荐
	public final static int USER_STORE = 2;// 用户收藏
	public final static int USER_REPLY = 3;// 用户回复
}
