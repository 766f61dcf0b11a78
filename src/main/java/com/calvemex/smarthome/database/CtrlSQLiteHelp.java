/*
 * Opens the CalvemexDB file at version 1 and creates the ctrl table of per-device action values.
 */
package com.calvemex.smarthome.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper for the ctrl table in CalvemexDB.
 */
public class CtrlSQLiteHelp extends SQLiteOpenHelper {

	public CtrlSQLiteHelp(Context context) {
		super(context, "CalvemexDB", null, 1);
	}

	public CtrlSQLiteHelp(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table has no primary key, so inserting the same id twice stores two rows.
		String sql = "create table if not exists ctrl (id char(36), device_id char(36)," +
				" action_id char(36), value varchar(100), init_time datetime, enable tinyint)";
		db.execSQL(sql);
	}

	/**
	 * Left empty, so raising the version keeps the existing ctrl table and its rows unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
