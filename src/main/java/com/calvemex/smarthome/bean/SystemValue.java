/*
 * Static, process-wide scratch values shared between screens. Strings start empty and flags start
 * false, and they change only by direct assignment.
 */
package com.calvemex.smarthome.bean;

/**
 * 系统值，存储使用
 */
public class SystemValue {

    //保存设备名和网关号（添加网关使用）
    public static String deviceName = "";
    public static String devicePass = "";
    /**
     * Not synchronized; readers see whatever was written last.
     */
    public static String deviceId = "";
    //判定是否是回复出厂设置（影响从首页网关选择跳转走向）
    public static boolean isReset = false;
    //进入添加功能时，判断是从首页进入，还是添加大类进入
    public static boolean isBack = false;
}
