/*
 * Shows the latest weight reading of one scale device passed in through the intent extra, along
 * with its name and location. On creation it shows a waiting dialog and posts a device-detail
 * request. Each control entry in the reply is wrapped in a MsgBean and queued to the handler,
 * followed by a message that dismisses the dialog. While the activity is started, a receiver
 * forwards broadcast MsgBeans to the same handler, which looks up the control in the local
 * database and updates the weight and time labels only for this device's weighing control. All
 * view updates therefore happen in the handler, in the order the messages were queued.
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
 * 功能:秤界面
 */
public class ScalesActivity extends Activity {
    /**
     * Handler message codes: the first two end the initial load, HANDLE_MSG carries a broadcast
     * message, and UPDATE_DEVICE_STATE carries one control entry from the detail reply.
     */
    private final static int PULL_DATA_SUCCESS = 1;
    private final static int PULL_DATA_FAILURE = 2;
    private final static int HANDLE_MSG = 106;
    private final static int UPDATE_DEVICE_STATE = 107;
    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvWeight, tvLocation, tvWeightUpdateTime;
    private WaitingDialog waitingDialog;
    private LinearLayout llLogcat;
    private ScalesReceiver receiver;
    private DeviceBean deviceBean;
    private CtrlSQLiteHelp ctrlSQLiteHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scales);
        // The device must be supplied under EXTRA_DEVICE_BEAN, and it is read here first because
        // initNavigation, initView and the request all use it.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        // The receiver and the waiting dialog are created before initData, which shows the dialog.
        receiver = new ScalesReceiver();
        waitingDialog = WaitingDialog.getInstance(this);
        initNavigation();
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("smarthome.intent.action.AUTO_REPORT");
        intentFilter.addAction("smarthome.intent.action.DEVICE_STATE");
        Utils.registerAppReceiver(this, receiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    private void initNavigation() {
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvTitle.setText(deviceBean.getName());
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
    }

    private void initView() {
        tvWeight = (TextView) findViewById(R.id.tv_scales);
        tvWeightUpdateTime = (TextView) findViewById(R.id.tv_scales_time);
        tvLocation = (TextView) findViewById(R.id.tv_scales_location);
        tvLocation.setText(deviceBean.getLocation());
        llLogcat = (LinearLayout) findViewById(R.id.scales_log);
        llLogcat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the operation log and passes the same device bean on under the same extra
                // key.
                Intent intent = new Intent(ScalesActivity.this, OperationLogActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // The helper is created here, before any handler message can need it for control lookups.
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        waitingDialog.show();
        pullDeviceData();
    }

    private void pullDeviceData() {
        // The body is sent as a JSON stream carrying the credentials from Constants and this
        // device's id, with a timeout of 10.
        String url = Constants.HOST + Constants.DEVICE_DETAIL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("deviceid", deviceBean.getDeviceId());
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // If the body fails to parse, control goes to the catch, which shows the
                    // timeout toast and sends PULL_DATA_FAILURE instead of success.
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("ScalesActivity", "object:" + object.toString());
                    int result = object.optInt("result");
                    object.optString("msg");
                    // Only result 2003 yields data. Result 1004 sets Constants.RESET to 1, shows
                    // the login toast and finishes. Any other result just falls through to
                    // dismissing the dialog.
                    switch (result) {
                        case 2003:
                            JSONArray ctrlList = object.optJSONArray("info");
                            // The null check means a reply without an "info" array produces no
                            // updates.
                            for (int m = 0; ctrlList != null && m < ctrlList.length(); m++) {
                                JSONObject ctrlObject = ctrlList.optJSONObject(m);
                                MsgBean updateMsgBean = new MsgBean();
                                // Keeps only the part after the first space of inittime, so "day
                                // 12:30:00" gives "12:30:00"; a value with no space is kept whole.
                                String[] initTime = ctrlObject.optString("inittime").split(" ");
                                updateMsgBean.setInitTime(initTime.length > 1 ? initTime[1] : initTime[0]);
                                updateMsgBean.setValue(ctrlObject.optString("value"));
                                updateMsgBean.setCtrlId(ctrlObject.optString("ctrlid"));
                                Message msg1 = Message.obtain();
                                msg1.what = UPDATE_DEVICE_STATE;
                                msg1.obj = updateMsgBean;
                                // Each entry is queued separately, and the handler drops any entry
                                // whose control is not the weighing one.
                                handler.sendMessage(msg1);
                            }
                            break;
                        case 1004:
                            Constants.RESET = 1;
                            Toast.makeText(ScalesActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                    }
                    // This is sent after the per-entry messages, so the handler applies them
                    // before it dismisses the dialog.
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ScalesActivity.this, R.string.connect_time_out, Toast.LENGTH_LONG).show();
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(ScalesActivity.this, R.string.connect_time_out, Toast.LENGTH_LONG).show();
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });
    }


    class ScalesReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // If the extra is missing, a null obj is queued and the handler ignores it.
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = msgBean;
            handler.sendMessage(msg);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PULL_DATA_SUCCESS:
                    // Both outcomes only dismiss the dialog, because the failure toast was already
                    // shown in the request callback.
                    waitingDialog.cancel();
                    break;
                case PULL_DATA_FAILURE:
                    waitingDialog.cancel();
                    break;
                case HANDLE_MSG:
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if (msgBean == null)
                        return;
                    // Looks up the control by its id in the local control table and drops messages
                    // for unknown controls.
                    CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id"
                            , msgBean.getCtrlId());
                    if (ctrlBean == null)
                        return;
                    //判断是否属于该设备
                    if (!ctrlBean.getDevice_id().equals(deviceBean.getDeviceId()))
                        return;
                    // Type 9 messages never change the weight; when their value is "1" they only
                    // show the offline toast.
                    if (msgBean.getType() == 9) {
                        if (msgBean.getValue().equals("1"))
                            Toast.makeText(ScalesActivity.this, R.string.device_is_offline, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only the control with this fixed action id is shown as the weight, with "Kg"
                    // appended, so a value of "52.3" is displayed as "52.3Kg".
                    if (ctrlBean.getAction_id().equals("f9d0ce27-a7b2-11e5-b360-b8975ab8b542")) {
                        tvWeight.setText(msgBean.getValue() + "Kg");
                        tvWeightUpdateTime.setText(msgBean.getInitTime());
                    }
                    break;

                case UPDATE_DEVICE_STATE:
                    MsgBean updateMsgBean = (MsgBean) msg.obj;
                    if (updateMsgBean == null)
                        return;
                    // Unlike HANDLE_MSG, there is no device-id check here, because these entries
                    // come from the detail request for this device.
                    CtrlBean updateCtrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id"
                            , updateMsgBean.getCtrlId());
                    //只显示称重控制项
                    if (updateCtrlBean == null || !updateCtrlBean.getAction_id().equals("f9d0ce27-a7b2-11e5-b360-b8975ab8b542"))
                        return;
                    tvWeight.setText(updateMsgBean.getValue() + "Kg");
                    tvWeightUpdateTime.setText(updateMsgBean.getInitTime());
                    break;
            }
        }
    };
}
