/*
 * Names the NewIMTag table's two columns and builds its create and drop statements.
 */
package com.torriren.service.database;

import android.provider.BaseColumns;

public final class NewIMTagTable implements BaseColumns {
	private NewIMTagTable() {
	}

	public static final String ID = "id";
	public static final String UUID = "uuid";
	public static final String TABLE_NAME = "NewIMTag";

	/**
	 * No column is a key, so identical rows can be stored again and again.
	 */
	public static String getCreateStr() {
		return "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER," + ID + " LONG," + UUID + " TEXT);";
	}

	public static String getDropStr() {
		return "DROP TABLE IF EXISTS " + TABLE_NAME;
	}

}
