/*
 * Shows alarm records as rows of event time and value, inflating item_curtain_log once per row
 * view and reusing it through a ViewHolder kept in the view's tag.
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
 * Alarm history: one row per alarm with its date and the text the server wrote for it (the
 * record's "content", kept as the bean's value).
 */
public class AlarmRecordAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<LogBean> list;

	public AlarmRecordAdapter(Context context, ArrayList<LogBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before any records
		// arrive.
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
		// Only a new row looks up its two TextViews; a recycled row takes them from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_curtain_log, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.txt_test_time2);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.txt_test_content2);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both texts are set on every call, so a recycled row never keeps the previous record's
		// time or value.
		viewHolder.tvTime.setText(list.get(position).getEventTime());
		viewHolder.tvContent.setText(list.get(position).getValue());
		return convertView;
	}

	class ViewHolder {
		TextView tvTime;
		TextView tvContent;
	}
}
