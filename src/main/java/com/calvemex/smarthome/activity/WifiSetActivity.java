/*
 * Lists the cameras a LAN search finds and pushes the phone's Wi-Fi name and the typed password to
 * the one the user picks. onCreate registers this screen with BridgeService. Each onResume starts
 * a search, and the native callbacks post found IDs, connection status and set results to the
 * main-thread handler. A click connects to the chosen camera. Status 2 sends the Wi-Fi settings,
 * result 2003 reboots the camera and opens AddCameraActivity, and any other result ends the
 * connection. The fields did, ssid and pwd are set on click and read by the handler and callbacks
 * later.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.util.WifiUtil;
import com.calvemex.smarthome.service.BridgeService;

import java.util.ArrayList;
import java.util.List;

import vstc2.nativecaller.NativeCaller;

/**
 * 新摄像头配置WIFI：摄像头先用网线接入局域网，搜索到后连接它（默认密码），
 * 把手机当前的WIFI名称和输入的密码设置给它，成功后重启摄像头并进入 AddCameraActivity 添加。
 */
public class WifiSetActivity extends Activity implements AdapterView.OnItemClickListener,
		BridgeService.AddCameraInterface, BridgeService.WifiInterface {
	/**
	 * The search runs for this many milliseconds before the SEARCH message stops it.
	 */
	private static final int SEARCH_DELAY = 3000;
	/**
	 * Handler message codes: SEARCH ends the search, FOUND carries a device ID in obj, and STATUS
	 * and RESULT carry the callback value in arg1.
	 */
	private static final int SEARCH = 0;
	private static final int FOUND = 1;
	private static final int STATUS = 2;
	private static final int RESULT = 3;
	/** 局域网搜到的摄像头的出厂密码 */
	private static final String DEFAULT_PWD = "888888";
	/** WIFI加密方式：0 无密码，大于1 为WPA，密码放 wpa_psk（同 WifiSettingActivity） */
	private static final int AUTHTYPE_WPA = 3;

	private TextView tvBack;
	private EditText etWifiName;
	private EditText etWifiPwd;
	private ListView listView;
	/**
	 * Backs the adapter and is changed only in the handler on the main thread; an ID already
	 * present is not added again.
	 */
	private List<String> dids = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private ProgressDialog progressDialog;
	/**
	 * Set on item click; the callbacks drop events whose ID differs from it, so only the chosen
	 * camera drives the flow.
	 */
	private String did;
	private String ssid;
	private String pwd;

	/**
	 * Built on the UI thread, so it runs on the main looper; the native callbacks arrive on other
	 * threads and reach the views only through this.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEARCH:
				// Stops the search once the delay has passed; a toast follows only if no ID
				// arrived in that time.
				NativeCaller.StopSearch();
				if (dids.isEmpty()) {
					Toast.makeText(WifiSetActivity.this, R.string.search_no_device, Toast.LENGTH_SHORT).show();
				}
				break;
			case FOUND:
				// obj is a String, so contains compares by equals and a camera reported twice
				// keeps one row.
				if (!dids.contains(msg.obj)) {
					dids.add((String) msg.obj);
					adapter.notifyDataSetChanged();
				}
				break;
			case STATUS:
				// Status 2 triggers the Wi-Fi setting; an empty password sends auth type 0, any
				// other sends AUTHTYPE_WPA with the password as the last argument, e.g. "abc"
				// gives 3 and "abc".
				if (msg.arg1 == 2) {
					NativeCaller.PPPPWifiSetting(did, 1, ssid, 0, 0, pwd.isEmpty() ? 0 : AUTHTYPE_WPA, 0, 0, 0,
							"", "", "", "", 0, 0, 0, 0, pwd);
				} else if (msg.arg1 == 3 || msg.arg1 == 5 || msg.arg1 == 6) {
					progressDialog.dismiss();
					Toast.makeText(WifiSetActivity.this, R.string.connection_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			case RESULT:
				// Only result 2003 counts as success: the camera is rebooted and its ID goes on as
				// the "uuid" extra; every other value stops the connection instead.
				if (msg.arg1 == 2003) {
					NativeCaller.PPPPRebootDevice(did);
					progressDialog.dismiss();
					Toast.makeText(WifiSetActivity.this, R.string.wifi_set_success, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(WifiSetActivity.this, AddCameraActivity.class);
					intent.putExtra("uuid", did);
					startActivity(intent);
					finish();
				} else {
					NativeCaller.StopPPPP(did);
					progressDialog.dismiss();
					Toast.makeText(WifiSetActivity.this, R.string.wifi_set_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_set);
		tvBack = (TextView) findViewById(R.id.activity_wifi_set_back);
		etWifiName = (EditText) findViewById(R.id.activity_wifi_set_wifi_name);
		etWifiPwd = (EditText) findViewById(R.id.activity_wifi_set_wifi_pwd);
		listView = (ListView) findViewById(R.id.activity_wifi_set_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, dids);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Lets BridgeService route search, status and set-result callbacks to this activity.
		BridgeService.setAddCameraInterface(this);
		BridgeService.setWifiInterface(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refilled on every resume from the current Wi-Fi, replacing anything the user typed
		// there.
		etWifiName.setText(WifiUtil.getInstance(this).getCurrentWifiSsid(this));
		// Each resume starts a new search and a new stop timer; the delayed message is queued from
		// the worker thread to the main-thread handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				NativeCaller.StartSearch();
				handler.sendEmptyMessageDelayed(SEARCH, SEARCH_DELAY);
			}
		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A SEARCH message still pending after pause fires later and stops the search again.
		NativeCaller.StopSearch();
	}

	/** 点选搜到的摄像头开始配置 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both fields are trimmed; an empty name is refused, while an empty password goes on and
		// is sent as an open network.
		ssid = etWifiName.getText().toString().trim();
		pwd = etWifiPwd.getText().toString().trim();
		if (ssid.isEmpty()) {
			Toast.makeText(this, R.string.wifi_ssid_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		did = dids.get(position);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.deploying));
		progressDialog.show();
		// Connects with "admin" and the factory password; the outcome arrives later through
		// callBackPPPPMsgNotifyData.
		NativeCaller.StartPPPP(did, "admin", DEFAULT_PWD, 1, "");
	}

	@Override
	public void callBackSearchResultData(int iCameraType, String strMac, String strName, String strDeviceID,
			String strIpAddr, int port) {
		// Runs on the caller's thread, so the ID is handed to the handler rather than added here.
		handler.obtainMessage(FOUND, strDeviceID).sendToTarget();
	}

	@Override
	public void callBackPPPPMsgNotifyData(String did, int type, int param) {
		// 关闭后仍登记在 BridgeService 上：不再因这台摄像头上线而重新设置WIFI
		if (type == 0 && did.equals(this.did) && !isFinishing()) {
			// Only type 0 events are passed on, with the status value in arg1.
			handler.obtainMessage(STATUS, param, 0).sendToTarget();
		}
	}

	@Override
	public void callBackSetSystemParamsResult(String did, int paramType, int result) {
		// paramType is ignored; any result for the chosen camera goes to the handler.
		if (did.equals(this.did) && !isFinishing()) {
			handler.obtainMessage(RESULT, result, 0).sendToTarget();
		}
	}

	/**
	 * Required by WifiInterface; this screen takes nothing from the Wi-Fi parameter or scan
	 * callbacks.
	 */
	@Override
	public void callBackWifiParams(String did, int enable, String ssid, int channel, int mode, int authtype,
			int encryp, int keyformat, int defkey, String key1, String key2, String key3, String key4,
			int key1_bits, int key2_bits, int key3_bits, int key4_bits, String wpa_psk) {
	}

	@Override
	public void callBackWifiScanResult(String did, String ssid, String mac, int security, int dbm0, int dbm1,
			int mode, int channel, int bEnd) {
	}
}
