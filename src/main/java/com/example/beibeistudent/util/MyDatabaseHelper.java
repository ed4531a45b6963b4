/*
 * Creates the poiaddress table of place history when the database is first created. Opening it
 * with a higher version number drops that table and recreates it empty, so saved history is lost.
 */
package com.example.beibeistudent.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库，表 poiaddress 存地点搜索的历史记录。
 */
public class MyDatabaseHelper extends SQLiteOpenHelper {

	private static final String CREATE_POIADDRESS = "create table poiaddress ("
			+ "aid text, latitude real, longitude real, "
			+ "title text, snippet text, city text, district text, provice text)";

	public MyDatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_POIADDRESS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists poiaddress");
		onCreate(db);
	}
}
