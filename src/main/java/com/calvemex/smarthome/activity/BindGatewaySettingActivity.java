/*
 * Guides the user through joining a gateway's own Wi-Fi access point and collecting home network
 * details so a gateway can be bound. On each resume the scan results are reduced to one entry per
 * SSID with the gateway prefix and shown in a list. Tapping a row stores currentSSID, and the
 * connect button switches the phone to that saved network. A broadcast receiver, registered only
 * between onStart and onStop, sets gatewayId once the phone is connected to a gateway AP, while
 * the result from BindGatewayActivity fills wifiName, wifiPwd and currentWifi. Only when
 * gatewayId, wifiName and currentWifi are all non-empty do the third button and the title's
 * complete text pass everything to BindGatewayInfoActivity.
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
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.adapter.SSIDAdapter;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.widget.ListViewFitScrollView;
import com.calvemex.smarthome.widget.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

import wifi.WifiAdmin;

public class BindGatewaySettingActivity extends Activity {

	/**
	 * Request code checked in onActivityResult before the Wi-Fi name, password and SSID from
	 * BindGatewayActivity are accepted.
	 */
	private static final int REQUEST_WIFI_INFO = 1;
	private WaitingDialog waitingDialog;
	private WifiAdmin wifiAdmin = null;

	/**
	 * Latest filtered scan result; its entries are copied into totalList, which is the list the
	 * adapter reads.
	 */
	private List<ScanResult> list = null;
	private WifiManager wifiManager;
	private SSIDAdapter ssidAdapter;

	/**
	 * Message code that makes the handler refresh the list after totalList has been refilled.
	 */
	public static final int WIFI_LIST_UPDATE = 100;
	/**
	 * Message code posted by the receiver after joining a gateway AP; the handler then closes the
	 * waiting dialog and shows a toast.
	 */
	private static final int CONNECT_AP_SUCCESS = 105;
	private int selectedItem = 0;
	/**
	 * Backing list shared with ssidAdapter; it is cleared and refilled in place and never
	 * reassigned, so the adapter keeps seeing the same object.
	 */
	private ArrayList<ScanResult> totalList = new ArrayList<ScanResult>();

	private ListViewFitScrollView lv_wifi;
	private Button btn_one, btn_two, btn_thr, btn_four;

	private RelativeLayout llNavigation;
	private LinearLayout llBack;
	private TextView tvTitle, tvComplete;

	/**
	 * SSID of the tapped list row; the connect button refuses to act while it is empty.
	 */
	private String currentSSID;

	/**
	 * Set only in onActivityResult; wifiName and currentWifi must be non-empty before the
	 * hand-off, while wifiPwd is passed on as it is.
	 */
	private String wifiName, wifiPwd, currentWifi;

	/**
	 * Second dash-separated part of the connected gateway AP name, written by the receiver and
	 * required for the hand-off.
	 */
	private String gatewayId;

	private BindGatewayNetworkChange bindGatewaySettingReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_gateway_setting);

		// Wi-Fi is switched on here if it is off, so that the scan in wifiCheck has a radio to
		// use.
		wifiAdmin = new WifiAdmin(this);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}

		waitingDialog = WaitingDialog.getInstance(this);

		// The receiver is created once here but registered only while the activity is started.
		bindGatewaySettingReceiver = new BindGatewayNetworkChange();
		initNavigation();
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

		// Registration here pairs with unregistering in onStop, so gatewayId is only updated while
		// the screen is visible.
		registerReceiver(bindGatewaySettingReceiver, intentFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();

		unregisterReceiver(bindGatewaySettingReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rescanning on every resume means that coming back from system settings or another screen
		// refreshes the AP list.
		wifiCheck();
	}

	/**
	 * Builds the shown list: scan, drop blank and repeated SSIDs, keep only gateway APs, copy into
	 * totalList, then post WIFI_LIST_UPDATE. Both branches run the same steps; only the first
	 * turns Wi-Fi on before scanning.
	 */
	private void wifiCheck() {

		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
			wifiAdmin.startScan();
			list = wifiAdmin.getWifiList();
			list = noSameName(list);
			list = startWithAp(list);
		} else {
			wifiAdmin.startScan();
			list = wifiAdmin.getWifiList();
			list = noSameName(list);
			list = startWithAp(list);
		}

		// Cleared and refilled in place because the adapter holds this exact list object.
		totalList.clear();
		totalList.addAll(list);
		handler.sendEmptyMessage(WIFI_LIST_UPDATE);

	}

	// 去掉相同名字的wifi
	private ArrayList<ScanResult> noSameName(List<ScanResult> list) {
		// Keeps the first result for each SSID in scan order; for example, results named A, A, B
		// give the list [A, B].
		ArrayList<ScanResult> newlist = new ArrayList<ScanResult>();
		for (ScanResult result : list) {
			// Null and empty SSIDs are skipped first; the trim check further on also drops names
			// made only of spaces.
			if (TextUtils.isEmpty(result.SSID))
				continue;
			if (!containName(newlist, result.SSID)
					&& !result.SSID.trim().equals("")) {
				newlist.add(result);
			}
		}
		return newlist;
	}

	// 只要网关wifi
	private ArrayList<ScanResult> startWithAp(List<ScanResult> list) {
		// Case-sensitive prefix test; its input comes from noSameName, so every SSID here is
		// non-empty.
		ArrayList<ScanResult> newlist = new ArrayList<ScanResult>();
		for (ScanResult result : list) {
			if (result.SSID.startsWith("CALVEMEX-")) {
				newlist.add(result);
			}
		}
		return newlist;
	}

	/**
	 * Linear search by exact SSID; entries with empty SSIDs are passed over.
	 */
	private boolean containName(ArrayList<ScanResult> sr, String name) {
		for (ScanResult result : sr) {
			if (TextUtils.isEmpty(result.SSID))
				continue;
			if (result.SSID.equals(name))
				return true;
		}
		return false;
	}

	/**
	 * Created while the activity is being constructed, so the handler uses that thread's looper
	 * and the adapter and dialog updates run on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WIFI_LIST_UPDATE:
				ssidAdapter.notifyDataSetChanged();
				break;

			case CONNECT_AP_SUCCESS:
				// Checked because the message can arrive without a connect attempt, for example
				// when the phone rejoins a gateway AP by itself.
				if (waitingDialog.isShowing()) {
					waitingDialog.cancel();
				}
				Toast.makeText(BindGatewaySettingActivity.this,
						R.string.connect_ap_success, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	private void initNavigation() {

		llNavigation = (RelativeLayout) findViewById(R.id.rl_navigation_menuText);
		llBack = (LinearLayout) findViewById(R.id.linearLayout_back_menuText);
		tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
		tvComplete = (TextView) findViewById(R.id.tv_complete_menuText);
		// The top-right text acts as the final next step; its click listener is set in initView.
		tvComplete.setText(R.string.step1_next);

		llNavigation
				.setBackgroundColor(getResources().getColor(R.color.main_orange));
		tvTitle.setText(R.string.set_network);

		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	private void initView() {
		btn_one = (Button) findViewById(R.id.btn_bindgateway_one);
		btn_two = (Button) findViewById(R.id.btn_bindgateway_two);
		btn_thr = (Button) findViewById(R.id.btn_bindgateway_thr);
		btn_four = (Button) findViewById(R.id.btn_bindgateway_four);

		lv_wifi = (ListViewFitScrollView) findViewById(R.id.lv_bindgateway_setting_wifi);
		lv_wifi.setFocusable(true);
		// The adapter is given the application context and the live totalList.
		ssidAdapter = new SSIDAdapter(getApplicationContext(), totalList);

		lv_wifi.setAdapter(ssidAdapter);
		lv_wifi.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks the row for highlighting and redraws it; currentSSID then decides which
				// saved network connectPreWifi2 enables.
				ssidAdapter.setSelectedItem(position);
				ssidAdapter.notifyDataSetInvalidated();
				selectedItem = position;
				currentSSID = totalList.get(position).SSID;
				Log.e("will", "currentSSID:" + currentSSID);
			}
		});

		btn_one.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BindGatewaySettingActivity.this,
						BindGatewayActivity.class);
				intent.putExtra("wifi", "bind");
				// The result is handled in onActivityResult, which fills wifiName, wifiPwd and
				// currentWifi.
				startActivityForResult(intent, REQUEST_WIFI_INFO);
			}
		});

		btn_two.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown before connecting and is closed by the handler once the
				// receiver reports a gateway AP connection.
				if (!TextUtils.isEmpty(currentSSID)) {
					waitingDialog.setmType(2);
					waitingDialog.show();
					connectPreWifi2();
				} else {
					Toast.makeText(BindGatewaySettingActivity.this,
							R.string.confirm_gateway_ap, Toast.LENGTH_SHORT)
							.show();

				}

			}
		});
		btn_thr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three outcomes: with everything set it opens BindGatewayInfoActivity; with Wi-Fi
				// details but no gateway yet it shows bind_gateway_ap; otherwise it shows
				// bind_gateway_wifi.
				if (!TextUtils.isEmpty(gatewayId) && !TextUtils.isEmpty(wifiName)
						&& !TextUtils.isEmpty(currentWifi)) {
					Intent intent_result = new Intent();
					intent_result.setClass(BindGatewaySettingActivity.this,
							BindGatewayInfoActivity.class);
					intent_result.putExtra(Constants.EXTRA_WIFI_NAME, wifiName);
					intent_result.putExtra(Constants.EXTRA_WIFI_PWD, wifiPwd);
					intent_result.putExtra(Constants.EXTRA_CURRENT_WIFI_SSID,
							currentWifi);
					intent_result.putExtra("gateway_ap", gatewayId);
					startActivity(intent_result);
				} else if (!TextUtils.isEmpty(wifiName)
						&& !TextUtils.isEmpty(currentWifi)) {
					Toast.makeText(BindGatewaySettingActivity.this,
							R.string.bind_gateway_ap, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(BindGatewaySettingActivity.this,
							R.string.bind_gateway_wifi, Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		btn_four.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// SDK 10 and below opens wireless settings; newer versions open the top-level
				// settings screen.
				if (android.os.Build.VERSION.SDK_INT > 10) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});

		tvComplete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same checks and extras as the third button, but this path also finishes the
				// activity after starting the next one.
				if (!TextUtils.isEmpty(gatewayId) && !TextUtils.isEmpty(wifiName)
						&& !TextUtils.isEmpty(currentWifi)) {
					Intent intent_result = new Intent();
					intent_result.setClass(BindGatewaySettingActivity.this,
							BindGatewayInfoActivity.class);
					intent_result.putExtra(Constants.EXTRA_WIFI_NAME, wifiName);
					intent_result.putExtra(Constants.EXTRA_WIFI_PWD, wifiPwd);
					intent_result.putExtra(Constants.EXTRA_CURRENT_WIFI_SSID,
							currentWifi);
					intent_result.putExtra("gateway_ap", gatewayId);
					startActivity(intent_result);
					finish();
				} else if (!TextUtils.isEmpty(wifiName)
						&& !TextUtils.isEmpty(currentWifi)) {
					Toast.makeText(BindGatewaySettingActivity.this,
							R.string.bind_gateway_ap, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(BindGatewaySettingActivity.this,
							R.string.bind_gateway_wifi, Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
	}

	// Enables the selected gateway AP and disables every other configured network
	private boolean connectPreWifi2() {

		// state keeps enableNetwork's result for the matching saved entry; found records whether
		// currentSSID has a saved configuration at all.
		boolean state = false;
		boolean found = false;
		List<Integer> others = new ArrayList<Integer>();

		// Only saved configurations are searched, so a gateway AP the phone has never joined is
		// not found, and the method returns false without disabling anything.
		List<WifiConfiguration> listOfConfigurations = wifiManager
				.getConfiguredNetworks();
		for (WifiConfiguration item : listOfConfigurations) {
			String item2 = item.SSID;
			// Saved SSIDs are wrapped in double quotes, so one character is cut from each end
			// before comparing, e.g. a stored "AP-1" in quotes is compared as AP-1.
			if (item2.startsWith("\"")) {
				item2 = item2.substring(1, item2.length() - 1);
			}

			if (item2.equals(currentSSID)) {
				Log.e("will", "item equals current wifi");
				found = true;
				// Passing true asks the system to connect to this network; if several saved
				// entries share the SSID, each is enabled in turn.
				state = wifiManager.enableNetwork(item.networkId, true);
			} else {
				others.add(item.networkId);
			}
		}
		if (!found) {
			return false;
		}
		// Other networks are disabled only after the loop has confirmed a match, so a missing AP
		// leaves the current setup untouched.
		for (int id : others) {
			wifiManager.disableNetwork(id);
		}
		// The waiting dialog shown by btn_two is closed only when the receiver sees a CONNECTED
		// event for an "CALVEMEX-" SSID, not by this return value.
		wifiManager.reconnect();
		return state;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is read only for an OK result with the matching request code.
		if (requestCode == REQUEST_WIFI_INFO && resultCode == RESULT_OK) {
			wifiName = data.getStringExtra(Constants.EXTRA_WIFI_NAME);
			wifiPwd = data.getStringExtra(Constants.EXTRA_WIFI_PWD);
			currentWifi = data.getStringExtra(Constants.EXTRA_CURRENT_WIFI_SSID);
			Log.e("will", "wifi_info:" + wifiName + "-" + currentWifi);
		}
	}

	class BindGatewayNetworkChange extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// CONNECTIVITY_ACTION is also registered, but only Wi-Fi network state changes are
			// acted on here.
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent
					.getAction())) {
				NetworkInfo networkInfo = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				WifiInfo wifiInfo = intent
						.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
				NetworkInfo.State state = networkInfo.getState();

				// Only a CONNECTED state with Wi-Fi info present can set gatewayId; disconnections
				// leave the last value in place.
				if (state == NetworkInfo.State.CONNECTED) {
					if (wifiInfo != null) {
						String SSID = wifiInfo.getSSID();
						// The reported SSID may be wrapped in quotes, which are stripped the same
						// way as for saved configurations.
						if (SSID.startsWith("\"")) {
							SSID = SSID.substring(1, SSID.length() - 1);
							Log.e("will", "network_state_changed_action" + SSID);
						}
						// The gateway id is the part of the AP name after "CALVEMEX-"
						if (SSID.startsWith("CALVEMEX-")) {
							// Only the second dash-separated segment is kept, e.g. "CALVEMEX-12-34"
							// gives gatewayId "12".
							String[] temp = SSID.split("\\-");
							gatewayId = temp[1];
							Log.e("will", "gatawayId:" + gatewayId);
							// Posting to the handler closes the waiting dialog and shows the
							// success toast.
							handler.sendEmptyMessage(CONNECT_AP_SUCCESS);

						}
					}

				}

			}

		}

	}

}
