package com.calvemex.smarthome.activity.adapter;

import android.content.Context;

import com.calvemex.smarthome.bean.CityBean;

import java.util.ArrayList;

/**
 * The cities of the province the user clicked, one name a row. The city picked last is shown in
 * the highlight colour.
 */
public class CityAdapter extends ChooseAdapter {
	private ArrayList<CityBean> list;

	/**
	 * provincePosition is the row of the clicked province. The list itself is refilled with that
	 * province's cities when they arrive, so the rows need nothing more from it.
	 */
	public CityAdapter(Context context, ArrayList<CityBean> list, int provincePosition) {
		super(context);
		this.list = list;
	}

	/**
	 * Records the row and redraws the list, since the screen does not redraw it after a city
	 * click.
	 */
	public void setSelectedPosition(int position) {
		select(position);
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
	String nameOf(int position) {
		return list.get(position).getCityName();
	}
}
