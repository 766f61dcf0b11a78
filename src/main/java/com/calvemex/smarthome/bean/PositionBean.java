/*
 * Serializable holder for one action or condition of a scene or linkage. The control, device and
 * action ids and the value can be written and read. The state, type, enable flag, nickname, rule
 * and triggered id have setters only, so toString is the one place in this class that shows them.
 */
package com.calvemex.smarthome.bean;

import java.io.Serializable;

/**
 * 场景、联动中的一个动作或条件
 */
public class PositionBean implements Serializable {

	private String ctrlId;
	private String deviceId;
	private String actionId;
	private String value;
	/**
	 * Kept as text, while deviceType below is an int; callers must use the matching type.
	 */
	private String deviceState;
	private int deviceType;
	/**
	 * Kept as a string, not a boolean, so it holds whatever text is passed in.
	 */
	private String enable;
	private String nickname;
	private String rule;
	private String triggeredid;

	public String getCtrlId() {
		return ctrlId;
	}

	public void setCtrlId(String ctrlId) {
		this.ctrlId = ctrlId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setDeviceState(String deviceState) {
		this.deviceState = deviceState;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public void setTriggeredid(String triggeredid) {
		this.triggeredid = triggeredid;
	}

	@Override
	public String toString() {
		// Includes every field, including the six that have no getter, so printing an instance is
		// how those values can be seen.
		return "PositionBean{" + "ctrlId=" + ctrlId
				+ ", deviceId=" + deviceId
				+ ", actionId=" + actionId
				+ ", value=" + value
				+ ", deviceState=" + deviceState
				+ ", deviceType=" + deviceType
				+ ", enable=" + enable
				+ ", nickname=" + nickname
				+ ", rule=" + rule
				+ ", triggeredid=" + triggeredid + "}";
	}
}
