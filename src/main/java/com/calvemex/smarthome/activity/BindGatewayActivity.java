/*
 * Lets the user pick a Wi-Fi network from a scan list, or type its name, and enter a password.
 * Then, depending on the "wifi" intent extra, it either sends a change-Wi-Fi message to the
 * gateway or hands the credentials to BindGatewayInfoActivity. Each onResume rescans, drops
 * duplicate SSIDs and refills totalList, the list the SSIDAdapter draws. A broadcast receiver,
 * live between onStart and onStop, turns change-Wi-Fi results into handler messages. The handler
 * performs all dialog and list updates, keyed by its message codes.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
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
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.MsgBean;
import com.calvemex.smarthome.util.JsonUtils;
import com.calvemex.smarthome.util.SipUtil;
import com.calvemex.smarthome.util.Utils;
import com.calvemex.smarthome.widget.ClearableEditText;
import com.calvemex.smarthome.widget.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import wifi.WifiAdmin;

public class BindGatewayActivity extends Activity {
    private LinearLayout layout_navigation;
    private TextView txt_title;
    private LinearLayout layout_back;
    private ClearableEditText edt_ssid;
    private ClearableEditText edt_pwd;
    private Button btn_next;
    /**
     * Holds the "wifi" extra; only the exact value "wifi" puts the button into send-to-gateway
     * mode.
     */
    private String wifi;
    /**
     * Taken from the "gateway_ap" extra and only passed on to BindGatewayInfoActivity.
     */
    private String gatewayId;
    /**
     * Set only by a list click, so it stays null when the user types the SSID by hand.
     */
    private String selectSSID;
    private ListView lv_wifi;
    private WifiManager wifiManager;
    /**
     * Read in onCreate before Wi-Fi is switched on, then forwarded as EXTRA_CURRENT_WIFI_SSID.
     */
    private String currentSSID;

    private WaitingDialog waitingDialog;
    /**
     * Handler message codes; together with WIFI_LIST_UPDATE (100) each value is distinct, so the
     * switch below never confuses them.
     */
    private static final int DIALOG_SHOW = 103;
    private static final int DIALOG_CANCEL = 104;
    private static final int HANDLE_MSG_CHANGE = 106;
    private BandGatewayReceiver bindGatewayReceiver;

    /**
     * The adapter keeps this exact instance, so refreshes clear and refill it in place rather than
     * replacing it.
     */
    private ArrayList<ScanResult> totalList = new ArrayList<ScanResult>();
    private SSIDAdapter ssidAdapter;
    /**
     * Deduplicated scan result; totalList is copied from it in the same order, so list positions
     * match adapter positions.
     */
    private List<ScanResult> list = null;
    private WifiAdmin wifiAdmin;
    public static final int WIFI_LIST_UPDATE = 100;


    private int selectedItem = 0;


    /**
     * Built with no Looper argument while the activity is constructed, so messages run on the main
     * thread in the order they were sent.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WIFI_LIST_UPDATE:
                    ssidAdapter.notifyDataSetChanged();
                    break;
                case DIALOG_SHOW:
                    // Skips showing the dialog once the activity is finishing, since its window is
                    // going away.
                    if (!BindGatewayActivity.this.isFinishing()) {
                        waitingDialog.show();
                    }
                    break;
                case DIALOG_CANCEL:
                    waitingDialog.cancel();
                    break;
                // Result codes from the gateway: "0" shows success, closes the dialog and leaves
                // the screen; "1" and "2" show failure but keep the screen for a retry. Any other
                // value changes nothing, so the dialog stays open.
                case HANDLE_MSG_CHANGE:
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if (msgBean != null) {
                        switch (msgBean.getValue()) {
                            case "0":
                                Toast.makeText(BindGatewayActivity.this, R.string.change_wifi_success, Toast.LENGTH_SHORT).show();
                                waitingDialog.cancel();
                                finish();
                                break;
                            case "1":
                                Toast.makeText(BindGatewayActivity.this, R.string.change_wifi_failure, Toast.LENGTH_SHORT).show();
                                waitingDialog.cancel();
                                break;
                            case "2":
                                Toast.makeText(BindGatewayActivity.this, R.string.change_wifi_failure, Toast.LENGTH_SHORT).show();
                                waitingDialog.cancel();
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_gateway);
        bindGatewayReceiver = new BandGatewayReceiver();
        wifiAdmin = new WifiAdmin(BindGatewayActivity.this);

        // Wi-Fi is switched on here if needed, so that scanning in onResume can find networks.
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        currentSSID = wifiManager.getConnectionInfo().getSSID();
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        // Must be set before initView, because the button listeners created there show this
        // dialog.
        waitingDialog = WaitingDialog.getInstance(this);
        initView();
        setNavigation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Results are heard only while the activity is started; one broadcast while stopped is not
        // delivered here.
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarthome.intent.action.CHANGE_WIFI");
        Utils.registerAppReceiver(this, bindGatewayReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so each start/stop cycle registers exactly once.
        unregisterReceiver(bindGatewayReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rescans on every return to the screen, so the list reflects networks visible now.
        wifiCheck();
    }

    private void setNavigation() {

        layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
        layout_navigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
        layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindGatewayActivity.this.finish();
            }
        });
        txt_title = (TextView) findViewById(R.id.tv_activity_title);
        txt_title.setText(getString(R.string.set_network));
    }

    /**
     * Runs on the main thread, so the queued DIALOG_SHOW, WIFI_LIST_UPDATE and DIALOG_CANCEL
     * messages are handled in that order after this method returns. Both branches scan the same
     * way; the first also turns Wi-Fi on.
     */
    private void wifiCheck() {
        handler.sendEmptyMessage(DIALOG_SHOW);

        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            wifiAdmin.startScan();
            list = wifiAdmin.getWifiList();
            list = noSameName(list);
        } else {
            // 当wifi打开，扫描wifi，获取wifi列表
            wifiAdmin.startScan();
            list = wifiAdmin.getWifiList();
            list = noSameName(list);
        }
        // Clearing before adding keeps the old scan from mixing with the new one.
        totalList.clear();
        totalList.addAll(list);
        handler.sendEmptyMessage(WIFI_LIST_UPDATE);
        handler.sendEmptyMessage(DIALOG_CANCEL);
    }

    private void initView() {
        wifi = getIntent().getStringExtra("wifi");
        gatewayId = getIntent().getStringExtra("gateway_ap");
        edt_ssid = (ClearableEditText) findViewById(R.id.edt_ssid);
        edt_pwd = (ClearableEditText) findViewById(R.id.edt_wifipwd);
        btn_next = (Button) findViewById(R.id.btn_bindgateway_next);
        // The mode is chosen once from the extra: "wifi" sends the new credentials to the gateway,
        // and any other value, or none, goes on to the bind flow.
        if (wifi != null && wifi.equals("wifi") && !wifi.equals("")) {
            btn_next.setText(getString(R.string.yes));
            btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(edt_ssid.getText().toString())) {
                        // Credentials are stored in shared static fields before the message is
                        // sent, so other code can read them later.
                        Constants.WIFISSID = edt_ssid.getText().toString();
                        Constants.WIFIPWD = edt_pwd.getText().toString();
                        JSONObject message = JsonUtils.getInstance(BindGatewayActivity.this).changeWifiGatewayJson(edt_ssid.getText().toString(), edt_pwd.getText().toString());
                        SipUtil.getSipUtilInstance().sendTextMessage(message);
                        // The dialog stays up until a CHANGE_WIFI broadcast reaches the handler
                        // with a result code.
                        waitingDialog.setmType(1);
                        waitingDialog.show();
                    } else {
                        Toast.makeText(BindGatewayActivity.this, R.string.none_wifi_name, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            btn_next.setText(getString(R.string.bind_start));
            btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty SSID field blocks both modes and shows the none_wifi_name toast
                    // instead.
                    if (!TextUtils.isEmpty(edt_ssid.getText().toString())) {
                        Intent intent_result = new Intent();
                        intent_result.setClass(BindGatewayActivity.this, BindGatewayInfoActivity.class);
                        intent_result.putExtra(Constants.EXTRA_WIFI_NAME, edt_ssid.getText().toString());
                        intent_result.putExtra(Constants.EXTRA_WIFI_PWD, edt_pwd.getText().toString());
                        intent_result.putExtra(Constants.EXTRA_CURRENT_WIFI_SSID, currentSSID);
                        // This may be null, or differ from the typed name if the user edited the
                        // field after picking from the list.
                        intent_result.putExtra("selectSSID", selectSSID);
                        intent_result.putExtra("gateway_ap", gatewayId);
                        startActivity(intent_result);
                        // Finishes after starting the next screen, so going back skips this one.
                        BindGatewayActivity.this.finish();
                    } else {
                        Toast.makeText(BindGatewayActivity.this, R.string.none_wifi_name, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }



        lv_wifi = (ListView) findViewById(R.id.lv_bindgateway_wifi);
        lv_wifi.setFocusable(true);
        ssidAdapter = new SSIDAdapter(getApplicationContext(), totalList);
        lv_wifi.setAdapter(ssidAdapter);
        lv_wifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexing list is valid because totalList, which the adapter shows, holds the
                // same items in the same order.
                edt_ssid.setText(list.get(position).SSID);
                selectSSID = list.get(position).SSID;
                ssidAdapter.setSelectedItem(position);
                // Invalidating forces the rows to redraw, so the highlight moves to the clicked
                // row.
                ssidAdapter.notifyDataSetInvalidated();
                selectedItem = position;
            }
        });
    }

    /**
     * Keeps the first result for each SSID and drops null, empty or whitespace-only names. For
     * example, scan SSIDs [A, "", B, A, " "] become [A, B]. Each containName call is linear, so
     * the pass is quadratic in the number of results.
     */
    private ArrayList<ScanResult> noSameName(List<ScanResult> list) {
        ArrayList<ScanResult> newlist = new ArrayList<ScanResult>();
        for (ScanResult sr : list) {
            if (TextUtils.isEmpty(sr.SSID)) {
                continue;
            }
            if (!containName(newlist, sr.SSID) && !sr.SSID.trim().equals("")) {
                newlist.add(sr);
            }
        }
        return newlist;
    }

    /**
     * Compares exactly, so names that differ only in case or padding both stay; entries with empty
     * SSIDs are skipped.
     */
    private boolean containName(ArrayList<ScanResult> sr, String name) {
        for (ScanResult s : sr) {
            if (TextUtils.isEmpty(s.SSID)) {
                continue;
            }
            if (s.SSID.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Relays the broadcast's MsgBean to the handler, so the result is handled on the main thread
     * by the same switch as the other UI events.
     */
    class BandGatewayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("smarthome.intent.action.CHANGE_WIFI")) {
                // The result arrives as a Serializable MsgBean under EXTRA_MSG; its value is the
                // code the handler checks.
                MsgBean bean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
                Log.e("will", "bindGateway onReceive" + bean.toString());
                Message msg = Message.obtain();
                msg.what = HANDLE_MSG_CHANGE;
                msg.obj = bean;
                handler.sendMessage(msg);
            }
        }
    }

}
