/*
 * Serializable holder for one message from the gateway: a type code, a control id, a value and an
 * init time, each stored and returned as given.
 */
package com.calvemex.smarthome.bean;

import java.io.Serializable;

/**
 * 网关发来的消息
 */
public class MsgBean implements Serializable {

	private int type;
	private String ctrlId;
	/**
	 * Starts as the empty string rather than null, so getValue returns "" until setValue stores
	 * something else.
	 */
	private String value = "";
	private String initTime;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCtrlId() {
		return ctrlId;
	}

	public void setCtrlId(String ctrlId) {
		this.ctrlId = ctrlId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getInitTime() {
		return initTime;
	}

	public void setInitTime(String initTime) {
		this.initTime = initTime;
	}

	@Override
	public String toString() {
		// Prints the fields in declaration order for logging.
		return "MsgBean{" + "type=" + type
				+ ", ctrlId=" + ctrlId
				+ ", value=" + value
				+ ", initTime=" + initTime + "}";
	}
}
