/*
 * Serializable holder for one gateway log entry. Its int and string fields are filled through
 * setters and returned as set, with no validation. Only the nickname, status and event time have
 * getters, so the other fields can be written but not read back through this class.
 */
package com.calvemex.smarthome.bean;

import java.io.Serializable;

/**
 * 网关日志
 */
public class LogRecordBean implements Serializable {

	private int devicetype;
	private String devicename;
	private int cmdcode;
	private String nickname;
	private String status;
	private String user;
	private int endpoint;
	/**
	 * A plain string, so its format depends entirely on what the caller passes in.
	 */
	private String eventtime;

	public void setDevicetype(int devicetype) {
		this.devicetype = devicetype;
	}

	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}

	public void setCmdcode(int cmdcode) {
		this.cmdcode = cmdcode;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setEndpoint(int endpoint) {
		this.endpoint = endpoint;
	}

	public String getEventtime() {
		return eventtime;
	}

	public void setEventtime(String eventtime) {
		this.eventtime = eventtime;
	}
}
