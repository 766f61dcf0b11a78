package com.calvemex.smarthome.activity.adapter;

import android.content.Context;

import com.calvemex.smarthome.bean.CityBean;

import java.util.ArrayList;

/**
 * The provinces, one name a row. The province picked last is shown in the highlight colour.
 */
public class ProvinceAdapter extends ChooseAdapter {
	private ArrayList<CityBean> list;

	public ProvinceAdapter(Context context, ArrayList<CityBean> list) {
		super(context);
		this.list = list;
	}

	/**
	 * Only records the row. The screen redraws the list itself right after.
	 */
	public void setSelectedPosition(int position) {
		select(position);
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
		return list.get(position).getProvinceName();
	}
}
