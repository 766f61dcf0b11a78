/*
 * Shows the nearby gateway hotspots, whose names start with "CALVEMEX-", joins the one the user
 * taps, and then lets the user go on to BindGatewayActivity. Scan results pass through noSameName
 * and startWithAp into totalList, which is the list SSIDAdapter displays. A tap runs
 * connectPreWifi on a worker thread, which makes up to three join attempts. onResume and the
 * BindGatewayNetworkChange receiver (registered in onStart, unregistered in onStop) read the
 * connected SSID and keep the part after the first hyphen as gatewayId. They then post
 * CONNECT_AP_SUCCESS to the handler, which closes the waiting dialog and marks the Next button.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.adapter.SSIDAdapter;
import com.calvemex.smarthome.util.WifiUtils;
import com.calvemex.smarthome.widget.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists scanned hotspots whose SSID starts with "CALVEMEX-" and connects to the one the user picks.
 * It reads the gateway ID from that SSID and only then lets the user continue to
 * BindGatewayActivity.
 */
public class BindGatewayStep1Activity extends Activity {
	private LinearLayout llNavigation;// 导航条根View
	private LinearLayout llBack;// 返回
	private TextView tvTitle;// 标题
	private WaitingDialog waitingDialog;// 菊花
	private ListView lv_BindGatewayStep1;// 网关WIFI列表
	private TextView tv_BindGatewayStep1;// 当无WIFI列表时显示
	private Button btn_BindGatewayStep1;// 下一步

	private WifiUtils wifiUtils;// WIFI相关操作工具类
	private SSIDAdapter ssidAdapter;
	private int selectedItem = 0;
	/**
	 * The adapter is given this same list object in initView, so wifiCheck has to clear and refill
	 * it in place; the adapter sees the new rows only after WIFI_LIST_UPDATE calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<ScanResult> totalList = new ArrayList<ScanResult>();
	/**
	 * Holds the latest scan. Only the filtered copy made in wifiCheck is ever copied into
	 * totalList.
	 */
	private List<ScanResult> list = null;

	/**
	 * Message codes read by handler; WIFI_LIST_UPDATE refreshes the list and CONNECT_AP_SUCCESS
	 * reports a joined gateway hotspot.
	 */
	private static final int CONNECT_AP_SUCCESS = 105;
	public static final int WIFI_LIST_UPDATE = 100;
	/**
	 * Counts join attempts inside connectPreWifi and goes back to 0 when the loop ends, so every
	 * tap gets a full three tries.
	 */
	private int connectTimes;
	private String currentSSID;
	/**
	 * Stays null until the phone is on a "CALVEMEX-" network; the Next button reads it.
	 */
	private String gatewayId;

