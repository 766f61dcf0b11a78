/*
 * Binds light devices to a list view, one item_light_list row per DeviceBean, with a ViewHolder
 * cached in the row tag. getView shows name.location and picks an icon for device types 14, 2, 15
 * and 16. For types 14 and 2 it also sets the toggle's selected state from the value. It then
 * shades the row by the online flag and attaches a new MyClickListener. A click only forwards the
 * position, toggle view and device type to the caller's LightListAdapterListener, so switching
 * logic and any refresh live with the caller.
 */
package com.calvemex.smarthome.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.bean.DeviceBean;

import java.util.ArrayList;

public class LightListAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<DeviceBean> list;
	private LightListAdapterListener listener;
	
	
	/**
	 * The list is kept by reference; getCount treats null as empty, but getView reads it directly.
	 */
	public LightListAdapter(Context context,ArrayList<DeviceBean> list,LightListAdapterListener listener){
		this.context=context;
		this.list=list;
		this.listener=listener;
	}

	@Override
	public int getCount() {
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
			convertView=LayoutInflater.from(context).inflate(R.layout.item_light_list, null);
			holder=new ViewHolder();
			holder.ivType=(ImageView) convertView.findViewById(R.id.iv_type_lightList);
			holder.tvName=(TextView) convertView.findViewById(R.id.tv_name_lightList);
			holder.cbState=(ImageView) convertView.findViewById(R.id.cb_state_lightList);
			holder.ll_lightList=(LinearLayout) convertView.findViewById(R.id.ll_light_List);
			// Read right after inflation, before any shading, so it is the layout's own
			// background, used to undo shading on recycled rows.
			holder.defaultBg=holder.ll_lightList.getBackground();
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}

		holder.tvName.setText(list.get(position).getName()+"."+list.get(position).getLocation());
		// The default icon is set first, so any type not matched below still shows a generic
		// device image.
		holder.ivType.setImageResource(R.drawable.ic_default_device_new);
        //判断调光灯状态
		String value= list.get(position).getValue();
		//根据设备类型状态 区分设备
		switch (list.get(position).getDeviceType()) {
		case 14:// 1路
			holder.ivType.setImageResource(R.drawable.ic_one_new);
			 // This is a one-way switch: the value "1" selects the toggle, and anything else
			 // clears it.
			 if(value.equals("1")){
				holder.cbState.setSelected(true);
			}
			else{
				holder.cbState.setSelected(false);
			}
			break;
		case 2:// 调光灯
			holder.ivType.setImageResource(R.drawable.ic_dimmer_new);
	        // A dimmer counts as on only at full level: "100" selects the toggle, while "0" and
	        // partial levels such as "40" both clear it.
	        if(value.equals("100")){
	        	holder.cbState.setSelected(true);
	        	
	        }	
			else if(value.equals("0")){
				holder.cbState.setSelected(false);
			}
			else{
				holder.cbState.setSelected(false);
			}	
			break;
		case 15:// 路灯
			holder.ivType.setImageResource(R.drawable.ic_road_switch);
			break;
		case 16:// 3路
			holder.ivType.setImageResource(R.drawable.ic_three_new);
			break;
		}
		// Only an online flag of "1" shades the row, and other values restore the row's original
		// background.
		if(list.get(position).getOnLine().equals("1")){
			holder.ll_lightList.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.trans_black)));	
		}else{
			holder.ll_lightList.setBackgroundDrawable(holder.defaultBg);
		}	
		// Replaced on every bind so a recycled row's toggle reports this item's position and type,
		// not the previous item's.
		holder.cbState.setOnClickListener(new MyClickListener(position, holder.cbState, list.get(position).getDeviceType(), listener));
		return convertView;
	}
	
	
	class ViewHolder{
		//图片
		ImageView ivType;
		//名字
		TextView tvName;
		//选择框
		ImageView cbState;
		//灰色状态条ll_lightList  id:ll_light_List
		LinearLayout ll_lightList;
		//原始背景
		Drawable defaultBg;
	}

	public interface LightListAdapterListener{
		void callback(int position, ImageView imageView,int deviceType);
	}
	
	/**
	 * Forwards the bind-time position, toggle view and device type to the listener; it does not
	 * change the toggle itself.
	 */
	class MyClickListener implements View.OnClickListener {

		private int position;
		private ImageView switchCheckBox;
		private int deviceType;
		
		
		private LightListAdapterListener listener;
		public MyClickListener(int position, ImageView switchCheckBox,int deviceType,LightListAdapterListener listener) {
			this.position = position;
			this.switchCheckBox = switchCheckBox;
			this.deviceType = deviceType;
			this.listener=listener;
		}

		@Override
		public void onClick(View v) {
			listener.callback(position, switchCheckBox,deviceType);
		}

	}

}
