/*
 * Holds one device step of a scene being edited: the device and control IDs, the device type, a
 * nickname and the value to apply, plus join, position, enable and device status kept as strings.
 * robotId and enable can be set but are not read back through this class. It is Serializable so a
 * step can move between screens.
 */
package com.calvemex.smarthome.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 场景中的一个设备及其动作
 */
public class EditRobotBean implements Serializable {

	/**
	 * This list is public and starts empty, so callers add PositionBean entries to it directly.
	 */
	public List<PositionBean> positionBeanList = new ArrayList<PositionBean>();
	private String robotId;
	private String deviceId;
	private String ctrlId;
	private int deviceType;
	private String nickname;
	private String value;
	private String join;
	private String position;
	private String enable;
	private String deviceStatus;

	public void setRobotId(String robotId) {
		this.robotId = robotId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getCtrlId() {
		return ctrlId;
	}

	public void setCtrlId(String ctrlId) {
		this.ctrlId = ctrlId;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getJoin() {
		return join;
	}

	public void setJoin(String join) {
		this.join = join;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public String getDeviceStatus() {
		return deviceStatus;
	}

	public void setDeviceStatus(String deviceStatus) {
		this.deviceStatus = deviceStatus;
	}

	/**
	 * Stores the number as text, so setJoin(1) and setJoin("1") leave the same value.
	 */
	public void setJoin(int join) {
		this.join = String.valueOf(join);
	}
}
