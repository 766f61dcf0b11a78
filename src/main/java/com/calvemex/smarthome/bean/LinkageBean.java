/*
 * Holds one linkage: its ID and name, the triggered and enable values, and the length, begin, end
 * and create-time values. The last four have setters only, so in this class they are written but
 * not read back. All fields are strings, and Serializable lets the bean travel between screens.
 */
package com.calvemex.smarthome.bean;

import java.io.Serializable;

/**
 * 联动
 */
public class LinkageBean implements Serializable {

	private String linkageId;
	private String linkageName;
	private String length;
	private String end;
	private String begin;
	private String createTime;
	private String triggered;
	private String enable;

	public String getLinkageId() {
		return linkageId;
	}

	public void setLinkageId(String linkageId) {
		this.linkageId = linkageId;
	}

	public String getLinkageName() {
		return linkageName;
	}

	public void setLinkageName(String linkageName) {
		this.linkageName = linkageName;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public void setBegin(String begin) {
		this.begin = begin;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getTriggered() {
		return triggered;
	}

	public void setTriggered(String triggered) {
		this.triggered = triggered;
	}

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}
}
