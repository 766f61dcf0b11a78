/*
 * Shows one device's switch and online status and sends on/off commands for it. onCreate reads the
 * DeviceBean from the intent, finds the device's switch control in the local database, then asks
 * the server for the device's current values. Each returned value, and each broadcast that arrives
 * while the activity is started, becomes a Message for the one Handler. The Handler runs on the
 * main thread, looks up the control by its id and, depending on the control's action id, updates
 * the check box or the status text and time. A tap on the box sends a command through SipUtil and
 * locks the box for three seconds.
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

/*
 * 遥控
 * */
public class ManipulatorActivity extends Activity {
    private LinearLayout ll_log , llBack;
    private ManipulatorReceiver receiver;
    private DeviceBean deviceBean;
    private SwitchCheckBox switchCheckBox;
    private WaitingDialog waitingDialog;
    private TextView tvStatusTime ,tvTitle;
    /**
     * Message codes for the handler; HANDLE_MSG carries broadcast values and UPDATE_DEVICE_STATE
     * carries values from the server pull.
     */
    private static final int HANDLE_MSG = 106;
    private static final int PULL_DATA_SUCCESS = 1;
    private static final int PULL_DATA_FAILURE = 2;
    private static final int UPDATE_DEVICE_STATE = 107;
    /**
     * The control row matching this device and the switch action id, or null if the database has
     * none; taps send nothing when it is null.
     */
    private CtrlBean ctrlBeanSwitch;
    private CtrlSQLiteHelp ctrlSQLiteHelp;
    private TextView tv_Status , tv_location;
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * Created during activity construction, so it is bound to the main looper; the receiver and
     * the HTTP callbacks both reach the views only through this handler.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Both outcomes of the server pull only close the waiting dialog.
                case PULL_DATA_FAILURE:
                    waitingDialog.cancel();
                    break;
                case PULL_DATA_SUCCESS:
                    waitingDialog.cancel();
                    break;
                // msg.obj can be null when the broadcast had no MsgBean extra, and is then
                // ignored.
                case HANDLE_MSG:
                    MsgBean msgBean = (MsgBean)msg.obj;
                    if (msgBean != null) {
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
                        // Broadcasts can concern any device, so a value applies only if its
                        // control belongs to the device shown here.
                        if (ctrlBean != null && ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())) {
                            switch (ctrlBean.getAction_id()) {
                                case "c30da48a-a7b2-11e5-b360-b8975ab8b52a":
                                    Log.e("will", "开关：" + msgBean.getValue());
                                    // Value "0" unchecks the box and "1" checks it; any other
                                    // value leaves it unchanged.
                                    if (msgBean.getValue().equals("0")) {
                                        switchCheckBox.setChecked(false);
                                    } else if (msgBean.getValue().equals("1")) {
                                        switchCheckBox.setChecked(true);
                                    } else if (msgBean.getValue().equals("255")) {
                                    }
                                    break;
                                case "97e72359-a7b2-11e5-b360-b8975ab8b52a":
                                    // Value "0" shows online and "1" not online; the time is
                                    // stamped for any value, even one that changes no text.
                                    if (msgBean.getValue().equals("0")) {
                                        tv_Status.setText(getString(R.string.online));
                                    } else if (msgBean.getValue().equals("1")) {
                                        tv_Status.setText(getString(R.string.not_online));
                                    }
                                    tvStatusTime.setText(Utils.getCurrentTime("HH:mm:ss"));
                                    break;
                            }
                        }
                    }
                   break;
                // Unlike HANDLE_MSG, this path does not compare the control's device id, so it
                // applies any control the pulled list names.
                case UPDATE_DEVICE_STATE:
                    if(msg != null){
                        MsgBean msgBeanUpdate = (MsgBean) msg.obj;
                        if (msgBeanUpdate != null) {
                            CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBeanUpdate.getCtrlId());
                            if (ctrlBean != null) {
                                switch (ctrlBean.getAction_id()) {
                                    case "c30da48a-a7b2-11e5-b360-b8975ab8b52a":
                                        if (msgBeanUpdate.getValue().equals("0")) {
                                            switchCheckBox.setChecked(false);
                                        } else if (msgBeanUpdate.getValue().equals("1")) {
                                            switchCheckBox.setChecked(true);
                                        }
                                        break;
                                    case "97e72359-a7b2-11e5-b360-b8975ab8b52a":
                                        if (msgBeanUpdate.getValue().equals("0")) {
                                            tv_Status.setText(getString(R.string.online));
                                        } else if (msgBeanUpdate.getValue().equals("1")) {
                                            tv_Status.setText(getString(R.string.not_online));
                                        }
                                        tvStatusTime.setText(Utils.getCurrentTime("HH:mm:ss"));
                                        break;
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manipulator);

        receiver = new ManipulatorReceiver();
        mTimer = new Timer();

        waitingDialog = WaitingDialog.getInstance(this);
        // Every later step dereferences deviceBean, so the intent must carry EXTRA_DEVICE_BEAN.
        deviceBean = (DeviceBean)getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);

        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        // Finds the single control whose device_id is this device and whose action_id is the one
        // the handler maps to the check box.
        ctrlBeanSwitch = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id", "c30da48a-a7b2-11e5-b360-b8975ab8b52a");

        // Views must exist before pullDeviceData, whose results are applied to them through the
        // handler.
        initView();
        initNavigation();
        pullDeviceData();
        set_log();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The receiver is registered while the activity is started and removed in onStop, so
        // updates arriving while it is stopped are not shown.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("smarthome.intent.action.BASIC_SET_ACK");
        intentFilter.addAction("smarthome.intent.action.AUTO_REPORT");
        intentFilter.addAction("smarthome.intent.action.DEVICE_STATE");
        Utils.registerAppReceiver(this, receiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }
    //标题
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

    public void initView(){
        ll_log = (LinearLayout)findViewById(R.id.ll_manipulator_log);
        tv_location = (TextView) findViewById(R.id.tv_manipulator_location);
        tv_location.setText(deviceBean.getLocation());
        tv_Status = (TextView) findViewById(R.id.tv_manipulator_status);
        tvStatusTime = (TextView) findViewById(R.id.tv_manipulator_time);
        switchCheckBox = (SwitchCheckBox) findViewById(R.id.cb_manipulator_switch);
        // A tap sends the command; a reported state that the handler sets on the box does not.
        switchCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box's state after the tap picks the command value: checked sends "1",
                // unchecked sends "0".
                boolean isChecked = switchCheckBox.isChecked();
                // Clicks are blocked until delayPost restores them three seconds later, so rapid
                // taps cannot queue several commands.
                switchCheckBox.setClickable(false);
                if(isChecked){
                    if(ctrlBeanSwitch != null) {
                        delayPost(switchCheckBox);
                        // The payload holds the switch control's id, the wanted value and the
                        // current date as yyyy/MM/dd.
                        JSONObject message = JsonUtils.getInstance(ManipulatorActivity.this).controlToJson(ctrlBeanSwitch.getId(), "1", Utils.getCurrentTime("yyyy/MM/dd"));
                        SipUtil.getSipUtilInstance().sendTextMessage(message);
                    }
                }else{
                    if(ctrlBeanSwitch != null) {
                        delayPost(switchCheckBox);
                        JSONObject message = JsonUtils.getInstance(ManipulatorActivity.this).controlToJson(ctrlBeanSwitch.getId(), "0", Utils.getCurrentTime("yyyy/MM/dd"));
                        SipUtil.getSipUtilInstance().sendTextMessage(message);
                    }
                }
            }
        });

    }

    public void set_log(){
        // Opens the operation log for this device, passing the same DeviceBean.
        ll_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_log = new Intent(ManipulatorActivity.this, OperationLogActivity.class);
                intent_log.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent_log);
            }
        });
    }

    private void pullDeviceData(){
        // The dialog stays up until the handler gets PULL_DATA_SUCCESS or PULL_DATA_FAILURE.
        waitingDialog.show();
        String url = Constants.HOST + Constants.DEVICE_DETAIL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // The parameters go out as a JSON body, and the null field name keeps the library from
        // adding an elapsed-time field.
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
                    Log.e("ManipulatorActivity", "object:"  + object.toString());
                    int result = object.optInt("result");
                    String msg = object.optString("msg");

                    // 2003 is the result this branch reads as carrying the device's values in
                    // "info"; each entry's "value" and "ctrlid" become one UPDATE_DEVICE_STATE
                    // message.
                    if (result == 2003) {
                        // 设备详情
                        JSONArray array = object.optJSONArray("info");

                        // A missing "info" array sends no updates but still closes the dialog
                        // below.
                        for (int i = 0; array != null && i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);

                            MsgBean msgBean = new MsgBean();
                            msgBean.setValue(item.optString("value"));
                            msgBean.setCtrlId(item.optString("ctrlid"));

                            Message m = Message.obtain();
                            m.what = UPDATE_DEVICE_STATE;
                            m.obj = msgBean;
                            handler.sendMessage(m);
                        }
                    }else if(result == 1004){
                        Constants.RESET = 1;
                        Toast.makeText(ManipulatorActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    // Queued after the state messages, so the dialog closes only once they have
                    // been applied; this runs for every result code, 1004 included.
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });
    }
    /**
     * Each call schedules one re-enable on the shared timer, 3000 ms later, and replaces mTask
     * with the new task.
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
        mTimer.schedule(mTask, 3000);
    }
    /**
     * Passes the MsgBean extra of each registered broadcast to the handler as HANDLE_MSG; all
     * three registered actions are treated the same way.
     */
    class ManipulatorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("will", "manipulatorActivity receive message");
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);

            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = msgBean;

            handler.sendMessage(msg);
        }
    }
}
