/*
 * Lists gateways with name, ID and an online label coloured by state, reusing rows through a
 * ViewHolder stored in the view's tag.
 */
package com.calvemex.smarthome.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.bean.GatewayBean;

import java.util.ArrayList;

/**
 * The user's gateways: name, id and whether the gateway is online (1) or not. Only an online
 * gateway can be picked.
 */
public class GatewayListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<GatewayBean> list;

	public GatewayListAdapter(Context context, ArrayList<GatewayBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before the gateways
		// load.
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
		// A new row inflates item_gateway_list and caches its three TextViews; a recycled row
		// reads them back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gateway_list, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name_gatewayList);
			holder.tvId = (TextView) convertView.findViewById(R.id.tv_id_gatewayList);
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_state_gatewayList);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GatewayBean bean = list.get(position);
		holder.tvName.setText(bean.getGatewayName());
		holder.tvId.setText(bean.getGatewayId());
		// Only the value 1 counts as online and shows in the highlight colour; any other value,
		// such as 0, shows not online in gray. Text and colour are set in both branches so a
		// recycled row never keeps the previous gateway's state.
		if (bean.getGatewayOnline() == 1) {
			holder.tvState.setText(R.string.online);
			holder.tvState.setTextColor(context.getResources().getColor(R.color.main_orange));
		} else {
			holder.tvState.setText(R.string.not_online);
			holder.tvState.setTextColor(context.getResources().getColor(R.color.text_gray));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvId;
		TextView tvState;
	}
}
