/*
 * Holds one device of a gateway as the device lists use it: IDs, display name and location, type,
 * current value, online flag and state. Every field except deviceType is a string and is kept
 * exactly as set, since nothing here validates or converts values. It is Serializable so a device
 * can be handed to the next screen in an Intent.
 */
package com.calvemex.smarthome.bean;

import java.io.Serializable;

/**
 * 设备信息
 */
public class DeviceBean implements Serializable {

	private String deviceId;
	private String name;
	private String location;
	private String actionId;
	/**
	 * This is the only numeric field, and it stays 0 until set.
	 */
	private int deviceType;
	private String value;
	/**
	 * The online flag is kept as text, not as a boolean.
	 */
	private String onLine;
	private String gatewayId;
	private String deviceState;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getOnLine() {
		return onLine;
	}

	public void setOnLine(String onLine) {
		this.onLine = onLine;
	}

	public String getGatewayId() {
		return gatewayId;
	}

	public void setGatewayId(String gatewayId) {
		this.gatewayId = gatewayId;
	}

	public String getDeviceState() {
		return deviceState;
	}

	public void setDeviceState(String deviceState) {
		this.deviceState = deviceState;
	}
}
