/*
 * Keeps one shared ORMLite helper over camera.db, whose table is generated from the CameraBean
 * class, and hands out a cached Dao for that class. The Dao is created on first request and
 * cleared on close, so the next getMyCameraDao after close builds a new one.
 */
package com.calvemex.smarthome.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calvemex.smarthome.bean.CameraBean;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {

	private static final String DB_NAME = "camera.db";
	private static final int DATABASE_VERSION = 1;
	
	private Dao<CameraBean, Integer> myCameraDao;
	private static DBHelper myDbHelper;
	
	private DBHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * 获取一个DBHelper实例
	 */
	public static DBHelper getInstance(Context context) {
		// The outer test skips the lock once the helper exists. The inner test stops two threads
		// that both saw null from building two helpers.
		if (myDbHelper == null) {
			synchronized (DBHelper.class) {
				if (myDbHelper == null) {
					myDbHelper = new DBHelper(context);
				}
			}
		}
		return myDbHelper;
	}
	
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, CameraBean.class);  
       } catch (SQLException e) {
           e.printStackTrace();
       }  
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource, int oldVer, int newVer) {
		try {
	        // The true argument makes dropTable ignore errors such as a missing table, so onCreate
	        // still runs; all rows are lost.
	        TableUtils.dropTable(connectionSource, CameraBean.class, true);  
	        onCreate(sqLiteDatabase, connectionSource);  
	    } catch (SQLException e) {
	        e.printStackTrace();  
	    }   
	}
	
	public Dao<CameraBean,Integer> getMyCameraDao() throws SQLException {
		if (myCameraDao == null) {
			myCameraDao = getDao(CameraBean.class);
		}
		return myCameraDao;
	}
	
	@Override
    public void close() {
        super.close();
        myCameraDao = null;  
    }
}
