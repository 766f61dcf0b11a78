/*
 * Shows one alarm device passed in the launching intent, keeps its status text and on/off box in
 * step with the device, and sends on/off commands. onCreate looks up the switch control row in the
 * local database, builds the views and starts an HTTP pull of the device's current values. Each
 * pulled value, and each broadcast received while the screen is started, becomes a Message for the
 * single handler. The handler maps the control id to an action through the database and updates
 * the views. Taps on the box send a command through SipUtil and lock the box for three seconds
 * using a shared Timer.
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
import com.calvemex.smarthome.util.JsonUtils;
import com.calvemex.smarthome.util.SipUtil;
import com.calvemex.smarthome.util.Utils;
import com.calvemex.smarthome.widget.SwitchCheckBox;
import com.calvemex.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: AudibleAlarmActivity
 * @Description: 声光报警
 */
public class AudibleAlarmActivity extends Activity {
    /**
     * Message codes for the one handler: 106 carries a broadcast MsgBean, 107 a value from the
     * HTTP pull, and 1 and 2 below only close the waiting dialog, so all four values must stay
     * distinct.
     */
    private static final int HANDLE_MSG = 106;
    private static final int UPDATE_DEVICE_STATE = 107;
    private LinearLayout llBack, ll_log;
    private TextView tvTitle, tv_location, tv_Status, tvStatusTime;
    private DeviceBean deviceBean;
    private CtrlSQLiteHelp ctrlSQLiteHelp;
    /**
     * Control row for this device's switch action, looked up once in onCreate; when the database
     * has no such row it is null and taps send nothing.
     */
    private CtrlBean ctrlBeanSwitch;
    private SwitchCheckBox switchCheckBox;
    private AudibleAlarmReceiver receiver;
    private static final int PULL_DATA_SUCCESS = 1;
    private static final int PULL_DATA_FAILURE = 2;
    private WaitingDialog waitingDialog;
    /**
     * One timer serves every delayPost call; mTask only keeps the most recently scheduled unlock.
     */
    private Timer mTimer;
    private TimerTask mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audible_alarm);
        receiver = new AudibleAlarmReceiver();
        waitingDialog = WaitingDialog.getInstance(this);
        mTimer = new Timer();
        // The device must be present in the intent, because deviceBean is dereferenced right below
        // and in every later lookup and title.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        // Picks the row whose device_id matches and whose action_id is the one the handler treats
        // as the switch case.
        ctrlBeanSwitch = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id", "c30da48a-a7b2-11e5-b360-b8975ab8b52a");
        // initView must run before set_log, which attaches its listener to ll_log.
        initView();
        initNavigation();
        // The waiting dialog shown here stays up until the pull's success or failure message
        // reaches the handler.
        pullDeviceData();
        set_log();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarthome.intent.action.BASIC_SET_ACK");
        filter.addAction("smarthome.intent.action.AUTO_REPORT");
        filter.addAction("smarthome.intent.action.DEVICE_STATE");
        // Registered here and unregistered in onStop, so device broadcasts reach this screen only
        // between those two calls.
        Utils.registerAppReceiver(this, receiver, filter);
    }


    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    class AudibleAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("will", "AudibleAlarmActivity receive message");
            // The receiver does no work itself; the bean, which may be null, goes to the handler,
            // which does the database lookup and view changes.
            MsgBean bean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = bean;
            handler.sendMessage(msg);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_MSG:
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if (msgBean != null) {
                        // Broadcasts are not limited to this device, so the control id is resolved
                        // to its row, and rows whose device_id differs from this screen's device
                        // are dropped.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
                        if (ctrlBean != null && ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())) {
                            switch (ctrlBean.getAction_id()) {
                                case "97e72359-a7b2-11e5-b360-b8975ab8b52a": //状态
                                    // Value 1 shows the alert text and 0 the safe text; any other
                                    // value leaves the text as it is but still stamps the current
                                    // time.
                                    if (msgBean.getValue().equals("1")) {
                                        tv_Status.setText(getString(R.string.device_alert));
                                    } else if (msgBean.getValue().equals("0")) {
                                        tv_Status.setText(getString(R.string.device_safety));
                                    }
                                    tvStatusTime.setText(Utils.getCurrentTime("HH:mm:ss"));
                                    break;
                                case "c30da48a-a7b2-11e5-b360-b8975ab8b52a": //开关
                                    // 0 unchecks and 1 checks the box; 255 and any other value
                                    // leave the box unchanged.
                                    if (msgBean.getValue().equals("0")) {
                                        switchCheckBox.setChecked(false);
                                    } else if (msgBean.getValue().equals("1")) {
                                        switchCheckBox.setChecked(true);
                                    } else if (msgBean.getValue().equals("255")) {
                                        //报警
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                case PULL_DATA_SUCCESS:
                    // Success and failure only close the dialog; the pulled values were already
                    // queued as earlier UPDATE_DEVICE_STATE messages.
                    waitingDialog.cancel();
                    break;
                case PULL_DATA_FAILURE:
                    waitingDialog.cancel();
                    break;
                case UPDATE_DEVICE_STATE:
                    if (msg != null) {
                        MsgBean msgBeanUpdate = (MsgBean) msg.obj;
                        if (msgBeanUpdate != null) {
                            // Unlike HANDLE_MSG there is no device_id check here, since the pull
                            // asked only for this device; unknown control ids are skipped.
                            CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBeanUpdate.getCtrlId());
                            if (ctrlBean != null) {
                                switch (ctrlBean.getAction_id()) {
                                    case "97e72359-a7b2-11e5-b360-b8975ab8b52a": //状态
                                        if (msgBeanUpdate.getValue().equals("1")) {
                                            tv_Status.setText(getString(R.string.device_alert));
                                        } else if (msgBeanUpdate.getValue().equals("0")) {
                                            tv_Status.setText(getString(R.string.device_safety));
                                        }
                                        tvStatusTime.setText(Utils.getCurrentTime("HH:mm:ss"));
                                        break;

                                    case "c30da48a-a7b2-11e5-b360-b8975ab8b52a": //开关
                                        if (msgBeanUpdate.getValue().equals("0")) {
                                            switchCheckBox.setChecked(false);
                                        } else if (msgBeanUpdate.getValue().equals("1")) {
                                            switchCheckBox.setChecked(true);
                                        }
                                        break;
                                }
                            }

                        }

                    }
                    break;
            }
        }
    };

    public void initNavigation() {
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

    public void initView() {
        ll_log = (LinearLayout) findViewById(R.id.ll_audible_alarm_log);

        tv_location = (TextView) findViewById(R.id.tv_audible_alarm_location);
        tv_location.setText(deviceBean.getLocation());
        tv_Status = (TextView) findViewById(R.id.tv_audible_alarm_status);
        tvStatusTime = (TextView) findViewById(R.id.tv_audible_alarm_time);
        switchCheckBox = (SwitchCheckBox) findViewById(R.id.cb_audible_alarm_switch);
        //报警开关
        // A tap sends the command; a reported state that the handler sets on the box does not.
        switchCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state read here decides the value: checked sends 1, unchecked sends 0.
                boolean isChecked = switchCheckBox.isChecked();
                // Further taps are blocked until delayPost's timer re-enables the box three
                // seconds later.
                switchCheckBox.setClickable(false);
                if (isChecked) {
                    if (ctrlBeanSwitch != null) {
                        //在3秒内不能发送指令
                        delayPost(switchCheckBox);
                        // The command pairs the switch control's id with the value and today's
                        // date.
                        JSONObject message = JsonUtils.getInstance(AudibleAlarmActivity.this).controlToJson(ctrlBeanSwitch.getId(), "1", Utils.getCurrentTime("yyyy/MM/dd"));
                        SipUtil.getSipUtilInstance().sendTextMessage(message);
                    }
                } else {
                    if (ctrlBeanSwitch != null) {
                        //在3秒内不能发送指令
                        delayPost(switchCheckBox);
                        JSONObject message = JsonUtils.getInstance(AudibleAlarmActivity.this).controlToJson(ctrlBeanSwitch.getId(), "0", Utils.getCurrentTime("yyyy/MM/dd"));
                        SipUtil.getSipUtilInstance().sendTextMessage(message);
                    }
                }
            }
        });
    }

    public void set_log() {
        ll_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The log screen receives the same device bean this screen was opened with.
                Intent intent_log = new Intent(AudibleAlarmActivity.this, OperationLogActivity.class);
                intent_log.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent_log);
            }
        });
    }

    private void pullDeviceData() {
        waitingDialog.show();
        String url = Constants.HOST + Constants.DEVICE_DETAIL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // Parameters go out as a JSON body, without the library's elapsed-time field.
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("deviceid", deviceBean.getDeviceId());
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("AudibleAlarmActivity", "object" + object.toString());
                    // 2003 carries an info array of ctrlid/value pairs; 1004 sets Constants.RESET,
                    // shows the re-login message and closes the screen; any other code only closes
                    // the dialog.
                    int result = object.optInt("result");
                    object.optString("msg");
                    if (result == 2003) {
                        JSONArray info = object.optJSONArray("info");
                        // Each item becomes its own UPDATE_DEVICE_STATE message; two items, for
                        // example, queue two updates, and the success message sent after the loop
                        // is handled after both. A missing info array posts nothing.
                        for (int j = 0; info != null && j < info.length(); j++) {
                            JSONObject item = info.optJSONObject(j);
                            MsgBean msgBean = new MsgBean();
                            msgBean.setValue(item.optString("value"));
                            msgBean.setCtrlId(item.optString("ctrlid"));
                            Message message = Message.obtain();
                            message.what = UPDATE_DEVICE_STATE;
                            message.obj = msgBean;
                            handler.sendMessage(message);
                        }
                    } else if (result == 1004) {
                        Constants.RESET = 1;
                        Toast.makeText(AudibleAlarmActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                        AudibleAlarmActivity.this.finish();
                    }
                    // Sent after every parsed reply, including 1004, so the dialog is closed even
                    // while the screen finishes.
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON closes the dialog without changing the views.
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });
    }

    /**
     * Re-enables the given view 3000 ms after the call.
     */
    private void delayPost(final View view) {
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
        // Each call adds a new task to the same timer; the box stays unclickable until that task
        // runs, so taps cannot stack unlocks.
        mTimer.schedule(mTask, 3000);
    }
}
