/*
 * Serializable holder for app version data: an int version number, a url and a date string that
 * can be set but not read back.
 */
package com.calvemex.smarthome.bean;

import java.io.Serializable;

/**
 * App版本信息
 */
public class VersionBean implements Serializable {

	private int version;
	private String url;
	private String date;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
