package com.calvemex.smarthome.activity.adapter;

import android.content.Context;

import com.calvemex.smarthome.bean.DeviceBean;

import java.util.ArrayList;

/**
 * Health devices such as the scale (type 26), shown as the air-conditioning list shows its
 * devices: icon by device type, "name.location", and a shaded row when the device is offline.
 */
public class HealthAdapter extends AirConditionListAdapter {

    public HealthAdapter(Context context, ArrayList<DeviceBean> list) {
        super(context, list);
    }
}
