/*
 * Shows one curtain device passed in through the intent and lets the user set its position with
 * full close (0), full open (100), pause (-1) and a seek bar. On open it fetches the device's
 * current values over HTTP and loads the matching control row from a local SQLite table. Commands
 * are sent as JSON over the SIP channel, keyed by that row's id. HTTP results and broadcasts
 * received while the screen is started both become Messages for a single Handler, which updates
 * the dialog and the seek bar on the main thread. initData must have loaded the control row before
 * any button can send a command.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.SoundPool;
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

public class CurtainDetailActivity extends Activity {

    private static final int NOU = 0x1;
    /**
     * PULL_DATA_* and the codes below all go to one handler, so each what value it switches on
     * must stay distinct from the others in that switch.
     */
    private static final int PULL_DATA_SUCCESS = 0x1;
    private static final int PULL_DATA_FAILURE = 0x2;
    private static final int UPDATE_DEVICE_STATE = 0x6b;
    private static final int HANDLE_MSG = 0x6a;
    /**
     * Device passed in by the caller under EXTRA_DEVICE_BEAN; its id, name and location drive
     * every query and label on this screen.
     */
    private DeviceBean deviceBean;
    private LinearLayout llBack;
    private TextView tvTitle;
    private WhewView wv_XiuXiu;
    private SoundPool sp;
    private int music;
    private TextView tvLocation;
    private Button btnFullClose, btnFullOpen, btnPause;
    private DiscreteSeekBar seekBar;
    private WaitingDialog waitingDialog;
    private CurtainDetailReceiver receiver;
    private CtrlSQLiteHelp ctrlSQLiteHelp;
    /**
     * Control row for this device's curtain action, loaded in initData; while it is null both send
     * methods do nothing.
     */
    private CtrlBean ctrlBean;
    private LinearLayout llTimingControl, llLogcat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtain_detail_new);
        // Must be read before initNavigation and initView, which dereference it for the title and
        // location.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);

        // One receiver instance is kept so that the object registered in onStart is the same one
        // unregistered in onStop.
        receiver = new CurtainDetailReceiver();
        // Created before any button is wired up, because delayPost schedules its tasks on this
        // timer.
        mTimer = new Timer();

        waitingDialog = WaitingDialog.getInstance(this);
        initNavigation();
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter filter = new IntentFilter();
        filter.addAction("smarthome.intent.action.BASIC_SET_ACK");
        filter.addAction("smarthome.intent.action.AUTO_REPORT");
        filter.addAction("smarthome.intent.action.DEVICE_STATE");
        // Broadcasts are handled only between onStart and onStop, so device reports that arrive
        // while the screen is hidden are not applied.
        Utils.registerAppReceiver(this, receiver, filter);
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
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        wv_XiuXiu = (WhewView) findViewById(R.id.wv_switch_curtainDetail);

        tvLocation = (TextView) findViewById(R.id.tv_curtain_location);
        tvLocation.setText(deviceBean.getLocation());
        btnFullClose = (Button) findViewById(R.id.btn_full_close_curtain);
        btnFullClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button stays unclickable until delayPost re-enables it three seconds later,
                // which throttles repeated commands.
                btnFullClose.setClickable(false);
                sendCtrCode(0);
                delayPost(btnFullClose);
            }
        });
        btnPause = (Button) findViewById(R.id.btn_pause_curtain);
        btnPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnPause.setClickable(false);
                sendPauseCtrCode(-1);
                delayPost(btnPause);
            }
        });
        btnFullOpen = (Button) findViewById(R.id.btn_full_open_curtain);
        btnFullOpen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnFullOpen.setClickable(false);
                sendCtrCode(100);
                delayPost(btnFullOpen);
            }
        });

        seekBar = (DiscreteSeekBar) findViewById(R.id.discreteSeekBar_curtainDetail);
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // A command goes out only when the user releases the thumb, not on each
                // intermediate progress step.
                sendCtrCode(seekBar.getProgress());
            }
        });

        llTimingControl = (LinearLayout) findViewById(R.id.ll_timing_curtainDetail);
        llTimingControl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CurtainDetailActivity.this, TimingControlActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent);
            }
        });
        llLogcat = (LinearLayout) findViewById(R.id.ll_logcat_curtainDetail);
        llLogcat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CurtainDetailActivity.this, OperationLogActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent);
            }
        });

    }

    private void initData() {
        // The request starts before ctrlSQLiteHelp is built. Its results pass through the handler,
        // which runs on the main thread after onCreate has returned, so the helper exists by the
        // time a message reads it.
        pullDeviceData();
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        // Finds the row whose device_id is this device and whose action_id equals the fixed action
        // string. The handler compares against that same string to recognise position reports.
        ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id", "8321dc5c-a7b3-11e5-b360-b8975ab8b52a");

    }

    private void pullDeviceData() {
        // The dialog is cancelled when the callback posts PULL_DATA_SUCCESS or PULL_DATA_FAILURE.
        waitingDialog.show();

        String url = Constants.HOST + Constants.DEVICE_DETAIL;

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        // Parameters go out as a JSON body instead of form fields; the null elapsed field keeps
        // the streamer from adding its own timing entry to that body.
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
                    Log.e("CurtainDetailActivity", "object" + object.toString());
                    int result = object.optInt("result");
                    object.optString("msg");
                    // Result 2003 carries an info array of ctrlid/value pairs. Each pair becomes
                    // its own UPDATE_DEVICE_STATE message, so the handler applies them one at a
                    // time, and a missing array is treated as empty.
                    if (result == 2003) {
                        JSONArray info = object.optJSONArray("info");
                        for (int j = 0; info != null && j < info.length(); j++) {
                            JSONObject obj = info.optJSONObject(j);
                            MsgBean msgBean = new MsgBean();
                            msgBean.setValue(obj.optString("value"));
                            msgBean.setCtrlId(obj.optString("ctrlid"));

                            Message msg = Message.obtain();
                            msg.what = UPDATE_DEVICE_STATE;
                            msg.obj = msgBean;
                            handler.sendMessage(msg);
                        }
                    } else if (result == 1004) {
                        Constants.RESET = 1;
                        Toast.makeText(CurtainDetailActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(CurtainDetailActivity.this, R.string.connect_time_out, Toast.LENGTH_LONG).show();
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });
    }

    /**
     * Turns the target position into a string, stamps it with today's date in yyyy/MM/dd, sends it
     * as JSON under ctrlBean's id and starts the wave animation in type 0. For example, full open
     * passes 100 and sends the value "100".
     */
    private void sendCtrCode(int ctrValue) {
        if (ctrlBean != null) {
            JSONObject jsonObject = JsonUtils.getInstance(this).controlToJson(ctrlBean.getId(), ctrValue + "", Utils.getCurrentTime("yyyy/MM/dd"));
            SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
            wv_XiuXiu.setmType(0);
            wv_XiuXiu.start();
        }
    }

    /**
     * Same message as sendCtrCode; the only difference is that the wave animation runs in type 1.
     * Pause uses this with the value -1.
     */
    private void sendPauseCtrCode(int ctrValue) {
        if (ctrlBean != null) {
            JSONObject jsonObject = JsonUtils.getInstance(this).controlToJson(ctrlBean.getId(), ctrValue + "", Utils.getCurrentTime("yyyy/MM/dd"));
            SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
            wv_XiuXiu.setmType(1);
            wv_XiuXiu.start();
        }
    }

    /**
     * Created during field initialisation on the main thread, so it handles messages there. This
     * is the only place where network and broadcast data change the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PULL_DATA_SUCCESS:
                    waitingDialog.cancel();
                    break;
                case PULL_DATA_FAILURE:
                    waitingDialog.cancel();
                    break;
                case UPDATE_DEVICE_STATE:
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if (msgBean != null) {
                        // Maps the reported ctrlid back to a local control row; reports whose id
                        // has no local row are dropped.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
                        if (ctrlBean != null) {
                            String type = ctrlBean.getAction_id();
                            // A position of -1 means the action is not shown on this screen. Only
                            // the curtain action maps to 0, where a reported value such as "40"
                            // sets the seek bar to 40.
                            int position = -1;
                            switch (type) {
                                case "8321dc5c-a7b3-11e5-b360-b8975ab8b52a":
                                    position = 0;
                                    break;
                            }
                            switch (position) {
                                case 0:
                                    int value = Integer.parseInt(msgBean.getValue());
                                    seekBar.setProgress(value);
                                    break;
                            }
                        }
                    }

                    break;
                case HANDLE_MSG:
                    MsgBean msgObj = (MsgBean) msg.obj;
                    if (msgObj != null) {
                        // type 9: device online/offline notification
                        if (msgObj.getType() == 9) {
                            String value = msgObj.getValue();
                            if (value.equals("1"))
                                Toast.makeText(CurtainDetailActivity.this, R.string.device_is_offline, Toast.LENGTH_LONG).show();
                        } else {
                            // Broadcasts carry reports for any device, so only rows whose
                            // device_id matches this screen's device are applied. The wave
                            // animation stops once such a report arrives.
                            CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgObj.getCtrlId());
                            if (ctrlBean != null) {
                                if (ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())) {
                                    wv_XiuXiu.stop();
                                    int position = -1;
                                    switch (ctrlBean.getAction_id()) {
                                        case "8321dc5c-a7b3-11e5-b360-b8975ab8b52a":
                                            position = 0;
                                            break;
                                    }
                                    switch (position) {
                                        case 0:
                                            // The value 255 is shown as a control timeout and does
                                            // not move the seek bar.
                                            if (msgObj.getValue().equals("255")) {
                                                Toast.makeText(CurtainDetailActivity.this, R.string.control_time_out, Toast.LENGTH_SHORT).show();
                                            } else {
                                                int value = Integer.parseInt(msgObj.getValue());
                                                seekBar.setProgress(value);
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };
    private TimerTask mTask;
    private Timer mTimer;

    /**
     * Re-enables the given view 3000 ms later on the shared timer. Each call replaces mTask, but
     * tasks that were already scheduled still run.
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
     * Wraps the broadcast's MsgBean in a HANDLE_MSG message. The handler then treats all three
     * registered actions the same way and tells them apart only by the bean's type and ctrlid.
     */
    class CurtainDetailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = msgBean;
            handler.sendMessage(msg);
        }
    }
}
