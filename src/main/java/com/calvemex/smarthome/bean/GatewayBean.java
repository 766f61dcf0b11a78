/*
 * Carries one gateway's id, name, online state, role, arming password and account as a
 * Serializable value, so it can travel in an Intent or Bundle. CustomApplication also holds one in
 * its static gateway slot. Fields start null or 0 and change only through setters; nothing here
 * checks role against the three values noted beside it.
 */
package com.calvemex.smarthome.bean;

import java.io.Serializable;

/**
 * 网关信息
 */
public class GatewayBean implements Serializable {

	private String gatewayId;
	private String gatewayName;
	/**
	 * An int that defaults to 0 when it is never set.
	 */
	private int gatewayOnline;
	private int role;// 0,架设者；1，管理员；2，访客
	private String securityPassword;// 布防密码
	private String gatewayAccount;// 网关账号

	public String getSecurityPassword() {
		return securityPassword;
	}

	public void setSecurityPassword(String securityPassword) {
		this.securityPassword = securityPassword;
	}

	public void setGatewayId(String gatewayId) {
		this.gatewayId = gatewayId;
	}

	public void setGatewayName(String gatewayName) {
		this.gatewayName = gatewayName;
	}

	public void setGatewayOnline(int gatewayOnline) {
		this.gatewayOnline = gatewayOnline;
	}

	public String getGatewayId() {
		return gatewayId;
	}

	public String getGatewayName() {
		return gatewayName;
	}

	public int getGatewayOnline() {
		return gatewayOnline;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public String getGatewayAccount() {
		return gatewayAccount;
	}

	public void setGatewayAccount(String gatewayAccount) {
		this.gatewayAccount = gatewayAccount;
	}
}
