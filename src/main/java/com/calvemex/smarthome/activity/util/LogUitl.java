/*
 * Sends a tag and message to Android's debug-level log through Log.d.
 */
package com.calvemex.smarthome.activity.util;

import android.util.Log;

public class LogUitl {
	
	public static void println(String title , String content){
		
		Log.d(title, content);
	}
}
