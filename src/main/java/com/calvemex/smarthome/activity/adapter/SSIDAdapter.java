package com.calvemex.smarthome.activity.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.smarthome.R;

import java.util.ArrayList;

/**
 * Scanned Wi-Fi networks, one SSID a row. The network picked last is shown in the highlight
 * colour.
 */
public class SSIDAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ScanResult> list;
	// No network is picked at first.
	private int selectedItem = -1;

	public SSIDAdapter(Context context, ArrayList<ScanResult> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Only records the row. The screens redraw the list themselves right after.
	 */
	public void setSelectedItem(int position) {
		selectedItem = position;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_choose, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name_itemChoose);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(list.get(position).SSID);
		holder.tvName.setTextColor(context.getResources().getColor(
				position == selectedItem ? R.color.main_orange : R.color.text_gray));
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
	}
}
