/*
 * Shows the state of one gas sensor passed in through the intent. It fetches the sensor's current
 * alarm value from the server on creation, then updates the same views from broadcast reports
 * while the screen is started. Both paths end in the Handler: pullDeviceData posts one
 * UPDATE_DEVICE_STATE message per returned record, then a success or failure message that closes
 * the waiting dialog, and GasReceiver posts HANDLE_MSG for each broadcast. Each message's control
 * ID is looked up in the local database to find its action, and only the one listed action changes
 * the alarm text.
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
 * 类描述：燃气检查，查看燃气传感器详情
 */
public class GasActivity extends Activity {
    //私有成员变量
    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvAlarm; //报警信息
    private TextView tvAlarmUpdateTime; //报警信息更新时间
    private TextView tvLocation;//设备所在位置
    private LinearLayout llLogcat;//跳转日志
    /**
     * Read from the intent in onCreate; its name and location fill the screen, and its device ID
     * is sent to the server and used to filter broadcasts.
     */
    private DeviceBean deviceBean;           //当前设备信息
    /**
     * Created in initData; both state cases in the handler query it, so it must exist before their
     * messages arrive.
     */
    private CtrlSQLiteHelp ctrlSQLiteHelp;  //数据库操作类
    private GasReceiver receiver;   //接收设备上报消息的接收器
    private WaitingDialog waitingDialog;//等待框

    //常量
    private static final int UPDATE_DEVICE_STATE = 107; //拉取设备状态成功
    /**
     * Message codes: UPDATE_DEVICE_STATE carries a server record, HANDLE_MSG a broadcast record,
     * and the last two only close the waiting dialog.
     */
    private static final int HANDLE_MSG = 106; //接收数据
    private static final int PULL_DATA_SUCCESS = 0x01;   //拉取数据成功
    private static final int PULL_DATA_FAILURE = 0x02;   //拉取数据失败或超时

