package com.melrirel.common.enums;

/**
 * 所有能见项的集合
 */
public interface VisibilityOption  extends UserRelation
{
	//所有人可见
	public final static int ALL_VISIBLE = 0x0000003F;
	// 关注用户和粉丝可见
	public final static int FANS_FOLLOWS_VISIBLE = 0x00000026;
	// 粉丝可见
	public final static int FANS_VISIBLE = 0x00000024;
	// 关注用户可见
	public final static int FOLLOWS_VISIBLE = 0x00000022;
	// 自己可见
	public final static int SELF_VISIBLE = 0x00000020;

}
