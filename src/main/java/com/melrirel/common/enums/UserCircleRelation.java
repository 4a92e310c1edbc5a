package com.melrirel.common.enums;

/**
 * 用户与圈子之间的关系
 */
public interface UserCircleRelation
{
	// 无关系
	public final static int TYPE_UNKNOWN = 0x00000000;
	// 参加圈子
	public final static int TYPE_ATTENDED = 0x00000001;
	// 管理圈子
	public final static int TYPE_MANAGED = 0x00000004;
}
