/*
 * Detail screen for one door/shock sensor device, which is passed in the intent as a DeviceBean.
 * On creation it shows a waiting dialog and posts a device-detail request. Each returned control
 * entry becomes a MsgBean queued to the handler. The handler maps the entry's ctrl id through the
 * local ctrl table to an action id, then sets the door or shock text and its time. While the
 * activity is started, a broadcast receiver forwards live report and state broadcasts to the same
 * handler, which may also show an offline toast. All view updates run in the handler, and the log
 * row opens OperationLogActivity for this device.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.CtrlBean;
import com.calvemex.smarthome.bean.DeviceBean;
import com.calvemex.smarthome.bean.MsgBean;
import com.calvemex.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.smarthome.database.DBManager;
import com.calvemex.smarthome.util.Utils;
import com.calvemex.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 传感器-门磁
 * 
 * @ClassName: SensorActivity
 */
public class SensorActivity extends Activity {

    /**
     * Registered in onStart and unregistered in onStop, so live reports reach the screen only
     * between those two calls.
     */
    private SensorReceiver receiver;
    private DeviceBean deviceBean;

    /**
     * Handler message codes. The two pull results only close the waiting dialog. HANDLE_MSG
     * carries a live MsgBean from the receiver, and UPDATE_DEVICE_STATE carries one entry from the
     * detail reply.
     */
    private static final int PULL_DATA_SUCCESS = 1;
    private static final int PULL_DATA_FAILURE = 2;
    private static final int HANDLE_MSG = 106;
    private static final int UPDATE_DEVICE_STATE = 107;

    private LinearLayout llBack;
    private TextView tvTitle;

    private ImageView sensor_iv;
    private TextView sensor_door;
    private TextView sensor_shock;
    private TextView sensor_door_time;
    private TextView sensor_shock_time;
    private TextView sensor_location;
    private LinearLayout ll_log;

