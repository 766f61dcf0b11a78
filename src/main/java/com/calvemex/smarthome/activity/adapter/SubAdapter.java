package com.calvemex.smarthome.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvemex.smarthome.R;

/**
 * The models of one air-conditioner brand: row brandPosition of the code table, one label a row.
 * The model picked last is shown in the highlight colour.
 */
public class SubAdapter extends BaseAdapter {
	private Context context;
	private String[] models;
	// No model is picked at first.
	private int selectedPosition = -1;

	public SubAdapter(Context context, String[][] irCode, int brandPosition) {
		this.context = context;
		this.models = irCode[brandPosition];
	}

	/**
	 * Records the row and redraws the list, since the screen does not redraw it after a model
	 * click.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return models.length;
	}

	@Override
	public Object getItem(int position) {
		return models[position];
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
		holder.tvName.setText(models[position]);
		holder.tvName.setTextColor(context.getResources().getColor(
				position == selectedPosition ? R.color.main_orange : R.color.text_gray));
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
	}
}
