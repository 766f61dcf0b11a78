/*
 * Serializable holder for one device operation log or alarm record. Each field is a plain string
 * or int that is stored and returned through its accessor with no checks or conversions, so null
 * or empty values pass through unchanged.
 */
package com.calvemex.smarthome.bean;

import java.io.Serializable;

/**
 * 设备操作日志、报警记录
 */
public class LogBean implements Serializable {

	private String value;
	private String ctrlId;
	private String userId;
	/**
	 * Kept as text, so whatever time format is supplied is stored exactly as given.
	 */
	private String eventTime;
	private String deviceId;
	private int deviceType;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getCtrlId() {
		return ctrlId;
	}

	public void setCtrlId(String ctrlId) {
		this.ctrlId = ctrlId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEventTime() {
		return eventTime;
	}

	public void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
}
