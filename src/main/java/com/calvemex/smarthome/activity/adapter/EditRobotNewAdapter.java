/*
 * Shows EditRobotBean entries in the add-robot row layout: an icon chosen by
 * AddRobotAdapter.iconOf from the device type, the nickname and the status label. Rows are reused
 * through a ViewHolder stored in the view's tag, and every field is rewritten on each call.
 */
package com.calvemex.smarthome.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.bean.EditRobotBean;

import java.util.ArrayList;

/**
 * The devices of the robot (scene) being edited: icon, nickname and the status label ("set" for a
 * device that has actions in this robot, "" for one that has none or was reset).
 */
public class EditRobotNewAdapter extends BaseAdapter {

	private ArrayList<EditRobotBean> list;
	private Context context;

	public EditRobotNewAdapter(ArrayList<EditRobotBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows rather than failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates item_add_robot and caches its three views; a recycled row takes them
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_add_robot, null);
			holder.ivType = (ImageView) convertView.findViewById(R.id.iv_type_addRobot);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name_addRobot);
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_state_addRobot);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EditRobotBean bean = list.get(position);
		// Types without a picture of their own get the default icon, e.g. type 24 gives the
		// air-conditioner icon and type 3 the default one.
		holder.ivType.setImageResource(AddRobotAdapter.iconOf(bean.getDeviceType()));
		holder.tvName.setText(bean.getNickname());
		// Set on every call, so a reset device's "" clears the label a recycled row had shown.
		holder.tvState.setText(bean.getDeviceStatus());
		return convertView;
	}

	class ViewHolder {
		ImageView ivType;
		TextView tvName;
		TextView tvState;
	}
}
