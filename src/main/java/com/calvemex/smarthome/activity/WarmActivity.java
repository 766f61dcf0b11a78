/*
 * Shows one floor-heating device and lets the user switch it on or off, pick heat or auto mode,
 * and step the set temperature up or down. Each user action updates the views at once and sends a
 * JSON control message over SipUtil, using control records looked up in the local database by
 * device id and action id. Device state comes in two ways: a one-time HTTP pull in onCreate, and
 * broadcasts received while the activity is started. Both turn values into MsgBean objects and
 * post them to the handler. The handler maps each control id back to an action and redraws the
 * mode, current temperature or set temperature.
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
import android.widget.ImageButton;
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地暖的详情页面
 */
public class WarmActivity extends Activity {

    /**
     * Power toggle; its selected state is the on/off flag that the click listener reads to decide
     * between sending 0 and 1.
     */
    private ImageView ivSwitch;
    private TextView tvLocation;
    /**
     * 地暖当前温度
     */
    private TextView tvTemShow;
    private ImageButton ibTemSub;
    /**
     * 地暖设定温度
     */
    private TextView tvTemSet;
    private ImageButton ibTemAdd;
    private ImageView rbHeat;
    private ImageView rbAuto;
    private LinearLayout llHeat;
    private LinearLayout llAuto;
    private TextView tvHeat;
    private TextView tvAuto;
    private LinearLayout llBack;
    private TextView tvTitle;
    /**
     * Message codes for the handler; the two pull codes only dismiss the waiting dialog, while the
     * other two carry a MsgBean in msg.obj.
     */
    private static final int PULL_DATA_SUCCESS = 1;
    private static final int PULL_DATA_FAILURE = 2;
    private static final int HANDLE_MSG = 106;
    private static final int UPDATE_DEVICE_STATE = 107;
    /**
     * Registered in onStart and unregistered in onStop, so live reports are only received between
     * those two calls.
     */
    private WarmReceiver receiver;
    private DeviceBean deviceBean;
    /**
     * Control record for the mode action of this device; sendCtrlCode sends 0, 1 or 3 through it.
     * It is null when the database has no matching row.
     */
    private CtrlBean ctrlBean;
    /**
     * Control record for the set-temperature action; when it is null the plus and minus buttons
     * change neither the device nor the shown value.
     */
    private CtrlBean ctrlBeanTmeSet;
    private CtrlBean ctrlBeanWindSpeed;      //风速控制码
    private CtrlSQLiteHelp ctrlSQLiteHelp;
    private WaitingDialog waitingDialog;
    /**
     * Runs on the main thread, so both the pull callback and the receiver post here instead of
     * touching views themselves.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case PULL_DATA_SUCCESS:
                    // These two codes only close the dialog that pullDeviceData opened; neither
                    // one carries data.
                    waitingDialog.cancel();
                    break;
                case PULL_DATA_FAILURE:
                    waitingDialog.cancel();
                    break;
                case HANDLE_MSG:
                    waitingDialog.cancel();
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if (msgBean != null){
                        // The message names only a control id, so the control row is fetched to
                        // learn which device and action the value belongs to.
                        CtrlBean tmpCtrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
                        // Broadcasts can report any device, so values are applied only when the
                        // control belongs to the device shown here.
                        if (tmpCtrlBean != null && deviceBean != null && tmpCtrlBean.getDevice_id().equals(deviceBean.getDeviceId())){
                            switch (tmpCtrlBean.getAction_id()){
                                case "26e4607b-0848-11e6-920c-005056b543f6":
                                    // A non-numeric or empty value throws NumberFormatException
                                    // here; mode values other than 0, 1 and 3 leave the views
                                    // unchanged.
                                    int mode = Integer.parseInt(msgBean.getValue());
                                    // case 1: 制热; case 3: 自动; case 0: 关
                                    if (mode == 1){
                                        ivSwitch.setSelected(true);
                                        rbHeat.setSelected(true);
                                        llHeat.setSelected(true);
                                        tvHeat.setSelected(true);
                                        rbAuto.setSelected(false);
                                        llAuto.setSelected(false);
                                        tvAuto.setSelected(false);
                                        ibTemSub.setEnabled(true);
                                        ibTemAdd.setEnabled(true);
                                    }else if (mode == 3){
                                        ivSwitch.setSelected(true);
                                        rbAuto.setSelected(true);
                                        llAuto.setSelected(true);
                                        tvAuto.setSelected(true);
                                        rbHeat.setSelected(false);
                                        llHeat.setSelected(false);
                                        tvHeat.setSelected(false);
                                        ibTemSub.setEnabled(false);
                                        ibTemAdd.setEnabled(false);
                                    }else if(mode == 0){
                                        ivSwitch.setSelected(false);
                                        rbAuto.setSelected(false);
                                        llAuto.setSelected(false);
                                        tvAuto.setSelected(false);
                                        rbHeat.setSelected(false);
                                        llHeat.setSelected(false);
                                        tvHeat.setSelected(false);
                                    }
                                    break;
                                case "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a":
                                    // The current temperature is shown exactly as received, with
                                    // no scaling.
                                    tvTemShow.setText(msgBean.getValue());
                                    break;
                                case "1b036c3a-085e-11e6-920c-005056b543f6":
                                    if (!msgBean.getValue().equals("")){
                                        // The set temperature arrives in tenths of a degree;
                                        // integer division truncates, so "255" shows as 25 and
                                        // "250" as 25.
                                        int tem = Integer.parseInt(msgBean.getValue()) / 10;
                                        tvTemSet.setText(tem + "");
                                    }
                                    break;
                            }
                        }
                    }
                    break;
                case UPDATE_DEVICE_STATE:
                    // These messages come only from the pullDeviceData response for this device
                    // id, so unlike HANDLE_MSG there is no device check.
                    MsgBean msgBeanUpdate = (MsgBean) msg.obj;
                    if (msgBeanUpdate != null){

                        CtrlBean tmpCtrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBeanUpdate.getCtrlId());
                        if (tmpCtrlBean != null){

                            switch (tmpCtrlBean.getAction_id()){
                                case "26e4607b-0848-11e6-920c-005056b543f6":
                                    int mode = Integer.parseInt(msgBeanUpdate.getValue());
                                    if (mode == 1){
                                        ivSwitch.setSelected(true);
                                        rbHeat.setSelected(true);
                                        llHeat.setSelected(true);
                                        tvHeat.setSelected(true);
                                        rbAuto.setSelected(false);
                                        llAuto.setSelected(false);
                                        tvAuto.setSelected(false);
                                        ibTemSub.setEnabled(true);
                                        ibTemAdd.setEnabled(true);
                                    }else if (mode == 3){
                                        ivSwitch.setSelected(true);
                                        rbAuto.setSelected(true);
                                        llAuto.setSelected(true);
                                        tvAuto.setSelected(true);
                                        rbHeat.setSelected(false);
                                        llHeat.setSelected(false);
                                        tvHeat.setSelected(false);
                                        ibTemSub.setEnabled(false);
                                        ibTemAdd.setEnabled(false);
                                    }else if(mode == 0){
                                        ivSwitch.setSelected(false);
                                        rbAuto.setSelected(false);
                                        llAuto.setSelected(false);
                                        tvAuto.setSelected(false);
                                        rbHeat.setSelected(false);
                                        llHeat.setSelected(false);
                                        tvHeat.setSelected(false);
                                    }
                                    break;
                                case "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a":
                                    tvTemShow.setText(msgBeanUpdate.getValue());
                                    break;
                                case "1b036c3a-085e-11e6-920c-005056b543f6":
                                    if (!msgBeanUpdate.getValue().equals("")){
                                        int tem = Integer.parseInt(msgBeanUpdate.getValue()) / 10;
                                        tvTemSet.setText(tem + "");
                                    }
                                    break;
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
        setContentView(R.layout.activity_warm);

        receiver = new WarmReceiver();
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        // The intent must carry a DeviceBean; without it the next line throws, because the device
        // id is needed for both control lookups.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id", "26e4607b-0848-11e6-920c-005056b543f6");
        ctrlBeanTmeSet = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id", "1b036c3a-085e-11e6-920c-005056b543f6");
        // Created before pullDeviceData, which shows this dialog straight away.
        waitingDialog = WaitingDialog.getInstance(this);

        initNavigation();
        initView();
        pullDeviceData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Covers both live auto reports and device-state broadcasts; both are handled the same way
        // by WarmReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("smarthome.intent.action.AUTO_REPORT");
        intentFilter.addAction("smarthome.intent.action.DEVICE_STATE");
        Utils.registerAppReceiver(this, receiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Broadcasts sent while stopped are lost, and the HTTP pull only runs in onCreate, so
        // state is not refreshed when the activity returns to the front.
        unregisterReceiver(receiver);
    }

    private void initNavigation(){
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
        tvTemShow= (TextView) findViewById(R.id.tv_warm_showTem);
        ivSwitch = (ImageView) findViewById(R.id.cb_warm_switch);
        ivSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning on sends mode 1, the same code as heat, but the heat and auto views are
                // only updated when a state message arrives.
                if (ivSwitch.isSelected()){
                    ivSwitch.setSelected(false);
                    sendCtrlCode(0);
                }else {
                    ivSwitch.setSelected(true);
                    sendCtrlCode(1);
                }
            }
        });
        tvLocation = (TextView) findViewById(R.id.tv_warm_location);
        tvLocation.setText(deviceBean.getLocation());
        ibTemSub = (ImageButton) findViewById(R.id.ib_warm_temSub);
        ibTemSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the value currently shown, so every step starts from the display, not from
                // a stored field.
                String tme = tvTemSet.getText().toString().trim();
                if (!tme.equals("")){
                    // Non-numeric text throws NumberFormatException here; only the empty string is
                    // skipped.
                    int tmeSet = Integer.parseInt(tme);
                    // At or below 5 the step is refused, and the current value is resent
                    // unchanged: a display of 5 sends 50 and still shows 5.
                    if (tmeSet <= 5){
                        Toast.makeText(WarmActivity.this, R.string.tem_lowest, Toast.LENGTH_LONG).show();
                        // 设定值以0.1度为单位发送
                        tmeSet = tmeSet * 10;
                    }else {
                        // One degree down in tenths: a display of 20 sends 190 and then shows 19.
                        tmeSet = tmeSet * 10 - 10;
                    }
                    if (ctrlBeanTmeSet != null){
                        JSONObject message = JsonUtils.getInstance(WarmActivity.this).controlToJson(ctrlBeanTmeSet.getId(), tmeSet + "", Utils.getCurrentTime("yyyy/MM/dd"));
                        SipUtil.getSipUtilInstance().sendTextMessage(message);
                        // The display is updated only after a send, so without the set-temperature
                        // control the shown value never moves.
                        tvTemSet.setText((tmeSet/10)+"");
                    }
                }
            }
        });
        // Assigned after the listeners above that read it; this works because clicks can only
        // happen once initView has returned.
        tvTemSet = (TextView) findViewById(R.id.tv_warm_setTem);
        ibTemAdd = (ImageButton) findViewById(R.id.ib_warm_temAdd);
        ibTemAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tme = tvTemSet.getText().toString().trim();
                if (!tme.equals("")) {
                    int tmeSet = Integer.parseInt(tme);
                    // Upper bound mirrors the lower one: at 35 or above the current value is
                    // resent, so 35 sends 350 and still shows 35.
                    if (tmeSet >= 35) {
                        Toast.makeText(WarmActivity.this, R.string.tem_highest, Toast.LENGTH_LONG).show();
                        // 设定值以0.1度为单位发送
                        tmeSet = tmeSet * 10;
                    } else {
                        // One degree up in tenths: a display of 20 sends 210 and then shows 21.
                        tmeSet = tmeSet * 10 + 10;
                    }
                    if (ctrlBeanTmeSet != null) {
                        JSONObject message = JsonUtils.getInstance(WarmActivity.this).controlToJson(ctrlBeanTmeSet.getId(), tmeSet + "", Utils.getCurrentTime("yyyy/MM/dd"));
                        SipUtil.getSipUtilInstance().sendTextMessage(message);
                        tvTemSet.setText((tmeSet / 10) + "");
                    }
                }
            }
        });
        rbHeat = (ImageView) findViewById(R.id.rb_warm_heat);
        rbHeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing heat also turns the switch on and enables the temperature steppers,
                // matching what the handler shows for mode 1.
                ivSwitch.setSelected(true);
                rbHeat.setSelected(true);
                llHeat.setSelected(true);
                tvHeat.setSelected(true);

                rbAuto.setSelected(false);
                llAuto.setSelected(false);
                tvAuto.setSelected(false);

                ibTemSub.setEnabled(true);
                ibTemAdd.setEnabled(true);
                sendCtrlCode(1);
            }
        });
        llHeat = (LinearLayout) findViewById(R.id.ll_warm_heat);
        tvHeat = (TextView) findViewById(R.id.tv_warm_heat);
        rbAuto = (ImageView) findViewById(R.id.rb_warm_auto);
        rbAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Auto disables the steppers, matching the handler's mode 3 display.
                ivSwitch.setSelected(true);
                rbHeat.setSelected(false);
                llHeat.setSelected(false);
                tvHeat.setSelected(false);

                rbAuto.setSelected(true);
                llAuto.setSelected(true);
                tvAuto.setSelected(true);

                ibTemSub.setEnabled(false);
                ibTemAdd.setEnabled(false);
                sendCtrlCode(3);
            }
        });
        llAuto = (LinearLayout) findViewById(R.id.ll_warm_auto);
        tvAuto = (TextView) findViewById(R.id.tv_warm_auto);
    }

    /**
     * Shared by the power switch and both mode buttons; the value is sent as a string under the
     * mode control's id together with the current date.
     */
    private void sendCtrlCode(int value){
        JSONObject message;
        if (ctrlBean != null) {
            message = JsonUtils.getInstance(WarmActivity.this).controlToJson(ctrlBean.getId(), value + "", Utils.getCurrentTime("yyyy/MM/dd"));
            SipUtil.getSipUtilInstance().sendTextMessage(message);
        }else {
            // Callers have already changed the views, so when the control is missing the screen
            // shows a state that was never sent.
            Log.e("will", "WarmActivity sendCtrlCode null");
        }
    }

