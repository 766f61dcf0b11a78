/*
 * Shows and controls one fresh-air device: it posts a device query filtered by feature "6", keeps
 * the first device returned, and then looks up that device's mode, wind-speed and switch control
 * rows in the local control database by device id and fixed action ids. A second request fetches
 * the device's current values. Network callbacks and broadcasts all reach the views only as
 * Message objects posted to one Handler, which sets the switch, mode and wind-speed selections.
 * Taps start the ripple view and send control JSON through SipUtil, and any broadcast stops the
 * ripple again. The three control fields stay null until the first request succeeds, so taps made
 * before then change the views but send nothing.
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
import android.widget.RelativeLayout;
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

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新风
 */
public class FreshAirActivity extends Activity {

    /**GUI 开始*/
    //顶端导航条
    private LinearLayout llBack;
    /**
     * Shows the device name after a successful fetch, or a fixed string resource when a request
     * fails.
     */
    private TextView tvTitle;

    //波动
    private WhewView wv_XiuXiu;

    //新风名称
    private TextView tvLocation;
    //开关
    private ImageView ivSwitch;
    //主换气
    private ImageView rbMain;
    /**
     * The image, layout and text of one option are always selected together so the whole group
     * reads as a single choice; the main and clean groups are kept opposite by their click
     * listeners.
     */
    private LinearLayout llMain;
    private TextView tvMain;
    //净化换气
    private ImageView rbClean;
    private LinearLayout llClean;
    private TextView tvClean;
    //静音
    private ImageView ivWindSpeedLow;
    /**
     * Each wind-speed option is a layout, image and text triple; tapping one layout selects its
     * triple and clears the other two.
     */
    private RelativeLayout llWindSpeedLow;
    private TextView tvWindSpeedLow;
    //标准
    private ImageView ivWindSpeedMedium;
    private RelativeLayout llWindSpeedMedium;
    private TextView tvWindSpeedMedium;
    //强劲
    private ImageView ivWindSpeedHigh;
    private RelativeLayout llWindSpeedHigh;
    private TextView tvWindSpeedHigh;
    /**GUI 结束*/

    //开启广播
    private FreshAirReceiver receiver;

    private ImageView iv_update_mode;
    private ImageView iv_update_wind;
    private ImageView iv_updete_switch;
    /**
     * Set only by PULL_DATA_SUCCESS and may stay null when the list is empty; HANDLE_MSG ignores
     * broadcasts while it is null, and pullDeviceData reads its device id.
     */
    private DeviceBean deviceBean;//设备
    /**
     * Each CtrlBean is the local control row matching this device id plus one fixed action id; its
     * id is what outgoing control JSON carries, and null means commands for that function are
     * skipped.
     */
    private CtrlBean ctrlBean;//模式
    private CtrlBean ctrlBeanWindSpeed;//风速
    private CtrlBean ctrlBeanSwitch;//开关

    /**
     * Created in initData before pullDeviceList, so it exists before any handler message can query
     * it.
     */
    private CtrlSQLiteHelp ctrlSQLiteHelp;

    /**
     * Message codes for the outcome of either network request; both cancel the waiting dialog.
     */
    private static final int PULL_DATA_SUCCESS = 1;
    private static final int PULL_DATA_FAILURE = 2;

    /**
     * HANDLE_MSG carries a MsgBean from a broadcast, UPDATE_DEVICE_STATE one entry from the device
     * detail response.
     */
    private static final int HANDLE_MSG = 106;
    private static final int UPDATE_DEVICE_STATE = 107;

    /**
     * Shown when the device list request starts and cancelled by either PULL_DATA message.
     */
    private WaitingDialog waitingDialog;//提示框

