/*
 * Shows one dimmable light, lets the user switch it, set its level and open its timing or log
 * screens, and keeps the controls in step with reported device state. onCreate reads the
 * DeviceBean from the intent, builds the views and starts a detail request. Each entry in that
 * response becomes an UPDATE_DEVICE_STATE message. While the screen is started, matching
 * broadcasts become HANDLE_MSG messages. Both kinds reach the one main-thread handler, which
 * resolves the control id through the local database and moves the seek bar and switch. User
 * commands are sent by sendCtrCode as JSON text messages through SipUtil, using the control row
 * loaded in initData.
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
import com.calvemex.smarthome.util.JsonUtils;
import com.calvemex.smarthome.util.SipUtil;
import com.calvemex.smarthome.util.Utils;
import com.calvemex.smarthome.widget.WaitingDialog;
import com.calvemex.smarthome.widget.WhewView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LightDimmerDetailActivity
 * Describle: 调光灯详情页
 */
public class LightDimmerDetailActivity extends Activity {

    // View
    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvLocation;
    private ImageView switchCheckBox;
    private DiscreteSeekBar seekBar;
    private LinearLayout llTimingControl;
    private LinearLayout llLogcat;
    private WhewView wv_XiuXiu;

    // Data
    private CtrlBean ctrlBean;
    private DeviceBean deviceBean;
    /**
     * Created in initData and used by every lookup in the handler.
     */
    private CtrlSQLiteHelp ctrlSQLiteHelp;
    private WaitingDialog waitingDialog;
    // Others
    private LightDimmerDetailReceiver receiver;
    /**
     * Reassigned on each delayPost call; earlier tasks stay scheduled on mTimer.
     */
    private TimerTask mTask;
    /**
     * One timer for the activity's life, created in onCreate before any click can schedule on it.
     */
    private Timer mTimer;

    // Const Value
    private static final int HANDLE_MSG = 0x6a;
    private static final int PULL_DATA_SUCCESS = 1;
    private static final int PULL_DATA_FAILURE = 2;
    /**
     * Carries a MsgBean built from the detail response; the handler matches it by action id only.
     */
    private static final int UPDATE_DEVICE_STATE = 0x6b;

