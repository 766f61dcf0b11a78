package com.calvemex.smarthome.activity.adapter;

import android.content.Context;

/**
 * The models of one air-conditioner brand: row brandPosition of the code table, one label a row.
 * The model picked last is shown in the highlight colour.
 */
public class SubAdapter extends ChooseAdapter {
	private String[] models;

	public SubAdapter(Context context, String[][] irCode, int brandPosition) {
		super(context);
		this.models = irCode[brandPosition];
	}

	/**
	 * Records the row and redraws the list, since the screen does not redraw it after a model
	 * click.
	 */
	public void setSelectedPosition(int position) {
		select(position);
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
	String nameOf(int position) {
		return models[position];
	}
}
