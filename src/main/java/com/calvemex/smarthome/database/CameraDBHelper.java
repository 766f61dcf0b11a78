/*
 * Creates the SQLite file holding one row per camera. An upgrade drops the camera table and
 * rebuilds it empty, so saved cameras do not survive a version bump.
 */
package com.calvemex.smarthome.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CameraDBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "camera_message.db";//数据库名
	public static final String TABLE_NAME = "camera_message";//表名
	public static final int version = 1;//版本号
	public CameraDBHelper(Context context) {
		super(context, DB_NAME, null, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite fills id. camera_id is not declared unique, so several rows may share one camera
		// id.
		String sql = "create table if not exists camera_message(id integer primary key autoincrement,"
				+ "camera_id varchar(50),camera_name varchar(50),camera_pwd varchar(20),"
				+ "camera_status integer,camera_mac varchar(50),camera_remark varchar(10))";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists " + TABLE_NAME);
		onCreate(db);
	}

}
