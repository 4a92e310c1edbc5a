/*
 * Names the columns of the IMMsg message table and builds its create and drop statements. It also
 * holds three int constants numbered 0 to 2. Running getDropStr and then getCreateStr recreates
 * the table empty.
 */
package com.torriren.service.database;

import android.provider.BaseColumns;

public final class IMMsgTable implements BaseColumns {
	private IMMsgTable() {
	}

	public static final String MID = "MID";
	public static final String FROM_UID = "FromUID";
	public static final String TO_UID = "ToUID";
	public static final String FROM_NICK_NAME = "fromnickname";
	public static final String TO_NICK_NAME = "tonickname";
	public static final String CONTENT_TYPE = "contentType";
	public static final String CONTENT = "content";
	public static final String IM_TYPE = "IMType";
	public static final String TIME_STAMP = "TimeStamp";
	public static final String IM_LONGITUDE = "longitude";
	public static final String IM_LATITUDE = "latitude";
	public static final String FROM_AVATAR_URL = "fromAvatarURL";
	public static final String TO_AVATAR_URL = "toAvatarURL";
	public static final String RSC_URL = "rscUrl";
	public static final String TABLE_NAME = "IMMsg";

	public static final int IM_TALK = 0;
	public static final int IM_SYSTEM = 1;
	public static final int IM_SHOUT = 2;

	/**
	 * MID is the primary key, so a plain insert of a second message with the same MID is rejected.
	 * Because its declared type is LONG and not INTEGER, it is not a rowid alias. The columns here
	 * appear in a different order from the constants, which matters only for positional inserts or
	 * SELECT *.
	 */
	public static String getCreateStr() {
		return "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER," + MID + " LONG PRIMARY KEY," + FROM_UID
				+ " LONG," + TO_UID + " LONG," + IM_TYPE + " INTEGER," + CONTENT + " TEXT," + TIME_STAMP + " LONG,"
				+ IM_LONGITUDE + " INTEGER," + IM_LATITUDE + " INTEGER," + FROM_NICK_NAME + " TEXT," + CONTENT_TYPE
				+ " INTEGER," + FROM_AVATAR_URL + " TEXT," + TO_AVATAR_URL + " TEXT," + RSC_URL + " TEXT,"
				+ TO_NICK_NAME + " TEXT);";
	}

	public static String getDropStr() {
		return "DROP TABLE IF EXISTS " + TABLE_NAME;
	}
}
