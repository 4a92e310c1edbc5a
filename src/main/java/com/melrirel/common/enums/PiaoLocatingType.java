package com.melrirel.common.enums;

/**
 * 创建飘飘定位类型
 */
public interface PiaoLocatingType {
	// 利用用户坐标
	public static final int POS_TYPE_USER_POS = 0;
	// 在附近范围内随机
	public static final int POS_TYPE_RAND = 1;
	// 和父飘飘定位在同一地点
	public static final int POS_TYPE_AS_PARENT = 2;
	// 用户根据地图选定位置
	public static final int POS_TYPE_USER_SELECTED = 3;
}