    /**
     * The order matters: the receiver must exist before onStart registers it, the dialog before
     * initData shows it, and the views before any handler message touches them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fresh_air);

        receiver = new FreshAirReceiver();
        waitingDialog = WaitingDialog.getInstance(this);
        initNavigation();
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Both actions lead to the same HANDLE_MSG path; registering here and unregistering in
        // onStop means broadcasts are handled only while the activity is started.
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarthome.intent.action.AUTO_REPORT");
        filter.addAction("smarthome.intent.action.DEVICE_STATE");
        Utils.registerAppReceiver(this, receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();

        unregisterReceiver(receiver);
    }

    /**
     * Binds the title view used by the handler and makes the back layout close the activity.
     */
    private void initNavigation() {
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {

        //波动
        wv_XiuXiu = (WhewView) findViewById(R.id.wv_switch_curtainDetail);
        //新风名称
        tvLocation = (TextView) findViewById(R.id.tv_fresh_air_location);
        //开关
        ivSwitch = (ImageView) findViewById(R.id.cb_fresh_air_switch);
        // The view is flipped first and the new state is sent: selected becomes unselected and
        // sends 0, unselected becomes selected and sends 1. A later switch report can set the view
        // back to the reported value.
        ivSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ivSwitch.isSelected()){
                    ivSwitch.setSelected(false);
                    Log.e("will", "true");
                    sendCtrlCodeSwitch(0);
                }else{
                    ivSwitch.setSelected(true);
                    Log.e("will", "false");
                    sendCtrlCodeSwitch(1);
                }
            }
        });
        //主换气
        rbMain = (ImageView) findViewById(R.id.rb_fresh_air_main);
        // Selects the main group, clears the clean group and sends mode code 7, the same value
        // UPDATE_DEVICE_STATE maps back to the main group.
        rbMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbMain.setSelected(true);
                llMain.setSelected(true);
                tvMain.setSelected(true);
                rbClean.setSelected(false);
                llClean.setSelected(false);
                tvClean.setSelected(false);
                sendCtrlCode(7);
            }
        });
        // These are assigned after the listener above is created; that works because the listener
        // reads the fields only when clicked, after initView has returned.
        llMain = (LinearLayout) findViewById(R.id.ll_fresh_air_main);
        tvMain = (TextView) findViewById(R.id.tv_fresh_air_main);
        //净化换气
        rbClean = (ImageView) findViewById(R.id.rb_fresh_air_clean);
        // Mirror of the main option: selects the clean group and sends mode code 6, which
        // UPDATE_DEVICE_STATE maps back to this group.
        rbClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbMain.setSelected(false);
                llMain.setSelected(false);
                tvMain.setSelected(false);
                rbClean.setSelected(true);
                llClean.setSelected(true);
                tvClean.setSelected(true);
                sendCtrlCode(6);
            }
        });
        llClean = (LinearLayout) findViewById(R.id.ll_fresh_air_clean);
        tvClean = (TextView) findViewById(R.id.tv_fresh_air_clean);
        //静音
        ivWindSpeedLow = (ImageView) findViewById(R.id.iv_fresh_air_mute);
        llWindSpeedLow = (RelativeLayout) findViewById(R.id.ll_fresh_air_mute);
        // Low speed sends "4" on the wind-speed control, medium "5" and high "6";
        // UPDATE_DEVICE_STATE uses the same three values to pick the group to select.
        llWindSpeedLow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivWindSpeedLow.setSelected(true);
                llWindSpeedLow.setSelected(true);
                tvWindSpeedLow.setSelected(true);
                ivWindSpeedMedium.setSelected(false);
                llWindSpeedMedium.setSelected(false);
                tvWindSpeedMedium.setSelected(false);
                ivWindSpeedHigh.setSelected(false);
                llWindSpeedHigh.setSelected(false);
                tvWindSpeedHigh.setSelected(false);
                // The selection above changes even when no wind-speed control row was found; only
                // the send is skipped.
                if (ctrlBeanWindSpeed != null) {
                    wv_XiuXiu.start();
                    // The payload pairs the control id with the value and the current date in
                    // yyyy/MM/dd form, the same shape the helper methods below build.
                    JSONObject object = JsonUtils.getInstance(FreshAirActivity.this)
                            .controlToJson(ctrlBeanWindSpeed.getId(), "4",
                                    Utils.getCurrentTime("yyyy/MM/dd"));
                    SipUtil.getSipUtilInstance().sendTextMessage(object);
                }
            }
        });
        tvWindSpeedLow = (TextView) findViewById(R.id.tv_fresh_air_mute);
        //标准
        ivWindSpeedMedium = (ImageView) findViewById(R.id.iv_fresh_air_standard);
        llWindSpeedMedium = (RelativeLayout) findViewById(R.id.ll_fresh_air_standard);
        // Medium speed: selects this triple, clears low and high and sends "5".
        llWindSpeedMedium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivWindSpeedLow.setSelected(false);
                llWindSpeedLow.setSelected(false);
                tvWindSpeedLow.setSelected(false);
                ivWindSpeedMedium.setSelected(true);
                llWindSpeedMedium.setSelected(true);
                tvWindSpeedMedium.setSelected(true);
                ivWindSpeedHigh.setSelected(false);
                llWindSpeedHigh.setSelected(false);
                tvWindSpeedHigh.setSelected(false);
                if (ctrlBeanWindSpeed != null) {
                    wv_XiuXiu.start();
                    JSONObject object = JsonUtils.getInstance(FreshAirActivity.this)
                            .controlToJson(ctrlBeanWindSpeed.getId(), "5",
                                    Utils.getCurrentTime("yyyy/MM/dd"));
                    SipUtil.getSipUtilInstance().sendTextMessage(object);
                }
            }
        });
        tvWindSpeedMedium = (TextView) findViewById(R.id.tv_fresh_air_standard);
        //强劲
        ivWindSpeedHigh = (ImageView) findViewById(R.id.iv_fresh_air_strength);
        llWindSpeedHigh = (RelativeLayout) findViewById(R.id.ll_fresh_air_strength);
        // High speed: selects this triple, clears low and medium and sends "6".
        llWindSpeedHigh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivWindSpeedLow.setSelected(false);
                llWindSpeedLow.setSelected(false);
                tvWindSpeedLow.setSelected(false);
                ivWindSpeedMedium.setSelected(false);
                llWindSpeedMedium.setSelected(false);
                tvWindSpeedMedium.setSelected(false);
                ivWindSpeedHigh.setSelected(true);
                llWindSpeedHigh.setSelected(true);
                tvWindSpeedHigh.setSelected(true);
                if (ctrlBeanWindSpeed != null) {
                    wv_XiuXiu.start();
                    JSONObject object = JsonUtils.getInstance(FreshAirActivity.this)
                            .controlToJson(ctrlBeanWindSpeed.getId(), "6",
                                    Utils.getCurrentTime("yyyy/MM/dd"));
                    SipUtil.getSipUtilInstance().sendTextMessage(object);
                }
            }
        });
        tvWindSpeedHigh = (TextView) findViewById(R.id.tv_fresh_air_strength);
    }

    /**
     * The database helper is created before the request so the success handler can look up control
     * rows as soon as data arrives.
     */
    private void initData() {
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);

        pullDeviceList();
    }

    /**
     * Sends a mode value on the mode control; the int becomes its decimal string, so code 7 is
     * sent as "7". The ripple started here runs until a broadcast arrives in HANDLE_MSG.
     */
    private void sendCtrlCode(int code) {
        if (ctrlBean != null) {
            wv_XiuXiu.start();
            JSONObject object = JsonUtils.getInstance(FreshAirActivity.this)
                    .controlToJson(ctrlBean.getId(), code + "",
                            Utils.getCurrentTime("yyyy/MM/dd"));
            SipUtil.getSipUtilInstance().sendTextMessage(object);
        }
    }

    /**
     * Same as sendCtrlCode but on the switch control, called with 0 or 1 from the switch listener.
     */
    private void sendCtrlCodeSwitch(int code) {
        if (ctrlBeanSwitch != null) {
            wv_XiuXiu.start();
            JSONObject object = JsonUtils.getInstance(FreshAirActivity.this)
                    .controlToJson(ctrlBeanSwitch.getId(), code + "",
                            Utils.getCurrentTime("yyyy/MM/dd"));
            SipUtil.getSipUtilInstance().sendTextMessage(object);
        }
    }

    /**
     * Posts a JSON body with the user id, access token, gateway id and feature "6"; the dialog
     * shown here is cancelled by PULL_DATA_SUCCESS or PULL_DATA_FAILURE.
     */
    private void pullDeviceList() {
        waitingDialog.show();
        String url = Constants.HOST + Constants.DEVICE_LIST_BY_CONDITION;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("feature", "6");
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("FreshAirActivity", "object:" + object.toString());
                    int result = object.optInt("result");

                    // Result 2003 is the success path: only the first element of info is read. If
                    // info is missing or empty, success is still posted with a null bean, which
                    // closes the dialog and leaves the title unchanged.
                    if (result == 2003) {
                        JSONArray jsonArray = object.optJSONArray("info");
                        DeviceBean deviceBean = null;
                        if (jsonArray != null && jsonArray.length() > 0) {
                            JSONObject deviceObject = jsonArray.optJSONObject(0);
                            deviceBean = new DeviceBean();
                            deviceBean.setValue(deviceObject.optString("value"));
                            deviceBean.setActionId(deviceObject.optString("actionid"));
                            deviceBean.setDeviceType(deviceObject.optInt("devicetype"));
                            deviceBean.setLocation(deviceObject.optString("location"));
                            deviceBean.setName(deviceObject.optString("name"));
                            deviceBean.setDeviceId(deviceObject.optString("deviceid"));
                        }

                        Message msg = handler.obtainMessage();
                        msg.what = PULL_DATA_SUCCESS;
                        msg.obj = deviceBean;
                        handler.sendMessage(msg);
                    } else if(result == 1004){
                        Constants.RESET = 1;
                        Toast.makeText(FreshAirActivity.this,R.string.modify_login_update,Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // Any other result and any JSON parse error become PULL_DATA_FAILURE,
                        // which resets the title.
                        handler.sendEmptyMessage(PULL_DATA_FAILURE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });
    }

    /**
     * Bound to the thread that constructs the activity; every view update from network callbacks
     * and broadcasts goes through this switch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case PULL_DATA_SUCCESS:
                    waitingDialog.cancel();
                    // The three lookups and pullDeviceData stay inside the null check because
                    // pullDeviceData reads the device id.
                    deviceBean = (DeviceBean) msg.obj;
                    if (deviceBean != null) {
                        tvTitle.setText(deviceBean.getName());
                        tvLocation.setText(deviceBean.getLocation());

                        //模式
                        ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp,
                                "device_id", deviceBean.getDeviceId(),
                                "action_id", "26e4607b-0848-11e6-920c-005056b543f6");
                        //风速
                        ctrlBeanWindSpeed = DBManager.getDBManager().selectData(ctrlSQLiteHelp,
                                "device_id", deviceBean.getDeviceId(),
                                "action_id", "20050d96-085e-11e6-920c-005056b543f6");
                        //开关
                        ctrlBeanSwitch = DBManager.getDBManager().selectData(ctrlSQLiteHelp,
                                "device_id", deviceBean.getDeviceId(),
                                "action_id", "c30da48a-a7b2-11e5-b360-b8975ab8b52a");
                        // Current values are requested only after the control rows are loaded, so
                        // UPDATE_DEVICE_STATE can resolve each returned control id.
                        pullDeviceData();
                    }
                    break;
                // Also reached from pullDeviceData on a non-2003 result or a network failure,
                // which resets the title to the fixed string.
                case PULL_DATA_FAILURE:
                    waitingDialog.cancel();
                    //请求失败
                    tvTitle.setText(R.string.fresh_new_wind);
                    break;
                case HANDLE_MSG:
                    // The ripple stops for every broadcast, before any check of which device the
                    // message is about.
                    wv_XiuXiu.stop();
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if (msgBean != null) {
                        // The message carries only a control id; the local row gives its device id
                        // and action id. Unknown controls, a missing device and controls of other
                        // devices are all ignored.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp,
                                "id", msgBean.getCtrlId());

                        if (ctrlBean == null) {
                            return;
                        }
                        if(deviceBean == null){
                            return;
                        }

                        if(ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())){
                            switch (ctrlBean.getAction_id()) {
                                //新风  开关
                                case "c30da48a-a7b2-11e5-b360-b8975ab8b52a":
                                    Log.e("will", "开关：" + msgBean.getValue());
                                    // For the switch action "0" clears and "1" sets the switch
                                    // selection; "255" and any other value leave it as it is.
                                    if (msgBean.getValue().equals("0")) {
                                        ivSwitch.setSelected(false);
                                    } else if (msgBean.getValue().equals("1")) {
                                        ivSwitch.setSelected(true);
                                    } else if (msgBean.getValue().equals("255")) {

                                    }
                                    break;
                                case "26e4607b-0848-11e6-920c-005056b543f6":
                                    int mode = Integer.parseInt(msgBean.getValue());
                                    break;
                            }
                        }
                    }
                    break;
                // Entries come from this device's own detail request, so unlike HANDLE_MSG there
                // is no device id check; a control id not in the local table is skipped.
                case UPDATE_DEVICE_STATE:
                    MsgBean msgBeanUpdate = (MsgBean) msg.obj;
                    if (msgBeanUpdate != null) {
                        CtrlBean ctrlBeanUpdate = DBManager.getDBManager().selectData(ctrlSQLiteHelp,
                                "id", msgBeanUpdate.getCtrlId());
                        if (ctrlBeanUpdate != null) {
                            switch (ctrlBeanUpdate.getAction_id()) {
                                case "26e4607b-0848-11e6-920c-005056b543f6":
                                    int mode = Integer.parseInt(msgBeanUpdate.getValue());
                                    // Example: mode value "7" selects the main group and "6" the
                                    // clean group; other values change nothing.
                                    if (mode == 7) {
                                        rbMain.setSelected(true);
                                        llMain.setSelected(true);
                                        tvMain.setSelected(true);
                                    } else if (mode == 6) {
                                        rbClean.setSelected(true);
                                        llClean.setSelected(true);
                                        tvClean.setSelected(true);
                                    }
                                    break;
                                case "20050d96-085e-11e6-920c-005056b543f6":
                                    // Example: value "5" selects the medium triple; only 4, 5 and
                                    // 6 have an effect.
                                    int windSpeed = Integer.parseInt(msgBeanUpdate.getValue());
                                    if (windSpeed == 4) {
                                        ivWindSpeedLow.setSelected(true);
                                        llWindSpeedLow.setSelected(true);
                                        tvWindSpeedLow.setSelected(true);
                                    } else if (windSpeed == 5) {
                                        ivWindSpeedMedium.setSelected(true);
                                        llWindSpeedMedium.setSelected(true);
                                        tvWindSpeedMedium.setSelected(true);
                                    } else if (windSpeed == 6) {
                                        ivWindSpeedHigh.setSelected(true);
                                        llWindSpeedHigh.setSelected(true);
                                        tvWindSpeedHigh.setSelected(true);
                                    }
                                    break;
                                case "c30da48a-a7b2-11e5-b360-b8975ab8b52a":
                                    // Same switch mapping as HANDLE_MSG: "0" off, "1" on, anything
                                    // else leaves the view.
                                    if (msgBeanUpdate.getValue().equals("0")) {
                                        ivSwitch.setSelected(false);
                                    } else if (msgBeanUpdate.getValue().equals("1")) {
                                        ivSwitch.setSelected(true);
                                    } else if (msgBeanUpdate.getValue().equals("255")) {

                                    }
                                    break;
                            }
                        }
                    }
                    break;
            }
        }
    };

    //获取设备状态
    private void pullDeviceData() {
        // Requires deviceBean to be non-null, which the PULL_DATA_SUCCESS handler guarantees
        // before calling.
        String url = Constants.HOST + Constants.DEVICE_DETAIL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("deviceid", deviceBean.getDeviceId());
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("FreshAirActivity", "object:" + object.toString());
                    int result = object.optInt("result");
                    String message = object.optString("msg");

                    // Each info entry becomes its own UPDATE_DEVICE_STATE message holding just the
                    // value and control id, posted in array order.
                    if (result == 2003) {
                        JSONArray jsonArray = object.optJSONArray("info");
                        for (int j = 0; jsonArray != null && j < jsonArray.length(); j++) {
                            JSONObject ctrlObject = jsonArray.optJSONObject(j);
                            MsgBean msgBean = new MsgBean();
                            msgBean.setValue(ctrlObject.optString("value"));
                            msgBean.setCtrlId(ctrlObject.optString("ctrlid"));

                            Message msg = Message.obtain();
                            msg.what = UPDATE_DEVICE_STATE;
                            msg.obj = msgBean;
                            handler.sendMessage(msg);
                        }
                    } else if(result == 1004){
                        Constants.RESET = 1;
                        Toast.makeText(FreshAirActivity.this,R.string.modify_login_update,Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        handler.sendEmptyMessage(PULL_DATA_FAILURE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A network failure shows the connect_time_out message and then resets the title
                // through PULL_DATA_FAILURE.
                Toast.makeText(FreshAirActivity.this,R.string.connect_time_out, Toast.LENGTH_LONG).show();
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });
    }

    /**
     * Turns each matching broadcast into a HANDLE_MSG message so its handling runs in the handler
     * with the rest of the view updates.
     */
    class FreshAirReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra may be absent, giving null; HANDLE_MSG checks that after stopping the
            // ripple.
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);

            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = msgBean;
            handler.sendMessage(msg);
        }
    }
}
