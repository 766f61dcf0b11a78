/*
 * Backs the controller's log list: getView turns each LogBean into a row showing its event time
 * and a text chosen from its value. Recycled rows keep their views in a ViewHolder stored as the
 * tag, so the view lookups run only when a row is first inflated. The adapter keeps the caller's
 * list itself, so the caller edits that list and then refreshes the adapter.
 */
package com.calvemex.smarthome.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.bean.LogBean;

import java.util.ArrayList;

/**
 * Log of a three-position controller: the event time and what was done. The controller is driven
 * with "1" (full open), "0" (full close) and "-1" (pause); any other value is shown as it is.
 */
public class ThreeControlLogAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<LogBean> list;

	public ThreeControlLogAdapter(Context context, ArrayList<LogBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the adapter can be attached before data arrives.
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
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated without a parent, so the list view supplies the row's layout params.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_curtain_log, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.txt_test_time2);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.txt_test_content2);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		LogBean logBean = list.get(position);
		viewHolder.tvTime.setText(logBean.getEventTime());
		switch (logBean.getValue()) {
		case "1":
			viewHolder.tvContent.setText(R.string.all_open);
			break;
		case "0":
			viewHolder.tvContent.setText(R.string.all_close);
			break;
		case "-1":
			viewHolder.tvContent.setText(R.string.pause_curtain_detail);
			break;
		default:
			// Any other value is shown raw; for example, "50" appears as the text 50.
			viewHolder.tvContent.setText(logBean.getValue());
			break;
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvTime;
		TextView tvContent;
	}
}
