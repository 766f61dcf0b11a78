package com.calvemex.smarthome.activity.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;

import java.util.ArrayList;

/**
 * Scanned Wi-Fi networks, one SSID a row. The network picked last is shown in the highlight
 * colour.
 */
public class SSIDAdapter extends ChooseAdapter {
	private ArrayList<ScanResult> list;

	public SSIDAdapter(Context context, ArrayList<ScanResult> list) {
		super(context);
		this.list = list;
	}

	/**
	 * Only records the row. The screens redraw the list themselves right after.
	 */
	public void setSelectedItem(int position) {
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
		return list.get(position).SSID;
	}
}
