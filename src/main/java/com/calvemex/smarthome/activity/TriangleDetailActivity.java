/*
 * Shows the latest motion, temperature and light readings of one device, together with its name
 * and location. On create it shows a waiting dialog and posts the device and gateway ids to the
 * device-detail URL. Each entry of the reply's info array becomes a MsgBean sent to the handler as
 * UPDATE_DEVICE_STATE. While the screen is started, a receiver turns AUTO_REPORT and DEVICE_STATE
 * broadcasts into HANDLE_MSG messages. For each reading, the handler looks up the control record
 * by ctrlid in the local control table and uses its action id to pick the label to update.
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
 * "三角"设备 详情界面
 *
 */
public class TriangleDetailActivity extends Activity{

    /**
     * Message codes shared by the HTTP callback, the broadcast receiver and the handler; the two
     * PULL codes only close the waiting dialog.
     */
    private static final int PULL_DATA_SUCCESS = 1;
    private static final int PULL_DATA_FAILURE = 2;
    private static final int UPDATE_DEVICE_STATE = 107;
    private static final int HANDLE_MSG = 106;  //处理接收到的控制信息
    
    private DeviceBean deviceBean;
    
    /**
     * Created once in onCreate, registered on each onStart and unregistered on each onStop, so
     * broadcast readings reach the labels only while the screen is started.
     */
    private TriangleDetailReceiver receiver;
    
    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvMove;
    private TextView tvMoveUpdateTime;
    private TextView tvTemper;
    private TextView tvTemperUpdateTime;
    private TextView tvLight;
    private TextView tvLightUpdateTime;
    private TextView tvLocation;

    private LinearLayout llLogcat;
    private CtrlSQLiteHelp ctrlSQLiteHelp;
    private WaitingDialog waitingDialog;
    
    /**
     * The handler is bound to the thread that builds the activity, so pull replies and broadcasts
     * both update views through its queue in order. The reading messages of one reply are queued
     * before its PULL_DATA_SUCCESS, so the dialog closes after they are applied.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            switch (msg.what) {
                case PULL_DATA_SUCCESS :
                    waitingDialog.cancel();
                    break;

                case PULL_DATA_FAILURE :
                    waitingDialog.cancel();
                    break;
                
                // Readings from the pull reply carry only value, time and ctrlid, so no device or
                // type check is made here; the request was already limited to this device.
                case UPDATE_DEVICE_STATE:
                    if (msg != null) {
                        MsgBean msgBean = (MsgBean) msg.obj;
                        if (msgBean != null) {
                            CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
                            if (ctrlBean != null) {
                                // The control record's action id chooses the label; an id that
                                // matches none of the three cases changes nothing.
                                switch (ctrlBean.getAction_id()) {
                                    case "b6899590-a7b3-11e5-b360-b8975ab8b52a":      //移动传感器
                                        // A motion value other than "0" or "1" leaves the text as
                                        // it was, but the update time is still shown.
                                        if (msgBean.getValue().equals("0")) {
                                            tvMove.setText(R.string.device_no_person);
                                        }else if (msgBean.getValue().equals("1")) {
                                            tvMove.setText(R.string.device_has_person);
                                        }
                                        tvMoveUpdateTime.setText(msgBean.getInitTime());
                                        break;

                                    case "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a":    //温度传感器
                                        tvTemper.setText(msgBean.getValue()+"℃");
                                        tvTemperUpdateTime.setText(msgBean.getInitTime());
                                        break;

                                    case "bc39ae07-a7b3-11e5-b360-b8975ab8b52a":     //光线传感器
                                        int value = Integer.parseInt(msgBean.getValue());
                                        // Light bands: up to 300 is level 1, 301 to 600 level 2,
                                        // 601 to 900 level 3 and above 900 level 4, so a value of
                                        // 750 fails the first two tests and shows level 3.
                                        if (value <= 300) {
                                            tvLight.setText(R.string.device_light_level1);
                                        }else if (value > 300 && value <= 600){
                                            tvLight.setText(R.string.device_light_level2);
                                        }else if (value > 600 && value <=900) {
                                            tvLight.setText(R.string.device_light_level3);
                                        }else {
                                            tvLight.setText(R.string.device_light_level4);
                                        }
                                        
                                        tvLightUpdateTime.setText(msgBean.getInitTime());
                                        break;
                                }
                            }
                        }
                    }
                    break;
                    
                // Broadcast readings can belong to any device, so this case also drops readings
                // whose control record has another device id, and it handles type 9 before the
                // sensor switch.
                case HANDLE_MSG:
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if (msgBean != null) {
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id",msgBean.getCtrlId());
                        if (ctrlBean != null) {
                            if (!ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())) {
                                // Returning leaves handleMessage at once, so a reading for another
                                // device changes nothing on this screen.
                                return;
                            }
                            
                            // A type 9 message never updates the sensor labels: value "1" shows
                            // the device_is_offline toast, any other value is ignored, and break
                            // leaves the outer switch.
                            if (msgBean.getType() == 9) {
                                if (msgBean.getValue().equals("1")) {
                                    Toast.makeText(TriangleDetailActivity.this, R.string.device_is_offline, Toast.LENGTH_LONG).show();
                                }
                                break;
                            }
                            switch (ctrlBean.getAction_id()) {
                                case "b6899590-a7b3-11e5-b360-b8975ab8b52a":      //移动传感器
                                    if (msgBean.getValue().equals("0")) {
                                        tvMove.setText(R.string.device_no_person);
                                    }else if (msgBean.getValue().equals("1")) {
                                        tvMove.setText(R.string.device_has_person);
                                    }
                                    tvMoveUpdateTime.setText(msgBean.getInitTime());
                                    break;

                                case "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a":    //温度传感器
                                    tvTemper.setText(msgBean.getValue()+"℃");
                                    tvTemperUpdateTime.setText(msgBean.getInitTime());
                                    break;

                                case "bc39ae07-a7b3-11e5-b360-b8975ab8b52a":     //光线传感器
                                    int value = Integer.parseInt(msgBean.getValue());
                                    if (value <= 300) {
                                        tvLight.setText(R.string.device_light_level1);
                                    }else if (value > 300 && value <= 600){
                                        tvLight.setText(R.string.device_light_level2);
                                    }else if (value > 600 && value <=900) {
                                        tvLight.setText(R.string.device_light_level3);
                                    }else {
                                        tvLight.setText(R.string.device_light_level4);
                                    }
                                    tvLightUpdateTime.setText(msgBean.getInitTime());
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
        setContentView(R.layout.activity_triangle_detail_new);
        
        //拿到设备信息
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        //新建一个BroadcastReceiver对象
        receiver = new TriangleDetailReceiver();
        
        // The dialog is fetched before initData, which shows it; both pull outcomes send a message
        // that cancels it.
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
        // Both actions go through Utils.registerAppReceiver and are removed in onStop with
        // unregisterReceiver, so each start pairs with one stop.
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
        // This relies on deviceBean having been read from the intent in onCreate before this call.
        tvTitle.setText(deviceBean.getName());
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        tvMove = (TextView) findViewById(R.id.tv_move_triangleDetail);
        tvMoveUpdateTime = (TextView) findViewById(R.id.tv_move_updateTime_triangleDetail);
        tvLight = (TextView) findViewById(R.id.tv_light_triangleDetail);
        tvLightUpdateTime = (TextView) findViewById(R.id.tv_light_updateTime_triangleDetail);
        tvTemper = (TextView) findViewById(R.id.tv_temperature_triangleDetail);
        tvTemperUpdateTime = (TextView) findViewById(R.id.tv_temperature_updateTime_triangleDetail);
        tvLocation = (TextView) findViewById(R.id.tv_triangle_location);
        tvLocation.setText(deviceBean.getLocation());
        
        llLogcat = (LinearLayout) findViewById(R.id.ll_logcat_triangleDetail);
        llLogcat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TriangleDetailActivity.this,OperationLogActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // The helper is created before pullDeviceData because the handler uses it to look up the
        // control record for every reply entry.
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        
        waitingDialog.show();
        
        //联网请求数据
        pullDeviceData();
    }

    /**
     * 联网请求"三角"设备传感信息
     */
    private void pullDeviceData() {
        final String url = Constants.HOST + Constants.DEVICE_DETAIL;
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10);

