/*
 * Holds one province-and-city pair, each with an ID and a display name, all as strings. It is
 * Serializable so it can travel in an Intent extra or Bundle, and every field is null until set.
 */
package com.calvemex.smarthome.bean;

import java.io.Serializable;

/**
 * 省份、城市
 */
public class CityBean implements Serializable {

	private String provinceId;
	private String provinceName;
	private String cityId;
	private String cityName;

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
