/*
 * Wraps the system WifiManager behind a lazily created singleton to read and toggle Wi-Fi state,
 * report the current SSID and MAC, and list nearby access points. getInstance must run before any
 * instance method, because the constructor is what stores the WifiManager in a static field that
 * those methods read. getScanResult switches Wi-Fi on before returning results. getSendMac builds
 * on it: it compares the connected BSSID with every scanned BSSID to find the shortest trailing
 * part that tells the current access point apart. The static isNetConnected stands alone, works
 * from ConnectivityManager and needs no instance.
 */
package com.calvemex.smarthome.activity.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述 : Wifi的工具类
 */
public class WifiUtil {

    /**
     * Prefix for log tags; getMac appends its own name to it, giving the tag "WifiUtil getMac".
     */
    private static final String TAG = "WifiUtil ";
    /**
     * Holds the single instance. The first Context passed to getInstance is the one kept, and
     * later contexts are ignored.
     */
    private static WifiUtil wifiUtil;
    /**
     * Static and filled only by the constructor, so it stays null until getInstance has run once.
     */
    private static WifiManager wifiManager;
    private Context mContext;

    private WifiUtil(Context context) {   
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mContext = context;
    }

    /**
     * 单例模式
     */
    public static synchronized WifiUtil getInstance(Context context) {
        // The method is synchronized, so concurrent first calls cannot both see null and create
        // two instances.
        if (wifiUtil == null) {
            wifiUtil = new WifiUtil(context);
        }
        return wifiUtil;
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetConnected(Context context){
        boolean isNetConnected;
        ConnectivityManager mConnectivityManager;
        NetworkInfo mNetworkInfo;

        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

        // Any active network counts, mobile or Wi-Fi. A null NetworkInfo means there is no active
        // network and yields false.
        if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
            isNetConnected = true;
        }else {
            isNetConnected = false;
        }
        return  isNetConnected;
    }

    /**
     * 判断WIFI是否已启用
     */
    public boolean isWifiConnected() {
        // Only the adapter state is checked: true when it is WIFI_STATE_ENABLED, whether or not an
        // access point is joined. Enabling, disabling and unknown states all give false.
        return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }

