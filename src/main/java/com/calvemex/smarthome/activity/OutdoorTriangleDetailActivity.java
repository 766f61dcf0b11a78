/*
 * Shows the latest outdoor sensor readings for one device, which is passed in through the
 * launching intent. On create it binds the views, shows a waiting dialog and posts a JSON request
 * for the device's detail. Each reading in a successful reply becomes an UPDATE_DEVICE_STATE
 * message. While the screen is started, a broadcast receiver forwards pushed MsgBeans as
 * HANDLE_MSG messages. One handler looks up each message's control id in the local control table
 * to get an action id, then writes the matching view: wind, light and rain values are turned into
 * banded text, and the other readings are shown raw with a unit appended.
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
 * 三角形详情界面
 */
public class OutdoorTriangleDetailActivity extends Activity {
    private LinearLayout llBack;
    private TextView tvTitle, tvLocation;
    private TextView tvTemperature, tvTemperatureUpdate; //温度
    private TextView tvWindSpeed, tvWindSpeedUpdate; //风速
    private TextView tvLight, tvLightUpdate; //光度
    private TextView tvRainfall, tvRainfallUpdate; //雨量
    private TextView tvHumidity, tvHumidityUpdate; //湿度
    private TextView tvUltraviolet, tvUltravioletUpdate; //紫外线
    /**
     * Shown in initData before the request goes out and cancelled by the handler on
     * PULL_DATA_SUCCESS or PULL_DATA_FAILURE. Every reply path in pullDeviceData sends one of the
     * two, including the 1004 path that finishes the activity.
     */
    private WaitingDialog waitingDialog;
    /**
     * Built once in onCreate, registered in onStart and unregistered in onStop, so pushed readings
     * reach the views only while the screen is started. pullDeviceData runs only from onCreate, so
     * a reading pushed while stopped is not fetched again when the screen restarts.
     */
    private OutdoorTriangleDetailReceiver receiver;
    /**
     * Read from the intent in onCreate and used by initNavigation, initView, the request body and
     * the device id filter in HANDLE_MSG. A launch without this extra makes the first of those
     * calls throw.
     */
    private DeviceBean deviceBean;
    /**
     * Created in initData and passed to DBManager.selectData in both handler branches to turn a
     * message's control id into a CtrlBean. It exists before any message can arrive, because
     * initData runs in onCreate, before the request is sent and before onStart registers the
     * receiver.
     */
    private CtrlSQLiteHelp ctrlSQLiteHelp;
    private LinearLayout ll_log;
    //处理msg码
    private static final int HANDLE_MSG = 106; //处理监听到的msg
    private static final int UPDATE_DEVICE_STATE = 107; //轮训处理UI

