/*
 * Shows a fixed network-error notice whose button opens a system settings screen.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvemex.smarthome.R;

public class NetworkChangeActivity extends Activity {

	private TextView tvTitle, tvContent;
	private Button btnCertain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_network_change);

		initView();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_network_title);
		tvContent = (TextView) findViewById(R.id.tv_network_content);
		btnCertain = (Button) findViewById(R.id.btn_network_certain);

		tvTitle.setText(R.string.network_error);
		tvContent.setText(R.string.network_error_warming);

		btnCertain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Above API level 10 the general settings screen opens; on older versions the
				// wireless settings screen opens instead.
				if (Build.VERSION.SDK_INT > 10) {
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
	}

}
