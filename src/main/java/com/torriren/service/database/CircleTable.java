/*
 * Names the columns of the Circle table and builds the SQL that creates and drops it, so every
 * query can share the same column strings. Running getDropStr and then getCreateStr rebuilds the
 * table with no rows.
 */
package com.torriren.service.database;

import android.provider.BaseColumns;

public final class CircleTable implements BaseColumns {
	private CircleTable() {
	}

	public static final String FATHER_CID = "FatherCID";
	public static final String CENTER_LONGITUDE = "Center_longitude";
	public static final String CENTER_LATITUDE = "Center_latitude";
	public static final String DENSITY = "Density";

	public static final String RECT_MINLONG = "Rect_minLong";
	public static final String RECT_MINLATI = "Rect_minLati";
	public static final String RECT_MAXLONG = "Rect_maxLong";
	public static final String RECT_MAXLATI = "Rect_maxLati";

	public static final String CID = "CID";
	public static final String MANAGER_ID = "Manager";
	public static final String MANAGER_NAME = "managerName";
	public static final String ANNOUNCEMENT = "Announcement";
	public static final String DATE = "Date";
	public static final String TYPE = "Type";
	public static final String ID = "id";
	public static final String UUID = "uuid";
	public static final String INAUGURATION_TIME = "inaugurationTime";
	public static final String CIRCLE_ICON = "iconURL";
	public static final String CIRCLE_ATTRIBUTE = "circleAttribute";

	public static final String TABLE_NAME = "Circle";

	/**
	 * Joins the constants into one statement, so renaming a constant also renames its column. CID
	 * is the primary key, so a plain insert of a second row with the same CID fails. _ID is
	 * declared plain INTEGER, not INTEGER PRIMARY KEY, so SQLite neither treats it as the rowid
	 * nor fills it in. The LONG columns get NUMERIC affinity and the FLOAT column gets REAL.
	 */
	public static String getCreateStr() {
		return "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER," + CENTER_LONGITUDE
				+ " INTEGER," + CENTER_LATITUDE + " INTEGER," + RECT_MINLONG + " INTEGER,"
				+ RECT_MINLATI + " INTEGER," + RECT_MAXLONG + " INTEGER," + RECT_MAXLATI
				+ " INTEGER," + DENSITY + " FLOAT," + CID + " TEXT PRIMARY KEY," + FATHER_CID
				+ " TEXT," + MANAGER_ID + " LONG," + ANNOUNCEMENT + " TEXT," + DATE + " LONG,"
				+ TYPE + " INTEGER," + ID + " LONG," + UUID + " TEXT," + MANAGER_NAME + " TEXT,"
				+ INAUGURATION_TIME + " LONG," + CIRCLE_ICON + " TEXT," + CIRCLE_ATTRIBUTE
				+ " INTEGER);";
	}

	public static String getDropStr() {
		return "DROP TABLE IF EXISTS " + TABLE_NAME;
	}

}
