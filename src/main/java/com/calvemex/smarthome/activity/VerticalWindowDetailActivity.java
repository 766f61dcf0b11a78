/*
 * Drives one window-covering device from a detail screen: the seek bar and the close and open
 * buttons send a target position (0 and 100 at the ends), and pause sends -1. On create it takes
 * the DeviceBean from the intent and requests the device's current state over HTTP. It also looks
 * up this device's position control record in local SQLite, and that record's id goes with every
 * outgoing command. Commands go out as JSON text messages through SipUtil and start the wave
 * animation. Replies arrive as broadcasts and are forwarded to the handler, which stops the
 * animation and moves the seek bar; the HTTP results are fed through the same handler.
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
import android.widget.Button;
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

public class VerticalWindowDetailActivity extends Activity {

    /**
     * Message codes for the handler; 1 and 2 only close the waiting dialog, while 106 carries
     * broadcast replies and 107 carries state read from the HTTP response.
     */
    private static final int PULL_DATA_SUCCESS = 1;
    private static final int PULL_DATA_FAILURE = 2;
    private static final int HANDLE_MSG = 106;
    private static final int UPDATE_DEVICE_STATE = 107;

    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvLocation;
    private Button btnFullClose;
    private Button btnPause;
    private Button btnFullOpen;
    private WhewView wv_XiuXiu;
    /**
     * Comes from the launching intent; its device id decides which incoming replies belong to this
     * screen.
     */
    private DeviceBean deviceBean;
    private WaitingDialog waitingDialog;
    private DiscreteSeekBar seekBar;
    /**
     * Control record for this device's position action; while it is null, every send method does
     * nothing.
     */
    private CtrlBean ctrlBean;
    private CtrlSQLiteHelp ctrlSQLiteHelp;
    private LinearLayout llTimingControl;
    private LinearLayout llLogcat;
    private VerticalWindowDetailReceiver receiver;
    /**
     * One timer serves all three buttons, and each press schedules a new task on it; mTask only
     * keeps the most recent one.
     */
    private Timer mTimer;
    private TimerTask mTask;

    /**
     * Created during activity construction, so it runs on the main thread and all view changes
     * below happen there; it cannot run before initData has set ctrlSQLiteHelp, because onCreate
     * runs on that same thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PULL_DATA_SUCCESS:// 成功
                    waitingDialog.cancel();
                    break;
                case PULL_DATA_FAILURE:// 失败
                    waitingDialog.cancel();
                    break;
                case HANDLE_MSG:// 处理收到信息
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if (msgBean != null) {
                        // Type 9 is an offline notice: value "1" for a control of this device
                        // shows a toast, and every type 9 message stops here whatever device it
                        // names.
                        if (msgBean.getType() == 9) {
                            CtrlBean offline = DBManager.getDBManager().selectData(ctrlSQLiteHelp,
                                    "id", msgBean.getCtrlId());
                            if (msgBean.getValue().equals("1") && offline != null
                                    && offline.getDevice_id().equals(deviceBean.getDeviceId()))
                                Toast.makeText(VerticalWindowDetailActivity.this,
                                        R.string.device_is_offline, Toast.LENGTH_LONG).show();
                            return;
                        }
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp,
                                "id", msgBean.getCtrlId());
                        // Replies whose control record is unknown or belongs to another device are
                        // dropped without touching the views.
                        if (ctrlBean == null
                                || !ctrlBean.getDevice_id().equals(deviceBean.getDeviceId()))
                            return;
                        // The animation stops before the action is checked, so any reply for this
                        // device ends it, a timeout included.
                        wv_XiuXiu.stop();
                        switch (ctrlBean.getAction_id()) {
                            case "8321dc5c-a7b3-11e5-b360-b8975ab8b52a":
                                // "255" is reported as a control timeout and leaves the seek bar
                                // where it is; any other value is read as the new position.
                                if (msgBean.getValue().equals("255")) {
                                    Toast.makeText(VerticalWindowDetailActivity.this,
                                            R.string.control_time_out,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                int value = Integer.parseInt(msgBean.getValue());
                                seekBar.setProgress(value);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case UPDATE_DEVICE_STATE:// 更新设备状态
                    MsgBean msgBeanUpdate = (MsgBean) msg.obj;
                    if (msgBeanUpdate != null) {
                        // Unlike HANDLE_MSG, this path has no device-id check and leaves the
                        // animation running; its messages only come from this device's detail
                        // request.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp,
                                "id", msgBeanUpdate.getCtrlId());
                        if (ctrlBean == null) return;
                        String action_id = ctrlBean.getAction_id();
                        int value;
                        switch (action_id) {
                            case "8321dc5c-a7b3-11e5-b360-b8975ab8b52a":
                                value = Integer.parseInt(msgBeanUpdate.getValue());
                                seekBar.setProgress(value);
                                break;
                            // This second action id is matched but changes nothing on screen.
                            case "97e72359-a7b2-11e5-b360-b8975ab8b52a":
                                break;
                            default:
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
        setContentView(R.layout.activity_vertical_window_detail_new);
        // Required: initNavigation and initView dereference it without a null check.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        // One receiver instance is registered in onStart and unregistered in onStop, so replies
        // only reach the screen while it is visible.
        receiver = new VerticalWindowDetailReceiver();

        mTimer = new Timer();

        waitingDialog = WaitingDialog.getInstance(this);
        initNavigation();
        initView();
        // The views must exist first, because the HTTP result and later replies update seekBar
        // through the handler.
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 注册广播
        IntentFilter filter = new IntentFilter();
        // All three broadcast actions are treated alike by the receiver, which forwards them as
        // HANDLE_MSG.
        filter.addAction("smarthome.intent.action.BASIC_SET_ACK");
        filter.addAction("smarthome.intent.action.AUTO_REPORT");
        filter.addAction("smarthome.intent.action.DEVICE_STATE");
        // Registration goes through a helper, but onStop unregisters directly with the Activity,
        // so the two calls must stay paired.
        Utils.registerAppReceiver(this, receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 注销广播
        unregisterReceiver(receiver);
    }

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

    private void initView() {

        tvLocation = (TextView) findViewById(R.id.tv_verticalWindow_location);
        tvLocation.setText(deviceBean.getLocation());
        wv_XiuXiu = (WhewView) findViewById(R.id.wv_switch_curtainDetail);
        btnFullClose = (Button) findViewById(R.id.btn_full_close_verticalWindow);
        btnFullClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnFullClose.setClickable(false);
                // 0 is full close; the button stays unclickable for three seconds, until delayPost
                // turns it back on.
                sendCtrCode(0);
                delayPost(btnFullClose);
            }
        });
        btnPause = (Button) findViewById(R.id.btn_pause_verticalWindow);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPause.setClickable(false);
                // -1 tells the device to stop, and the animation style differs from a position
                // command.
                sendPauseCtrCode(-1);
                delayPost(btnPause);
            }
        });
        btnFullOpen = (Button) findViewById(R.id.btn_full_open_verticalWindow);
        btnFullOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnFullOpen.setClickable(false);
                sendCtrCode(100);
                delayPost(btnFullOpen);
            }
        });
        seekBar = (DiscreteSeekBar) findViewById(R.id.discreteSeekBar_verticalWindowDetail);
        // Only releasing the thumb sends a command, so a drag from 20 to 75 sends a single "75"
        // and not one per step.
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                sendCtrCode(seekBar.getProgress());
            }
        });

        llTimingControl = (LinearLayout) findViewById(R.id.ll_timing_verticalWindowDetail);
        llTimingControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VerticalWindowDetailActivity.this, TimingControlActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent);
            }
        });
        llLogcat = (LinearLayout) findViewById(R.id.ll_logcat_verticalWindowDetail);
        llLogcat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VerticalWindowDetailActivity.this, OperationLogActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // 刷新设备数据
        pullDeviceData();
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        // Finds the one record matching both this device id and the position action id; the same
        // action id is matched in the handler.
        ctrlBean = DBManager
                .getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id",
                        "8321dc5c-a7b3-11e5-b360-b8975ab8b52a");
    }

    /**
     * 拉去设备数据
     */
    private void pullDeviceData() {
        String url = Constants.HOST + Constants.DEVICE_DETAIL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams requestParams = new RequestParams();
        // Parameters go as a JSON body, and the library's elapsed-time field is left out of it.
        requestParams.setElapsedFieldInJsonStreamer(null);
        requestParams.setUseJsonStreamer(true);
        requestParams.put("userid", Constants.USERID);
        requestParams.put("accesstoken", Constants.ACCESSTOKEN);
        requestParams.put("gatewayid", Constants.GATEWAY_ID);
        requestParams.put("deviceid", deviceBean.getDeviceId());
        client.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject object = null;
                try {
                    object = new JSONObject(new String(responseBody));
                    Log.e("VerticalWindow", "object:" + object.toString());
                    // 2003 carries the device state, 1004 closes the screen after a toast, and any
                    // other code is ignored.
                    int status = object.optInt("result");
                    object.optString("msg");
                    // 判断
                    switch (status) {
                        case 2003:
                            // 设备详情
                            JSONArray jsonArray = object.optJSONArray("info");
                            // A missing "info" array yields no state messages; each entry becomes
                            // one UPDATE_DEVICE_STATE message with its value and control id.
                            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                MsgBean msgBean = new MsgBean();
                                msgBean.setValue(jsonObject.optString("value"));
                                msgBean.setCtrlId(jsonObject.optString("ctrlid"));
                                Message message = Message.obtain();
                                message.what = UPDATE_DEVICE_STATE;
                                message.obj = msgBean;
                                handler.sendMessage(message);
                            }
                            break;
                        case 1004:
                            // Sets a global reset flag read elsewhere before this screen finishes.
                            Constants.RESET = 1;
                            Toast.makeText(VerticalWindowDetailActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                        default:
                            break;
                    }
                    // Sent for every response that parses, 1004 included; if parsing fails,
                    // neither 1 nor 2 is sent, so the waiting dialog is not closed from here.
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network or HTTP errors only close the dialog; the seek bar keeps its current
                // position.
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });
    }

    /**
     * 发送控制指令
     */
    private void sendCtrCode(int value) {
        // With no control record for this device, nothing is sent and no animation starts.
        if (ctrlBean != null) {
            JSONObject json = JsonUtils.getInstance(VerticalWindowDetailActivity.this)
                    .controlToJson(ctrlBean.getId(), value + "", Utils.getCurrentTime("yyyy/MM/dd"));
            SipUtil.getSipUtilInstance().sendTextMessage(json);
            // Style 0 marks a position command; sendPauseCtrCode uses style 1.
            wv_XiuXiu.setmType(0);
            wv_XiuXiu.start();
        }
    }

    /**
     * 停止
     */
    private void sendPauseCtrCode(int value) {
        if (ctrlBean != null) {
            JSONObject json = JsonUtils.getInstance(VerticalWindowDetailActivity.this).controlToJson(ctrlBean.getId(), value + "",
                    Utils.getCurrentTime("yyyy/MM/dd"));
            SipUtil.getSipUtilInstance().sendTextMessage(json);
            wv_XiuXiu.setmType(1);
            wv_XiuXiu.start();
        }
    }

    /**
     * 延迟
     */
    private void delayPost(final View view) {
        // A new task is made on each call, because a TimerTask cannot be scheduled twice.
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
        // After 3000 ms the pressed button becomes clickable again, which blocks repeated presses
        // during that time.
        mTimer.schedule(mTask, 3000);
    }

    class VerticalWindowDetailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra may be missing; the handler checks for a null MsgBean before using it.
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Message message = Message.obtain();
            message.what = HANDLE_MSG;
            message.obj = msgBean;
            handler.sendMessage(message);
        }
    }
}
