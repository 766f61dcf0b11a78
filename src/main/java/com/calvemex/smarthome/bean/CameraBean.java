/*
 * Holds one camera, both as a row stored through ORMLite and as an object passed between screens
 * in Intent extras. id is the primary key of the table, and the other fields are plain columns.
 * Parcelable lets the whole bean, password included, travel to the settings screens.
 */
package com.calvemex.smarthome.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

/**
 * 摄像头信息
 */
public class CameraBean implements Parcelable {

	@DatabaseField(id = true)
	private int id;// 服务器上的记录id
	@DatabaseField
	private String device_id;// 摄像头UID
	@DatabaseField
	private String deviceName;
	@DatabaseField
	private String devicePwd;
	@DatabaseField
	private int devicestatus;// 连接状态，2为在线
	@DatabaseField
	private String deviceMac;
	@DatabaseField
	private String remark;

	/**
	 * The no-argument constructor is used by CREATOR and is also required by ORMLite to build
	 * rows.
	 */
	public CameraBean() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDevicePwd() {
		return devicePwd;
	}

	public void setDevicePwd(String devicePwd) {
		this.devicePwd = devicePwd;
	}

	public int getDevicestatus() {
		return devicestatus;
	}

	public void setDevicestatus(int devicestatus) {
		this.devicestatus = devicestatus;
	}

	public String getDeviceMac() {
		return deviceMac;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the bean holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in createFromParcel exactly: int, three
		// strings, int, two strings. A new field has to be added at the same place in both, or
		// every later field is read into the wrong slot.
		dest.writeInt(id);
		dest.writeString(device_id);
		dest.writeString(deviceName);
		dest.writeString(devicePwd);
		dest.writeInt(devicestatus);
		dest.writeString(deviceMac);
		dest.writeString(remark);
	}

	public static final Parcelable.Creator<CameraBean> CREATOR = new Parcelable.Creator<CameraBean>() {
		@Override
		public CameraBean createFromParcel(Parcel source) {
			CameraBean cameraBean = new CameraBean();
			cameraBean.id = source.readInt();
			cameraBean.device_id = source.readString();
			cameraBean.deviceName = source.readString();
			cameraBean.devicePwd = source.readString();
			cameraBean.devicestatus = source.readInt();
			cameraBean.deviceMac = source.readString();
			cameraBean.remark = source.readString();
			return cameraBean;
		}

		@Override
		public CameraBean[] newArray(int size) {
			return new CameraBean[size];
		}
	};
}
