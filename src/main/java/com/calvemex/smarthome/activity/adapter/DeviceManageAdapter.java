/*
 * Shows every managed device as a row with its name and a type icon, using item_device_manage and
 * a ViewHolder saved in the row tag. The adapter starts without data: setList supplies the list,
 * and getCount returns 0 until then. getView maps the device type code to an icon. No click
 * handling is attached here.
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
import com.calvemex.smarthome.bean.DeviceBean;

import java.util.ArrayList;

public class DeviceManageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<DeviceBean> list;
	
	/**
	 * Only the inflater is kept; the list arrives later through setList.
	 */
	public DeviceManageAdapter(Context context){
		inflater=LayoutInflater.from(context);
	}
	
	/**
	 * Stores the reference without refreshing; call notifyDataSetChanged afterwards so the list
	 * view re-reads getCount and rebinds the rows.
	 */
	public void setList(ArrayList<DeviceBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// Returns 0 for a null list so the list view can be attached before setList; getItem and
		// getView are only reached when the count is above zero.
		return list==null?0:list.size();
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
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_device_manage, null);
			holder.textViewName=(TextView) convertView.findViewById(R.id.textView_name);
			holder.imageViewState=(ImageView) convertView.findViewById(R.id.imageView_state);
			holder.imageViewType=(ImageView) convertView.findViewById(R.id.imageView_type);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.textViewName.setText(list.get(position).getName());
		//根据设备类型设置图标
		holder.imageViewType.setImageResource(R.drawable.ic_default_device_new);
		// The default icon set just above covers codes with no case, such as 3, 18, 28 to 30 and
		// 36, and keeps a recycled row from showing the previous item's icon. Several codes share
		// an icon: 8 and 37 use the door icon, 9 and 35 the triangle icon, and 20 and 34 the
		// outdoor sensor icon. Codes 13 and 24 use two different air-condition icons.
		switch (list.get(position).getDeviceType()) {
		case 1:
			holder.imageViewType.setImageResource(R.drawable.ic_socket_new);
			break;
		case 2:
			holder.imageViewType.setImageResource(R.drawable.ic_dimmer_new);
			break;
		case 4:
			holder.imageViewType.setImageResource(R.drawable.ic_repeater_new);
			break;
		case 5:
			holder.imageViewType.setImageResource(R.drawable.ic_sun_shade_new);
			break;
		case 6:// 窗帘
			holder.imageViewType.setImageResource(R.drawable.ic_curtain_new);
			break;
		case 7:// 窗帘
			holder.imageViewType.setImageResource(R.drawable.ic_vertical_window_new);
			break;
		case 8:
			holder.imageViewType.setImageResource(R.drawable.ic_door_new);
			break;
		case 9:
			holder.imageViewType.setImageResource(R.drawable.ic_triangle_new);
			break;
		case 10:
			holder.imageViewType.setImageResource(R.drawable.ic_smoker_new);
			break;
		case 11:
			holder.imageViewType.setImageResource(R.drawable.ic_gas_new);
			break;
		case 12:
			holder.imageViewType.setImageResource(R.drawable.ic_water_new);
			break;
		case 13:// 空调
			holder.imageViewType.setImageResource(R.drawable.ic_air_condition_control);
			break;
		case 14:
			holder.imageViewType.setImageResource(R.drawable.ic_one_new);
			break;
		case 15:
			holder.imageViewType.setImageResource(R.drawable.ic_road_switch);
			break;
		case 16:
			holder.imageViewType.setImageResource(R.drawable.ic_three_new);
			break;
		case 17:
			holder.imageViewType.setImageResource(R.drawable.ic_master_of_scene);
			break;
		case 19:
			holder.imageViewType.setImageResource(R.drawable.ic_three_control);
			break;
		case 20:
			holder.imageViewType.setImageResource(R.drawable.ic_outdoor_triad_sensor);
			break;
		case 21:
			holder.imageViewType.setImageResource(R.drawable.ic_bg_music_new);
			break;
		case 22:
			holder.imageViewType.setImageResource(R.drawable.ic_co2_new);
			break;
		case 23:
			holder.imageViewType.setImageResource(R.drawable.ic_pm_new);
			break;
		case 24:// 空调
			holder.imageViewType.setImageResource(R.drawable.ic_air_condition_new);
			break;
		case 25:
			holder.imageViewType.setImageResource(R.drawable.ic_warm);
		break;
		case 26:// 电子称
			holder.imageViewType.setImageResource(R.drawable.ic_scales_new);
		break;
		case 27:// 新风桌面
			holder.imageViewType.setImageResource(R.drawable.ic_fresh_air);
		break;	
		case 31:// 蜂鸣报警器
			holder.imageViewType.setImageResource(R.drawable.ic_audible_alarm);
		break;
		case 32: // 机械手
			holder.imageViewType.setImageResource(R.drawable.ic_manipulator);
			break;	
		case 33: // 智能锁
			holder.imageViewType.setImageResource(R.drawable.ic_lock);
			break;
		case 34:
			holder.imageViewType.setImageResource(R.drawable.ic_outdoor_triad_sensor);
			break;
		case 35:
			holder.imageViewType.setImageResource(R.drawable.ic_triangle_new);
			break;
		case 37:
			holder.imageViewType.setImageResource(R.drawable.ic_door_new);
			break;						
		}
		return convertView;
	}
	
	/**
	 * Child views are looked up once per inflated row and reused for every item later bound to
	 * that row.
	 */
	class ViewHolder{
		TextView textViewName;
		ImageView imageViewType;
		ImageView imageViewState;
	}
	
}
