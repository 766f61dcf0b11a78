package com.calvemex.smarthome.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.bean.DeviceBean;

import java.util.ArrayList;

/**
 * The devices a linkage condition can be set on: icon, "name.location" and the condition chosen
 * for the device, as the label the condition screen returned ("" once the device is reset).
 */
public class LinkageSetConditionAdapter extends BaseAdapter {

	private ArrayList<DeviceBean> list;
	private Context context;

	public LinkageSetConditionAdapter(Context context, ArrayList<DeviceBean> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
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
		DeviceBean bean = list.get(position);
		holder.ivType.setImageResource(AddRobotAdapter.iconOf(bean.getDeviceType()));
		holder.tvName.setText(bean.getName() + "." + bean.getLocation());
		// Null until a condition is chosen, which shows as an empty label.
		holder.tvState.setText(bean.getDeviceState());
		return convertView;
	}

	class ViewHolder {
		ImageView ivType;
		TextView tvName;
		TextView tvState;
	}
}