    /**
     * 获取手机当前连接网络的Ssid
     */
    public String getCurrentWifiSsid(Context context) {
    	// Returned unchanged, as an empty string, when the manager reports no connection info.
    	String ssid="";
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo != null) {
        	int sdkVersion = Build.VERSION.SDK_INT;
            // On SDK above 14 surrounding quotes are dropped when both are present, and the
            // unknown-SSID placeholder gives "". On older versions the raw value is returned.
            if(sdkVersion>14){
            	ssid = wifiInfo.getSSID();
            	// Example: a reported value of "Home" with its quotes becomes Home, and a value of
            	// exactly two quote characters becomes the empty string. A lone quote character is
            	// kept, because the length must exceed 1.
            	if (ssid.length() > 1 && ssid.charAt(0)=='"' && ssid.charAt(ssid.length()-1)=='"') {
            		ssid = ssid.substring(1, ssid.length()-1);
            	} else if ("<unknown ssid>".equals(ssid)) {
            		ssid = "";
            	}
            }else{
            	ssid = wifiInfo.getSSID();
            }
           
        }
        return ssid;
    }

    /**
     * 获取当前WIFI连接的Mac地址
     */
    public String getMac() {
        String Mac = "";
        WifiInfo wifiInfo;
        wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            Mac = wifiManager.getConnectionInfo().getMacAddress();
        } else {
            // With no connection info this is logged and an empty string comes back instead of a
            // MAC.
            LogUitl.println(TAG + "getMac", "no wifi is connected");
            return "";
        }
        return Mac;
    }

    /**
     * 是否启用WIFI
     */
    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * 关闭WIFI
     */
    public void unEnabledWifi() {
        // The setWifiEnabled call is made only when the state actually differs; enabledWifi below
        // follows the same rule.
        if (isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }

    /**
     * 开启WIFI
     */
    public void enabledWifi() {
        if (!isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * 获取附近WIFI列表
     */
    public List<ScanResult> getScanResult() {
        // Wi-Fi is switched on first. The list returned is whatever the manager currently holds,
        // since no new scan is started here.
        enabledWifi();
        return wifiManager.getScanResults();
    }

    /**
     * 获取SendMac：取当前BSSID末尾能与附近其他BSSID区分开的若干段
     */
    public String getSendMac() {          	  
        String bssid;
        String sendMac;
        String loginSuccessBssid;
        String pre_bssid;
        int currentnum;

        // The result is an empty string when there is no connection info, when no BSSID can be
        // found, or when no suffix becomes unique.
        WifiInfo info = wifiManager.getConnectionInfo(); 
        if (info != null) {           
            String ssid = info.getSSID().toString();

            // Quotes are stripped only when the SSID is longer than two characters, so that it can
            // be matched against the unquoted SSID field of scan results.
            if (ssid.length() > 2&& ssid.charAt(0)=='"'&&ssid.charAt(ssid.length()-1)=='"')
                ssid = ssid.substring(1, ssid.length() - 1);   
            
            // Calling getScanResult may switch Wi-Fi on as a side effect. Copying into a new list
            // leaves the manager's list untouched while entries are compared.
            List<ScanResult> results = new ArrayList<>();
            results.addAll(getScanResult());

        	bssid = info.getBSSID();
            // When the connection reports no BSSID, or an all-zero or empty one, the first scan
            // result with the same SSID supplies it. If none matches, a null bssid leads to the
            // empty result below, and an all-zero or empty one is used as it is.
            if (bssid == null) {
                for (int i = 0; i < results.size(); i++) {
                    if (results.get(i).SSID.toString().equals(ssid)) {
                        pre_bssid = results.get(i).BSSID.toString();
                        bssid = pre_bssid;
                        break;
                    }
                }
            } else if (bssid.equals("00:00:00:00:00:00")||bssid.equals("")) {
                for (int i = 0; i < results.size(); i++) {
                    if (results.get(i).SSID.toString().equals(ssid)) {
                        pre_bssid = results.get(i).BSSID.toString();
                        bssid = pre_bssid;
                        break;
                    }

                }
            }                 

            // Candidate list of every scanned BSSID, the current one included. It is narrowed
            // segment by segment below.
            ArrayList<String> bssid_ss = new ArrayList<>();
            bssid_ss.clear();

            for (int i = 0; i < results.size(); i++) {
                bssid_ss.add(results.get(i).BSSID.toString());
            }    

            if (bssid != null) {
                    loginSuccessBssid = bssid;
                    // Segments are compared right to left, starting at the last octet.
                    String[] tomacaddress = bssid.split(":");
                    currentnum = bssid.split(":").length;

                    for (int j = currentnum - 1; j > -1; j--) {
                        // Walking the list from its end lets remove(index) run without shifting
                        // entries not yet visited. Entries equal to the current BSSID are never
                        // removed. Any other entry whose segment j differs is dropped, so after
                        // pass j only BSSIDs sharing segments j through the last remain. Each
                        // scanned BSSID needs at least j+1 segments for array[j].
                        for (int index = bssid_ss.size() - 1; index > -1; index--) {
                            if (loginSuccessBssid.equals(bssid_ss.get(index))) {
                                continue;
                            } else {
                                String[] array = bssid_ss
                                        .get(index).split(":");
                                if (tomacaddress[j].equals(array[j])) {
                                    continue;
                                } else {
                                    bssid_ss.remove(index);
                                }
                            }
                        }

                        // One entry left, or none, means the segments from j onward are unique.
                        // Example: own ..:EE:01 with neighbours ..:EF:01 and ..:EE:02. Pass 5
                        // drops ..:EE:02 and pass 4 drops ..:EF:01, leaving one entry, so the
                        // result is EE01.
                        if (bssid_ss.size() == 1 || bssid_ss.size() == 0) {
                            // The j values of 5 and 4 assume six segments. For any smaller j the
                            // result is fixed at segments 5, 4 and 3, joined in that reverse
                            // order.
                            if (j == 5) {
                                sendMac = tomacaddress[j].toString();
                                return sendMac;
                            } else if (j == 4) {
                                sendMac = tomacaddress[j].toString()
                                        + tomacaddress[j + 1].toString();
                                return sendMac;
                            } else {
                                sendMac = tomacaddress[5].toString()
                                        + tomacaddress[4].toString()
                                        + tomacaddress[3].toString();
                                return sendMac;
                            }
                        }
                    }

                    // Reached when the list never shrinks to one entry, for example when the
                    // current BSSID appears twice in the scan results.
                    return "";
            } else {
                return "";
            }
        }
        else{
            return "";
        }      
    }
    

}