        RequestParams params = new RequestParams();
        // With the JSON streamer on, the parameters are sent as a JSON body, and a null elapsed
        // field name keeps the library from adding its timing field to that body.
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid",Constants.USERID);
        params.put("accesstoken",Constants.ACCESSTOKEN);
        params.put("gatewayid",deviceBean.getGatewayId());
        params.put("deviceid",deviceBean.getDeviceId());
        
        Log.e("TriangleDetailActivity", "params: gatewayid=" + deviceBean.getGatewayId() + ", deviceid=" + deviceBean.getDeviceId());
        
        asyncHttpClient.post(url,params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    Log.e("TriangleDetailActivity", "object:"+jsonObject.toString());
                    // Result 2003 carries readings, and 1004 sets Constants.RESET to 1 and closes
                    // the screen. Every parsed reply, whatever its code, ends with
                    // PULL_DATA_SUCCESS so the dialog is closed.
                    int result = jsonObject.optInt("result");
                    jsonObject.optString("msg");
                    if (result == 2003) {
                        JSONArray infoArray = jsonObject.optJSONArray("info");
                        // A missing info array skips the loop, so the dialog still closes but no
                        // labels change.
                        for (int i = 0; infoArray != null && i < infoArray.length(); i++) {
                            JSONObject object = infoArray.optJSONObject(i);
                            MsgBean msgBean = new MsgBean();
                            // Only the second space-separated part of inittime is kept, so a date
                            // followed by 12:30:05 shows 12:30:05, and a value without a space is
                            // kept whole.
                            String[] initTime = object.optString("inittime").split(" ");
                            msgBean.setInitTime(initTime.length > 1 ? initTime[1] : initTime[0]);
                            msgBean.setValue(object.optString("value"));
                            msgBean.setCtrlId(object.optString("ctrlid"));
                            
                            Message message = Message.obtain();
                            message.what = UPDATE_DEVICE_STATE;
                            message.obj = msgBean;
                            handler.sendMessage(message);
                        }
                    }else if (result == 1004) {
                        Constants.RESET = 1;
                        Toast.makeText(TriangleDetailActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                        finish();
                        
                    }
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);

                } catch (JSONException e) {
                    // A reply body that is not valid JSON is logged and closes the dialog through
                    // PULL_DATA_FAILURE without touching the labels.
                    e.printStackTrace();
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
                }
                
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network errors and non-success status codes arrive here, and the dialog is
                // closed the same way as for a parse failure.
                Toast.makeText(TriangleDetailActivity.this, R.string.connect_time_out, Toast.LENGTH_LONG).show();
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });
    }

    /**
     * 内部类BroadcastReceiver 用来接收广播数据
     */
    class TriangleDetailReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver does no work itself: it hands the MsgBean, which may be null, to the
            // handler, and the HANDLE_MSG case skips null.
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Message message = Message.obtain();
            message.what = HANDLE_MSG;
            message.obj = msgBean;
            handler.sendMessage(message);
        }
    }
}
