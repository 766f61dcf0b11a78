package com.calvemex.smarthome.activity.adapter;

import android.content.Context;

import com.calvemex.smarthome.bean.DeviceBean;

import java.util.ArrayList;

/**
 * Floor-heating devices, shown as the air-conditioning list shows its devices: icon by device
 * type, "name.location", and a shaded row when the device is offline.
 */
public class WarmListAdapter extends AirConditionListAdapter {

    public WarmListAdapter(Context context, ArrayList<DeviceBean> list) {
        super(context, list);
    }
}
