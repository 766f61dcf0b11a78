/*
 * Shows an orange navigation screen titled with the change_wifi_password string. All of its wiring
 * happens in setNavigation. Next opens BindGatewayActivity with a "wifi" extra and leaves this
 * screen on the back stack.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.smarthome.R;

public class CheckWanActivity extends Activity {
	
	private LinearLayout layout_navigation;

	private TextView txt_title;

	private LinearLayout layout_back;

	private Button btn_next;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_wan);
		
		this.setNavigation();
		
		
	}
	
	/**
	 * 设置，导航
	 */
	private void setNavigation() {
		layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
		layout_navigation.setBackgroundColor(getResources().getColor(
				R.color.main_orange));
		layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckWanActivity.this.finish();
			}
		});
		txt_title = (TextView) findViewById(R.id.tv_activity_title);
		txt_title.setText(R.string.change_wifi_password);
		
		//下一步按钮
		btn_next = (Button) findViewById(R.id.btn_checkgatewaystate_next);
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CheckWanActivity.this, BindGatewayActivity.class);
				// The only data passed is the string extra "wifi", with key and value both "wifi".
				intent.putExtra("wifi", "wifi");
				// Unlike CheckGatewayStateActivity, this screen does not finish, so pressing back
				// from the bind screen returns here.
				CheckWanActivity.this.startActivity(intent);
				
				
			}
		});
		
	}

}