    /*-----------------------------*
     * onCreate                    *
     *----------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_dimmer_detail_new);
        waitingDialog = WaitingDialog.getInstance(this);
        // Read before the init calls because they use its name, location and device id.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        receiver = new LightDimmerDetailReceiver();
        mTimer = new Timer();

        initNavigation();
        initView();
        initData();
    }

    /*-----------------------------*
     * onStart                     *
     *----------------------------*/
    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means broadcast updates arrive only
        // while the activity is started.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("smarthome.intent.action.BASIC_SET_ACK");
        intentFilter.addAction("smarthome.intent.action.AUTO_REPORT");
        intentFilter.addAction("smarthome.intent.action.DEVICE_STATE");
        Utils.registerAppReceiver(this, receiver, intentFilter);
    }

    /*-----------------------------*
     * onStop                      *
     *----------------------------*/
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    /*-----------------------------*
     * initNavigation              *
     *----------------------------*/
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

    /*-----------------------------*
     * initView                    *
     *----------------------------*/
    private void initView() {
        wv_XiuXiu = (WhewView) findViewById(R.id.wv_switch_curtainDetail);
        tvLocation = (TextView) findViewById(R.id.tv_dimmer_location);
        tvLocation.setText(deviceBean.getLocation());
        switchCheckBox = (ImageView) findViewById(R.id.cb_dimmer_switch);
        switchCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks repeat taps until delayPost re-enables the view 3000 ms later; the
                // selected state is not changed here but only when a reported value reaches the
                // handler.
                switchCheckBox.setClickable(false);
                // A selected switch sends 0 and an unselected one sends 100, so tapping an unlit
                // switch asks for full level "100".
                if (switchCheckBox.isSelected()) {
                    delayPost(switchCheckBox);
                    sendCtrCode(0);
                } else {
                    delayPost(switchCheckBox);
                    sendCtrCode(100);
                }
            }
        });

        seekBar = (DiscreteSeekBar) findViewById(R.id.discreteSeekBar_lightDimmerDetail);
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // Sending only on release gives one command per drag, carrying the final progress.
                sendCtrCode(seekBar.getProgress());
            }
        });
        llTimingControl = (LinearLayout) findViewById(R.id.ll_timing_lightDimmerDetail);
        llTimingControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LightDimmerDetailActivity.this, TimingControlActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent);
            }
        });
        llLogcat = (LinearLayout) findViewById(R.id.ll_logcat_lightDimmerDetail);
        llLogcat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LightDimmerDetailActivity.this, OperationLogActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent);
            }
        });
    }

    /*-----------------------------*
     * initData                    *
     *----------------------------*/
    private void initData() {
        // The request starts before ctrlSQLiteHelp is created. This is fine because the handler
        // runs on this same main thread and cannot process a message until onCreate returns.
        pullDeviceData();
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        // Looks up the row by device id plus the action id that both handler branches treat as the
        // dimmer level.
        ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id", "8321dc5c-a7b3-11e5-b360-b8975ab8b52a");
    }

    /*-----------------------------*
     * pullDeviceData              *
     *----------------------------*/
    private void pullDeviceData() {
        String url = Constants.HOST + Constants.DEVICE_DETAIL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // Sends the parameters as a JSON body with no elapsed-time field added.
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("deviceid", deviceBean.getDeviceId());
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("LightDimmerActivity", "object:" + object.toString());
                    int result = object.optInt("result");
                    String msg = object.optString("msg");
                    // For result 2003, each entry in "info" becomes its own message. A missing
                    // array skips the loop, so no state is updated.
                    if (result == 2003) {
                        JSONArray jsonArray = object.optJSONArray("info");
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.optJSONObject(i);
                            MsgBean msgBean = new MsgBean();
                            msgBean.setValue(jo.optString("value"));
                            msgBean.setCtrlId(jo.optString("ctrlid"));
                            Message message = Message.obtain();
                            message.what = UPDATE_DEVICE_STATE;
                            message.obj = msgBean;
                            handler.sendMessage(message);
                        }
                    }else if (result == 1004) {
                        Constants.RESET = 1;
                        Toast.makeText(LightDimmerDetailActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    // Sent for any parsed response whatever its result code. A JSONException skips
                    // it, so the dialog is not cancelled on that path.
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a network failure the user sees a timeout toast and the dialog is dismissed
                // through the handler.
                Toast.makeText(LightDimmerDetailActivity.this, R.string.connect_time_out, Toast.LENGTH_LONG).show();
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });
    }

    /*-----------------------------*
     * sendCtrCode                 *
     *----------------------------*/
    private void sendCtrCode(int value) {
        // Without a control row nothing is sent and no animation starts.
        if(ctrlBean!=null) {
            // The level goes as a decimal string, for example 40 becomes "40", together with the
            // current date formatted yyyy/MM/dd.
            JSONObject msg = JsonUtils.getInstance(this).controlToJson(ctrlBean.getId(), value + "", Utils.getCurrentTime("yyyy/MM/dd"));
            SipUtil.getSipUtilInstance().sendTextMessage(msg);
            // Started here and stopped by the HANDLE_MSG branch when any report for this device
            // arrives.
            wv_XiuXiu.start();
        }
    }

    /*-----------------------------*
     * delayPost                   *
     *----------------------------*/
    private void delayPost(final View view) {
        // Each call builds a new task that captures the given view.
        mTask = new TimerTask() {
            @Override
            public void run() {
                // Views are changed on the main thread, not the timer's.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setClickable(true);
                    }
                });
            }
        };
        // A one-shot delay of 3000 ms; the task is not repeated.
        mTimer.schedule(mTask, 3000);
    }

    /*-----------------------------*
     * Handler                     *
     *----------------------------*/
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_MSG: {
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if (msgBean == null) return;
                    // Messages of type 0x09 only show the offline toast, and only when the value
                    // is "1" and the control row belongs to this device; the views stay unchanged.
                    if (msgBean.getType() == 0x09) {
                        String value = msgBean.getValue();
                        CtrlBean offline = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
                        if (value.equals("1") && offline != null && offline.getDevice_id().equals(deviceBean.getDeviceId())) {
                            Toast.makeText(LightDimmerDetailActivity.this, R.string.device_is_offline, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Any other type is resolved to a control row, and reports for other
                        // devices are ignored.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
                        if (ctrlBean == null) return;
                        if (ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())) {
                            // Stops the animation for any report from this device, even one whose
                            // action id is not handled below.
                            wv_XiuXiu.stop();
                            String actionId = ctrlBean.getAction_id();
                            switch (actionId) {
                                case "8321dc5c-a7b3-11e5-b360-b8975ab8b52a": {
                                    // A value of "255" shows the timeout toast and leaves the seek
                                    // bar and switch as they were.
                                    String value = msgBean.getValue();
                                    if (value.equals("255")) {//控制超时
                                        Toast.makeText(LightDimmerDetailActivity.this, R.string.control_time_out, Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (!value.equals("")) {
                                            // The value may be a float string: "37.8" truncates to
                                            // 37, sets progress 37 and selects the switch, while
                                            // "0" deselects it; an empty value changes nothing.
                                            int currentTime = (int) Float.parseFloat(value);
                                            seekBar.setProgress(currentTime);
                                            if (currentTime != 0) {
                                                switchCheckBox.setSelected(true);
                                            } else {
                                                switchCheckBox.setSelected(false);
                                            }
                                        }
                                    }
                                }
                                break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                break;
                // Both outcomes only dismiss the waiting dialog; any state arrives separately
                // through UPDATE_DEVICE_STATE.
                case PULL_DATA_SUCCESS: {
                    waitingDialog.cancel();
                }
                break;
                case PULL_DATA_FAILURE: {
                    waitingDialog.cancel();
                }
                break;
                case UPDATE_DEVICE_STATE: {
                    if (msg == null) return;
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if (msgBean == null) return;
                    // Unlike HANDLE_MSG, there is no device-id check and no animation stop, since
                    // these entries come from this device's own detail request.
                    CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
                    if (ctrlBean == null) return;
                    String actionId = ctrlBean.getAction_id();
                    switch (actionId) {
                        case "8321dc5c-a7b3-11e5-b360-b8975ab8b52a":
                            String value = msgBean.getValue();
                            if (!value.equals("")) {
                                int currentTime = (int) Float.parseFloat(value);
                                seekBar.setProgress(currentTime);
                                if (currentTime != 0) {
                                    switchCheckBox.setSelected(true);
                                } else {
                                    switchCheckBox.setSelected(false);
                                }
                            }
                            break;
                        // This action id is recognised but changes nothing on this screen.
                        case "97e72359-a7b2-11e5-b360-b8975ab8b52a":
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
        }
    };

    /*---------------------------------*
     * LightDimmerDetailReceiver inner *
     * Class 广播接收处理操作记录     *
     *--------------------------------*/
    class LightDimmerDetailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards the serialized MsgBean to the handler as HANDLE_MSG; a missing extra
            // arrives as null, and the handler returns early on it.
            MsgBean obj = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Message hMessage = Message.obtain();
            hMessage.what = HANDLE_MSG;
            hMessage.obj = obj;
            handler.sendMessage(hMessage);
        }
    }
}
