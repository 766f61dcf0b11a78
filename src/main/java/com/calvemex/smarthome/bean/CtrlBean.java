/*
 * Holds one control record for a device: the device and action IDs, a value, an enable flag and a
 * creation time, all as text except enable. It is Serializable so it can be passed between
 * screens.
 */
package com.calvemex.smarthome.bean;

import java.io.Serializable;

/**
 * ctrl表的一行
 */
public class CtrlBean implements Serializable {

	private String id;
	private String device_id;
	private String action_id;
	private String value;
	private int enable;
	private String init_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getAction_id() {
		return action_id;
	}

	public void setAction_id(String action_id) {
		this.action_id = action_id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	public String getInit_time() {
		return init_time;
	}

	public void setInit_time(String init_time) {
		this.init_time = init_time;
	}

	@Override
	public String toString() {
		// Produces a one-line dump in which fields never set print as null; a fresh bean gives
		// CtrlBean{id=null, device_id=null, action_id=null, value=null, enable=0, init_time=null}.
		return "CtrlBean{" + "id=" + id
				+ ", device_id=" + device_id
				+ ", action_id=" + action_id
				+ ", value=" + value
				+ ", enable=" + enable
				+ ", init_time=" + init_time + "}";
	}
}
