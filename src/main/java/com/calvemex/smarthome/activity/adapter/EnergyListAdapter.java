/*
 * Binds energy devices to a list view with two row layouts. Device type 1 is a socket row with a
 * toggle; every other type is a meter row that only shows a name. getItemViewType picks the layout
 * and getViewTypeCount tells the list there are two, so the recycled view passed to getView
 * matches the row's type and the tag cast lines up. Socket toggles forward clicks through
 * MyClickListener to the EnergyListAdapterListener given by the caller. holderSwitch and
 * holderMeter are adapter fields rather than locals, and each is reassigned before it is read
 * within the same call.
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

public class EnergyListAdapter extends BaseAdapter {

	private ArrayList<DeviceBean> list;
	private Context context;
	private EnergyListAdapterListener listener;
	/**
	 * Shared across getView calls; it refers only to the row currently being bound.
	 */
	private ViewHolderSwitch holderSwitch = null;
	private ViewHolderMeter holderMeter = null;


	// 插座对应的Item
	public static final int view_socket = 0;
	// 电表对应的Item
	public static final int view_ammeter = 1;


	public EnergyListAdapter(ArrayList<DeviceBean> list, Context context, EnergyListAdapterListener listener) {
		this.list = list;
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Replaces the list reference without notifying; callers need to call notifyDataSetChanged
	 * afterwards for the list to redraw.
	 */
	public void setList(ArrayList<DeviceBean> list) {
		this.list = list;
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

	/**
	 * Returns view_socket or view_ammeter, and both must stay below getViewTypeCount() because the
	 * list view uses them to index its recycled views. For example, type 1 gives a socket row,
	 * while types such as 3 or 22 give a meter row.
	 */
	@Override
	public int getItemViewType(int position) {
		// 判断Item的类型
		if (list.get(position).getDeviceType() == 1) {
			return view_socket;
		} else {
			return view_ammeter;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type is computed once and drives inflation, holder lookup and binding, so all three
		// switches agree for the same row.
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
				case view_ammeter:
					holderMeter = new ViewHolderMeter();
					convertView = LayoutInflater.from(context).inflate(R.layout.item_energy_list_new,
							null);
					holderMeter.iv_icon = (ImageView) convertView.findViewById(R.id.iv_type_energyList_new);
					holderMeter.tv_name = (TextView) convertView.findViewById(R.id.tv_name_energyList_new);
					holderMeter.tv_state = (TextView) convertView.findViewById(R.id.tv_state_energyList_new);
					holderMeter.tv_degree = (TextView) convertView.findViewById(R.id.tv_state_energyList_new);
					convertView.setTag(holderMeter);
					break;
				case view_socket:
					holderSwitch = new ViewHolderSwitch();
					convertView = LayoutInflater.from(context).inflate(R.layout.item_energy_list,
							null);
					holderSwitch.iv_icon = (ImageView) convertView.findViewById(R.id.iv_type_energyList);
					holderSwitch.tv_name = (TextView) convertView.findViewById(R.id.tv_name_energyList);
					holderSwitch.tv_state = (TextView) convertView.findViewById(R.id.tv_state_energyList);
					holderSwitch.cb_control = (ImageView) convertView.findViewById(R.id.sc_state_energyList);
					holderSwitch.ll_Socket = (LinearLayout) convertView.findViewById(R.id.ll_energyList);
					holderSwitch.defaultBackground = holderSwitch.ll_Socket.getBackground();
					convertView.setTag(holderSwitch);
					break;

			}
		} else {
			// The cast matches because the list view only hands back a view that was created for
			// the same view type.
			switch (type) {
				case view_ammeter:
					holderMeter = (ViewHolderMeter) convertView.getTag();
					break;
				case view_socket:
					holderSwitch = (ViewHolderSwitch) convertView.getTag();
					break;
			}
		}
		switch (type) {
			// Meter rows set only the name.location label; their icon and state come from the
			// layout as inflated.
			case view_ammeter:
			//ammeter ，带电表
			holderMeter.tv_name.setText(list.get(position).getName() + "." + list.get(position).getLocation());
			break;
			case view_socket:
				// 插座
				holderSwitch.iv_icon.setImageResource(R.drawable.ic_socket_new);
				holderSwitch.tv_name.setText(list.get(position).getName() + "." + list.get(position).getLocation());
				// The text colour is reset up front so a recycled socket row does not carry over
				// the previous item's colour.
				holderSwitch.tv_state.setTextColor(context.getResources().getColor(R.color.text_gray));
				holderSwitch.cb_control.setOnClickListener(new MyClickListener(position,
						holderSwitch.cb_control, listener, list.get(position).getDeviceType()));
				// A value of "1" means on: the toggle is selected and the opened text shows in
				// orange. Any other value shows not-open in gray.
				if (list.get(position).getValue().equals("1")) {
					holderSwitch.cb_control.setSelected(true);
					holderSwitch.tv_state.setText(R.string.has_opened);
					holderSwitch.tv_state.setTextColor(context.getResources().getColor(R.color.main_orange));
				} else {
					holderSwitch.cb_control.setSelected(false);
					holderSwitch.tv_state.setText(R.string.not_open);
					holderSwitch.tv_state.setTextColor(context.getResources().getColor(R.color.text_gray));
				}
				// This check runs after the on/off branch, so when the online flag equals "1" its
				// not-online text and gray colour override the open or closed state, and the row
				// gets the translucent black background. Otherwise the background captured at
				// inflation is put back.
				if (list.get(position).getOnLine().equals("1")) {
					holderSwitch.tv_state.setText(R.string.not_online);
					holderSwitch.tv_state.setTextColor(context.getResources().getColor(R.color.text_gray));
					holderSwitch.ll_Socket.setBackgroundColor(context.getResources().getColor(R.color.trans_black));
				} else {
					holderSwitch.ll_Socket.setBackgroundDrawable(holderSwitch.defaultBackground);
				}

				break;
		}

		return convertView;
	}

	/**
	 * Holds the row's position, toggle view and device type from bind time and passes them to the
	 * listener on click.
	 */
	class MyClickListener implements View.OnClickListener {

		private int position;
		private ImageView imageView;
		private EnergyListAdapterListener listener;
		private int deviceType;
		public MyClickListener(int position, ImageView imageView,
		EnergyListAdapterListener listener, int type) {
			this.position = position;
			this.imageView = imageView;
			this.listener = listener;
			this.deviceType = type;
		}

		@Override
		public void onClick(View v) {
			listener.callback(position, imageView, deviceType);
		}

	}

	public class ViewHolderSwitch {
		// 图片
		ImageView iv_icon;
		// 名称
		TextView tv_name;
		// 状态
		TextView tv_state;
		// 控制
		ImageView cb_control;
		// 状态信息
		LinearLayout ll_Socket;
		Drawable defaultBackground;

	}

	public class ViewHolderMeter {
		// 图片
		ImageView iv_icon;
		// 名称
		TextView tv_name;
		// 状态
		TextView tv_state;
		TextView tv_degree;

	}

	public interface EnergyListAdapterListener {
		void callback(int position, ImageView imageView, int deviceType);
	}

}
