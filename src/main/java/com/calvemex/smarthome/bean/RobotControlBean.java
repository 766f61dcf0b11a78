/*
 * Serializable holder for one scene: its id, name, creation data, enable flag, time range, init
 * flag and an attached timer. The timer is described by its setting flag, alarm time, timer id,
 * repeat list and timer creation time. Values are stored and returned exactly as given. Several
 * fields, such as createTime, enable, length, user, begin and end, have only setters.
 */
package com.calvemex.smarthome.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 场景
 */
public class RobotControlBean implements Serializable {

	private String robotId;
	private String robotName;
	private String createTime;
	private String enable;
	private String length;
	private String user;
	private String end;
	private String begin;
	/**
	 * A string flag, unlike is_set below, which is an int; the two are set and read separately.
	 */
	private String isInit;
	/**
	 * An int with no range check; its meaning is decided by whoever sets it.
	 */
	private int is_set;
	/**
	 * Stored as text in whatever format the caller supplies.
	 */
	private String alarm_time;
	private String timerid;
	/**
	 * setLoop stores the caller's list reference without copying it, so later changes to that list
	 * show through getLoop, and null is kept as null.
	 */
	private ArrayList<String> loop;
	private String timer_createtime;
	/**
	 * A separate key string alongside robotId; each has its own accessors, and nothing here links
	 * the two.
	 */
	private String keyId;

	public String getRobotId() {
		return robotId;
	}

	public void setRobotId(String robotId) {
		this.robotId = robotId;
	}

	public String getRobotName() {
		return robotName;
	}

	public void setRobotName(String robotName) {
		this.robotName = robotName;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public void setBegin(String begin) {
		this.begin = begin;
	}

	public String getIsInit() {
		return isInit;
	}

	public void setIsInit(String isInit) {
		this.isInit = isInit;
	}

	public int getIs_set() {
		return is_set;
	}

	public void setIs_set(int is_set) {
		this.is_set = is_set;
	}

	public String getAlarm_time() {
		return alarm_time;
	}

	public void setAlarm_time(String alarm_time) {
		this.alarm_time = alarm_time;
	}

	public String getTimerid() {
		return timerid;
	}

	public void setTimerid(String timerid) {
		this.timerid = timerid;
	}

	public ArrayList<String> getLoop() {
		return loop;
	}

	public void setLoop(ArrayList<String> loop) {
		this.loop = loop;
	}

	public void setTimer_createtime(String timer_createtime) {
		this.timer_createtime = timer_createtime;
	}

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}
}
