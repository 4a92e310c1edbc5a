package com.melrirel.common.enums;

//用户与飘贴关系
public interface UserPiaoRelation {
	// 无关系
	public final static int RELATION_NOTHING = 0x00000000;
	// 发表过飘帖
	public final static int RELATION_PUBLISHED = 0x00000001;
	// 对飘贴不感兴趣
	public final static int RELATION_DISLIKED = 0x00000002;
	// 对飘贴相当感兴趣
	public final static int RELATION_FAVORITED = 0x00000004;
	// 给飘贴推荐（顶）过
	public final static int RELATION_RECOMMENDED = 0x00000008;
	// 曾经给飘贴回复或评分过的用户
	public final static int RELATION_SCORED = 0x00000010;
	// 此用户为飘贴作者且拥有与之关联的飘图
	public final static int RELATION_HASPIAOTU = 0x00000020;
	// 此用户为飘贴作者且飘贴的综合分数较高
	public final static int RELATION_PUB_HIGH_SCORE = 0x00000040;

}
