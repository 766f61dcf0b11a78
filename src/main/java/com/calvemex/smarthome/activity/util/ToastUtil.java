/*
 * The first show builds the Toast from the stored context, and later calls only change its text
 * and duration and show it again. cancel does nothing before the first show and leaves the Toast
 * in place for reuse.
 */
package com.calvemex.smarthome.activity.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 只用一个Toast显示，新的提示替换旧的
 */
public class ToastUtil {

    private Context mContext;
    private Toast mToast;

    public ToastUtil(Context context) {
        mContext = context;
    }

    public void show(String text, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, text, duration);
        } else {
            mToast.setText(text);
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    public void cancel() {
        if (mToast != null) {
            mToast.cancel();
        }
    }
}