    //创建消息处理器
    private Handler handler = new Handler() {
        // The Handler is built during construction on the main thread, so this runs on the UI
        // looper and may change views directly.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MsgBean msgBean;
            // Starts null and is reused by both state cases; a failed lookup leaves it null and
            // the record is dropped.
            CtrlBean ctrlBean = null;
            switch (msg.what) {
                // Unlike HANDLE_MSG, no device ID check is made here, since these records come
                // from a request made with this device's ID.
                case UPDATE_DEVICE_STATE: //拉取设备状态
                    msgBean = (MsgBean) msg.obj;
                    if (msgBean != null) {
                        // Finds the local control row whose "id" column equals the record's
                        // control ID, which tells which action the value belongs to.
                        ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId()); //根据控制ID拉取控制对象
                        if (ctrlBean != null) {
                            switch (ctrlBean.getAction_id()) {
                                // Only this action ID changes the display; every other action
                                // falls to default and is ignored.
                                case "b2eab897-0cda-11e6-920c-005056b543f6":  //报警信息
                                    String value = msgBean.getValue();
                                    // "0" shows the safe text and "1" the alert text, each with
                                    // the record's time; any other value leaves both views
                                    // unchanged.
                                    switch (value) {
                                        case "0": //室内一切正常
                                            tvAlarm.setText(R.string.device_safety); //一切正常
                                            tvAlarmUpdateTime.setText(msgBean.getInitTime());
                                            break;
                                        case "1": //警报
                                            tvAlarm.setText(R.string.device_alert); //有危险
                                            tvAlarmUpdateTime.setText(msgBean.getInitTime());
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                case HANDLE_MSG:   //处理接收到的消息
                    msgBean = (MsgBean) msg.obj;
                    if (msgBean != null) {
                        ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId()); //根据控制ID拉取对象
                        // Broadcasts can concern any device, so a record is applied only when its
                        // control belongs to this screen's device.
                        if (ctrlBean != null && ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())) { //比较设备ID
                            // Type 9 is handled before the action switch and returns, so an online
                            // or offline notice never changes the alarm text; value "0" shows
                            // nothing at all.
                            if (msgBean.getType() == 9) { //离线消息  值0:设备在线;值1:设备离线
                                if (msgBean.getValue().equals("1")) { //设备离线
                                    Toast.makeText(GasActivity.this, R.string.device_is_offline, Toast.LENGTH_LONG).show();
                                }
                                return;
                            }
                            switch (ctrlBean.getAction_id()) {
                                case "b2eab897-0cda-11e6-920c-005056b543f6": //报警信息
                                    String value = msgBean.getValue();
                                    switch (value) {
                                        case "0": //室内一切正常
                                            tvAlarm.setText(R.string.device_safety); //一切正常
                                            tvAlarmUpdateTime.setText(msgBean.getInitTime());
                                            break;
                                        case "1": //警报
                                            tvAlarm.setText(R.string.device_alert); //有危险
                                            tvAlarmUpdateTime.setText(msgBean.getInitTime());
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                // Both outcomes only dismiss the dialog shown in initData; any error toast comes
                // from the network callback.
                case PULL_DATA_SUCCESS: //查询设备成功
                    waitingDialog.cancel();
                    break;
                case PULL_DATA_FAILURE: //查询失败
                    waitingDialog.cancel();
                    break;
            }
        }
    };

    //--------------------------------------------------------------核心方法-------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas);
        // The launching intent must carry a DeviceBean under this key, because the three init
        // steps read its name, location and ID at once.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        receiver = new GasReceiver();
        waitingDialog = WaitingDialog.getInstance(this);
        // Order matters: the views and the database helper must be set before pullDeviceData's
        // results reach the handler.
        initNavigation();
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        // Broadcasts with either action are turned into HANDLE_MSG messages by GasReceiver.
        filter.addAction("smarthome.intent.action.AUTO_REPORT");
        filter.addAction("smarthome.intent.action.DEVICE_STATE");
        // Registered in onStart and unregistered in onStop, so reports update the screen only
        // while it is visible.
        Utils.registerAppReceiver(this, receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    /**
     * 步骤：1.设置导航栏
     */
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

    /**
     * 步骤：2.初始化View
     */
    private void initView() {
        tvAlarm = (TextView) findViewById(R.id.tv_alarm_gas);
        tvAlarmUpdateTime = (TextView) findViewById(R.id.tv_alarm_updateTime_gas);
        tvLocation = (TextView) findViewById(R.id.tv_gas_location);
        tvLocation.setText(deviceBean.getLocation()); //设置设备所在位置
        llLogcat = (LinearLayout) findViewById(R.id.ll_logcat_gas);
        llLogcat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the operation log for the same device, passed under the same extra key
                // this screen was started with.
                Intent intent = new Intent(GasActivity.this, OperationLogActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent);
            }
        });
    }

    /**
     * 步骤：3.初始化数据
     */
    private void initData() {
        // Built before the request starts, so handler messages from the pull can already query it.
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        // Closed again by PULL_DATA_SUCCESS or PULL_DATA_FAILURE.
        waitingDialog.show();
        pullDeviceData();
    }

    //---------------------------------------------------------自定义方法----------------------------------------------------------

    /**
     * 功能：拉取设备的控制状态
     */
    private void pullDeviceData() {
        String url = Constants.HOST + Constants.DEVICE_DETAIL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // Parameters go as a JSON body; the null elapsed field keeps the streamer from adding a
        // timing field, so the body holds only the four values below.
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
                    // optInt gives 0 when "result" is missing, so such a reply matches neither
                    // branch but still closes the dialog.
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("GasActivity", "object:" + object.toString());
                    int result = object.optInt("result");
                    String msg = object.optString("msg");
                    // 2003: each element of "info" becomes one UPDATE_DEVICE_STATE message; a
                    // missing array yields none.
                    if (result == 2003) { //查询成功
                        JSONArray array = object.optJSONArray("info");
                        for (int i = 0; array != null && i < array.length(); i++) {
                            JSONObject jsonObject = array.optJSONObject(i);
                            MsgBean msgBean = new MsgBean();
                            // Keeps the part after the first space when there is one, e.g. "day
                            // time" gives "time", while a value without a space is kept whole.
                            String[] initTime = jsonObject.optString("inittime").split(" ");
                            msgBean.setInitTime(initTime.length > 1 ? initTime[1] : initTime[0]);
                            msgBean.setValue(jsonObject.optString("value"));
                            msgBean.setCtrlId(jsonObject.optString("ctrlid"));

                            // The messages are queued in order, so all state updates are handled
                            // before the PULL_DATA_SUCCESS sent below.
                            Message message = Message.obtain();
                            message.what = UPDATE_DEVICE_STATE;
                            message.obj = msgBean;
                            handler.sendMessage(message);
                        }
                    } else if (result == 1004) { //Token失败
                        Constants.RESET = 1;
                        Toast.makeText(GasActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    // Sent for every reply that parses, including 1004 and unknown codes, so the
                    // dialog is closed whenever parsing succeeds.
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply only closes the dialog; no toast is shown for it.
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Covers network errors and timeouts; the dialog is closed through the handler.
                Toast.makeText(GasActivity.this, R.string.connect_time_out, Toast.LENGTH_LONG).show();
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });
    }

    //接收器
    class GasReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The record may be null, and handleMessage skips a null record.
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Message message = Message.obtain();
            message.what = HANDLE_MSG;
            message.obj = msgBean;
            // Goes through the handler rather than touching views here, so broadcast and server
            // updates share one code path and one order.
            handler.sendMessage(message);
        }
    }
}
