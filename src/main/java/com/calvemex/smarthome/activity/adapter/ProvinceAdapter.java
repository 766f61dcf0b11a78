package com.calvemex.smarthome.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.bean.CityBean;

import java.util.ArrayList;

/**
 * The provinces, one name a row. The province picked last is shown in the highlight colour.
 */
public class ProvinceAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CityBean> list;
	// No province is picked at first.
	private int selectedPosition = -1;

	public ProvinceAdapter(Context context, ArrayList<CityBean> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Only records the row. The screen redraws the list itself right after.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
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
		holder.tvName.setText(list.get(position).getProvinceName());
		holder.tvName.setTextColor(context.getResources().getColor(
				position == selectedPosition ? R.color.main_orange : R.color.text_gray));
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
	}
}
