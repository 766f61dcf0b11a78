/*
 * Returns true only when the external storage state is MEDIA_MOUNTED.
 */
package com.calvemex.smarthome.util;

import android.os.Environment;

public class SdCardUtil {

	public static boolean existSdcard(){
		return Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
	}
}
