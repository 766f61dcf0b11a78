/*
 * Shows the detail screen for one alarm device. onCreate reads the DeviceBean from the launching
 * intent and wires the back button and the log link; initData then shows a waiting dialog and
 * posts a device-detail request. The HTTP callbacks and the broadcast receiver both post to one
 * main-thread handler, and that handler cancels the waiting dialog for every message it gets. The
 * receiver listens for the auto-report and device-state actions only between onStart and onStop. A
 * successful response becomes one UPDATE_DEVICE_STATE message per "info" entry; a server error,
 * bad JSON or a network failure becomes a HANDLE_MSG message instead.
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
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.DeviceBean;
import com.calvemex.smarthome.bean.MsgBean;
import com.calvemex.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.smarthome.util.Utils;
import com.calvemex.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntelligentAlarmActivity extends Activity {

    private LinearLayout llBack;
    private TextView tvTitle;

    private DeviceBean deviceBean;
    private TextView tvLocation;
    private TextView tvState;
    private LinearLayout llLogcat;
    private TextView tvStateUpdateTime;

    /**
     * Created once in onCreate, then registered in each onStart and unregistered in the matching
     * onStop.
     */
    private IntelligentAlarmReceiver receiver;
    private CtrlSQLiteHelp ctrlSQLiteHelp;
    private WaitingDialog waitingDialog;

    /**
     * Message codes for the handler. HANDLE_MSG carries a broadcast's MsgBean, or nothing when the
     * request ends without data. UPDATE_DEVICE_STATE carries one parsed info entry.
     */
    private static final int HANDLE_MSG = 106;
    private static final int UPDATE_DEVICE_STATE = 107;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. Receiver and HTTP callbacks therefore reach it in order on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is cancelled whatever the message type, so it closes on data, on error
            // and on broadcasts alike.
            if (waitingDialog != null) {
                waitingDialog.cancel();
            }
            int what = msg.what;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligent_alarm);
        // The device whose detail is pulled; it is passed on unchanged to
        // OperationLogActivity.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        // The receiver must exist before onStart registers it, and onStart runs after onCreate.
        receiver = new IntelligentAlarmReceiver();
        // Must be set before initData, which shows this dialog. initData also needs deviceBean for
        // the request, which is why it runs last.
        waitingDialog = WaitingDialog.getInstance(this);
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
        // Paired with unregisterReceiver in onStop, so each visible period registers the receiver
        // once.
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
        llBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    private void initView() {
        tvState = (TextView) findViewById(R.id.tv_state_intelligentAlarm);
        tvStateUpdateTime = (TextView) findViewById(R.id.tv_state_updateTime_intelligentAlarm);
        tvLocation = (TextView) findViewById(R.id.tv_intelligentAlarm_location);
        llLogcat = (LinearLayout) findViewById(R.id.ll_logcat_intelligentAlarm);
        llLogcat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Hands the same device on, so the log screen works on the device shown here.
                Intent intent = new Intent(IntelligentAlarmActivity.this, OperationLogActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        // Shown before the request starts; the first handler message closes it.
        waitingDialog.show();
        pullDeviceData();
    }

    class IntelligentAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is forwarded as it stands; if the broadcast carries no EXTRA_MSG, msg.obj
            // is null.
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = msgBean;
            handler.sendMessage(msg);
        }
    }

    /**
     * 拉取设备实时信息
     */
    private void pullDeviceData() {
        String url = Constants.HOST + Constants.DEVICE_DETAIL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // With the JSON streamer the parameters go out as a JSON object body rather than form
        // fields. Passing null keeps the library from adding its elapsed-time field to that
        // object.
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        // deviceBean must be non-null here, so the launching intent has to carry
        // EXTRA_DEVICE_BEAN.
        params.put("deviceid", deviceBean.getDeviceId());
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    int result = object.optInt("result");
                    String msg = object.optString("msg");
                    // Only result 2003 counts as success. Any other value shows the server's "msg"
                    // text and closes the dialog through HANDLE_MSG.
                    if (result == 2003) {
                        JSONArray info = object.optJSONArray("info");
                        // A missing "info" array is treated as empty, so the loop runs zero times.
                        for (int j = 0; info != null && j < info.length(); j++) {
                            JSONObject item = info.optJSONObject(j);
                            MsgBean msgBean = new MsgBean();
                            msgBean.setValue(item.optString("value"));
                            msgBean.setCtrlId(item.optString("ctrlid"));
                            // Each entry gets its own message, so 3 entries give 3
                            // UPDATE_DEVICE_STATE messages, delivered in array order.
                            Message message = Message.obtain();
                            message.what = UPDATE_DEVICE_STATE;
                            message.obj = msgBean;
                            handler.sendMessage(message);
                        }
                    } else {
                        Toast.makeText(IntelligentAlarmActivity.this, msg, Toast.LENGTH_LONG).show();
                        handler.sendEmptyMessage(HANDLE_MSG);
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON still sends HANDLE_MSG, so the waiting dialog
                    // does not stay open.
                    e.printStackTrace();
                    handler.sendEmptyMessage(HANDLE_MSG);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Every failure shows the same connect_time_out text, whatever the status code or
                // exception.
                Toast.makeText(IntelligentAlarmActivity.this, R.string.connect_time_out, Toast.LENGTH_LONG).show();
                handler.sendEmptyMessage(HANDLE_MSG);
            }
        });
    }
}
