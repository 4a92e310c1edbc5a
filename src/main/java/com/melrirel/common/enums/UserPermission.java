/*
 * Permission codes, one per guarded operation. Values run from 0 to 8 and from 10 to 17, with 9
 * unassigned.
 */
package com.melrirel.common.enums;

/**
 * These are plain ordinal codes, not bit flags. ORing POST_PIAO_XIN 1 with PICK_OFF_PIAO 2 gives
 * 3, which equals SEND_IM_MSG. A bitwise mixture of codes therefore loses which ones were meant,
 * and each value should be handled alone.
 */
public interface UserPermission
{
	// 没有满足前置条件的用户禁止发送飘图
	public static final int POST_PIAO_TU = 0;
	// 没有满足前置条件的用户禁止发送飘信
	public static final int POST_PIAO_XIN = 1;
	// 没有满足前置条件的用户禁止摘取飘飘
	public static final int PICK_OFF_PIAO = 2;
	// 没有满足前置条件的用户禁止发送即时消息
	public static final int SEND_IM_MSG = 3;
	// 没有满足前置条件的用户禁止修改用户基本信息
	public static final int MODIFY_USER_INFO = 4;
	// 没有满足前置条件的用户禁止修改圈子基本信息
	public static final int MODIFY_CIRCLE_INFO = 5;
	// 没有满足前置条件的用户禁止修改用户之间关系
	public static final int CHANGE_USER_RELATION = 6;
	// 没有满足前置条件的用户禁止修改用户与飘贴关系
	public static final int CHANGE_USER_PIAO_RELATION = 7;
	// 没有满足前置条件的用户禁止修改用户与圈子关系
	public static final int CHANGE_USER_CIRCLE_RELATION = 8;
	// 没有满足前置条件的用户禁止查询飘飘信列表
	public static final int QUERY_PIAO_XIN = 10;
	// 没有满足前置条件的用户禁止查询飘飘圈列表
	public static final int QUERY_PIAO_CIRCLE = 11;
	// 没有满足前置条件的用户禁止查询飘飘用户列表
	public static final int QUERY_PIAO_USER = 12;
	// 没有满足前置条件的用户禁止查询用户即时消息列表
	public static final int QUERY_IM_MSG = 13;
	// 没有满足前置条件的用户禁止修改登入密码
	public static final int MODIFY_PASSWD = 14;
	// 没有满足前置条件的用户不允许变更第三方绑定
	public static final int CHANGE_SNS_BINDING = 15;
	// 没有满足前置条件的用户禁止查询用户个人信息
	public static final int GET_HOST_USER_INFO = 16;
	// 没有满足前置条件的用户禁止邀请好友
	public static final int INVITE_FROM_SNS = 17; 
}
