/*
 * Shows and drives the three channels of the one device passed in the starting Intent. onCreate
 * loads one CtrlBean per channel from the local control table, keyed by device id and a fixed
 * action id. It then posts the session values and the device id to the device-detail endpoint, and
 * each returned ctrlid/value pair becomes an UPDATE_DEVICE_STATE message. Tapping a channel image
 * sends a "0" or "1" control JSON through SipUtil and locks that image for three seconds; the
 * on/off display changes only when a state comes back. Broadcasts received between onStart and
 * onStop become HANDLE_MSG messages, and every view update runs in the single main-thread handler.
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

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 三路开关控制界面
 *
 */
public class ThreeSwitchActivity extends Activity {
    /**
     * These what codes are compared only inside handler, so they must stay distinct from each
     * other.
     */
    private static final int PULL_DATA_SUCCESS = 1;//获取设备详细信息成功
    private static final int PULL_DATA_FAILURE = 2;//获取设备详细信息失败
    private static final int HANDLE_MSG = 106;// 接受到其它用户模拟设备状态请求，自动上报消息
    private static final int UPDATE_DEVICE_STATE = 107;// 接受到服务器下发的设备状态
    private LinearLayout llBack;
    private TextView tvTitle;
    private LinearLayout ll_time;//定时
    private LinearLayout ll_log;//日志
    private TextView tvThreeSwitch_one;
    private TextView tvThreeSwitch_two;
    private TextView tvThreeSwitch_three;
    private ImageView switchCheckBox_one;
    private ImageView switchCheckBox_two;
    private ImageView switchCheckBox_three;
    private TextView tvLocation;
    /**
     * Read from the Intent in onCreate before anything else; its device id keys the three local
     * lookups, the detail request and the device match in HANDLE_MSG, so it must be present.
     */
    private DeviceBean deviceBean;
    private WhewView wv_XiuXiu;
    private CtrlSQLiteHelp ctrlSQLiteHelp;
    /**
     * mTimer lives for the whole activity, while mTask only ever points at the task from the
     * latest delayPost call.
     */
    private TimerTask mTask;
    private Timer mTimer;
    private ThreeSwitchReceiver receiver;//接受其它用户模拟设备状态请求，自动上报信息的广播接收者
    private WaitingDialog waitingDialog;
    /**
     * Each of these is null when the local table has no row for this device and that channel's
     * action id; taps on such a channel then send nothing.
     */
    private CtrlBean ctrlBeanSwitch_one;
    private CtrlBean ctrlBeanSwitch_two;
    private CtrlBean ctrlBeanSwitch_three;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three_switch);
        receiver = new ThreeSwitchReceiver();
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        waitingDialog = WaitingDialog.getInstance(this);
        mTimer = new Timer();
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        // The three lookups must run before initView wires the taps, because each click handler
        // reads its CtrlBean to get the control id it sends.
        ctrlBeanSwitch_one = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id", "026b01d5-2b81-11e6-920c-005056b543f6");
        ctrlBeanSwitch_two = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id",
                "3d524b6c-2b81-11e6-920c-005056b543f6");
        ctrlBeanSwitch_three = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id",
                "59c6fb42-2b81-11e6-920c-005056b543f6");
        // initNavigation and initView both read deviceBean, so they must follow the Intent read
        // above.
        initNavigation();
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        // Both actions go to the same receiver, which ignores the action and turns every broadcast
        // into a HANDLE_MSG message.
        filter.addAction("smarthome.intent.action.AUTO_REPORT");
        filter.addAction("smarthome.intent.action.DEVICE_STATE");
        Utils.registerAppReceiver(this, receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Broadcasts that arrive while the screen is stopped are not handled, and pullDeviceData
        // runs only from onCreate, so states changed in that window are not shown on return.
        unregisterReceiver(receiver);
    }

    /**
     * 初始化导航栏
     */
    private void initNavigation() {
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        // The title shows the device name, and the back button simply finishes this screen.
        tvTitle.setText(deviceBean.getName());
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThreeSwitchActivity.this.finish();
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        wv_XiuXiu = (WhewView) findViewById(R.id.wv_switch_curtainDetail);
        tvThreeSwitch_one = (TextView) findViewById(R.id.tv_three_switch_one);
        tvThreeSwitch_two = (TextView) findViewById(R.id.tv_three_switch_two);
        tvThreeSwitch_three = (TextView) findViewById(R.id.tv_three_switch_three);
        tvLocation = (TextView) findViewById(R.id.tv_three_switch_location);
        tvLocation.setText(deviceBean.getLocation());
        ll_time = (LinearLayout) findViewById(R.id.ll_time_three_switch);
        ll_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timing and log screens receive the same DeviceBean, so they work on this
                // device.
                Intent intent = new Intent(ThreeSwitchActivity.this, TimingControlActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent);
            }
        });
        ll_log = (LinearLayout) findViewById(R.id.ll_logcat_three_switch);
        ll_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ThreeSwitchActivity.this, OperationLogActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent);
            }
        });

        switchCheckBox_one = (ImageView) findViewById(R.id.cb_three_switch_one);
        switchCheckBox_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are disabled before anything is sent so repeat taps are ignored;
                // delayPost turns them back on after 3000 ms.
                switchCheckBox_one.setClickable(false);
                // Selection mirrors the last reported state: a selected (on) image sends "0" to
                // switch off, and an unselected one sends "1" to switch on.
                if (switchCheckBox_one.isSelected()) {
                    if (ctrlBeanSwitch_one != null) {
                        wv_XiuXiu.setmType(2);
                        wv_XiuXiu.start();
                        delayPost(switchCheckBox_one);//延迟三秒之后再点击，防止设备没有响应，用户会一直点击，一直向服务器发送请求
                        // controlToJson receives the channel's control id, the target value and
                        // today's date in the yyyy/MM/dd pattern.
                        JSONObject jsonObject = JsonUtils.getInstance(ThreeSwitchActivity.this).controlToJson(ctrlBeanSwitch_one.getId(), "0", Utils.getCurrentTime
                                ("yyyy/MM/dd"));
                        // The selection is not changed here; the image flips only when a state
                        // message for this control arrives in handler.
                        SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
                    }
                } else {
                    if (ctrlBeanSwitch_one != null) {
                        wv_XiuXiu.setmType(2);
                        wv_XiuXiu.start();
                        delayPost(switchCheckBox_one);//延迟三秒之后再点击，防止设备没有响应，用户会一直点击，一直向服务器发送请求
                        JSONObject jsonObject = JsonUtils.getInstance(ThreeSwitchActivity.this).controlToJson(ctrlBeanSwitch_one.getId(), "1", Utils.getCurrentTime
                                ("yyyy/MM/dd"));
                        SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
                    }
                }
            }
        });
        switchCheckBox_two = (ImageView) findViewById(R.id.cb_three_switch_two);
        switchCheckBox_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as channel one, using ctrlBeanSwitch_two's id and the second channel's
                // image.
                switchCheckBox_two.setClickable(false);
                if (switchCheckBox_two.isSelected()) {
                    if (ctrlBeanSwitch_two != null) {
                        wv_XiuXiu.setmType(2);
                        wv_XiuXiu.start();
                        delayPost(switchCheckBox_two);//延迟三秒之后再点击，防止设备没有响应，用户会一直点击，一直向服务器发送请求
                        JSONObject jsonObject = JsonUtils.getInstance(ThreeSwitchActivity.this).controlToJson(ctrlBeanSwitch_two.getId(), "0", Utils.getCurrentTime
                                ("yyyy/MM/dd"));
                        SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
                    }
                } else {
                    if (ctrlBeanSwitch_two != null) {
                        wv_XiuXiu.setmType(2);
                        wv_XiuXiu.start();
                        delayPost(switchCheckBox_two);//延迟三秒之后再点击，防止设备没有响应，用户会一直点击，一直向服务器发送请求
                        JSONObject jsonObject = JsonUtils.getInstance(ThreeSwitchActivity.this).controlToJson(ctrlBeanSwitch_two.getId(), "1", Utils.getCurrentTime
                                ("yyyy/MM/dd"));
                        SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
                    }
                }
            }
        });
        switchCheckBox_three = (ImageView) findViewById(R.id.cb_three_switch_three);
        switchCheckBox_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as channel one, using ctrlBeanSwitch_three's id and the third
                // channel's image.
                switchCheckBox_three.setClickable(false);
                if (switchCheckBox_three.isSelected()) {
                    if (ctrlBeanSwitch_three != null) {
                        wv_XiuXiu.setmType(2);
                        wv_XiuXiu.start();
                        delayPost(switchCheckBox_three);//延迟三秒之后再点击，防止设备没有响应，用户会一直点击，一直向服务器发送请求
                        JSONObject jsonObject = JsonUtils.getInstance(ThreeSwitchActivity.this).controlToJson(ctrlBeanSwitch_three.getId(), "0", Utils.getCurrentTime
                                ("yyyy/MM/dd"));
                        SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
                    }
                } else {
                    if (ctrlBeanSwitch_three != null) {
                        wv_XiuXiu.setmType(2);
                        wv_XiuXiu.start();
                        delayPost(switchCheckBox_three);//延迟三秒之后再点击，防止设备没有响应，用户会一直点击，一直向服务器发送请求
                        JSONObject jsonObject = JsonUtils.getInstance(ThreeSwitchActivity.this).controlToJson(ctrlBeanSwitch_three.getId(), "1", Utils.getCurrentTime
                                ("yyyy/MM/dd"));
                        SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
                    }
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        // The dialog stays up until handler receives its first message, which every path of the
        // request ends by sending.
        waitingDialog.show();
        pullDeviceData();
    }

    /**
     * 从服务器获取设备详细信息
     */
    private void pullDeviceData() {
        String url = Constants.HOST + Constants.DEVICE_DETAIL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // With the JSON streamer on, the params go out as a JSON body, and a null elapsed-field
        // name keeps any timing field out of it.
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        // The user id, access token and gateway id all come from shared static values in
        // Constants, with only the device id taken from this screen.
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("deviceid", deviceBean.getDeviceId());
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body is decoded with the platform default charset before parsing; a body
                    // that is not a JSON object lands in the catch below.
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    Log.e("ThreeSwitchActivity", "object:" + jsonObject.toString());
                    // optInt yields 0 when "result" is missing, so such a reply matches neither
                    // branch and only closes the dialog.
                    int result = jsonObject.optInt("result");
                    jsonObject.optString("msg");
                    // For 2003, each entry of "info" becomes one UPDATE_DEVICE_STATE message; a
                    // missing array makes the loop run zero times. Example: two entries queue two
                    // updates, then PULL_DATA_SUCCESS follows them.
                    if (result == 2003) {
                        JSONArray jsonArray = jsonObject.optJSONArray("info");
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            MsgBean msgBean = new MsgBean();
                            msgBean.setValue(object.optString("value"));
                            msgBean.setCtrlId(object.optString("ctrlid"));
                            Message message = Message.obtain();
                            message.what = UPDATE_DEVICE_STATE;
                            message.obj = msgBean;
                            handler.sendMessage(message);
                        }
                    } else if (result == 1004) {
                        // For 1004, Constants.RESET is set to 1, the modify_login_update string is
                        // shown and the screen closes.
                        Constants.RESET = 1;
                        Toast.makeText(ThreeSwitchActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                        ThreeSwitchActivity.this.finish();
                    }
                    // Sent for every parsed reply, whatever the result code, so the waiting dialog
                    // always closes.
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Every failure, not only a timeout, shows the connect_time_out string and closes
                // the dialog.
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
                Toast.makeText(ThreeSwitchActivity.this, R.string.connect_time_out, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Created in a field initializer while the activity is built on the main thread, so it runs on
     * the main looper; the HTTP callbacks and the receiver all route view changes through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is closed for every message kind, including HANDLE_MSG and
            // UPDATE_DEVICE_STATE.
            if (waitingDialog != null)
                waitingDialog.cancel();
            switch (msg.what) {
                case PULL_DATA_SUCCESS://获取设备详细信息成功
                    waitingDialog.cancel();
                    break;
                case PULL_DATA_FAILURE://获取设备详细信息失败
                    waitingDialog.cancel();
                    break;
                case HANDLE_MSG://接受到其它用户模拟设备状态或服务器下发的设备相关信息
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if (msgBean != null) {
                        // Only MsgBeans of type 5 change the screen; all other types are dropped.
                        if (msgBean.getType() == 5) {
                            // The control id is resolved in the local table; unknown ids and
                            // controls of another device leave the screen unchanged.
                            CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
                            if (ctrlBean != null) {
                                if (ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())) {
                                    // The animation started by a tap stops only when a state for
                                    // this device arrives; it is not stopped when the three-second
                                    // lock ends.
                                    wv_XiuXiu.stop();
                                    // The action id picks the channel, using the same fixed ids
                                    // that onCreate used to load the three CtrlBeans.
                                    switch (ctrlBean.getAction_id()) {
                                        case "026b01d5-2b81-11e6-920c-005056b543f6":
                                            // "0" makes the label text_gray and deselects the
                                            // image, while "1" makes it main_orange and selects
                                            // it; any other value leaves the channel as it was.
                                            if (msgBean.getValue().equals("0")) {
                                                tvThreeSwitch_one.setTextColor(ThreeSwitchActivity.this.getResources().getColor(R.color.text_gray));
                                                switchCheckBox_one.setSelected(false);
                                            } else if (msgBean.getValue().equals("1")) {
                                                tvThreeSwitch_one.setTextColor(ThreeSwitchActivity.this.getResources().getColor(R.color.main_orange));
                                                switchCheckBox_one.setSelected(true);
                                            } else if (msgBean.getValue().equals("255")) {

                                            }
                                            break;
                                        case "3d524b6c-2b81-11e6-920c-005056b543f6":
                                            if (msgBean.getValue().equals("0")) {
                                                tvThreeSwitch_two.setTextColor(ThreeSwitchActivity.this.getResources().getColor(R.color.text_gray));
                                                switchCheckBox_two.setSelected(false);
                                            } else if (msgBean.getValue().equals("1")) {
                                                tvThreeSwitch_two.setTextColor(ThreeSwitchActivity.this.getResources().getColor(R.color.main_orange));
                                                switchCheckBox_two.setSelected(true);
                                            } else if (msgBean.getValue().equals("255")) {

                                            }
                                            break;
                                        case "59c6fb42-2b81-11e6-920c-005056b543f6":
                                            if (msgBean.getValue().equals("0")) {
                                                tvThreeSwitch_three.setTextColor(ThreeSwitchActivity.this.getResources().getColor(R.color.text_gray));
                                                switchCheckBox_three.setSelected(false);
                                            } else if (msgBean.getValue().equals("1")) {
                                                tvThreeSwitch_three.setTextColor(ThreeSwitchActivity.this.getResources().getColor(R.color.main_orange));
                                                switchCheckBox_three.setSelected(true);
                                            } else if (msgBean.getValue().equals("255")) {

                                            }
                                            break;
                                    }
                                }

                            }
                        }
                    }
                    break;
                case UPDATE_DEVICE_STATE://从服务器获取设备状态
                    // Unlike HANDLE_MSG, this path neither checks the device id nor stops the
                    // animation; the ctrl ids come from the detail reply for this device.
                    if (msg != null) {
                        MsgBean msgBeanUpdate = (MsgBean) msg.obj;
                        if (msgBeanUpdate != null) {
                            CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBeanUpdate.getCtrlId());
                            if (ctrlBean != null) {
                                switch (ctrlBean.getAction_id()) {
                                    case "026b01d5-2b81-11e6-920c-005056b543f6":
                                        // Same mapping as above: "1" means orange and selected,
                                        // "0" means gray and unselected, and any other value
                                        // changes nothing.
                                        if (msgBeanUpdate.getValue().equals("1")) {
                                            tvThreeSwitch_one.setTextColor(ThreeSwitchActivity.this.getResources().getColor(R.color.main_orange));
                                            switchCheckBox_one.setSelected(true);
                                        } else if (msgBeanUpdate.getValue().equals("0")) {
                                            tvThreeSwitch_one.setTextColor(ThreeSwitchActivity.this.getResources().getColor(R.color.text_gray));
                                            switchCheckBox_one.setSelected(false);
                                        }
                                        break;
                                    case "3d524b6c-2b81-11e6-920c-005056b543f6":
                                        if (msgBeanUpdate.getValue().equals("1")) {
                                            tvThreeSwitch_two.setTextColor(ThreeSwitchActivity.this.getResources().getColor(R.color.main_orange));
                                            switchCheckBox_two.setSelected(true);
                                        } else if (msgBeanUpdate.getValue().equals("0")) {
                                            tvThreeSwitch_two.setTextColor(ThreeSwitchActivity.this.getResources().getColor(R.color.text_gray));
                                            switchCheckBox_two.setSelected(false);
                                        }
                                        break;
                                    case "59c6fb42-2b81-11e6-920c-005056b543f6":
                                        if (msgBeanUpdate.getValue().equals("1")) {
                                            tvThreeSwitch_three.setTextColor(ThreeSwitchActivity.this.getResources().getColor(R.color.main_orange));
                                            switchCheckBox_three.setSelected(true);
                                        } else if (msgBeanUpdate.getValue().equals("0")) {
                                            tvThreeSwitch_three.setTextColor(ThreeSwitchActivity.this.getResources().getColor(R.color.text_gray));
                                            switchCheckBox_three.setSelected(false);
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

    /**
     * Re-enables a clicked view after three seconds; each call schedules a new task on the shared
     * timer, and earlier tasks still run even though mTask no longer holds them.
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
        // Example: a tap at time t disables the image, and at t plus 3000 ms the timer thread
        // posts setClickable(true) to that view's queue.
        mTimer.schedule(mTask, 3000L);
    }

    /**
     * 接受其它用户模拟设备状态请求，自动上报信息的广播接收者
     */
    class ThreeSwitchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the MsgBean extra is read; neither the intent action nor any other extra
            // affects what is sent to handler.
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = msgBean;
            handler.sendMessage(msg);
        }
    }
}
