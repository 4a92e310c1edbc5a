package com.torriren.ui;

/**
 * 定义了他人飘信列表的类型。
 */
public interface IFHisPiaoList {
	/**
	 * 表示获取此人发布的飘信列表
	 */
	public static final int HIS_PUBLISHED_PIAOXIN = 1;
	/**
	 * 表示获取此人辉煌史列表
	 */
	public static final int HIS_HIGH_SCORE_PIAOXIN = 2;
}
