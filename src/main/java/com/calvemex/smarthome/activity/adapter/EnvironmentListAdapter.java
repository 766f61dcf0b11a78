package com.calvemex.smarthome.activity.adapter;

import android.content.Context;

import com.calvemex.smarthome.bean.DeviceBean;

import java.util.ArrayList;

/**
 * Environment sensors (outdoor station 20 and 34, CO2 22, PM2.5 23), shown as the
 * air-conditioning list shows its devices: icon by device type, "name.location", and a shaded row
 * when the device is offline.
 */
public class EnvironmentListAdapter extends AirConditionListAdapter {

    public EnvironmentListAdapter(ArrayList<DeviceBean> list, Context context) {
        super(context, list);
    }
}
