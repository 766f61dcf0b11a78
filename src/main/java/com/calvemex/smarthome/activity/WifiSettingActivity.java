/*
 * Sets the Wi-Fi network a camera should join, talking to the native camera library and receiving
 * its replies through BridgeService callbacks. onCreate takes the CameraBean from the intent,
 * registers this activity as the Wi-Fi callback receiver and asks the camera for its parameters,
 * which callBackWifiParams copies into wifiBean. onResume prefills the SSID from the phone's
 * current connection. Confirming sends the edited SSID and password along with the stored settings
 * via setWifi. callBackSetSystemParamsResult posts the outcome to mHandler, which reboots the
 * camera on success and dismisses the progress dialog; onDestroy clears the registration.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.bean.CameraBean;
import com.calvemex.smarthome.bean.WifiBean;
import com.calvemex.smarthome.service.BridgeService;

import vstc2.nativecaller.NativeCaller;

public class WifiSettingActivity extends Activity implements View.OnClickListener,
		BridgeService.WifiInterface {

	private static final String TAG = "WifiSettingActivity";
	private ImageView ivBack;
	private EditText etWifiName;
	private EditText etWifiPwd;
	private CameraBean cameraBean;
	private WifiBean wifiBean;
	private ProgressDialog progressDialog;
	/**
	 * Holds the param of the last type 0 notification received for this camera, as written in
	 * callBackPPPPMsgNotifyData.
	 */
	private int CAMERAPARAM = -1;

	/**
	 * Message codes for mHandler, which acts only on OVER.
	 */
	private final int WIFIPARAMS = 1;
	private final int SCANPARAMS = 2;
	private final int OVER = 3;
	private final int TIMEOUT = 4;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_setting);
		Intent intent = getIntent();
		if (intent != null) {
			cameraBean = intent.getParcelableExtra("camerabean");
			if (cameraBean == null) {
				Log.e(TAG, "camerabean is null !");
			}
		} else {
			Log.e(TAG, "intent is null !!");
		}
		initView();
		initClick();
		// Registered before the parameter request is sent, so the camera's reply can reach
		// callBackWifiParams.
		BridgeService.setWifiInterface(this);
		NativeCaller.PPPPGetSystemParams(cameraBean.getDevice_id(), 4);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getWifiName returns null when the phone is not on Wi-Fi, and TextUtils.isEmpty treats
		// null as empty, so the user gets a prompt instead of a blank field.
		if (TextUtils.isEmpty(getWifiName())) {
			showToast(getString(R.string.wifi_check_status));
		} else {
			etWifiName.setText(getWifiName());
		}
	}

	@Override
	protected void onDestroy() {
		BridgeService.setWifiInterface(null);
		super.onDestroy();
	}

	private void initView() {
		wifiBean = new WifiBean();
		ivBack = (ImageView) findViewById(R.id.activity_wifi_setting_image);
		etWifiName = (EditText) findViewById(R.id.activity_wifi_setting_wifi_name_edit);
		etWifiPwd = (EditText) findViewById(R.id.activity_wifi_setting_wifi_pass_edit);
	}

	private void initClick() {
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_wifi_setting_image:
			finish();
			break;
		}
	}

	public void onClickSure(View view) {
		String wifiName = etWifiName.getText().toString().trim();
		String wifiPwd = etWifiPwd.getText().toString().trim();
		// Both fields are trimmed first, so input made only of spaces counts as empty and is
		// rejected.
		if (wifiName.isEmpty()) {
			showToast(getString(R.string.wifi_ssid_empty));
		} else if (wifiPwd.isEmpty()) {
			showToast(getString(R.string.pwd_no_empty));
		} else {
			// A new dialog is built for each attempt; mHandler dismisses it only when result is
			// 2003 or 0.
			progressDialog = new ProgressDialog(WifiSettingActivity.this);
			progressDialog.setProgress(0);
			progressDialog.setMessage(getString(R.string.deploying));
			progressDialog.show();
			setWifi(wifiName, wifiPwd);
		}
	}

	private void setWifi(String name, String pwd) {
		wifiBean.setSsid(name);
		// Uses authtype as last stored in wifiBean. A value of 0 clears both keys and ignores the
		// password, 1 puts the password into key1, and any other value puts it into wpa_psk.
		// Example: authtype 2 with password "abc" sends wpa_psk "abc" while key1 keeps its stored
		// value.
		if (wifiBean.getAuthtype() == 0) {
			wifiBean.setWpa_psk("");
			wifiBean.setKey1("");
		} else {
			if (!TextUtils.isEmpty(pwd)) {
				if (wifiBean.getAuthtype() == 1) {
					wifiBean.setKey1(pwd);
				} else {
					wifiBean.setWpa_psk(pwd);
				}
			}
		}
		try {
			// Every field of wifiBean is passed, so values not edited here go back to the camera
			// as callBackWifiParams stored them.
			NativeCaller.PPPPWifiSetting(wifiBean.getDid(),
					wifiBean.getEnable(), wifiBean.getSsid(),
					wifiBean.getChannel(), wifiBean.getMode(),
					wifiBean.getAuthtype(), wifiBean.getEncryp(),
					wifiBean.getKeyformat(), wifiBean.getDefkey(),
					wifiBean.getKey1(), wifiBean.getKey2(), wifiBean.getKey3(),
					wifiBean.getKey4(), wifiBean.getKey1_bits(),
					wifiBean.getKey2_bits(), wifiBean.getKey3_bits(),
					wifiBean.getKey4_bits(), wifiBean.getWpa_psk());
		} catch (Exception e) {
			// Exceptions are only logged; nothing else closes the progress dialog except mHandler
			// handling a result.
			e.printStackTrace();
		}
	}

	private void showToast(String string) {
		Toast.makeText(WifiSettingActivity.this, string, Toast.LENGTH_SHORT)
				.show();
	}

	private String wifiName;
	private WifiManager wifiManager;

	private String getWifiName() {
		String result = null;
		if (isWifiConnected(WifiSettingActivity.this)) {
			wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			wifiName = wifiInfo.getSSID().toString();
			// Android reports a named SSID wrapped in double quotes. They are stripped only when
			// both ends have one and the string is longer than two characters, so "\"Home\""
			// becomes Home while "\"\"" is kept as it is.
			if (wifiName.length() > 2 && wifiName.charAt(0) == '\"'
					&& wifiName.charAt(wifiName.length() - 1) == '\"') {
				wifiName = wifiName.substring(1, wifiName.length() - 1);
			}
			result = wifiName;
		}
		return result;
	}

	public boolean isWifiConnected(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Checks that the Wi-Fi radio is switched on and associated with a network.
		WifiInfo info = wifiManager.getConnectionInfo();
		// A network id of -1 means the radio is on but not associated with a network, so that case
		// counts as not connected.
		return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED
				&& info != null && info.getNetworkId() != -1;
	}

	@Override
	public void callBackWifiParams(String did, int enable, String ssid,
			int channel, int mode, int authtype, int encryp, int keyformat,
			int defkey, String key1, String key2, String key3, String key4,
			int key1_bits, int key2_bits, int key3_bits, int key4_bits,
			String wpa_psk) {
		Log.d("tag", "did:" + did + " enable:"+enable+" ssid:" + ssid + " channel:"
				+ channel + " authtype:" + authtype + " encryp:" + encryp);
		// Only did, ssid, channel, authtype, key1 and wpa_psk keep the camera's values; enable,
		// mode, encryp, keyformat, defkey, keys 2 to 4 and all key bit lengths are fixed here.
		wifiBean.setDid(did);
		wifiBean.setEnable(1);
		wifiBean.setSsid(ssid);
		wifiBean.setChannel(channel);
		wifiBean.setMode(0);
		wifiBean.setAuthtype(authtype);
		wifiBean.setEncryp(0);
		wifiBean.setKeyformat(0);
		wifiBean.setDefkey(0);
		wifiBean.setKey1(key1);
		wifiBean.setKey2("");
		wifiBean.setKey3("");
		wifiBean.setKey4("");
		wifiBean.setKey1_bits(0);
		wifiBean.setKey2_bits(0);
		wifiBean.setKey3_bits(0);
		wifiBean.setKey4_bits(0);
		wifiBean.setWpa_psk(wpa_psk);
		Log.d(TAG, wifiBean.toString());
		mHandler.sendEmptyMessage(WIFIPARAMS);
	}

	@Override
	public void callBackWifiScanResult(String did, String ssid, String mac,
			int security, int dbm0, int dbm1, int mode, int channel, int bEnd) {

	}

	private int result;

	@Override
	public void callBackSetSystemParamsResult(String did, int paramType,
			int result) {
		Log.d("tag", "result:" + result);
		// Kept in a field because mHandler reads it later, when the OVER message is handled on the
		// thread that created the handler.
		this.result = result;
		mHandler.sendEmptyMessage(OVER);
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case OVER:
				// 2003 reboots the device, then dismisses the dialog; 0 only reports failure; any
				// other value leaves the dialog showing.
				if (result == 2003) {
					Log.d(TAG, "over");
					NativeCaller.PPPPRebootDevice(cameraBean.getDevice_id());
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					showToast(getString(R.string.wifi_set_success));
				} else {
					if (result == 0) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						showToast(getString(R.string.wifi_set_failed));
					}
				}
				break;
			}
		}
	};

	@Override
	public void callBackPPPPMsgNotifyData(String did, int type, int param) {
		// Notifications for other devices are ignored, and only type 0 updates CAMERAPARAM.
		if (cameraBean.getDevice_id().equals(did)) {
			if (type == 0) {
				CAMERAPARAM = param;
			}
		}
	}
}
