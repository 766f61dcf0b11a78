package com.calvemex.smarthome.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.smarthome.R;

/**
 * A pick list, one name a row (item_choose). The row picked last is shown in the highlight colour.
 */
public abstract class ChooseAdapter extends BaseAdapter {
	private Context context;
	// No row is picked at first.
	private int selectedPosition = -1;

	ChooseAdapter(Context context) {
		this.context = context;
	}

	/** Only records the row; the list shows it when it is next drawn. */
	void select(int position) {
		selectedPosition = position;
	}

	/** The name shown in that row. */
	abstract String nameOf(int position);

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
		holder.tvName.setText(nameOf(position));
		holder.tvName.setTextColor(context.getResources().getColor(
				position == selectedPosition ? R.color.main_orange : R.color.text_gray));
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
	}
}