	private BindGatewayNetworkChange bindGatewaySettingReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_gateway_step1);
		// 获取WIFI工具类实例
		wifiUtils = WifiUtils.getInstance(BindGatewayStep1Activity.this);
		waitingDialog = WaitingDialog
				.getInstance(BindGatewayStep1Activity.this);

		// 创建广播接收器
		bindGatewaySettingReceiver = new BindGatewayNetworkChange();
		initNavigation();// 初始化导航条
		// Turns Wi-Fi on if needed and starts a scan. The list shown on screen is filled later by
		// wifiCheck in onResume, which needs the views that initView sets up here.
		initWiFi();// 第一次初始化WIFI状态
		initView();// 初始化控件
	}

	private void initWiFi() {
		if (!wifiUtils.isWifiEnable()) {
			wifiUtils.setWifiEnable(true);
			wifiUtils.startScan();
			list = wifiUtils.getWifiList();
		} else {
			wifiUtils.startScan();
			list = wifiUtils.getWifiList();
		}
	}

	private void initView() {
		lv_BindGatewayStep1 = (ListView) findViewById(R.id.lv_bindGateway_step1);
		tv_BindGatewayStep1 = (TextView) findViewById(R.id.tv_bindGateway_step1);
		btn_BindGatewayStep1 = (Button) findViewById(R.id.btn_bindGateway_step1);

		lv_BindGatewayStep1.setFocusable(true);
		ssidAdapter = new SSIDAdapter(getApplicationContext(), totalList);
		lv_BindGatewayStep1.setAdapter(ssidAdapter);
		lv_BindGatewayStep1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ssidAdapter.setSelectedItem(position);
				ssidAdapter.notifyDataSetInvalidated();
				selectedItem = position;
				// Stored in a field so the worker thread below can read the SSID that was tapped.
				currentSSID = totalList.get(position).SSID;
				Log.e("will", "currentSSID:" + currentSSID);
				if (!TextUtils.isEmpty(currentSSID)) {
					// 此时应该链接网关所建的热点
					waitingDialog.setmType(2);
					// The dialog is cancelled only in the CONNECT_AP_SUCCESS branch of the
					// handler, which needs a confirmed connection to an SSID starting with
					// "CALVEMEX-".
					waitingDialog.show();
					// Runs on its own thread because connectPreWifi sleeps and loops while Wi-Fi
					// starts up and while it retries.
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Passes no password together with type 1 to WifiUtils.createWifiInfo
							// when building the hotspot's configuration.
							connectPreWifi(currentSSID, null, 1);
						}
					}).start();// 开启线程连接WIFI
				}
			}
		});
		btn_BindGatewayStep1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// gatewayId is set only by onResume or the receiver after the phone is connected
				// to an "CALVEMEX-" network. Until then the button shows a hint instead of moving
				// on.
				if (!TextUtils.isEmpty(gatewayId)) {
					Intent intent_result = new Intent();
					intent_result.setClass(BindGatewayStep1Activity.this,
							BindGatewayActivity.class);
					// BindGatewayActivity receives the "bind" mode flag and the gateway ID under
					// the "gateway_ap" key.
					intent_result.putExtra("wifi", "bind");
					intent_result.putExtra("gateway_ap", gatewayId);
					startActivity(intent_result);
					// Ends this screen so that pressing Back in the next one does not come back
					// here.
					finish();
				} else {
					Toast.makeText(BindGatewayStep1Activity.this,
							R.string.bind_gateway_ap, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * 连接wifi方法
	 * 
	 * @param SSID
	 * @param Password
	 * @param Type
	 */
	private void connectPreWifi(String SSID, String Password, int Type) {
		// WIFI正在开启时等待
		while (wifiUtils.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
			// Checks the Wi-Fi state every 100 ms until it is no longer enabling. An interrupt is
			// ignored and the wait goes on.
			try {
				Thread.sleep(100);
			} catch (InterruptedException ie) {
			}
		}

		// 网关热点的wifi配置信息
		WifiConfiguration wifiConfiguration = wifiUtils.createWifiInfo(SSID,
				Password, Type);
		Log.e("will", "wifiConfiguration:" + wifiConfiguration.toString());
		boolean isConnected = false;
		// Each try first disables the current network and then adds the gateway configuration. The
		// loop stops on the first true result or after three tries (connectTimes 0, 1, 2). Success
		// on screen comes from the broadcast receiver, not from this return value.
		while (!isConnected && connectTimes < 3) { // 最多尝试连接3次
			wifiUtils.disableNetwork(wifiUtils.getNetworkId());
			isConnected = wifiUtils.addNetwork(wifiConfiguration);
			connectTimes++;
		}
		connectTimes = 0;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 此广播接收器监听网络连接状态
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// Registered here and released in onStop so the two calls always pair up. Changes that
		// happen while the screen is stopped are covered by the check in onResume.
		registerReceiver(bindGatewaySettingReceiver, intentFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 反注册广播接收器
		unregisterReceiver(bindGatewaySettingReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the list every time the screen comes back, and then checks the current
		// connection in case the user joined a gateway hotspot somewhere else.
		wifiCheck();
		WifiInfo wifiInfo = wifiUtils.getWifiInfo();
		if (wifiInfo != null) {
			String network_state_connected = wifiInfo.getSSID();
			// getSSID() can return the name wrapped in double quotes. For example
			// "\"CALVEMEX-AB12\"" becomes "CALVEMEX-AB12" before the prefix check.
			if (network_state_connected.startsWith("\"")) {
				network_state_connected = network_state_connected.substring(1,
						network_state_connected.length() - 1);
				Log.e("will", "network_state_connected"
						+ network_state_connected);
			}
			if (network_state_connected.startsWith("CALVEMEX-")) {
				// 取出网关ID
				String[] strArray = network_state_connected.split("\\-");
				// Splits on every hyphen and keeps only the second part. For example,
				// "CALVEMEX-AB12" gives "AB12", and "CALVEMEX-AB-12" gives just "AB".
				gatewayId = strArray[1];
				Log.e("will", "gatawayId:" + gatewayId);
				handler.sendEmptyMessage(CONNECT_AP_SUCCESS);
			}
		}
	}

	/**
	 * Removes duplicate and blank names, keeps only names starting with "CALVEMEX-", copies the
	 * result into totalList, and shows the empty-state text instead of the list when no gateway
	 * hotspot is found.
	 */
	private void wifiCheck() {
		// 取出Wifi列表
		if (!wifiUtils.isWifiEnable()) {
			wifiUtils.setWifiEnable(true);
			wifiUtils.startScan();
			list = wifiUtils.getWifiList();
			list = noSameName(list);
			list = startWithAp(list);
		} else {
			wifiUtils.startScan();
			list = wifiUtils.getWifiList();
			list = noSameName(list);
			list = startWithAp(list);
		}
		totalList.clear();
		totalList.addAll(list);

		if (totalList.size() == 0) {
			lv_BindGatewayStep1.setVisibility(View.GONE);
			tv_BindGatewayStep1.setVisibility(View.VISIBLE);
		} else {
			lv_BindGatewayStep1.setVisibility(View.VISIBLE);
			tv_BindGatewayStep1.setVisibility(View.GONE);
		}
		// Sent through the handler so the adapter is refreshed on the main thread's looper.
		handler.sendEmptyMessage(WIFI_LIST_UPDATE);
	}
	
	class BindGatewayNetworkChange extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// CONNECTIVITY_ACTION is registered as well, but only NETWORK_STATE_CHANGED_ACTION is
			// acted on; any other action does nothing here.
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				NetworkInfo networkInfo = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				WifiInfo wifiInfo = intent
						.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
				NetworkInfo.State state = networkInfo.getState();
				// Reacts only once the state is fully connected and Wi-Fi info is attached. The
				// SSID is then unquoted and parsed exactly as in onResume.
				if (state == NetworkInfo.State.CONNECTED && wifiInfo != null) {
					String network_state_connected = wifiInfo.getSSID();
					if (network_state_connected.startsWith("\"")) {
						network_state_connected = network_state_connected
								.substring(1, network_state_connected.length() - 1);
						Log.e("will", "network_state_changed_action"
								+ network_state_connected);
					}
					if (network_state_connected.startsWith("CALVEMEX-")) {
						// 取出网关ID
						String[] strArray = network_state_connected.split("\\-");
						gatewayId = strArray[1];
						Log.e("will", "gatawayId:" + gatewayId);
						handler.sendEmptyMessage(CONNECT_AP_SUCCESS);
					}
				}
			}
		}
	}

	/**
	 * Keeps the first result for each SSID in scan order. Empty and whitespace-only SSIDs are
	 * dropped, so two "CALVEMEX-AB12" entries become one.
	 */
	private ArrayList<ScanResult> noSameName(List<ScanResult> list) {
		ArrayList<ScanResult> newlist = new ArrayList<ScanResult>();
		for (ScanResult sr : list) {
			if (!TextUtils.isEmpty(sr.SSID)) {
				if (!containName(newlist, sr.SSID)) { // 查看列表中是否已经含有该热点,如果没有添加到列表
					if (!sr.SSID.trim().equals("")) { // 不添加SSID为空格的AP
						newlist.add(sr);
					}
				}
			}
		}
		return newlist;
	}
	
	/**
	 * Keeps scan order and matches the prefix case-sensitively. It runs after noSameName, so every
	 * SSID it sees is non-empty.
	 */
	private ArrayList<ScanResult> startWithAp(List<ScanResult> list) {
		ArrayList<ScanResult> newlist = new ArrayList<ScanResult>();
		for (ScanResult sr : list) {
			if (sr.SSID.startsWith("CALVEMEX-")) {
				newlist.add(sr);
			}
		}
		return newlist;
	}

	/**
	 * Linear search by exact SSID; entries with empty SSIDs are skipped and never count as a
	 * match.
	 */
	private boolean containName(ArrayList<ScanResult> sr, String name) {
		for (ScanResult sr1 : sr) {
			if (!TextUtils.isEmpty(sr1.SSID)) {
				if (sr1.SSID.equals(name)) {
					return true;
				}
			}
		}
		return false;
	}
	
	// 初始化导航栏
	private void initNavigation() {
		llNavigation = (LinearLayout) findViewById(R.id.layout_navigation);
		llNavigation.setBackgroundColor(getResources().getColor(
				R.color.main_orange));
		llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
		tvTitle = (TextView) findViewById(R.id.tv_activity_title);
		tvTitle.setText(R.string.choose_gateway_connect);
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Created when the activity is constructed on the main thread, so both messages update views
	 * on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WIFI_LIST_UPDATE:
				ssidAdapter.notifyDataSetChanged();
				break;
			case CONNECT_AP_SUCCESS:
				// The dialog may never have been shown, for example when onResume finds the phone
				// already on a gateway hotspot, so it is cancelled only if it is showing.
				if (waitingDialog.isShowing()) {
					waitingDialog.cancel();
				}
				// Turning the Next button orange is the only sign on screen that gatewayId is now
				// set.
				btn_BindGatewayStep1.setBackgroundColor(getResources().getColor(
						R.color.main_orange));
				Toast.makeText(BindGatewayStep1Activity.this,
						R.string.connect_ap_success, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};
}