    /**
     * 拉取地热的最新状态
     */
    private void pullDeviceData() {
        // Dismissed by the handler through PULL_DATA_FAILURE on every success, error or parse
        // failure path below.
        waitingDialog.show();
        String url = Constants.HOST + Constants.DEVICE_DETAIL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // The parameters go out as a JSON body, and the elapsed-time field is left out of it.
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
                    Log.e("WarmActivity", "object:" + object.toString());
                    int result = object.optInt("result");
                    object.optString("msg");
                    // Result 2003 carries the state list; each entry becomes one
                    // UPDATE_DEVICE_STATE message.
                    if (result == 2003) {
                        JSONArray info = object.optJSONArray("info");
                        // A missing "info" array is treated as empty instead of failing.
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
                    }else if (result == 1004){
                        // Result 1004 sets the global reset flag and closes this screen.
                        Constants.RESET = 1;
                        Toast.makeText(WarmActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    // Sent for every parsed response, including success, so the waiting dialog is
                    // always dismissed. A JSON parse error sends the same message from the catch
                    // block.
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Network or HTTP errors show a timeout message, whatever the actual cause.
                Toast.makeText(WarmActivity.this, R.string.connect_time_out, Toast.LENGTH_LONG).show();
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });
    }

    /**
     * Inner class so it can post to this activity's handler; it does no filtering of its own.
     */
    class WarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra may be absent, and the handler then ignores the null MsgBean after closing
            // the dialog.
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = msgBean;
            handler.sendMessage(msg);
        }
    }
}