    //拉去网络数据
    private static final int PULL_DATA_SUCCESS = 1; //拉取数据成功
    private static final int PULL_DATA_FAILURE = 2; //拉取数据失败

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outdoor_triangle_detail_new);
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        receiver = new OutdoorTriangleDetailReceiver();
        waitingDialog = WaitingDialog.getInstance(this);
        initNavigation();
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarthome.intent.action.AUTO_REPORT");
        filter.addAction("smarthome.intent.action.DEVICE_STATE");
        Utils.registerAppReceiver(this, receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so each start and stop cycle adds and removes
        // the receiver exactly once.
        unregisterReceiver(receiver);
    }

    private void initNavigation() {
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvTitle.setText(deviceBean.getName());
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only closes this screen; no result is set for the caller.
                finish();
            }
        });
    }

    private void initView() {
        tvLocation = (TextView) findViewById(R.id.tv_outdoorTriangle_location);
        tvLocation.setText(deviceBean.getLocation());
        tvTemperature = (TextView) findViewById(R.id.tv_tem_outdoorTriangleDetail); //温度
        tvTemperatureUpdate = (TextView) findViewById(R.id.tv_tem_updateTime_outdoorTriangleDetail);
        tvWindSpeed = (TextView) findViewById(R.id.tv_windSpeed_outdoorTriangleDetail); //风速
        tvWindSpeedUpdate = (TextView) findViewById(R.id.tv_windSpeed_updateTime_outdoorTriangleDetail);
        tvLight = (TextView) findViewById(R.id.tv_light_outdoorTriangleDetail);
        tvLightUpdate = (TextView) findViewById(R.id.tv_light_updateTime_outdoorTriangleDetail);
        tvRainfall = (TextView) findViewById(R.id.tv_rainFall_outdoorTriangleDetail);
        tvRainfallUpdate = (TextView) findViewById(R.id.tv_rainFall_updateTime_outdoorTriangleDetail);
        tvHumidity = (TextView) findViewById(R.id.tv_humidity_outdoorTriangleDetail);
        tvHumidityUpdate = (TextView) findViewById(R.id.tv_humidity_updateTime_outdoorTriangleDetail);
        tvUltraviolet = (TextView) findViewById(R.id.tv_ultraviolet_outdoorTriangleDetail);
        tvUltravioletUpdate = (TextView) findViewById(R.id.tv_ultraviolet_updateTime_outdoorTriangleDetail);

        // Opens OperationLogActivity for the same device, passing deviceBean under the same extra
        // key that this activity was launched with.
        ll_log = (LinearLayout) findViewById(R.id.ll_logcat_outdoorTriangleDetail);
        ll_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_log = new Intent(OutdoorTriangleDetailActivity.this,OperationLogActivity.class);
                intent_log.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                startActivity(intent_log);
            }
        });
    }

    private void initData() {
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        // The dialog is shown before the request so that it covers the whole wait; the handler
        // alone closes it, once the reply or a failure comes back.
        waitingDialog.show();
        pullDeviceData();
    }

    private void pullDeviceData() {
        String url = Constants.HOST + Constants.DEVICE_DETAIL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        // With the JSON streamer on, the four fields go out as a JSON body. Passing null to
        // setElapsedFieldInJsonStreamer stops the library from adding its own elapsed-time field
        // to that body.
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        // The three account fields are read from static values in Constants at call time, so the
        // request carries whatever session those hold when the screen opens.
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("deviceid", deviceBean.getDeviceId());
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("OutdoorActivity", "object:" + object.toString());
                    // optInt gives 0 when "result" is missing, which matches neither branch below,
                    // so such a reply only closes the dialog and leaves the views unchanged.
                    int result = object.optInt("result");
                    object.optString("msg");
                    if (result == 2003) {
                        JSONArray info = object.optJSONArray("info");
                        // optJSONArray returns null when "info" is absent, so a 2003 reply without
                        // it yields no readings.
                        for (int j = 0; info != null && j < info.length(); j++) {
                            JSONObject item = info.optJSONObject(j);
                            MsgBean msgBean = new MsgBean();
                            // Keeps only the text after the first space, so "A B" becomes "B". A
                            // value with no space is kept whole.
                            String[] initTime = item.optString("inittime").split(" ");
                            msgBean.setInitTime(initTime.length > 1 ? initTime[1] : initTime[0]);
                            msgBean.setValue(item.optString("value"));
                            msgBean.setCtrlId(item.optString("ctrlid"));
                            // Each reading is posted as its own message rather than written here,
                            // so all view writes happen inside handleMessage, one reading at a
                            // time in array order. If two items carry the same control id, the
                            // later item's text is the one left on screen.
                            Message message = Message.obtain();
                            message.what = UPDATE_DEVICE_STATE;
                            message.obj = msgBean;
                            handler.sendMessage(message);
                        }
                    } else if (result == 1004) {
                        // Sets the static Constants.RESET flag, shows a toast telling the user to
                        // log in again and closes this screen. The success message below is still
                        // sent, so the waiting dialog is cancelled as well.
                        Constants.RESET = 1;
                        Toast.makeText(OutdoorTriangleDetailActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    // Sent on every parsed reply, whatever the result code, because 1 equals
                    // PULL_DATA_SUCCESS and only cancels the waiting dialog. It goes out after the
                    // readings loop, so the handler applies every queued reading before the dialog
                    // closes. If parsing throws, this line is skipped and the catch below cancels
                    // the dialog instead.
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Covers non-2xx replies and transport errors. The dialog closes, no reading is
                // shown and the request is not retried.
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });
    }

    /**
     * Turns a reading string into an int for the band tables. Double.parseDouble accepts signs and
     * decimals, and Math.floor rounds toward negative infinity, so "12.8" gives 12 but "-0.5"
     * gives -1, the same as unparsable text. The int cast caps very large values at
     * Integer.MAX_VALUE, which falls in each table's top band, and turns "NaN" into 0, which falls
     * in the lowest band.
     */
    private static int parseReading(String value) {
        try {
            return (int) Math.floor(Double.parseDouble(value));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * An inner class, so it can reach the handler field. It does no work itself; a broadcast
     * without the MsgBean extra forwards null, which the handler skips.
     */
    class OutdoorTriangleDetailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = msgBean;
            handler.sendMessage(msg);
        }
    }

    /**
     * Built with the no-argument constructor while the activity object is created, so it runs on
     * that thread's Looper. Every view write in this class happens inside handleMessage, whichever
     * thread posted the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_MSG: //处理报警消息和控制设备
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if (msgBean != null) {
                        // Looks up the control row whose "id" column equals the message's control
                        // id. A null result, such as a control id missing from the local table,
                        // drops the message without any feedback.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id",msgBean.getCtrlId());
                        if (ctrlBean != null) {
                            // Broadcasts are not scoped to one device, so only rows whose device
                            // id equals this screen's device id are allowed to touch the views;
                            // readings for other devices are ignored.
                            if(ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())){
                                // A type 9 message never updates a reading. It only shows the
                                // offline toast when its value is "1"; any other value of type 9
                                // changes nothing.
                                if(msgBean.getType() == 9){
                                    if(msgBean.getValue().equals("1")){
                                        Toast.makeText(OutdoorTriangleDetailActivity.this,R.string.device_is_offline,Toast.LENGTH_LONG).show();
                                    }
                                }else{
                                    // The branch is chosen by the control row's action id, not by
                                    // anything in the message. An action id that no case lists is
                                    // ignored, and the views keep their old text.
                                    switch (ctrlBean.getAction_id()) {
                                        case "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a": //温度
                                            Log.e("will", "温度："+msgBean.getValue());
                                            // No parsing is done for temperature: the raw string
                                            // gets the unit appended, so "23.5" shows as "23.5℃"
                                            // and a non-numeric value shows as is.
                                            tvTemperature.setText(msgBean.getValue() + "℃");
                                            tvTemperatureUpdate.setText(msgBean.getInitTime());
                                            break;

                                        case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a": //风速
                                            Log.e("will", "风速："+msgBean.getValue());
                                            // parseReading rounds a decimal such as "3.5" down
                                            // and turns text that is not a number, such as an
                                            // empty string, into -1. The bands are contiguous and
                                            // half-open, for example 20 falls in [16, 34) and
                                            // shows wind_2_new. A negative value matches no band,
                                            // so the old text stays but the update time still
                                            // changes. The same table appears in the
                                            // UPDATE_DEVICE_STATE branch, and both must be kept in
                                            // step.
                                            int wind_value = parseReading(msgBean.getValue());
                                            if (wind_value >=0 && wind_value<3 ) {
                                                tvWindSpeed.setText(getString(R.string.wind_0_new));
                                            } else if (wind_value >=3 && wind_value< 16) {
                                                tvWindSpeed.setText(getString(R.string.wind_1_new));
                                            } else if (wind_value >= 16 && wind_value < 34) {
                                                tvWindSpeed.setText(getString(R.string.wind_2_new));
                                            } else if (wind_value >=34 && wind_value< 55) {
                                                tvWindSpeed.setText(getString(R.string.wind_3_new));
                                            } else if (wind_value >= 55 && wind_value < 80) {
                                                tvWindSpeed.setText(getString(R.string.wind_4_new));
                                            } else if (wind_value >= 80 && wind_value < 108) {
                                                tvWindSpeed.setText(getString(R.string.wind_5_new));
                                            } else if (wind_value >=108 && wind_value< 139) {
                                                tvWindSpeed.setText(getString(R.string.wind_6_new));
                                            } else if (wind_value >=139 && wind_value< 172) {
                                                tvWindSpeed.setText(getString(R.string.wind_7_new));
                                            } else if (wind_value >=172 && wind_value< 208) {
                                                tvWindSpeed.setText(getString(R.string.wind_8_new));
                                            } else if (wind_value >= 208 && wind_value < 245) {
                                                tvWindSpeed.setText(getString(R.string.wind_9_new));
                                            } else if (wind_value >= 245 && wind_value < 285) {
                                                tvWindSpeed.setText(getString(R.string.wind_10_new));
                                            } else if (wind_value >=285 && wind_value< 327) {
                                                tvWindSpeed.setText(getString(R.string.wind_11_new));
                                            } else if (wind_value >=327 && wind_value < 370) {
                                                tvWindSpeed.setText(getString(R.string.wind_12_new));
                                            } else if (wind_value >= 370) {
                                                tvWindSpeed.setText(getString(R.string.wind_13_new));
                                            }
                                            tvWindSpeedUpdate.setText(msgBean.getInitTime());
                                            break;

                                        case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53b": //光度
                                            Log.e("will", "光度百分比："+msgBean.getValue());
                                            // Light bands, after parseReading: [0, 1000) level1,
                                            // [1000, 5000) level2, [5000, 10000) level3 and 10000
                                            // or more level4. For example "7500.9" becomes 7500
                                            // and shows level3. The same table is repeated in
                                            // UPDATE_DEVICE_STATE, and both copies must be kept in
                                            // step.
                                            int light_value = parseReading(msgBean.getValue());
                                            if (light_value >=0 && light_value < 1000) {
                                                tvLight.setText(getString(R.string.device_light_level1));
                                            } else if (light_value >= 1000 && light_value < 5000) {
                                                tvLight.setText(getString(R.string.device_light_level2));
                                            } else if (light_value >= 5000 && light_value < 10000) {
                                                tvLight.setText(getString(R.string.device_light_level3));
                                            } else if (light_value >= 10000) {
                                                tvLight.setText(getString(R.string.device_light_level4));
                                            }
                                            tvLightUpdate.setText(msgBean.getInitTime());
                                            break;

                                        case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53c": //雨量
                                            Log.e("will", "雨量："+msgBean.getValue());
                                            // Rain bands: [0, 10), [10, 25), [25, 50), [50, 100),
                                            // [100, 250) and 250 or more map to rain_1_new through
                                            // rain_6_new. For example "12.8" floors to 12 and
                                            // shows rain_2_new. This table is also repeated below,
                                            // and both copies must be kept in step.
                                            int rain_value = parseReading(msgBean.getValue());
                                            if (rain_value >= 0 && rain_value < 10) {
                                                tvRainfall.setText(getString(R.string.rain_1_new));
                                            } else if (rain_value >= 10 && rain_value < 25) {
                                                tvRainfall.setText(getString(R.string.rain_2_new));
                                            } else if (rain_value >= 25 && rain_value < 50) {
                                                tvRainfall.setText(getString(R.string.rain_3_new));
                                            } else if (rain_value >= 50 && rain_value < 100) {
                                                tvRainfall.setText(getString(R.string.rain_4_new));
                                            } else if (rain_value >= 100 && rain_value < 250) {
                                                tvRainfall.setText(getString(R.string.rain_5_new));
                                            } else if (rain_value >= 250) {
                                                tvRainfall.setText(getString(R.string.rain_6_new));
                                            }
                                            tvRainfallUpdate.setText(msgBean.getInitTime());
                                            break;

                                        case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53d": //湿度
                                            Log.e("wii", "湿度："+msgBean.getValue());
                                            // Humidity is shown raw with "%" appended, with no
                                            // range check, so a value above 100 still appears as
                                            // it arrives.
                                            tvHumidity.setText(msgBean.getValue() + "%");
                                            tvHumidityUpdate.setText(msgBean.getInitTime());
                                            break;

                                        case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53e": //紫外线
                                            Log.e("will", "紫外线："+msgBean.getValue());
                                            // The ultraviolet value is shown raw with the literal
                                            // suffix "le" appended.
                                            tvUltraviolet.setText(msgBean.getValue() + "le");
                                            tvUltravioletUpdate.setText(msgBean.getInitTime());
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    break;

                // Handles readings from the pull reply. Unlike HANDLE_MSG, this branch does not
                // compare the control's device id with deviceBean and does not check the message
                // type; these readings come from a request already made with deviceBean's id.
                case UPDATE_DEVICE_STATE:
                    if(msg != null) {
                        MsgBean msgBeanUpdate = (MsgBean) msg.obj;
                        if (msgBeanUpdate != null) {
                            // Uses the same lookup as the HANDLE_MSG branch, so a control id that
                            // is missing from the local table drops the reading here too.
                            CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBeanUpdate.getCtrlId());
                            if (ctrlBean != null) {
                                switch (ctrlBean.getAction_id()) {
                                    case "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a": //温度
                                        Log.e("will", "温度："+msgBeanUpdate.getValue());
                                        // The display rules in this switch match the HANDLE_MSG
                                        // switch case for case, so the same reading looks the same
                                        // whether it was pulled or pushed.
                                        tvTemperature.setText(msgBeanUpdate.getValue() + "℃");
                                        tvTemperatureUpdate.setText(msgBeanUpdate.getInitTime());
                                        break;

                                    case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a": //风速
                                        Log.e("will", "风速："+msgBeanUpdate.getValue());
                                        // Uses the same wind bands as the HANDLE_MSG branch, so
                                        // for example "3.5" floors to 3, falls in [3, 16) and
                                        // shows wind_1_new.
                                        int wind_value = parseReading(msgBeanUpdate.getValue());
                                        if (wind_value >=0 && wind_value<3 ) {
                                            tvWindSpeed.setText(getString(R.string.wind_0_new));
                                        } else if (wind_value >=3 && wind_value< 16) {
                                            tvWindSpeed.setText(getString(R.string.wind_1_new));
                                        } else if (wind_value >= 16 && wind_value < 34) {
                                            tvWindSpeed.setText(getString(R.string.wind_2_new));
                                        } else if (wind_value >=34 && wind_value< 55) {
                                            tvWindSpeed.setText(getString(R.string.wind_3_new));
                                        } else if (wind_value >= 55 && wind_value < 80) {
                                            tvWindSpeed.setText(getString(R.string.wind_4_new));
                                        } else if (wind_value >= 80 && wind_value < 108) {
                                            tvWindSpeed.setText(getString(R.string.wind_5_new));
                                        } else if (wind_value >=108 && wind_value< 139) {
                                            tvWindSpeed.setText(getString(R.string.wind_6_new));
                                        } else if (wind_value >=139 && wind_value< 172) {
                                            tvWindSpeed.setText(getString(R.string.wind_7_new));
                                        } else if (wind_value >=172 && wind_value< 208) {
                                            tvWindSpeed.setText(getString(R.string.wind_8_new));
                                        } else if (wind_value >= 208 && wind_value < 245) {
                                            tvWindSpeed.setText(getString(R.string.wind_9_new));
                                        } else if (wind_value >= 245 && wind_value < 285) {
                                            tvWindSpeed.setText(getString(R.string.wind_10_new));
                                        } else if (wind_value >= 285 && wind_value < 327) {
                                            tvWindSpeed.setText(getString(R.string.wind_11_new));
                                        } else if (wind_value >=327 && wind_value < 370) {
                                            tvWindSpeed.setText(getString(R.string.wind_12_new));
                                        } else if (wind_value >= 370) {
                                            tvWindSpeed.setText(getString(R.string.wind_13_new));
                                        }
                                        tvWindSpeedUpdate.setText(msgBeanUpdate.getInitTime());
                                        break;

                                    case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53b": //光度
                                        Log.e("will", "光度百分比："+msgBeanUpdate.getValue());
                                        int light_value = parseReading(msgBeanUpdate.getValue());
                                        if (light_value >=0 && light_value < 1000) {
                                            tvLight.setText(getString(R.string.device_light_level1));
                                        } else if (light_value >= 1000 && light_value < 5000) {
                                            tvLight.setText(getString(R.string.device_light_level2));
                                        } else if (light_value >= 5000 && light_value < 10000) {
                                            tvLight.setText(getString(R.string.device_light_level3));
                                        } else if (light_value >= 10000) {
                                            tvLight.setText(getString(R.string.device_light_level4));
                                        }
                                        // As in the other branch, the update time is written even
                                        // when the value fell outside every band, so the time can
                                        // change while the shown level stays the old one.
                                        tvLightUpdate.setText(msgBeanUpdate.getInitTime());
                                        break;

                                    case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53c": //雨量
                                        Log.e("will", "雨量："+msgBeanUpdate.getValue());
                                        int rain_value = parseReading(msgBeanUpdate.getValue());
                                        if (rain_value >= 0 && rain_value < 10) {
                                            tvRainfall.setText(getString(R.string.rain_1_new));
                                        } else if (rain_value >= 10 && rain_value < 25) {
                                            tvRainfall.setText(getString(R.string.rain_2_new));
                                        } else if (rain_value >= 25 && rain_value < 50) {
                                            tvRainfall.setText(getString(R.string.rain_3_new));
                                        } else if (rain_value >= 50 && rain_value < 100) {
                                            tvRainfall.setText(getString(R.string.rain_4_new));
                                        } else if (rain_value >= 100 && rain_value < 250) {
                                            tvRainfall.setText(getString(R.string.rain_5_new));
                                        } else if (rain_value >= 250) {
                                            tvRainfall.setText(getString(R.string.rain_6_new));
                                        }
                                        tvRainfallUpdate.setText(msgBeanUpdate.getInitTime());
                                        break;

                                    case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53d": //湿度
                                        Log.e("wii", "湿度："+msgBeanUpdate.getValue());
                                        tvHumidity.setText(msgBeanUpdate.getValue() + "%");
                                        tvHumidityUpdate.setText(msgBeanUpdate.getInitTime());
                                        break;

                                    case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53e": //紫外线
                                        Log.e("will", "紫外线："+msgBeanUpdate.getValue());
                                        tvUltraviolet.setText(msgBeanUpdate.getValue() + "le");
                                        tvUltravioletUpdate.setText(msgBeanUpdate.getInitTime());
                                        break;
                                    case "97e72359-a7b2-11e5-b360-b8975ab8b52a": //离线状态
                                        if(msgBeanUpdate.getValue().equals("1")){
                                        }
                                        break;
                                }
                            }
                        }
                    }
                    break;

                // Success and failure both only cancel the dialog. A failed load shows no error,
                // and the reading views keep whatever text the layout gave them.
                case PULL_DATA_SUCCESS:
                    waitingDialog.cancel();
                    break;

                case PULL_DATA_FAILURE:
                    waitingDialog.cancel();
                    break;
            }
        }
    };

}
