/*
 * Feeds curtain-type devices (device types 5, 6 and 7) into a list view, one item_curtain_list row
 * per DeviceBean with a cached ViewHolder. For each row getView shows name.location, chooses an
 * icon by device type, and marks the toggle image selected unless the value is "0". It also shades
 * the row by the online flag and attaches a fresh MyClickListener. Clicks are not handled here:
 * MyClickListener hands the position, toggle view and device type to the
 * CurtainListAdapterListener supplied by the caller, which decides what to send and how to update
 * the view.
 */
package com.calvemex.smarthome.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.bean.DeviceBean;

import java.util.ArrayList;

public class CurtainListAdapter extends BaseAdapter {

	private ArrayList<DeviceBean> list;
	private Context context;
	private CurtainListAdapterListener listener;

	/**
	 * The listener is shared by every row's click handler and is called directly, so it must be
	 * non-null by the time any toggle is clicked.
	 */
	public CurtainListAdapter(ArrayList<DeviceBean> list, Context context,CurtainListAdapterListener listener) {
		this.list = list;
		this.context = context;
		this.listener=listener;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_curtain_list, null);
			holder.ivType=(ImageView) convertView.findViewById(R.id.iv_type_curtainList);
			holder.tvName=(TextView) convertView.findViewById(R.id.tv_name_curtainList);
			holder.tvState=(TextView) convertView.findViewById(R.id.tv_state_curtainList);
			holder.cbState=(ImageView) convertView.findViewById(R.id.cb_state_curtainList);
			holder.ll_curtainList=(LinearLayout) convertView.findViewById(R.id.ll_curtainList);
			// Captured once, right after inflation and before any shading is applied, so it holds
			// the layout's own background.
			holder.defaultBackground=holder.ll_curtainList.getBackground();
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}
		//设置值
		//设置默认图片 名称
		holder.tvName.setText(list.get(position).getName()+"."+list.get(position).getLocation());
		// The default icon is set first, so a device type other than 5, 6 or 7 keeps this generic
		// image.
		holder.ivType.setImageResource(R.drawable.ic_default_device_new);
		//判断窗帘状态
		String state= list.get(position).getValue();
		//根据设备类型状态 区分帘帐
		switch (list.get(position).getDeviceType()) {
		case 5:
			holder.ivType.setImageResource(R.drawable.ic_sun_shade_new);
			// Only the exact string "0" counts as closed; any other value, such as "50", selects
			// the toggle. getValue must not return null here, since equals is called on it.
			if(state.equals("0")){
				holder.cbState.setSelected(false);
			}
		
			else{
				holder.cbState.setSelected(true);
			}
			
			break;
		case 6:
			holder.ivType.setImageResource(R.drawable.ic_curtain_new);
			if(state.equals("0"))
				holder.cbState.setSelected(false);
			else
				holder.cbState.setSelected(true);
			break;
		case 7:
			holder.ivType.setImageResource(R.drawable.ic_vertical_window_new);
			if(state.equals("0"))
				holder.cbState.setSelected(false);
			else
				holder.cbState.setSelected(true);
			break;
		default:
			break;
		}
		// Only an online flag of "1" shades the row. Other values restore the row's original
		// background, including on a reused row.
		if(list.get(position).getOnLine().equals("1")){
			holder.ll_curtainList.setBackgroundColor(context.getResources().getColor(R.color.trans_black));
		} else {
			holder.ll_curtainList.setBackgroundDrawable(holder.defaultBackground);
		}
		// A new listener is built on every bind so it carries this row's current position and
		// type, replacing the one left by a previous item on a recycled row.
		holder.cbState.setOnClickListener(new MyClickListener(position, holder.cbState,list.get(position).getDeviceType(),listener));
		return convertView;
	}
	class ViewHolder{
		//类型
		ImageView ivType;
		//名称
		TextView tvName;
		//状态
		TextView tvState;
		//按钮
		ImageView cbState;
		//检查是否离线
		LinearLayout ll_curtainList;
		Drawable defaultBackground;
	}
	public interface CurtainListAdapterListener{
		void callback(int position, ImageView imageView,int devicetype);
	}
	/**
	 * Holds a snapshot of one row's position, toggle view and device type taken at bind time, and
	 * forwards them unchanged on click.
	 */
	class MyClickListener implements View.OnClickListener {

		private int position;
		private ImageView imageView;
		private int deviceType;
		private CurtainListAdapterListener listener;
		public MyClickListener(int position, ImageView imageView,int devicetype,CurtainListAdapterListener listener) {
			this.position = position;
			this.imageView = imageView;
			this.deviceType=devicetype;
			this.listener=listener;
		}

		@Override
		public void onClick(View v) {
			listener.callback(position, imageView,deviceType);
		}

	}
	
}
