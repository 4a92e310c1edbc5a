/*
 * Names the News table's columns and builds its create and drop statements; dropping and then
 * creating leaves the table empty.
 */
package com.torriren.service.database;

import android.provider.BaseColumns;

public class NewsTable implements BaseColumns {
	private NewsTable() {
	}

	public static final String UID = "UID";
	public static final String CONTENT = "Content";
	public static final String DATE = "Date";
	public static final String LATITUDE = "Latitude";
	public static final String LONGITUDE = "Longitude";
	public static final String NID = "NID";
	public static final String TYPE = "Type";
	public static final String READED = "Readed";

	public static final String TABLE_NAME = "News";

	/**
	 * Date is the primary key, so two items with the same Date value conflict on insert. Readed is
	 * declared BOOLEAN, which gets NUMERIC affinity and usually holds 0 or 1.
	 */
	public static String getCreateStr() {
		return "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER," + CONTENT + " TEXT," + DATE
				+ " LONG PRIMARY KEY," + LATITUDE + " INTEGER," + LONGITUDE + " INTEGER," + NID
				+ " LONG," + READED + " BOOLEAN," + TYPE + " INTEGER," + UID + " LONG);";
	}

	public static String getDropStr() {
		return "DROP TABLE IF EXISTS " + TABLE_NAME;
	}

}
