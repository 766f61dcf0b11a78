package com.calvemex.smarthome.activity.adapter;

import android.content.Context;

import com.calvemex.smarthome.bean.EditRobotBean;

import java.util.ArrayList;

/**
 * The devices a linkage can act on, shown as the robot editor shows its devices: icon, nickname
 * and the status label the screen keeps for each device ("" once the device is reset).
 */
public class LinkageActionAdapter extends EditRobotNewAdapter {

	public LinkageActionAdapter(Context context, ArrayList<EditRobotBean> list) {
		super(list, context);
	}
}
