/*
 * Camera storage operations; each where argument names the column that deviceId is compared
 * against.
 */
package com.calvemex.smarthome.database;

import com.calvemex.smarthome.bean.CameraBean;

import java.util.ArrayList;

public interface CameraImpl {

	void insert(CameraBean cameraBean);
	void delete(String where, String deviceId);
	void update(CameraBean cameraBean);
	CameraBean select(String where, String deviceId);
	ArrayList<CameraBean> select();
	boolean isExists(String where, String deviceId);
}
