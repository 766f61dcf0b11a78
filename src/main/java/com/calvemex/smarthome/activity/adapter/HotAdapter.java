package com.calvemex.smarthome.activity.adapter;

import android.content.Context;

/**
 * The air-conditioner brands, one name a row. The brand picked last is shown in the highlight
 * colour.
 */
public class HotAdapter extends ChooseAdapter {
	private String[] titles;

	public HotAdapter(Context context, String[] titles) {
		super(context);
		this.titles = titles;
	}

	/**
	 * Only records the row. The screen redraws the list itself right after.
	 */
	public void setSelectedPosition(int position) {
		select(position);
	}

	@Override
	public int getCount() {
		return titles == null ? 0 : titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	String nameOf(int position) {
		return titles[position];
	}
}
