/*
 * Wraps the system WifiManager in a process-wide singleton for switching Wi-Fi, scanning and
 * joining a network. A typical path scans, calls parseWifiEncryption to record the target
 * network's security type in Constants.WIFITYPE, builds a configuration with createWifiInfo using
 * that type, and then passes it to addNetwork. Apart from parseWifiEncryption, every method calls
 * WifiManager directly and returns its result unchanged.
 */
package com.calvemex.smarthome.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.calvemex.smarthome.app.Constants;

import java.util.List;

/**
 * WIFI工具类：开关、扫描、连接指定的WIFI
 */
public class WifiUtils {

	/**
	 * Created once; later getInstance calls reuse it and ignore their context argument.
	 */
	private static WifiUtils wifiUtils;
	private WifiManager wifiManager;

	private WifiUtils(Context context) {
		// Uses the application context, so the singleton does not keep the first caller's own
		// context alive.
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 单例模式
	 */
	public static synchronized WifiUtils getInstance(Context context) {
		// synchronized on the class, so two threads calling at the same time still create only one
		// instance.
		if (wifiUtils == null) {
			wifiUtils = new WifiUtils(context);
		}
		return wifiUtils;
	}

	public boolean isWifiEnable() {
		return wifiManager.isWifiEnabled();
	}

	public void setWifiEnable(boolean enable) {
		wifiManager.setWifiEnabled(enable);
	}

	public int getWifiState() {
		return wifiManager.getWifiState();
	}

	public void startScan() {
		wifiManager.startScan();
	}

	/**
	 * 最近一次扫描到的WIFI列表
	 */
	public List<ScanResult> getWifiList() {
		// Returns the most recent results the system holds, which may predate the latest startScan
		// call.
		return wifiManager.getScanResults();
	}

	public WifiInfo getWifiInfo() {
		return wifiManager.getConnectionInfo();
	}

	/**
	 * 当前连接的网络ID
	 */
	public int getNetworkId() {
		return wifiManager.getConnectionInfo().getNetworkId();
	}

	public void disableNetwork(int netId) {
		wifiManager.disableNetwork(netId);
	}

	/**
	 * 添加一个网络并连接
	 */
	public boolean addNetwork(WifiConfiguration wifiConfiguration) {
		// addNetwork returns -1 when the configuration is rejected, and enableNetwork then reports
		// false, so false covers both failures.
		int netId = wifiManager.addNetwork(wifiConfiguration);
		return wifiManager.enableNetwork(netId, true);
	}

	public void reconnect() {
		wifiManager.reconnect();
	}

	/**
	 * 在扫描列表中找到 Constants.WIFISSID，按其加密方式设置 Constants.WIFITYPE：
	 * 1 没有密码，2 WEP，3 WPA/WPA2
	 */
	public void parseWifiEncryption() {
		// If no result matches, the loop ends without a match and Constants.WIFITYPE keeps its
		// previous value.
		for (ScanResult scanResult : getWifiList()) {
			// An exact, case-sensitive match on the scanned SSID, which is compared unquoted.
			if (scanResult.SSID.equals(Constants.WIFISSID)) {
				// WPA is tested first, and "WPA2" contains "WPA", so capabilities such as
				// "[WPA2-PSK-CCMP][ESS]" give 3.
				if (scanResult.capabilities.contains("WPA")) {
					Constants.WIFITYPE = 3;
				} else if (scanResult.capabilities.contains("WEP")) {
					Constants.WIFITYPE = 2;
				} else {
					Constants.WIFITYPE = 1;
				}
				// Stops at the first match, so if one SSID appears several times, only its first
				// scan entry counts.
				break;
			}
		}
	}

	/**
	 * 生成WIFI配置
	 * 
	 * @param type 1 没有密码，2 WEP，3 WPA/WPA2
	 */
	public WifiConfiguration createWifiInfo(String SSID, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects a plain-text SSID in double quotes, so home becomes "home"
		// with the quotes included.
		config.SSID = "\"" + SSID + "\"";
		if (type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 2) {
			// The WEP key is quoted as well, so it is treated as text and stored in slot 0, which
			// is also the transmit key.
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 3) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}
}
