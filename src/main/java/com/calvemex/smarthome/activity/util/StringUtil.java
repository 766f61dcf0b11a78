package com.calvemex.smarthome.activity.util;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * 去掉摄像头UID中的分隔符"-"，如 VSTC-123456-ABCDE 变为 VSTC123456ABCDE
     */
    public static String spit(String uid) {
        return uid.replace("-", "");
    }
}
