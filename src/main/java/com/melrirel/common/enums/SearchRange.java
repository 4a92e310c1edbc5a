package com.melrirel.common.enums;

/**
 * 搜索范围
 * 相对于GMCode绝对数字而言，这些都是特定范围，而非绝对数字
 */
public interface SearchRange
{
	// 自动分层，将获取周围所有范围的飘贴
	public static final int AUTO_LAYER = -1;
	// 附近分层，将获取附近范围的飘贴
	public static final int NEARBY_LAYER = -2;
	// 本地分层，将获取城市范围的飘贴
	public static final int LOCAL_LAYER = -3;
	// 本镇分层，将获取城镇范围的飘贴
	public static final int TOWN_LAYER = -4;
	// 远处分层，将获取省级范围的飘贴
	public static final int FAR_AWAY_LAYER = -5;
	
	// 已屏蔽，将获取全国范围的飘贴
	@Deprecated
	public static final int FAR_FAR_AWAY_LAYER = -6;
	
	/**查询最有魅力的圈*/
	public static final int MOST_CHARMING_LAYER = -6;
	
	/**查询飘图*/
	public static final int PIAOTU_LAYER = -7;
	
	/**查询当地正在发生的资讯*/
	public static final int LOCAL_NEWS_LAYER = -8;
}