    private CtrlSQLiteHelp ctrlSQLiteHelp;
    private WaitingDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor);
        receiver = new SensorReceiver();
        // The extra is required, because initNavigation, initView and pullDeviceData all
        // dereference deviceBean, so a missing extra fails during creation.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        // Order matters here: initView creates waitingDialog before initData shows it.
        initNavigation();
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarthome.intent.action.AUTO_REPORT");
        filter.addAction("smarthome.intent.action.DEVICE_STATE");
        Utils.registerAppReceiver(this, receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart: each start registers the receiver once and each
        // stop unregisters it once.
        unregisterReceiver(receiver);
    }

    private void initView() {
        waitingDialog = WaitingDialog.getInstance(this);
        sensor_iv = (ImageView) findViewById(R.id.sensor_iv);
        sensor_door = (TextView) findViewById(R.id.tv_sensor_door);
        sensor_shock = (TextView) findViewById(R.id.tv_sensor_shock);
        sensor_door_time = (TextView) findViewById(R.id.tv_sensor_door_time);
        sensor_shock_time = (TextView) findViewById(R.id.tv_sensor_shock_time);
        sensor_location = (TextView) findViewById(R.id.tv_sensor_location);
        sensor_location.setText(deviceBean.getLocation());
        ll_log = (LinearLayout) findViewById(R.id.sensor_log);
        ll_log.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SensorActivity.this, OperationLogActivity.class);
                // The same device bean is forwarded, so the log screen works on this device.
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent);
            }
        });
    }

    /** 初始化顶部导航栏 */
    private void initNavigation() {
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvTitle.setText(deviceBean.getName());
        llBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {

        // Both state cases of the handler look ids up through this helper. It is created here,
        // before the request is sent and before onStart registers the receiver.
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);

        // Closed by PULL_DATA_SUCCESS or PULL_DATA_FAILURE, one of which pullDeviceData sends once
        // its reply or error is handled.
        waitingDialog.show();

        // 主动查询设备信息
        pullDeviceData();

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Both pull outcomes only close the dialog. On a transport failure, the toast
                // comes from the HTTP callback itself.
                case PULL_DATA_SUCCESS: {
                    waitingDialog.cancel();
                }
                    break;
                case PULL_DATA_FAILURE: {
                    waitingDialog.cancel();
                }
                    break;
                // Live reports from the receiver. Only type 5 and type 9 messages are used. The ctrl id is
                // looked up in the local ctrl table, and unknown ids are ignored.
                case HANDLE_MSG: {
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if (msgBean != null) {
                        if (msgBean.getType() == 5 || msgBean.getType() == 9) {                            
                            CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
                            if(ctrlBean != null){
                                // Type 9 only reports going offline. A value of "1" for a ctrl of
                                // this device shows a toast and changes no view.
                                if (msgBean.getType() == 9) {
                                    if(msgBean.getValue().equals("1") && ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())){
                                        Toast.makeText(SensorActivity.this, R.string.device_is_offline, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    
                                    // Type 5 reports change views only when the ctrl's device id
                                    // equals this screen's device id; reports for other devices
                                    // are dropped.
                                    if(ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())){
                                        switch (ctrlBean.getAction_id()) {
                                            // Action mapped to the door text: "0" shows closed and
                                            // "1" shows open, each with the report time beside it.
                                            // Any other value leaves both views as they were.
                                            case "c0d677e8-a7b3-11e5-b360-b8975ab8b52a":
                                                if (msgBean.getValue().equals("0")) {
                                                    sensor_door.setText(R.string.device_close);
                                                    sensor_door_time.setText(msgBean.getInitTime());
                                                } else if (msgBean.getValue().equals("1")) {
                                                    sensor_door.setText(R.string.device_open);
                                                    sensor_door_time.setText(msgBean.getInitTime());
                                                }
                                                break;
                                            // Action mapped to the shock text: "0" shows no shake
                                            // and "1" shows shake, with the time. Other values
                                            // change nothing.
                                            case "b6899590-a7b3-11e5-b360-b8975ab8b52a":
                                                if (msgBean.getValue().equals("0")) {
                                                    sensor_shock.setText(R.string.device_no_shake);
                                                    sensor_shock_time.setText(msgBean.getInitTime());
                                                } else if (msgBean.getValue().equals("1")) {
                                                    sensor_shock.setText(R.string.device_has_shake);
                                                    sensor_shock_time.setText(msgBean.getInitTime());
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }                            
                            }
                                
                        }
                    }
                }

                    break;
                // Entries from pullDeviceData. Unlike HANDLE_MSG there is no type or device-id
                // check, since the request already named this device by its deviceid.
                case UPDATE_DEVICE_STATE: {
                    if (msg != null) {

                        MsgBean msgBean = (MsgBean) msg.obj;
                        if (msgBean != null) {
                            CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id",
                                    msgBean.getCtrlId());

                            if (ctrlBean != null) {
                                // Same door and shock mapping as the live case, so a later live
                                // report overwrites the pulled state.
                                switch (ctrlBean.getAction_id()) {
                                    case "c0d677e8-a7b3-11e5-b360-b8975ab8b52a":
                                        if (msgBean.getValue().equals("0")) {
                                            sensor_door.setText(R.string.device_close);
                                            sensor_door_time.setText(msgBean.getInitTime());
                                        } else if (msgBean.getValue().equals("1")) {
                                            sensor_door.setText(R.string.device_open);
                                            sensor_door_time.setText(msgBean.getInitTime());
                                        }
                                        break;
                                    case "b6899590-a7b3-11e5-b360-b8975ab8b52a":
                                        if (msgBean.getValue().equals("0")) {
                                            sensor_shock.setText(R.string.device_no_shake);
                                            sensor_shock_time.setText(msgBean.getInitTime());
                                        } else if (msgBean.getValue().equals("1")) {
                                            sensor_shock.setText(R.string.device_has_shake);
                                            sensor_shock_time.setText(msgBean.getInitTime());
                                        }
                                        break;
                                    case "97e72359-a7b2-11e5-b360-b8975ab8b52a":
                                        if (msgBean.getValue().equals("1")) {
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles both registered actions alike, forwarding the MsgBean extra as HANDLE_MSG. A missing
     * extra arrives as null and is ignored by the handler.
     */
    class SensorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = msgBean;
            handler.sendMessage(msg);

        }

    }

    /** 拉取设备数据,包括在线状态,设备参数 */
    private void pullDeviceData() {

        String url = Constants.HOST + Constants.DEVICE_DETAIL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        // The gateway id comes from the device bean, while the user id and token come from the
        // shared session values.
        params.put("gatewayid", deviceBean.getGatewayId());
        params.put("deviceid", deviceBean.getDeviceId());
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("SensorActivity", "object:" + object.toString());
                    int result = object.optInt("result");
                    object.optString("msg");
                    // Result 2003 carries the control states in info. A missing info array sends
                    // no updates, but the dialog still closes.
                    if (result == 2003) {
                        JSONArray jsonArray = object.optJSONArray("info");
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            MsgBean msgBean = new MsgBean();
                            // Keeps the second space-separated token as the shown time, so "A B"
                            // gives "B". A value with no space, including an empty one, is kept
                            // whole.
                            String[] initTime = jsonObject.optString("inittime").split(" ");
                            msgBean.setInitTime(initTime.length > 1 ? initTime[1] : initTime[0]);
                            msgBean.setValue(jsonObject.optString("value"));
                            msgBean.setCtrlId(jsonObject.optString("ctrlid"));
                            Message message = Message.obtain();
                            message.what = UPDATE_DEVICE_STATE;
                            message.obj = msgBean;
                            // Each entry is queued before the PULL_DATA_SUCCESS below, and the
                            // handler runs messages in order, so the views are filled before the
                            // dialog closes.
                            handler.sendMessage(message);
                        }
                    } else if (result == 1004) {
                        Constants.RESET = 1;
                        Toast.makeText(SensorActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    // Sent for every reply that parses, including results other than 2003 and
                    // 1004, which only close the dialog.
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(SensorActivity.this, R.string.connect_time_out, Toast.LENGTH_LONG).show();
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });

    }
}
