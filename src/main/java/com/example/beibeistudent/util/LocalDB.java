/*
 * Writes place history into the "TUTOR" database through MyDatabaseHelper. getInstance keeps one
 * instance bound to the application context and builds a new one only when there is none or the
 * stored context differs. saveAddressHistory replaces any earlier row for the same place.
 */
package com.example.beibeistudent.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.beibeistudent.entity.LocalPoitem;

/**
 * 本地数据库 "TUTOR" 的写入操作（单例）。
 */
public class LocalDB {

	private static LocalDB localDB;
	private Context context;
	private MyDatabaseHelper helper;

	private LocalDB(Context context) {
		this.context = context;
		helper = new MyDatabaseHelper(context, "TUTOR", 1);
	}

	public synchronized static LocalDB getInstance(Context context) {
		// Because the comparison uses getApplicationContext, every activity of the app passed in
		// maps to the same instance.
		if (localDB == null || localDB.context != context.getApplicationContext()) {
			localDB = new LocalDB(context.getApplicationContext());
		}
		return localDB;
	}

	/** 保存选中的地点；同一地点只留最新的一条 */
	public void saveAddressHistory(LocalPoitem item) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Delete followed by insert keeps one row per aid; the two steps do not run in a
		// transaction.
		db.delete("poiaddress", "aid=?", new String[] { item.getId() });
		ContentValues values = new ContentValues();
		values.put("aid", item.getId());
		values.put("latitude", item.getLatitude());
		values.put("longitude", item.getLongitude());
		values.put("title", item.getTitle());
		values.put("snippet", item.getSnippet());
		values.put("city", item.getCity());
		values.put("district", item.getDistrict());
		values.put("provice", item.getProvice());
		db.insert("poiaddress", null, values);
	}
}
