/*
 * Integer codes for the "Type" extra, choosing follows or fans.
 */
package com.torriren.ui;

public interface IFHisFriendsList {
	
	/**
	 * 表示他人追随列表
	 */
	public static final int HIS_FOLLOWS = 1;
	/**
	 * 表示他人粉丝列表
	 */
	public static final int HIS_FANS = 2;
}
