/*
 * Serializable holder for outdoor weather and indoor environment readings. Every reading is a
 * string, so values keep whatever units and format they arrive in, and nothing here parses or
 * checks them. Each field has a plain getter and setter.
 */
package com.calvemex.smarthome.bean;

import java.io.Serializable;

/**
 * 室外天气、室内环境
 */
public class WeatherBean implements Serializable {

	private String area;
	private String date;
	/**
	 * Kept separately from temperature below; the two are set and read independently.
	 */
	private String now_temperature;
	private String pm25;
	/**
	 * A separate string from now_temperature; nothing here derives one from the other.
	 */
	private String temperature;
	private String weather;
	private String wind;
	/**
	 * The four indoor readings are strings like the outdoor ones, so any number formatting or unit
	 * must be handled by whoever displays them.
	 */
	private String co2_indoor;
	private String humidity_indoor;
	private String pm25_indoor;
	private String temperature_indoor;

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getNow_temperature() {
		return now_temperature;
	}

	public void setNow_temperature(String now_temperature) {
		this.now_temperature = now_temperature;
	}

	public String getPm25() {
		return pm25;
	}

	public void setPm25(String pm25) {
		this.pm25 = pm25;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getWind() {
		return wind;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	public String getCo2_indoor() {
		return co2_indoor;
	}

	public void setCo2_indoor(String co2_indoor) {
		this.co2_indoor = co2_indoor;
	}

	public String getHumidity_indoor() {
		return humidity_indoor;
	}

	public void setHumidity_indoor(String humidity_indoor) {
		this.humidity_indoor = humidity_indoor;
	}

	public String getPm25_indoor() {
		return pm25_indoor;
	}

	public void setPm25_indoor(String pm25_indoor) {
		this.pm25_indoor = pm25_indoor;
	}

	public String getTemperature_indoor() {
		return temperature_indoor;
	}

	public void setTemperature_indoor(String temperature_indoor) {
		this.temperature_indoor = temperature_indoor;
	}
}
