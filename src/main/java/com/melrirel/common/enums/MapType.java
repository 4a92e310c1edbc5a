package com.melrirel.common.enums;

/**
 * 地图类型
 */
public interface MapType
{
	// 谷歌地图
	public final static int MAP_TYPE_GOOGLE = 0;
	// 高德地图
	public final static int MAP_TYPE_GAODE = 1;
}
