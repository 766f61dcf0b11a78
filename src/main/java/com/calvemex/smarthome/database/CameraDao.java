/*
 * Reads and writes camera rows in the table built by CameraDBHelper, mapping each row to and from
 * a CameraBean. One process-wide instance holds the helper and a shared, counted handle. Every
 * operation opens through getWritableDatabase or getReadableDatabase, works on the db field and
 * ends with closeDatabase, so the handle closes only when the last overlapping user finishes.
 * Lookups take a caller-named column that is compared with a bound value.
 */
package com.calvemex.smarthome.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvemex.smarthome.bean.CameraBean;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CameraDao implements CameraImpl {
	/**
	 * Built from the Context of the first getInstance call; Contexts passed later are ignored.
	 */
	private static CameraDBHelper helper = null;
	private static CameraDao instance = null; 
    /**
     * Counts the callers holding db. The handle opens on the step from 0 to 1 and closes on the
     * step from 1 to 0.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();  
    private SQLiteDatabase db;
	private CameraDao(Context context){
		helper = new CameraDBHelper(context);
	}
	public static synchronized CameraDao getInstance(Context context) {
		if (instance == null) {
			instance = new CameraDao(context);
		}
		return instance;
		
	}

	/**
	 * Only the first caller opens the handle; later callers reuse it, so a read made while a write
	 * is open gets the writable handle. Every call must be paired with closeDatabase.
	 */
	public synchronized SQLiteDatabase getWritableDatabase(){
		if(mOpenCounter.incrementAndGet() == 1) {
            db = helper.getWritableDatabase();
        }
		return db;
	}
	
	public synchronized SQLiteDatabase getReadableDatabase() {
		if(mOpenCounter.incrementAndGet() == 1) {
            db = helper.getReadableDatabase();
        }
		return db;
	}
	
	/**
	 * Two opens followed by one close leave db open with the count at 1.
	 */
	public synchronized void closeDatabase() {
		if(mOpenCounter.decrementAndGet() == 0) {
            db.close();
        }
	}
	
	@Override
	public void insert(CameraBean cameraBean) {
		getWritableDatabase();
		// If the handle is not open, the insert is skipped silently, but closeDatabase still runs
		// so the count stays balanced.
		if(db.isOpen()){
			ContentValues values = new ContentValues();
			values.put("camera_id", cameraBean.getDevice_id());
			values.put("camera_name", cameraBean.getDeviceName());
			values.put("camera_pwd", cameraBean.getDevicePwd());
			values.put("camera_status", cameraBean.getDevicestatus());
			values.put("camera_mac", cameraBean.getDeviceMac());
			values.put("camera_remark", cameraBean.getRemark());
			
			db.insert(CameraDBHelper.TABLE_NAME, null, values);
		}
		closeDatabase();
	}

	@Override
	public void delete(String where, String deviceId) {
		getWritableDatabase();
		if(db.isOpen()){
			// where is pasted into the SQL text before " = ?", so it must be a column name such as
			// camera_id; only deviceId is bound.
			db.delete(CameraDBHelper.TABLE_NAME, where + " = ?", new String[]{deviceId});
		}
		closeDatabase();
	}

	@Override
	public void update(CameraBean cameraBean) {
		getWritableDatabase();
		if(db.isOpen()){
			ContentValues values = new ContentValues();
			values.put("camera_id", cameraBean.getDevice_id());
			values.put("camera_name", cameraBean.getDeviceName());
			values.put("camera_pwd", cameraBean.getDevicePwd());
			values.put("camera_status", cameraBean.getDevicestatus());
			values.put("camera_mac", cameraBean.getDeviceMac());
			values.put("camera_remark", cameraBean.getRemark());
			
			// Every row with this camera_id is overwritten with the same values; if no row
			// matches, nothing is written.
			db.update(CameraDBHelper.TABLE_NAME, values, "camera_id = ?", new String[]{cameraBean.getDevice_id()});
		}
		closeDatabase();
	}

	@Override
	public CameraBean select(String where, String deviceId) {
		getReadableDatabase();
		// This bean is returned even when no row matches, so the caller gets an empty bean, not
		// null. With several matches, the last row's values remain.
		CameraBean cameraBean = new CameraBean();
		if(db.isOpen()){
			String sql = "select * from " + CameraDBHelper.TABLE_NAME + " where " + where + " = ?";
			Cursor cursor = db.rawQuery(sql, new String[]{deviceId});
			while(cursor.moveToNext()){
				cameraBean.setDevice_id(cursor.getString(cursor.getColumnIndex("camera_id")));
				cameraBean.setDeviceName(cursor.getString(cursor.getColumnIndex("camera_name")));
				cameraBean.setDevicePwd(cursor.getString(cursor.getColumnIndex("camera_pwd")));
				cameraBean.setDeviceMac(cursor.getString(cursor.getColumnIndex("camera_mac")));
				cameraBean.setDevicestatus(cursor.getInt(cursor.getColumnIndex("camera_status")));
				cameraBean.setRemark(cursor.getString(cursor.getColumnIndex("camera_remark")));
			}
			cursor.close();
		}
		closeDatabase();
		return cameraBean;
	}

	@Override
	public ArrayList<CameraBean> select() {
		getReadableDatabase();
		ArrayList<CameraBean> cameraBeans = new ArrayList<CameraBean>();
		if (db.isOpen()) {
			String sql = "select * from " + CameraDBHelper.TABLE_NAME;
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				CameraBean cameraBean = new CameraBean();
				cameraBean.setDevice_id(cursor.getString(cursor
						.getColumnIndex("camera_id")));
				cameraBean.setDeviceName(cursor.getString(cursor
						.getColumnIndex("camera_name")));
				cameraBean.setDevicePwd(cursor.getString(cursor
						.getColumnIndex("camera_pwd")));
				cameraBean.setDeviceMac(cursor.getString(cursor
						.getColumnIndex("camera_mac")));
				cameraBean.setDevicestatus(cursor.getInt(cursor
						.getColumnIndex("camera_status")));
				cameraBean.setRemark(cursor.getString(cursor
						.getColumnIndex("camera_remark")));
				cameraBeans.add(cameraBean);
			}
			cursor.close();
		}
		closeDatabase();
		return cameraBeans;
	}

	@Override
	public boolean isExists(String where, String deviceId) {
		getReadableDatabase();
		int count = 0;
		if(db.isOpen()){
			String sql = "select * from " + CameraDBHelper.TABLE_NAME + " where " + where + " = ?";
			Cursor cursor = db.rawQuery(sql, new String[]{deviceId});
			// Any count above zero counts as existing.
			count = cursor.getCount();
			cursor.close();
		}
		closeDatabase();
		return count > 0 ? true : false;
	}

}
