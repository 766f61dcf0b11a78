/*
 * First screen of adding a gateway. It shows an orange navigation bar and lets the user mark
 * either a wired or a wireless connection. Next opens BindGatewayStep1Activity and finishes this
 * screen. The wired/wireless choice only sets each option's selected state across three views,
 * starting with wired, and Next passes no data about it.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.smarthome.R;

public class CheckGatewayStateActivity extends Activity {

	private LinearLayout layout_navigation;

	private TextView txt_title;

	private LinearLayout layout_back;
	
	private Button btn_next;
	
	private LinearLayout llWired;//有线连接
	private ImageView ivWired;//有线连接图标
	private TextView tvWired;//有线连接文字描述
	private LinearLayout llWireless;//无线连接
	private ImageView ivWireless;//无线连接图标
	private TextView tvWireless;//无线连接文字描述

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_gateway_state);

		this.setNavigation();

		this.initView();
	}

	/**
	 * 设置导航按钮
	 */
	private void setNavigation() {
		layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
		// Paints the shared navigation layout orange for this flow.
		layout_navigation.setBackgroundColor(getResources().getColor(
				R.color.main_orange));
		layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckGatewayStateActivity.this.finish();
			}
		});
		txt_title = (TextView) findViewById(R.id.tv_activity_title);
		txt_title.setText(R.string.gateway_list_add);
		
	}
	
	private void initView(){
		
		//下一步按钮
		btn_next = (Button) findViewById(R.id.btn_checkgatewaystate_next);
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), BindGatewayStep1Activity.class);
				CheckGatewayStateActivity.this.startActivity(intent);
				
				// Finishing here means pressing back from step 1 skips this screen.
				CheckGatewayStateActivity.this.finish();
			}
		});
		
		//有线连接
		llWired = (LinearLayout) findViewById(R.id.ll_wired_checkGatewayState);
		// The listener uses ivWired and tvWired, which are assigned a few lines below; this works
		// because clicks are only handled after initView has returned.
		llWired.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Each option's layout, icon and label are toggled together, and the other option
				// is cleared, so at most one option shows as selected.
				llWired.setSelected(true);
				ivWired.setSelected(true);
				tvWired.setSelected(true);
				
				llWireless.setSelected(false);
				ivWireless.setSelected(false);
				tvWireless.setSelected(false);
			}
		});
		ivWired = (ImageView) findViewById(R.id.iv_wired_checkGatewayState);
		tvWired = (TextView) findViewById(R.id.tv_wired_checkGatewayState);
		//无线连接
		llWireless = (LinearLayout) findViewById(R.id.ll_wireless_checkGatewayState);
		llWireless.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				llWired.setSelected(false);
				ivWired.setSelected(false);
				tvWired.setSelected(false);
				
				llWireless.setSelected(true);
				ivWireless.setSelected(true);
				tvWireless.setSelected(true);
			}
		});
		ivWireless = (ImageView) findViewById(R.id.iv_wireless_checkGatewayState);
		tvWireless = (TextView) findViewById(R.id.tv_wireless_checkGatewayState);
		
		// Wired starts selected, since no click has happened yet.
		llWired.setSelected(true);
		ivWired.setSelected(true);
		tvWired.setSelected(true);
	}

	

}
