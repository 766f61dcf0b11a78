/*
 * Serializable holder for one gateway user: id, name, role, avatar, phone, email and last time.
 * Values are stored and returned as given. Phone and email can be set but have no getters here.
 */
package com.calvemex.smarthome.bean;

import java.io.Serializable;

/**
 * 网关的用户
 */
public class UserInfoBean implements Serializable {

	private String userId;
	private String userName;
	/**
	 * An int code with no range check.
	 */
	private int role;
	/**
	 * A string passed through unchanged; nothing here loads or checks it.
	 */
	private String avatar;
	private String phone;
	private String email;
	private String lastTime;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
}
