/*
 * Shows log records in a list, one row per record, with its event time and a nickname-and-status
 * line. setList supplies the records, and until it is called the list has zero rows.
 */
package com.calvemex.smarthome.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.bean.LogRecordBean;

import java.util.ArrayList;

public class LogRecordAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<LogRecordBean> list;
	
	public LogRecordAdapter(Context context) {
		this.context=context;
	}

	public void setList(ArrayList<LogRecordBean> list){
		this.list=list;
	}
	@Override
	public int getCount() {
		// Null and empty lists both give zero rows.
		return list==null||list.size()==0?0:list.size();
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
		if (convertView==null) {
			// The holder is cached in the row's tag, so recycled rows skip findViewById.
			holder = new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_log_record, null);
			holder.time=(TextView)convertView.findViewById(R.id.tv_time_logRecord);
			holder.event=(TextView)convertView.findViewById(R.id.tv_event_logRecord);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		LogRecordBean bean = list.get(position);
		holder.time.setText(bean.getEventtime());
		// Joins nickname and status with a colon; for example, "Lamp" and "on" give "Lamp:on".
		holder.event.setText(bean.getNickname()+":"+bean.getStatus());
		return convertView;
	}
	
	static class ViewHolder{
		TextView time,resource,event;
	}

}
