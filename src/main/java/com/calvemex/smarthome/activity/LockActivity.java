/*
 * Shows one lock device's state and sends it an open command. onCreate reads the DeviceBean from
 * the launching intent and looks up its control row in the local SQLite table. It then wires the
 * views and posts a device-detail request. Both the request's results and pushed broadcasts reach
 * the UI thread as Messages on one Handler, which looks up the control row for each message and
 * updates the status text, the switch image and the time. The first tap on the switch asks for a
 * password; after a matching entry, flag lets later taps in the same activity instance send the
 * open command directly.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.calvemex.smarthome.util.MD5Util;
import com.calvemex.smarthome.util.SipUtil;
import com.calvemex.smarthome.util.Utils;
import com.calvemex.smarthome.widget.WaitingDialog;
import com.calvemex.smarthome.widget.WhewView;
import com.calvemex.smarthome.widget.gridPassword.GridPasswordView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LockActivity extends Activity implements GridPasswordView.OnPasswordChangedListener {
    /**
     * Message codes for handler: the two pull results only close the waiting dialog, HANDLE_MSG
     * carries a broadcast MsgBean, and UPDATE_DEVICE_STATE carries one entry from the pull
     * response.
     */
    private static final int PULL_DATA_SUCCESS = 1;
    private static final int HANDLE_MSG = 106;
    private static final int PULL_DATA_FAILURE = 2;
    private static final int UPDATE_DEVICE_STATE = 107;

    //导航条
    private LinearLayout llBack;
    private TextView tvTitle;
    private ImageView switchCheckBox;
    private TextView tv_Status;
    private TextView tvStatusTime;
    private TextView tv_location;
    //开关动态图片
    private WhewView wv_XiuXiu;
    //开关设备信息
    private DeviceBean deviceBean;
    //控制信息
    private CtrlBean ctrlBeanSwitch;
    private CtrlSQLiteHelp ctrlSQLiteHelp;
    private LockReceiver receiver;
    //输入框
    private LinearLayout ll_log;
    private GridPasswordView gp_security;
    private Window window;
    private View contentView;
    private PopupWindow popupWindow;
    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;
    private View alertDialogView;
    /**
     * 1 means no password has been accepted yet in this activity instance; onInputFinish sets 2
     * after a match and nothing sets it back, so a new instance starts at 1 again.
     */
    private int flag=1;
    private WaitingDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        receiver = new LockReceiver();
        // Obtained here because pullDeviceData, called at the end of onCreate, shows it at once.
        waitingDialog = WaitingDialog.getInstance(this);
        //得到这台设备
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        ctrlSQLiteHelp = new CtrlSQLiteHelp(LockActivity.this);
        // Selects the control row matching both this device id and the fixed action id; it can be
        // null, and then both send paths skip the command.
        ctrlBeanSwitch = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id", "c30da48a-a7b2-11e5-b360-b8975ab8b52a");
        initView();
        initNavigation();
        pullDeviceData();
        set_log();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so broadcasts update the screen only
        // while it is visible; the receiver object from onCreate is reused across start and stop
        // cycles.
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarthome.intent.action.BASIC_SET_ACK");
        filter.addAction("smarthome.intent.action.AUTO_REPORT");
        filter.addAction("smarthome.intent.action.DEVICE_STATE");
        Utils.registerAppReceiver(this, receiver, filter);
    }

    /**
     * 解注册广播
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }


    public void initNavigation() {
        //导航栏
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
    public void initView() {
        //开关图片动态
        wv_XiuXiu = (WhewView) findViewById(R.id.wv_switch_curtainDetail);
        //位置和状态
        tv_location = (TextView) findViewById(R.id.tv_lock_location);
        tv_location.setText(deviceBean.getLocation());
        tv_Status = (TextView) findViewById(R.id.tv_lock_status);
        tvStatusTime = (TextView) findViewById(R.id.tv_lock_time);
        //开关
        switchCheckBox = (ImageView) findViewById(R.id.cb_lock_switch);
        //点击开关：未验证密码时弹出密码框，已验证则直接开锁
        switchCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap while flag is 1 builds a fresh dialog and reassigns alertDialog, window
                // and gp_security; onInputFinish cancels whichever dialog is current.
                if (flag == 1) {
                    //弹出Item的输入框
                    builder = new AlertDialog.Builder(LockActivity.this);
                    alertDialog = builder.create();
                    alertDialogView=View.inflate(LockActivity.this, R.layout.item_security_password, null);
                    // The custom layout is set on the window after show(), so it replaces the
                    // content the AlertDialog installs when it is first shown.
                    alertDialog.show();
                    window = alertDialog.getWindow();
                    window.setContentView(alertDialogView);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    //设置对话框宽度为屏幕的宽度
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    lp.width = dm.widthPixels;
                    //设置输入模式
                    lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
                    // Assigning flags replaces every existing window flag with dim-behind alone,
                    // and a dimAmount of 0.5 darkens the activity behind the dialog halfway.
                    lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    lp.dimAmount = 0.5f;
                    window.setAttributes(lp);
                    gp_security = (GridPasswordView) window.findViewById(R.id.gp_security_password);
                    // The activity itself receives the input, and the check happens in
                    // onInputFinish.
                    gp_security.setOnPasswordChangedListener(LockActivity.this);
                    //取消按钮
                    ImageView iv_cancel = (ImageView) window.findViewById(R.id.iv_cancel);
                    iv_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //销毁弹出框
                            alertDialog.cancel();
                        }
                    });
                }else {
                    // Once the password has matched, taps skip the dialog and send the same
                    // command that onInputFinish sends.
                    if (ctrlBeanSwitch != null) {
                        // The animation started here is stopped only in the HANDLE_MSG branch of
                        // handler, when a broadcast for this device arrives.
                        wv_XiuXiu.setmType(2);
                        wv_XiuXiu.start();
                        // The control message carries the control row's id, value "1" (which the
                        // handler shows as opened) and the current date as yyyy/MM/dd; the new
                        // state arrives later by broadcast, not from this call.
                        JSONObject message = JsonUtils.getInstance(LockActivity.this).controlToJson(ctrlBeanSwitch.getId(), "1", Utils.getCurrentTime("yyyy/MM/dd"));
                        SipUtil.getSipUtilInstance().sendTextMessage(message);
                    }

                }

            }
        });
    }

    /**
     * Opens the operation log screen for the same device bean this activity received.
     */
    public void set_log() {
        //设置操作日志
        ll_log= (LinearLayout) findViewById(R.id.ll_lock_log);
        ll_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_log=new Intent(LockActivity.this, OperationLogActivity.class);
                intent_log.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent_log);
            }
        });

    }


    /**
     * Partial input is ignored; only a complete entry reaches onInputFinish.
     */
    @Override
    public void onTextChanged(String psw) {

    }

    @Override
    public void onInputFinish(String psw) {
        // The entry is hashed with MD5Util and compared to the stored hash, so the typed text is
        // not kept.
        if (MD5Util.MD5(psw).equals(Constants.SECURITYPWD)) {
            //不再输入，改变标志
            flag=2;
            Toast.makeText(LockActivity.this, R.string.security_password_success, Toast.LENGTH_SHORT).show();
            //开始开门
            if (ctrlBeanSwitch != null) {
                wv_XiuXiu.setmType(2);
                wv_XiuXiu.start();
                JSONObject message = JsonUtils.getInstance(LockActivity.this).controlToJson(ctrlBeanSwitch.getId(), "1", Utils.getCurrentTime("yyyy/MM/dd"));
                SipUtil.getSipUtilInstance().sendTextMessage(message);
            }
        } else {
            Toast.makeText(LockActivity.this, R.string.security_password_failure, Toast.LENGTH_SHORT).show();
        }
    //弹出框销毁
        alertDialog.cancel();

    }

    /**
     * Created at field initialisation on the main thread, so every message is handled there; the
     * HTTP callbacks and the receiver post here, which keeps all view updates in one place.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PULL_DATA_SUCCESS:
                    // Both pull results only close the waiting dialog; the state itself arrives in
                    // UPDATE_DEVICE_STATE messages queued before this one.
                    waitingDialog.cancel();
                    break;
                case PULL_DATA_FAILURE:
                    waitingDialog.cancel();
                    break;
                case HANDLE_MSG:
                    // A broadcast without the extra gives null, which is skipped.
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if (msgBean != null) {
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
                        // Broadcasts can concern any device, so a control row belonging to another
                        // device is ignored here; the UPDATE_DEVICE_STATE path has no such check
                        // because its rows come from a request made for this device id.
                        if (ctrlBean != null && ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())) {
                            //设置状态和时间
                            wv_XiuXiu.stop();
                            switch (ctrlBean.getAction_id()) {
                                case "c30da48a-a7b2-11e5-b360-b8975ab8b52a":
                                    // "0" shows closed with the image unselected, "1" shows opened
                                    // with it selected, and any other value leaves text and image
                                    // as they were but still updates the time below.
                                    if (msgBean.getValue().equals("0")) {
                                        tv_Status.setText(getString(R.string.device_close));
                                        switchCheckBox.setSelected(false);
                                    } else if (msgBean.getValue().equals("1")) {
                                        tv_Status.setText(getString(R.string.opened));
                                        switchCheckBox.setSelected(true);
                                    } else if (msgBean.getValue().equals("255")) {

                                    }
                                    tvStatusTime.setText(msgBean.getInitTime());
                                    break;
                            }
                        }
                    }
                    break;
                case UPDATE_DEVICE_STATE:
                    if (msg != null) {
                        MsgBean msgBean1 = (MsgBean) msg.obj;
                        if (msgBean1 != null) {
                            // Same value mapping as HANDLE_MSG, but without the device check and
                            // without stopping the animation.
                            CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean1.getCtrlId());
                            if (ctrlBean != null) {
                                switch (ctrlBean.getAction_id()) {
                                    case "c30da48a-a7b2-11e5-b360-b8975ab8b52a":
                                        if (msgBean1.getValue().equals("0")) {
                                            tv_Status.setText(getString(R.string.device_close));
                                            switchCheckBox.setSelected(false);
                                        } else if (msgBean1.getValue().equals("1")) {
                                            tv_Status.setText(getString(R.string.opened));
                                            switchCheckBox.setSelected(true);
                                        }
                                        tvStatusTime.setText(msgBean1.getInitTime());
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
     * 拉取设备状态
     */
    private void pullDeviceData() {
        waitingDialog.show();
        // The request body is JSON and carries the user id, access token, gateway id and device
        // id.
        String url = Constants.HOST + Constants.DEVICE_DETAIL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // Passing null keeps the JSON streamer from adding its elapsed-time field to the body.
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", deviceBean.getGatewayId());
        params.put("deviceid", deviceBean.getDeviceId());
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                //解析得到的服务器返回数据
                try {
                    // The body is decoded with the platform default charset before parsing.
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("LockActivity", "object:" + object.toString());
                    int result = object.optInt("result");
                    object.optString("msg");
                    // Result 2003 carries an info array; 1004 sets Constants.RESET to 1, shows a
                    // message and finishes; any other code only closes the dialog.
                    if (result == 2003) {
                        JSONArray info = object.optJSONArray("info");
                        // A missing info array leaves the loop without a pass, so no state is
                        // applied.
                        for (int i = 0; info != null && i < info.length(); i++) {
                            JSONObject JsonObject = info.optJSONObject(i);
                            //状态和时间信息
                            MsgBean msgBean = new MsgBean();
                            // Keeps the part after the first space, so "x 10:20:30" gives
                            // "10:20:30"; a value without a space is kept whole, and a second
                            // space would cut off the rest.
                            String[] initTime = JsonObject.optString("inittime").split(" ");
                            msgBean.setInitTime(initTime.length > 1 ? initTime[1] : initTime[0]);
                            msgBean.setValue(JsonObject.optString("value"));
                            msgBean.setCtrlId(JsonObject.optString("ctrlid"));
                            //发送消息，变更设备状态
                            Message msg1 = Message.obtain();
                            msg1.what = UPDATE_DEVICE_STATE;
                            msg1.obj = msgBean;
                            handler.sendMessage(msg1);
                        }
                    }else if(result == 1004){
                        Constants.RESET=1;
                        Toast.makeText(LockActivity.this,R.string.modify_login_update,Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    // Also sent after the 1004 branch has called finish, so the dialog is closed
                    // in that case too.
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure and a network failure both only close the dialog, leaving
                    // the views at their layout defaults.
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
     * 广播接收器，用于接受推送消息，刷新设置状态
     **/

    class LockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("will", "LockActivity receive message");
            // Forwards the MsgBean, possibly null, to handler instead of touching views, so
            // broadcasts go through the same lookup and device check as the rest of the screen.
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = msgBean;
            handler.sendMessage(msg);
        }
    }

}
