/*
 * Shows a device status screen. onCreate reads the DeviceBean passed in the launching Intent, then
 * sets up an orange navigation bar whose back area closes the activity. It then finds the status
 * list and attaches an item-click listener to it.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.DeviceBean;

/**
 * 设备状态
 * 
 * */
public class DeviceStatusActivity extends Activity {
	private DeviceBean deviceBean;
	private ListView lv_device_status;

	private LinearLayout layout_navigation;
	private LinearLayout layout_back;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_status);

		// The launching Intent carries the bean as a Serializable under EXTRA_DEVICE_BEAN; if the
		// extra is missing the field is left null and nothing fails here.
		deviceBean = (DeviceBean) getIntent().getSerializableExtra(
				Constants.EXTRA_DEVICE_BEAN);

		// Both init methods look up views by id, so they must run after setContentView.
		initNavigation();
		initView();
	}

	public void initNavigation() {
		layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
		layout_navigation.setBackgroundColor(getResources().getColor(
				R.color.main_orange));
		layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
		tvTitle = (TextView) findViewById(R.id.tv_activity_title);

		tvTitle.setText("设备状态");
		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void initView() {
		lv_device_status = (ListView) findViewById(R.id.listView_device_status);
		// 设置监听事件
		lv_device_status.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
	}
}
