package com.calvemex.smarthome.activity.adapter;

import android.content.Context;

import com.calvemex.smarthome.bean.DeviceBean;

import java.util.ArrayList;

/**
 * The devices a linkage condition can be set on, shown as the add-robot list shows its devices:
 * icon, "name.location" and the label the condition screen returned ("" once the device is reset).
 */
public class LinkageSetConditionAdapter extends AddRobotAdapter {

	public LinkageSetConditionAdapter(Context context, ArrayList<DeviceBean> list) {
		super(list, context);
	}
}
