/*
 * Holds the settings of one gateway: id, manager, activation time, address, firmware and software
 * versions, nickname and online status. Versions and the activation time are kept as plain
 * strings, unparsed. Unlike GatewayBean, it does not implement Serializable, so it cannot be put
 * into an Intent as a Serializable extra as it stands.
 */
package com.calvemex.smarthome.bean;

/**
 * 关于网关
 */
public class GatewaySettingBean {

	private String gatewayid;
	private String manager;
	private String activationtime;
	private String commonaddress;
	private String firmwareversion;
	private String nickname;
	private String softversion;
	/**
	 * Defaults to 0, so an unset bean and one set to 0 look the same.
	 */
	private int onlinestatus;

	public String getSoftversion() {
		return softversion;
	}

	public void setSoftversion(String softversion) {
		this.softversion = softversion;
	}

	public int getOnlinestatus() {
		return onlinestatus;
	}

	public void setOnlinestatus(int onlinestatus) {
		this.onlinestatus = onlinestatus;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getCommonaddress() {
		return commonaddress;
	}

	public void setCommonaddress(String commonaddress) {
		this.commonaddress = commonaddress;
	}

	public String getFirmwareversion() {
		return firmwareversion;
	}

	public void setFirmwareversion(String firmwareversion) {
		this.firmwareversion = firmwareversion;
	}

	public String getGatewayid() {
		return gatewayid;
	}

	public void setGatewayid(String gatewayid) {
		this.gatewayid = gatewayid;
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}

	public String getActivationtime() {
		return activationtime;
	}

	public void setActivationtime(String activationtime) {
		this.activationtime = activationtime;
	}

}
