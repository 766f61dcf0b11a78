/*
 * Runs insert, lookup, clear and drop statements on the ctrl table through a CtrlSQLiteHelp
 * supplied by the caller, converting rows to and from CtrlBean. Each method fetches its own
 * database from the helper and closes it in a finally block. Write methods report the outcome as a
 * boolean. Queries return null on an exception, and every method prints exceptions instead of
 * throwing them.
 */
package com.calvemex.smarthome.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvemex.smarthome.bean.CtrlBean;

import java.util.ArrayList;

public class DBManager {
	private static DBManager instance;

	/**
	 * 将构造器修饰为私有的
	 * 外界不能通过new方式创建实例
	 */
	private DBManager() {
	}
	
	/**
	 * 获取DBManager单例
	 */
	public static DBManager getDBManager() {
		// Created without locking. DBManager has no instance state, so any instance behaves the
		// same.
		if (null == instance) {
			instance = new DBManager();
		}
		return instance;
	}
	
	/**
	 * 往表中插入一条新数据
	 */
	public boolean insertData(CtrlSQLiteHelp dbhelp, CtrlBean ctrlBean) {
		boolean _orNot = false;
		SQLiteDatabase _db = dbhelp.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id",				ctrlBean.getId());
		cv.put("device_id",			ctrlBean.getDevice_id());
		cv.put("action_id",			ctrlBean.getAction_id());
		cv.put("value",				ctrlBean.getValue());
		cv.put("init_time",			ctrlBean.getInit_time());
		cv.put("enable",			ctrlBean.getEnable());
		try {
			_db.insert("ctrl", null, cv);
			_orNot = true;
		} catch (Exception e) {
			_orNot = false;
			e.printStackTrace();
		} finally {
			_db.close();
		}
		return _orNot;
	}
	
	/**
	 * 批量插入数据
	 */
	public boolean insertData(CtrlSQLiteHelp dbhelp, ArrayList<CtrlBean> ctrlList) {
		boolean _orNot = false;
		SQLiteDatabase _db = dbhelp.getWritableDatabase();
		try {
			// All inserts share one transaction. Unless setTransactionSuccessful is reached,
			// endTransaction in finally rolls them all back, so an exception on the third of five
			// rows leaves none stored.
			_db.beginTransaction();
			// An empty list commits nothing and still returns true.
			for (int i = 0; i < ctrlList.size(); i++) {
				CtrlBean ctrlBean = ctrlList.get(i);
				ContentValues cv = new ContentValues();
				cv.put("id",				ctrlBean.getId());
				cv.put("device_id",			ctrlBean.getDevice_id());
				cv.put("action_id",			ctrlBean.getAction_id());
				cv.put("value",				ctrlBean.getValue());
				cv.put("init_time",			ctrlBean.getInit_time());
				cv.put("enable",			ctrlBean.getEnable());
				_db.insert("ctrl", null, cv);
			}
			_db.setTransactionSuccessful();
			_orNot = true;
		} catch (Exception e) {
			_orNot = false;
			e.printStackTrace();
		} finally {
			_db.endTransaction();
			_db.close();
		}
		return _orNot;
	}
	
	/**
	 * 按条件查询数据
	 */
	public CtrlBean selectData(CtrlSQLiteHelp dbhelp, String device_id, String deviceId, String action_id, String actionId) {
		SQLiteDatabase _db = dbhelp.getWritableDatabase();
		// device_id and action_id are column names placed in the SQL text, and deviceId and
		// actionId are the bound values. For example, ("device_id", "d1", "action_id", "a1") gives
		// where device_id = 'd1' and action_id = 'a1'.
		String sql = "select * from ctrl where " + device_id +
				" = ? and " + action_id + " = ?";
		CtrlBean ctrlBean = null;
		Cursor cursor = null;
		try {
			cursor = _db.rawQuery(sql, new String[]{deviceId, actionId});
			// Each matching row replaces ctrlBean, so several matches return the last one and no
			// match returns null.
			while (cursor.moveToNext()) {
				ctrlBean = new CtrlBean();
				ctrlBean.setId(cursor.getString(cursor.getColumnIndex("id")));
				ctrlBean.setDevice_id(cursor.getString(cursor.getColumnIndex("device_id")));
				ctrlBean.setAction_id(cursor.getString(cursor.getColumnIndex("action_id")));
				ctrlBean.setValue(cursor.getString(cursor.getColumnIndex("value")));
				ctrlBean.setInit_time(cursor.getString(cursor.getColumnIndex("init_time")));
				ctrlBean.setEnable(cursor.getInt(cursor.getColumnIndex("enable")));
			}
			// The finally block still closes the cursor and database before this value reaches the
			// caller.
			return ctrlBean;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			_db.close();
		}
		return null;
	}
	
	/**
	 * 按id查询单个数据
	 */
	public CtrlBean selectData(CtrlSQLiteHelp dbhelp, String idStr, String idValue) {
		SQLiteDatabase _db = dbhelp.getWritableDatabase();
		// idStr may name any ctrl column, not only id; idValue is the bound value.
		String sql = "select * from ctrl where " + idStr + " = ?";
		CtrlBean ctrlBean = null;
		Cursor cursor = null;
		try {
			cursor = _db.rawQuery(sql, new String[]{idValue});
			while (cursor.moveToNext()) {
				ctrlBean = new CtrlBean();
				ctrlBean.setId(cursor.getString(cursor.getColumnIndex("id")));
				ctrlBean.setDevice_id(cursor.getString(cursor.getColumnIndex("device_id")));
				ctrlBean.setAction_id(cursor.getString(cursor.getColumnIndex("action_id")));
				ctrlBean.setValue(cursor.getString(cursor.getColumnIndex("value")));
				ctrlBean.setInit_time(cursor.getString(cursor.getColumnIndex("init_time")));
				ctrlBean.setEnable(cursor.getInt(cursor.getColumnIndex("enable")));
			}
			return ctrlBean;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			_db.close();
		}
		return null;
	}
	
	/**
	 * 删除ctrl表
	 */
	public boolean deleteTable(CtrlSQLiteHelp dbhelp) {
		boolean _orNot = false;
		SQLiteDatabase _db = dbhelp.getWritableDatabase();
		// Removes the table itself. CtrlSQLiteHelp's onCreate does not run again for an existing
		// file, so the table stays absent on later opens.
		String deleteStr = "drop table if exists ctrl";
		try {
			_db.execSQL(deleteStr);
			_orNot = true;
		} catch (android.database.SQLException e) {
			_orNot = false;
			e.printStackTrace();
		} finally {
			_db.close();
		}
		return _orNot;
	}

	/**
	 * 清空表数据
	 */
	public boolean cleanTable(CtrlSQLiteHelp dbhelp) {
		boolean _orNot = false;
		SQLiteDatabase _db = dbhelp.getWritableDatabase();
		// Deletes every row but keeps the table, unlike deleteTable.
		String cleanStr = "delete from ctrl";
		try {
			_db.execSQL(cleanStr);
			_orNot = true;
		} catch (android.database.SQLException e) {
			_orNot = false;
			e.printStackTrace();
		} finally {
			_db.close();
		}
		return _orNot;
	}
	
}
