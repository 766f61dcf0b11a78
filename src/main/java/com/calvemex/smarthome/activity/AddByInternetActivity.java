/*
 * Searches the local network for cameras and moves on to the camera list screen with what it
 * found. Each onResume clears the results and calls startSearch, which starts the native search on
 * a new thread and posts a message to the handler three seconds later. During that window
 * BridgeService delivers each found device to callBackSearchResultData, which keeps one bean per
 * MAC address. When the delayed message arrives, searchResultProcessor stops the search and either
 * opens AddCameraListActivity with the list and finishes, or shows the refresh icon and a
 * no-device toast.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.util.LogUitl;
import com.calvemex.smarthome.bean.CameraBean;
import com.calvemex.smarthome.service.BridgeService;

import java.util.ArrayList;

import vstc2.nativecaller.NativeCaller;

public class AddByInternetActivity extends Activity implements BridgeService.AddCameraInterface {

	private ImageView ivBack;
	private ImageView ivRefresh;
	private ImageView ivWifi;
	private ArrayList<CameraBean> cameraBeans = new ArrayList<CameraBean>();
	private static final int SEARCH_DELAY = 3000;
	private final int SEARCH = 10;
	/**
	 * Any message, whatever its what value, ends the current search round.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			searchResultProcessor();
		}
	};
	private static String TAG = "AddByInternetActivity ";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_by_internet);
		initView();
		// Registers this activity as the receiver for search results.
		BridgeService.setAddCameraInterface(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		cameraBeans.clear();
		startSearch();
	}

	private void searchResultProcessor() {
		NativeCaller.StopSearch();
		if (cameraBeans.size() > 0) {
			Intent intent = new Intent(this, AddCameraListActivity.class);
			intent.putParcelableArrayListExtra("camera_beans", cameraBeans);
			startActivity(intent);
			finish();
		} else {
			ivWifi.setVisibility(View.GONE);
			ivRefresh.setVisibility(View.VISIBLE);
			Toast.makeText(this, R.string.search_no_device, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the native search when the screen is left; a delayed message that was already
		// posted is not removed here.
		NativeCaller.StopSearch();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivWifi = (ImageView) findViewById(R.id.iv_wifi);
		ivRefresh = (ImageView) findViewById(R.id.iv_refresh);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		ivRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ivRefresh.setVisibility(View.GONE);
				ivWifi.setVisibility(View.VISIBLE);
				startSearch();
			}
		});
	}

	private void startSearch() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				LogUitl.println(TAG, "startSearch");
				NativeCaller.StartSearch();
				handler.sendEmptyMessageDelayed(SEARCH, SEARCH_DELAY);
			}
		}).start();

	}

	@Override
	public void callBackSearchResultData(int iCameraType, String strMac, String strName, String strDeviceID,
			String strIpAddr, int port) {
		Log.i(TAG, "ready to add camera \uff1a" + strDeviceID);
		CameraBean cameraBean = new CameraBean();
		cameraBean.setDeviceName(strName);
		cameraBean.setDeviceMac(strMac);
		cameraBean.setRemark("");
		// Every found device gets a fixed default password and status -1 before it is listed.
		cameraBean.setDevicePwd("888888");
		cameraBean.setDevicestatus(-1);
		cameraBean.setDevice_id(strDeviceID);
		// A second report for the same MAC, for example from a repeated search round, is dropped
		// and the first bean is kept.
		if (!isContained(strMac)) {
			cameraBeans.add(cameraBean);
		}
	}

	private boolean isContained(String mac) {
		for (int i = 0; i < cameraBeans.size(); i++) {
			if (cameraBeans.get(i).getDeviceMac().equals(mac)) { return true; }
		}
		return false;
	}

}
