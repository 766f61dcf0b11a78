/*
 * Binds a gateway: scans Wi-Fi for the gateway's hotspot, joins it, asks the user to confirm, then
 * sends the home Wi-Fi SSID, password and user id to the gateway over UDP and switches the phone
 * back to its previous network. A background thread counts down 60 seconds; it updates the display
 * each second and at four ticks polls the server's gateway list, where an entry matching the id
 * from the hotspot name shows the success view. If the countdown reaches zero, the failure view is
 * shown instead. Background threads and broadcast receivers never touch views; they post message
 * codes to handler. DEADLINE_STOP, isDestroy and udpSocket are volatile because they cross
 * threads.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wifi.WifiAdmin;

public class BindGatewayResultActivity extends Activity {
    /**
     * Message codes dispatched by handler; each background path posts one of these so that view
     * changes happen on the main thread.
     */
    private static final int CLEAR_CD = 101;
    private static final int NOTIFY_DEADLINE = 102;
    private static final int BIND_SUCCESS = 103;
    private static final int CONNECT_AP_SUCCESS = 104;
    // 空中数据发送成功
    private static final int SEND_AP_SUCCESS = 105;
    private static final int INITIATIVE_CONNECT_WEB = 106; // 主动向网络请求gateway_list信息

    /**
     * Set to 1 by BIND_SUCCESS to end the countdown loop, which resets it to 0 when it sees it.
     */
    private volatile int DEADLINE_STOP = 0;
    /**
     * Countdown length in seconds; the loop runs i from COUNT - 1 down to 0, so 60 gives ticks 59
     * through 0.
     */
    private int COUNT = 60;

    private ImageView img_loading;
    private TextView txt_deadline;
    private LinearLayout layout_head, layout_loading, layout_success,
            layout_failure;
    private Animation animation;

    private String wifiName, wifiPwd;
    private BindGatewayNetworkChange bindGatewayNetworkChange;
    private WifiManager wifiManager; // 管理WiFi
    private WifiInfo wifiInfo; // WiFi信息
    private WifiAdmin wifiAdmin; // WiFi管理类
    private GatewayBindReceiver receiver; // 广播接收者

    private LinearLayout layout_navigation, layout_back;
    private TextView txt_title, txt_loading;

    private String currentWifi; // 当前正在连接的wifi
    /**
     * Written by the countdown thread on every tick and read by the UDP thread, which stops
     * waiting for replies once it is 0.
     */
    private int remainTime; // 剩余时间
    private volatile boolean isDestroy = false; // 判断页面是否销毁
    /**
     * Kept so onDestroy can close it; closing makes a blocked receive in sendWifiInfoToGateway
     * throw, which ends that thread.
     */
    private volatile DatagramSocket udpSocket;
    /**
     * Becomes true when the bind broadcast arrives; after that, INITIATIVE_CONNECT_WEB ticks no
     * longer poll the server.
     */
    private boolean isUemngReceive = false; // UEMng消息是否回复
    /**
     * Text after the first dash of the gateway hotspot SSID; it stays empty until connectAP finds
     * a hotspot, and while it is empty each scan-results broadcast retries connectAP.
     */
    private String gatewayId = ""; // 网关ID
    private int sdkVersion = android.os.Build.VERSION.SDK_INT;
    private List<ScanResult> list = null; // 扫描出来的网络连接列表
    private int connectTimes; // 连接次数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_gateway_result);
        wifiName = getIntent().getStringExtra(Constants.EXTRA_WIFI_NAME);
        wifiPwd = getIntent().getStringExtra(Constants.EXTRA_WIFI_PWD);
        currentWifi = getIntent().getStringExtra(
                Constants.EXTRA_CURRENT_WIFI_SSID);
        // Strips one leading and one trailing character when the SSID is quoted, e.g.
        // "\"HomeNet\"" becomes HomeNet, so it matches configured SSIDs stripped the same way in
        // connectPreWifi2.
        if (currentWifi != null) {
            if (currentWifi.startsWith("\"")) {
                currentWifi = currentWifi.substring(1, currentWifi.length() - 1);
            }
            Log.e("will", "currentWifi:" + currentWifi);
        }
        receiver = new GatewayBindReceiver();
        // initWifiData must run before onStart because it creates the receiver that onStart
        // registers; initView runs last because it starts the countdown thread, whose messages
        // update the views it looks up.
        setNavigation();
        initWifiData();
        initView();

    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Registered here and unregistered in onStop, so scan and connection changes are handled
        // only while the screen is visible.
        this.registerReceiver(bindGatewayNetworkChange, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.unregisterReceiver(bindGatewayNetworkChange);
    }

    @Override
    protected void onDestroy() {
        // The flag is set before the socket is closed so the UDP thread, woken by the failed
        // receive, also sees that the page is gone.
        isDestroy = true;
        DatagramSocket socket = udpSocket;
        if (socket != null) {
            socket.close();
        }
        super.onDestroy();
    }

    private void initView() {
        img_loading = (ImageView) findViewById(R.id.img_bindgatewayresult_loading);
        txt_deadline = (TextView) findViewById(R.id.txt_bindgatewayresult_count);
        txt_loading = (TextView) findViewById(R.id.tv_loading);
        layout_head = (LinearLayout) findViewById(R.id.layout_bindgatewayresult_head);
        layout_head.setBackgroundColor(getResources().getColor(
                R.color.bind_gateway_blue));
        layout_loading = (LinearLayout) findViewById(R.id.layout_bindgatewayresult_loading);
        layout_success = (LinearLayout) findViewById(R.id.layout_bindgatewayresult_success);
        layout_failure = (LinearLayout) findViewById(R.id.layout_bindgatewayresult_failure);

        findViewById(R.id.btn_start).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(
                                BindGatewayResultActivity.this,
                                BindGatewayRenameActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
        findViewById(R.id.btn_failure_bindGatewayResult)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                });

        animation = AnimationUtils.loadAnimation(this,
                R.anim.loading_animation);
        img_loading.startAnimation(animation);
        // thread is a single Thread field, and starting it a second time throws
        // IllegalThreadStateException, so initView must run only once per instance.
        thread.start();
    }

    private void initWifiData() {
        bindGatewayNetworkChange = new BindGatewayNetworkChange();
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        wifiAdmin = new WifiAdmin(this);

        // Both branches scan and read the list; if no gateway hotspot is in it yet, the
        // SCAN_RESULTS_AVAILABLE broadcast handler calls connectAP again later.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            wifiAdmin.startScan();
            list = wifiAdmin.getWifiList();
        } else {
            wifiAdmin.startScan();
            list = wifiAdmin.getWifiList();
        }
        connectAP(noSameName(list));
    }

    private void setNavigation() {
        layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
        layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
        layout_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txt_title = (TextView) findViewById(R.id.tv_activity_title);
        txt_title.setText(R.string.bind_finish);
    }

    /**
     * 连接网关WiFi对话框
     */
    private void showWifiDialog() {
        // Only a positive button is set; choosing it starts the UDP exchange on a new thread,
        // because that exchange blocks while waiting for the gateway's reply.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.connect_gateway);
        builder.setMessage(R.string.confirm_connect_gateway);
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                Log.e("will", "connect ap success and thread run");
                                // A true result posts SEND_AP_SUCCESS, which moves the phone back
                                // to its previous network; false leaves it on the gateway hotspot.
                                if (sendWifiInfoToGateway(getJsonWifiInfo(
                                        wifiName, wifiPwd, Constants.SIPUID))) {
                                    handler.sendEmptyMessage(SEND_AP_SUCCESS);
                                }
                            }
                        }).start();
                    }
                });
        builder.create().show();
    }

    public void connectAP(ArrayList<ScanResult> list) {
        Log.e("will", "start connectAp()");
        wifiInfo = wifiManager.getConnectionInfo();
        // Takes the first SSID in scan order that starts with the gateway hotspot prefix, or null
        // when none does.
        String wifiPoint = containName(list, "CALVEMEX-");
        Log.e("will", "wifiPoint:" + wifiPoint);

        if (!TextUtils.isEmpty(wifiPoint)) {
            // Splits on dashes and keeps the second piece: a prefix followed by A1B2 yields A1B2,
            // and the prefix followed by AB-CD yields only AB.
            gatewayId = wifiPoint.split("\\-")[1];
            Log.e("will", "gatawayId:" + gatewayId);
        } else {
            return;
        }
        // Builds a configuration for the hotspot with an empty password and type argument 1, then
        // adds it; the next step is driven by the NETWORK_STATE_CHANGED broadcast, not by the
        // logged return value.
        WifiConfiguration wifiConfiguration = wifiAdmin.CreateWifiInfo(
                wifiPoint, "", 1);
        boolean isConnected = wifiAdmin.addNetwork(wifiConfiguration);
        Log.e("will", "isConnected:" + isConnected);
    }

    private String containName(ArrayList<ScanResult> list,
                               String containedWifiName) {
        // Returns on the first match; a null result reaches connectAP, which treats it like an
        // empty name and returns without connecting.
        for (ScanResult scanResult : list) {
            if (!TextUtils.isEmpty(scanResult.SSID)
                    && scanResult.SSID.startsWith(containedWifiName)) {
                Log.e("will", "contain Name:" + scanResult.SSID);
                return scanResult.SSID;
            }
        }
        return null;
    }

    /**
     * Keeps every entry whose SSID has non-blank text and drops null, empty or whitespace-only
     * SSIDs; entries with identical SSIDs are all kept.
     */
    private ArrayList<ScanResult> noSameName(List<ScanResult> list) {
        String ssid = null;
        ArrayList<ScanResult> result = new ArrayList<ScanResult>();
        for (ScanResult scanResult : list) {
            ssid = scanResult.SSID;
            // 如果此ssid不为空，则添加
            if (!TextUtils.isEmpty(ssid) && !(ssid.trim().equals(""))) {
                result.add(scanResult);
            }
        }
        return result;
    }

    /**
     * 重新连接之前的WiFi，并禁用其余已配置的网络
     */
    private boolean connectPreWifi2() {
        // Only the enableNetwork call for a configured entry matching currentWifi sets this; with
        // several matches the last one decides, and with none the method returns false.
        boolean isConnected = false;
        List<WifiConfiguration> configList = wifiManager
                .getConfiguredNetworks();
        for (WifiConfiguration configWait : configList) {
            String string = configWait.SSID;
            if (string.startsWith("\"")) {
                string = string.substring(1, string.length() - 1);
            }
            if (string.equals(currentWifi)) {
                Log.e("will", "item equals current wifi");
                isConnected = wifiManager.enableNetwork(configWait.networkId, true);
            } else {
                // Every other configured network, including the gateway hotspot, is disabled so
                // the phone does not stay on or return to it when reconnect runs below.
                wifiManager.disableNetwork(configWait.networkId);
            }
        }
        wifiManager.reconnect();
        return isConnected;
    }

    /**
     * 倒计时线程
     */
    private Runnable deadlineRunnable = new Runnable() {

        @Override
        public void run() {
            int i;
            // Each pass sleeps one second before posting its tick, so with COUNT 60 the first
            // value shown is 59, about one second after the thread starts.
            for (i = COUNT - 1; i >= 0; i--) {
                remainTime = i;
                Message msg = new Message();
                msg.what = NOTIFY_DEADLINE;
                msg.arg1 = i;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Stop and destroy checks come after the sleep, so after a bind success up to one
                // more second passes before ticking ends, and no further tick is posted.
                if (DEADLINE_STOP == 1) {
                    DEADLINE_STOP = 0;
                    break;
                }
                if (isDestroy) {
                    break;
                }
                // Polls the server at these four ticks, about 20, 30, 40 and 50 seconds after the
                // countdown starts.
                if (i == 40 || i == 30 || i == 20 || i == 10) {
                    Log.e("will", "initiative connect web");
                    handler.sendEmptyMessage(INITIATIVE_CONNECT_WEB);
                }
                handler.sendMessage(msg);
                // The failure view appears only after tick 0 has been posted, which the loop
                // reaches only when neither stop nor destroy ended it earlier.
                if (i == 0) {
                    handler.sendEmptyMessage(CLEAR_CD);
                }
            }
        }
    };
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler binds to the Looper of the thread that builds the activity,
            // which is the main thread, so every case below may touch views.
            super.handleMessage(msg);
            switch (msg.what) {
                case CLEAR_CD:
                    layout_head.setBackgroundColor(getResources().getColor(
                            R.color.red));
                    layout_loading.setVisibility(View.GONE);
                    layout_failure.setVisibility(View.VISIBLE);
                    break;
                case NOTIFY_DEADLINE:
                    txt_deadline.setText(String.valueOf(msg.arg1));
                    break;
                // 网关绑定成功
                case BIND_SUCCESS:
                    // Publishes the hotspot id globally, stops the countdown, stops the loading
                    // animations, hides the loading area and its children, then shows the success
                    // view; every BIND_SUCCESS message, from any poll, repeats these same steps.
                    Constants.GATEWAY_ID = gatewayId;
                    DEADLINE_STOP = 1;
                    img_loading.clearAnimation();
                    layout_loading.clearAnimation();
                    for (int i = 0; i < layout_loading.getChildCount(); i++) {
                        layout_loading.getChildAt(i).clearAnimation();
                        layout_loading.getChildAt(i).setVisibility(View.GONE);
                    }
                    layout_loading.setVisibility(View.GONE);
                    layout_head.setBackgroundColor(getResources().getColor(
                            R.color.ok_green));
                    layout_success.setVisibility(View.VISIBLE);
                    break;
                // 连接网关wifi成功
                case CONNECT_AP_SUCCESS:
                    Log.e("will", "connect ap success");
                    showWifiDialog();
                    break;
                // 空中数据发送成功
                case SEND_AP_SUCCESS:
                    // Returns to the network the user had before; the result of connectPreWifi2 is
                    // not used.
                    connectPreWifi2();
                    break;
                case INITIATIVE_CONNECT_WEB:
                    // The poll is skipped once the bind broadcast has set isUemngReceive.
                    if (!isUemngReceive) {
                        initiativePullData();
                    }
                    break;
                default:
                    break;
            }

        }

        ;
    };
    private Thread thread = new Thread(deadlineRunnable);

    class BindGatewayNetworkChange extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // While no hotspot id is known, each new scan result gets another connectAP attempt;
            // the return keeps scan broadcasts out of the checks below.
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                if (TextUtils.isEmpty(gatewayId)) {
                    connectAP(noSameName(wifiManager.getScanResults()));
                }
                return;
            }
            // CONNECTIVITY_ACTION broadcasts pass neither check and are ignored.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo info = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                WifiInfo connectedWifiInfo = intent
                        .getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                NetworkInfo.State networkState = info.getState();
                // Each CONNECTED broadcast for a network whose unquoted SSID has the gateway
                // prefix posts CONNECT_AP_SUCCESS, and each such message opens the confirmation
                // dialog.
                if (networkState == NetworkInfo.State.CONNECTED) {
                    if (connectedWifiInfo != null) {
                        String ssid = connectedWifiInfo.getSSID();
                        if (ssid.startsWith("\"")) {
                            ssid = ssid.substring(1, ssid.length() - 1);
                        }
                        if (ssid.startsWith("CALVEMEX-")) {
                            handler.sendEmptyMessage(CONNECT_AP_SUCCESS);
                            Log.e("will", "network_state_changed_action" + ssid);
                        }
                    }
                }
            }
        }
    }

    class GatewayBindReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("will", "gateway list on receive");
            // Marks the server reply as received, so later poll ticks are skipped, and posts the
            // same success message the poll uses.
            isUemngReceive = true;
            handler.sendEmptyMessage(BIND_SUCCESS);
        }
    }

    /**
     * Builds the payload with keys wifi_ssid, wifi_pwd and user_id; on JSONException it returns
     * null.
     */
    private JSONObject getJsonWifiInfo(String wifi_ssid, String wifi_pwd,
                                       String user_id) {
        JSONObject jsonObjectWifi;
        try {
            jsonObjectWifi = new JSONObject();
            jsonObjectWifi.put("wifi_ssid", wifi_ssid);
            jsonObjectWifi.put("wifi_pwd", wifi_pwd);
            jsonObjectWifi.put("user_id", user_id);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObjectWifi = null;
        }
        return jsonObjectWifi;
    }

    private boolean sendWifiInfoToGateway(JSONObject jsonObject) {
        DatagramSocket datagramSocket = null;
        try {
            System.out.println("begin create multisocket ");
            // Binds local UDP port 8601; if binding fails, the SocketException is an IOException,
            // so it is caught below and the method returns false.
            datagramSocket = new DatagramSocket(8601);
            udpSocket = datagramSocket;
            // Checked after the socket is published, so an onDestroy that ran before the
            // assignment, and could not close this socket, still stops the exchange here.
            if (isDestroy) {
                return false;
            }
            InetAddress inetAddress = InetAddress.getByName(Constants.AP_DOMAIN);
            // The JSON text is encoded with the platform default charset and sent as one datagram
            // to Constants.AP_DOMAIN on Constants.AP_PORT.
            DatagramPacket hi = new DatagramPacket(jsonObject.toString()
                    .getBytes(), jsonObject.toString().getBytes().length,
                    inetAddress, Constants.AP_PORT);
            System.out.println("ready send message to host");
            datagramSocket.send(hi);
            // Each receive waits at most 300000 ms, i.e. five minutes; a timeout throws
            // SocketTimeoutException, caught below, so the method returns false.
            datagramSocket.setSoTimeout(300000);
            System.out.println("send message to host");
            while (true) {
                System.out.println("ready to receive message from host");
                byte[] msg = new byte[1024];
                DatagramPacket receiverPacket = new DatagramPacket(msg,
                        msg.length);
                datagramSocket.receive(receiverPacket);
                System.out.println("received message from host");
                // getData returns the whole 1024-byte buffer, not just the received length; trim
                // removes the zero padding because it strips every char up to U+0020, and replies
                // longer than 1024 bytes are cut off.
                String content = new String(receiverPacket.getData()).trim();
                if (!content.equals("")) {
                    boolean isGetId = getGatewayIDFromGateway(content);
                    // True is returned when a gateway id was parsed, or when the countdown has
                    // reached 0, or the page is gone, so true does not on its own mean the gateway
                    // answered with an id.
                    if (isGetId || (remainTime == 0) || isDestroy) {
                        System.out.println("content = " + content);
                        datagramSocket.close();
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (datagramSocket != null) {
                datagramSocket.close();
            }
        }
        return false;
    }

    private boolean getGatewayIDFromGateway(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            // Any reply that parses as JSON overwrites Constants.GATEWAY_ID with gateway_sn, or
            // with "" when the key is missing; text that is not JSON throws, returns false, and
            // the receive loop keeps waiting.
            Constants.GATEWAY_ID = jsonObject.optString("gateway_sn");
            if (Constants.GATEWAY_ID != null
                    && !Constants.GATEWAY_ID.equals("")) {
                int result = jsonObject.optInt("result");
                Log.e("will", "result:" + result);
                // A result of 0 is only logged; as long as gateway_sn is non-empty, the method
                // still returns true.
                if (result == 0) {
                    Log.e("will", "发送数据有误，请重新登录app，再绑定网关");
                }
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void initiativePullData() {
        // Posts userid and accesstoken as a JSON body to the gateway list endpoint; the reply
        // decides success by comparing ids, not by the HTTP status alone.
        String url = Constants.HOST + Constants.GATEWAY_LIST;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer("");
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        client.setTimeout(10);
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            // Failures are ignored; the next polling tick of the countdown simply sends another
            // request.
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(arg2));
                    int code = jsonObject.optInt("code");
                    int result = jsonObject.optInt("result");

                    // The info array is read only when code is 200 and result is 2003; each entry
                    // whose gatewayid equals the hotspot id posts BIND_SUCCESS, so duplicate
                    // entries post it more than once.
                    if (code == 200 && result == 2003) {
                        JSONArray jsonArray = jsonObject.getJSONArray("info");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray
                                    .getJSONObject(i);
                            Log.e("will", "gatewayID_compare:" + gatewayId);
                            if (gatewayId.equals(jsonObject2
                                    .optString("gatewayid"))) {
                                // 拿gatewayid与网关热点名中的ID匹配
                                handler.sendEmptyMessage(BIND_SUCCESS);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
