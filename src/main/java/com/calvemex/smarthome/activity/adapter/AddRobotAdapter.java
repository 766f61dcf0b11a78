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
 * Devices that can take part in a new robot (scene): icon, "name.location" and the state label the
 * screen sets once an action is chosen ("set", or "" after a reset).
 */
public class AddRobotAdapter extends BaseAdapter {

	private ArrayList<DeviceBean> list;
	private Context context;

	public AddRobotAdapter(ArrayList<DeviceBean> list, Context context) {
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
		holder.ivType.setImageResource(iconOf(bean.getDeviceType()));
		holder.tvName.setText(bean.getName() + "." + bean.getLocation());
		// Null until an action is chosen, which shows as an empty label.
		holder.tvState.setText(bean.getDeviceState());
		return convertView;
	}

	/**
	 * The list icon of a device type, the same pictures the device management list uses. Types
	 * without a picture of their own get the default icon. The other device adapters of this
	 * folder take their icons from here too.
	 */
	static int iconOf(int deviceType) {
		switch (deviceType) {
		case 1:
			return R.drawable.ic_socket_new;
		case 2:
			return R.drawable.ic_dimmer_new;
		case 4:
			return R.drawable.ic_repeater_new;
		case 5:
			return R.drawable.ic_sun_shade_new;
		case 6:
			return R.drawable.ic_curtain_new;
		case 7:
			return R.drawable.ic_vertical_window_new;
		case 8:
		case 37:
			return R.drawable.ic_door_new;
		case 9:
		case 35:
			return R.drawable.ic_triangle_new;
		case 10:
			return R.drawable.ic_smoker_new;
		case 11:
			return R.drawable.ic_gas_new;
		case 12:
			return R.drawable.ic_water_new;
		case 13:
			return R.drawable.ic_air_condition_control;
		case 14:
			return R.drawable.ic_one_new;
		case 15:
			return R.drawable.ic_road_switch;
		case 16:
			return R.drawable.ic_three_new;
		case 17:
			return R.drawable.ic_master_of_scene;
		case 19:
			return R.drawable.ic_three_control;
		case 20:
		case 34:
			return R.drawable.ic_outdoor_triad_sensor;
		case 21:
			return R.drawable.ic_bg_music_new;
		case 22:
			return R.drawable.ic_co2_new;
		case 23:
			return R.drawable.ic_pm_new;
		case 24:
			return R.drawable.ic_air_condition_new;
		case 25:
			return R.drawable.ic_warm;
		case 26:
			return R.drawable.ic_scales_new;
		case 27:
			return R.drawable.ic_fresh_air;
		case 31:
			return R.drawable.ic_audible_alarm;
		case 32:
			return R.drawable.ic_manipulator;
		case 33:
			return R.drawable.ic_lock;
		default:
			return R.drawable.ic_default_device_new;
		}
	}

	class ViewHolder {
		ImageView ivType;
		TextView tvName;
		TextView tvState;
	}
}
