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
 * The cities of the province the user clicked, one name a row. The city picked last is shown in
 * the highlight colour.
 */
public class CityAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CityBean> list;
	// No city is picked at first.
	private int selectedPosition = -1;

	/**
	 * provincePosition is the row of the clicked province. The list itself is refilled with that
	 * province's cities when they arrive, so the rows need nothing more from it.
	 */
	public CityAdapter(Context context, ArrayList<CityBean> list, int provincePosition) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Records the row and redraws the list, since the screen does not redraw it after a city
	 * click.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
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
		holder.tvName.setText(list.get(position).getCityName());
		holder.tvName.setTextColor(context.getResources().getColor(
				position == selectedPosition ? R.color.main_orange : R.color.text_gray));
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
	}
}
