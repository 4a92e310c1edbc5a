package com.melrirel.common.enums;

/**
 * 用户定位类型
 */
public interface UserLocatingType
{
	// 手动定位
	public static final int MANUAL_LOCATING = 1;
	// GPS定位
	public static final int GPS_LOCATING = 2;
	// 基站定位
	public static final int CELL_LOCATING = 3;
	// 默认定位
	public static final int DEFAULT_LOCATION = 4;
	/**
	 * 最后位置
	 */
	public static final int LAST_LOCATION = 6;

	// 服务器业务中生成的
	public static final int SERVER_REFINED_LOCATION = 5;

}
