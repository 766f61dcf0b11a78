/*
 * Wraps the system WifiManager to scan for networks, to build a network configuration from a name,
 * a password and a security kind, and to add that network and join it. getWifiList returns null
 * until startScan has run, and CreateWifiInfo's result is what addNetwork takes.
 */
package wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * WIFI扫描、连接
 */
public class WifiAdmin {

	private WifiManager mWifiManager;
	private List<ScanResult> mWifiList;

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 扫描，并保存扫描结果
	 */
	public void startScan() {
		mWifiManager.startScan();
		mWifiList = mWifiManager.getScanResults();
	}

	public List<ScanResult> getWifiList() {
		return mWifiList;
	}

	/**
	 * 添加一个网络并连接
	 */
	public boolean addNetwork(WifiConfiguration wcg) {
		// With true, enableNetwork also asks to connect to this network; the result tells whether
		// that request was accepted.
		int wcgID = mWifiManager.addNetwork(wcg);
		return mWifiManager.enableNetwork(wcgID, true);
	}

	/**
	 * 生成WIFI配置
	 * 
	 * @param Type 1 没有密码，2 WEP，3 WPA/WPA2
	 */
	public WifiConfiguration CreateWifiInfo(String SSID, String Password, int Type) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration takes names and keys in double quotes; a Type other than 1 to 3 leaves
		// only the name set.
		config.SSID = "\"" + SSID + "\"";
		if (Type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (Type == 2) {
			config.wepKeys[0] = "\"" + Password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (Type == 3) {
			config.preSharedKey = "\"" + Password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}
}
