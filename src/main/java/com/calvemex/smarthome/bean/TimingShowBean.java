/*
 * Serializable holder for one timer: its device, creation time, timer id, repeat list, value,
 * control id, enable flag and alarm time. Each field is stored and returned as given. deviceId,
 * createTime and ctrlId have setters only.
 */
package com.calvemex.smarthome.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 定时
 */
public class TimingShowBean implements Serializable {

	private String deviceId;
	private String createTime;
	private String timerId;
	/**
	 * The same reference passed to setLoop is returned by getLoop, with no copy, so changes made
	 * by the caller to that list stay visible here.
	 */
	private ArrayList<String> loop;
	private String value;
	private String ctrlId;
	/**
	 * A string, not a boolean, so whatever text the setter receives is what getEnable returns.
	 */
	private String enable;
	private String alarmTime;

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getTimerId() {
		return timerId;
	}

	public void setTimerId(String timerId) {
		this.timerId = timerId;
	}

	public ArrayList<String> getLoop() {
		return loop;
	}

	public void setLoop(ArrayList<String> loop) {
		this.loop = loop;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setCtrlId(String ctrlId) {
		this.ctrlId = ctrlId;
	}

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}
}
