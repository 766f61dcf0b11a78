/*
 * Shows the alarm state of one flood sensor, passed in as a DeviceBean extra, using both a
 * one-time detail request and live broadcasts. onCreate reads the device, builds the views and
 * starts pullDeviceData behind a waiting dialog. Each entry of the reply is posted to the handler
 * as UPDATE_DEVICE_STATE, followed by a message that closes the dialog. While the activity is
 * started, FloodReceiver forwards broadcast MsgBeans to the same handler as HANDLE_MSG. The
 * handler looks up each message's control in the local database through DBManager and, for the one
 * matching action id, shows alert or safety text with the reported time.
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

public class FloodActivity extends Activity {

    private DeviceBean deviceBean;
    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvAlarm;
    private TextView tvAlarmUpdateTime;
    private TextView tvLocation;
    private WaitingDialog waitingDialog;
    private LinearLayout llLogcat;
    private FloodReceiver receiver;
    private CtrlSQLiteHelp ctrlSQLiteHelp;
    /**
     * Handler message codes: the first two close the waiting dialog, HANDLE_MSG carries a
     * broadcast MsgBean, and UPDATE_DEVICE_STATE carries a MsgBean built from the detail reply.
     */
    private static final int PULL_DATA_SUCCESS = 1;
    private static final int PULL_DATA_FAILURE = 2;
    private static final int HANDLE_MSG = 106;
    private static final  int UPDATE_DEVICE_STATE=107;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flood);
        // Every later step reads deviceBean, so the activity needs this extra; without it the
        // getName call in initNavigation fails.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        // Created here but registered only in onStart and unregistered in onStop, so broadcasts
        // are handled only while the activity is started.
        receiver = new FloodReceiver();
        waitingDialog = WaitingDialog.getInstance(this);
        initNavigation();
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        // Both actions reach the same receiver; the handler does not tell them apart and looks
        // only at the MsgBean inside.
        filter.addAction("smarthome.intent.action.AUTO_REPORT");
        filter.addAction("smarthome.intent.action.DEVICE_STATE");
        Utils.registerAppReceiver(this, receiver, filter);
    }
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }
    private void initNavigation(){
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);

        tvTitle.setText(deviceBean.getName());

        // 返回按钮
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloodActivity.this.finish();
            }
        });
    }

    private void initView(){
        tvAlarm=(TextView) findViewById(R.id.tv_alarm_flood);
        tvAlarmUpdateTime =(TextView)findViewById(R.id.tv_alarm_updateTime_flood);
        tvLocation=(TextView) findViewById(R.id.tv_flood_location);
        tvLocation.setText(deviceBean.getLocation());
        llLogcat = (LinearLayout) findViewById(R.id.ll_logcat_flood);
        llLogcat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FloodActivity.this,OperationLogActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                startActivity(intent);
            }
        });
    }

    private void initData(){
        // Both state cases in the handler query this helper, so it is created before the request
        // that produces those messages starts.
        ctrlSQLiteHelp=new CtrlSQLiteHelp(this);
        // The dialog stays up until the handler gets PULL_DATA_SUCCESS or PULL_DATA_FAILURE.
        waitingDialog.show();
        pullDeviceData();
    };
    private Handler handler = new Handler(){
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
                case HANDLE_MSG:
                    // A broadcast without an EXTRA_MSG extra arrives here as null and is dropped.
                    MsgBean msgBean=(MsgBean)msg.obj;
                    if(msgBean==null){
                        break;
                    }
                    CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp,"id",msgBean.getCtrlId());
                    // The control's device id must equal this screen's device id, so a broadcast
                    // about another device changes nothing here.
                    if (ctrlBean == null || !ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())){ // 数据库中没有该控制项或不属于本设备
                        break;
                    }
                    // Type 9 is handled before the action switch: value "1" shows an offline
                    // toast, any other value does nothing, and in both cases the alarm text is
                    // left as it is.
                    if(msgBean.getType()==9){//设备掉线
                        if(msgBean.getValue().equals("1"))
                            Toast.makeText(FloodActivity.this,R.string.device_is_offline,Toast.LENGTH_LONG).show();
                        break;
                    }
                    // Only this one action id updates the screen; controls with any other action
                    // id are ignored.
                    switch (ctrlBean.getAction_id()) {
                        case "c0563f30-0cda-11e6-920c-005056b543f6": {
                            // Maps the value string to a flag, and unknown values keep -1 so the
                            // text is left unchanged: "1" shows the alert text, "0" the safety
                            // text, and "2" changes nothing.
                            int flag=-1;
                            switch (msgBean.getValue()) {
                                case "1":
                                    flag=1;
                                    break;
                                case "0":
                                    flag=0;
                                    break;
                            }
                            switch (flag){
                                case 1: {
                                    tvAlarm.setText(R.string.device_alert);
                                    tvAlarmUpdateTime.setText(msgBean.getInitTime());
                                    break;
                                }
                                case 0: {
                                    tvAlarm.setText(R.string.device_safety);
                                    tvAlarmUpdateTime.setText(msgBean.getInitTime());
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    break;
                case UPDATE_DEVICE_STATE:
                    MsgBean msgBeanUpdate=(MsgBean)msg.obj;
                    if(msgBeanUpdate==null){
                        break;
                    }
                    // Entries from the detail reply are looked up by control id only, without the
                    // device-ownership or type 9 checks used for broadcasts.
                    CtrlBean ctrlBeanUpdate = DBManager.getDBManager().selectData(ctrlSQLiteHelp,"id",msgBeanUpdate.getCtrlId());
                    if (ctrlBeanUpdate == null){ // 数据库中没有该控制项
                        break;
                    }
                    // Same mapping as for broadcasts. Entries are handled in reply order, so the
                    // last matching entry decides the shown state.
                    switch (ctrlBeanUpdate.getAction_id()) {
                        case "c0563f30-0cda-11e6-920c-005056b543f6": {
                            int flag=-1;
                            switch (msgBeanUpdate.getValue()) {
                                case "1":
                                    flag=1;
                                    break;
                                case "0":
                                    flag=0;
                                    break;
                            }
                            switch (flag){
                                case 1: {
                                    tvAlarm.setText(R.string.device_alert);
                                    tvAlarmUpdateTime.setText(msgBeanUpdate.getInitTime());
                                    break;
                                }
                                case 0: {
                                    tvAlarm.setText(R.string.device_safety);
                                    tvAlarmUpdateTime.setText(msgBeanUpdate.getInitTime());
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    break;

            }
        }
    };
    private void pullDeviceData() {

        String url = Constants.HOST + Constants.DEVICE_DETAIL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid",Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", deviceBean.getGatewayId());
        params.put("deviceid", deviceBean.getDeviceId());
        client.post(url,params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("FloodActivity","object"+object.toString());
                    // Only result drives the branch here; unlike the feedback screen, code is not
                    // read.
                    int result = object.optInt("result");
                    object.optString("msg");
                    if(result==2003) {
                        JSONArray info=object.optJSONArray("info");
                        for (int j=0;info != null && j<info.length();j++){
                            JSONObject jsonObject=info.optJSONObject(j);
                            MsgBean msgBean=new MsgBean();
                            // Keeps the second space-separated token of inittime, so "X 12:30"
                            // becomes "12:30"; with no space the whole string is used.
                            String[] s=jsonObject.optString("inittime").split(" ");
                            msgBean.setInitTime(s.length > 1 ? s[1] : s[0]);
                            msgBean.setValue(jsonObject.optString("value"));
                            msgBean.setCtrlId(jsonObject.optString("ctrlid"));

                            Message message = Message.obtain();
                            message.what = UPDATE_DEVICE_STATE;
                            message.obj = msgBean;
                            // Posted in the loop before PULL_DATA_SUCCESS below, so the handler
                            // applies every entry before the dialog closes.
                            handler.sendMessage(message);
                        }
                    }else if (result==1004){
                        // Expired login sets the shared reset flag and closes the screen; the
                        // success message below is still sent, so the dialog is cancelled.
                        Constants.RESET=1;
                        Toast.makeText(FloodActivity.this, R.string.modify_login_update,Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    // Sent for any parsed reply, including results other than 2003 and 1004, which
                    // leave the screen with its initial text.
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparsable reply closes the dialog without any message to the user.
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure shows a toast and closes the dialog; no retry is made.
                Toast.makeText(FloodActivity.this,R.string.connect_time_out,Toast.LENGTH_LONG).show();
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });
    }


    /**
     * Forwards each broadcast's MsgBean to the handler unchanged; all filtering happens in the
     * HANDLE_MSG case.
     */
    class FloodReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MsgBean msgBean=(MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Message msg=Message.obtain();
            msg.what=HANDLE_MSG;
            msg.obj=msgBean;
            handler.sendMessage(msg);
        }
    }
}
