/*
 * Serializable holder for one device row in the notification settings: its id, name, icon string
 * and switch state, each stored and returned as given.
 */
package com.calvemex.smarthome.bean;

import java.io.Serializable;

/**
 * 推送设置中的一个设备
 */
public class NotificationDeviceItem implements Serializable {

	private String deviceId;
	private String deviceName;
	private String deviceIcon;
	/**
	 * An int taken as is; nothing here limits its range.
	 */
	private int notificationSwitchState;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceIcon() {
		return deviceIcon;
	}

	public void setDeviceIcon(String deviceIcon) {
		this.deviceIcon = deviceIcon;
	}

	public int getNotificationSwitchState() {
		return notificationSwitchState;
	}

	public void setNotificationSwitchState(int notificationSwitchState) {
		this.notificationSwitchState = notificationSwitchState;
	}
}
