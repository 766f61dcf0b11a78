/*
 * Shows the linkage detail layout only; onCreate inflates it and attaches no data or listeners.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;

import com.calvemex.smarthome.R;

/**
 * 联动详情页
 */
public class LinkageDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linkage_detail);
	}
}
