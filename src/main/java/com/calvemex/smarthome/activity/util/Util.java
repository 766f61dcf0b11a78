/*
 * Upper-cases a camera ID; for example, vstc1a becomes VSTC1A.
 */
package com.calvemex.smarthome.activity.util;

/**
 * 摄像头相关的工具
 */
public class Util {

    /**
     * 摄像头ID转为大写，用作本地图片、录像目录名
     */
    public static String toCase(String did) {
        return did.toUpperCase();
    }
}
