/*
 * Serializable row model for displaying a linkage. It bundles the linkage's ctrlid and enable
 * state with the device's type, id, position, value, action id, rule, trigger id, location and
 * name. Every field has its own getter and setter, and none of them checks or converts values.
 * Strings start null, while mDeviceType and mFlag start at 0.
 */
package com.calvemex.smarthome.bean;

import java.io.Serializable;

/**
 * 用在页面显示，新添加联动返回值
 */
public class LinkageShowBean implements Serializable {

    private String ctrlid;
    /**
     * Kept as a String, not a boolean, so any text can be stored here.
     */
    private String enable;
    /**
     * Defaults to 0 until setmDeviceType is called.
     */
    private int mDeviceType;//设备类型
    private String mDeviceId;//设备id
    private String mPosition;//设备名
    private String mValue;//结果值
    private String mActionId;//联动设备id
    private String mRule;//联动设备rule
    private String mTriggeredid;//触发id
    private String mLocation;//位置
    private String mDevice;//联动设备名

    public String getmDevice() {
        return mDevice;
    }

    public void setmDevice(String mDevice) {
        this.mDevice = mDevice;
    }

    // 0,R;1,Y;2,G,---默认值0
    private int mFlag = 0;

    public String getCtrlid() {
        return ctrlid;
    }

    public void setCtrlid(String ctrlid) {
        this.ctrlid = ctrlid;
    }


    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public int getmDeviceType() {
        return mDeviceType;
    }

    public void setmDeviceType(int mDeviceType) {
        this.mDeviceType = mDeviceType;
    }

    public String getmDeviceId() {
        return mDeviceId;
    }

    public void setmDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public String getmPosition() {
        return mPosition;
    }

    public void setmPosition(String mPosition) {
        this.mPosition = mPosition;
    }

    public String getmValue() {
        return mValue;
    }

    public void setmValue(String mValue) {
        this.mValue = mValue;
    }

    public String getmActionId() {
        return mActionId;
    }

    public void setmActionId(String mActionId) {
        this.mActionId = mActionId;
    }

    public String getmRule() {
        return mRule;
    }

    public void setmRule(String mRule) {
        this.mRule = mRule;
    }

    public String getmTriggeredid() {
        return mTriggeredid;
    }

    public void setmTriggeredid(String mTriggeredid) {
        this.mTriggeredid = mTriggeredid;
    }

    public String getmLocation() {
        return mLocation;
    }

    public void setmLocation(String mLocation) {
        this.mLocation = mLocation;
    }

    /**
     * Returns 0 unless setmFlag was called. No setter keeps the value within the three codes noted
     * at the field.
     */
    public int getmFlag() {
        return mFlag;
    }

    public void setmFlag(int mFlag) {
        this.mFlag = mFlag;
    }
}
