/*
 * Shows an air conditioner's controls and keeps them in step with the device. Taps on the power
 * button, mode circle, wind buttons and two temperature pickers each become a JSON control message
 * sent through SipUtil. Each message is keyed by a control row looked up in the local database by
 * device id and action id. Device state comes back two ways: a detail POST made once in onCreate,
 * and broadcasts received between onStart and onStop. Both are turned into Messages for one
 * main-thread Handler, which maps each control row's action id to the widget it updates.
 */
package com.calvemex.smarthome.activity;

import android.annotation.TargetApi;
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
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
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
import com.calvemex.smarthome.widget.CircleLayout;
import com.calvemex.smarthome.widget.ItemView;
import com.calvemex.smarthome.widget.PickerView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空调控制界面
 */
public class AirConditionControlActivity extends Activity {

    /**
     * Message.what for state that arrives by broadcast; the handler checks such messages against
     * this device before applying them.
     */
    private static final int HANDLE_MSG = 0x006a;
    /**
     * Message.what for each item of the device-detail reply; the handler applies these without the
     * device check, because the request named this device.
     */
    private static final int UPDATE_DEVICE_STATE = 0x006b;
    private RelativeLayout llNavigation;
    private LinearLayout llBack;
    private TextView tvTitle;
    private ImageView imageViewMenu;
    private TextView tvLocation;
    private ImageView ivSwitch;
    private TextView tvTemShow;
    private RelativeLayout rlWindOpen;
    private ImageView ivWindOpen;
    private RelativeLayout rlWindAuto;
    private ImageView ivWindAuto;
    /**
     * Last value picked on the pvAirCondition picker; it is passed back to setSelected when the
     * pickers are built.
     */
    private String valueAirCondition;
    /**
     * Last value picked on the pvAirConditionNew picker, kept the same way as valueAirCondition.
     */
    private String valueAirConditionNew;
    private DeviceBean deviceBean;
    private AirConditionReceiver receiver;
    private CircleLayout circleLayout;
    /**
     * The six mode buttons in the circle. Heat, cool and auto each appear twice (1/4, 2/5, 3/6),
     * and both buttons of a pair act the same way.
     */
    private int[] array = {R.id.select1, R.id.select2, R.id.select3, R.id.select4, R.id.select5, R.id.select6};
    private PickerView pvAirCondition;
    private PickerView pvAirConditionNew;
    /**
     * Control row for the mode command: 0 is off, 1 heat, 2 cool, 3 auto. It is null when the
     * database has no such row, and then no mode command is sent.
     */
    private CtrlBean ctrlBean;
    /**
     * Control row that the pvAirCondition picker sends through; the picker sends nothing if it is
     * null.
     */
    private CtrlBean ctrlBeanTmeHotSet;
    /**
     * Control row that the pvAirConditionNew picker sends through; the picker sends nothing if it
     * is null.
     */
    private CtrlBean ctrlBeanTmeCoolSet;
    /**
     * Control row for wind speed. The code uses 0 for the open button and 7 for the auto button.
     */
    private CtrlBean ctrlBeanWindSpeed;
    private CtrlSQLiteHelp ctrlSQLiteHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_condition_control);

        // Created here but registered only in onStart, so broadcasts reach it only while the
        // activity is visible.
        receiver = new AirConditionReceiver();

        // Every later step reads this bean (title, location, database lookups, request body), so
        // it must be in the launching intent.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);

        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);

        //查询操作的id，查询空调开关、风速、温度
        ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id", "26e4607b-0848-11e6-920c-005056b543f6");
        // Each lookup pairs this device's id with one fixed action id; the row's id is what gets
        // sent in control messages.
        ctrlBeanTmeHotSet = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id", "1b036c3a-085e-11e6-920c-005056b543f6");//查询制热温度设定的id
        ctrlBeanTmeCoolSet = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id", "7d0c018c-4e3f-11e6-a31f-005056b543f6");//查询制冷温度设定的id
        ctrlBeanWindSpeed = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id", "20050d96-085e-11e6-920c-005056b543f6");//查询风速设定的id

        // The views must exist before pullDeviceData starts, because its replies end up in the
        // handler, which writes to them.
        initNavigation();
        initView();
        pullDeviceData();
    }

    /**
     * 初始化导航条
     */
    private void initNavigation() {
        llNavigation = (RelativeLayout) findViewById(R.id.relativeLayout_navigation_has_menu);
        // Paints the bar with the blank color so it sits on this screen's own background.
        llNavigation.setBackgroundColor(getResources().getColor(R.color.blank));

        llBack = (LinearLayout) findViewById(R.id.linearLayout_navigation_has_menu_back);
        tvTitle = (TextView) findViewById(R.id.tv_navigation_has_menu_title);
        imageViewMenu = (ImageView) findViewById(R.id.imageView_navigation_has_menu_menu);

        //标题
        tvTitle.setText(deviceBean.getName());

        //返回键
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //menu
        imageViewMenu.setImageResource(R.drawable.main_sideslip);
        // The menu button opens AirIrCodeNewActivity for the same device, passing the bean on in
        // the same extra key.
        imageViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(AirConditionControlActivity.this, AirIrCodeNewActivity.class);
                i.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(i);
            }
        });
    }

    //初始化
    private void initView() {
        tvLocation = (TextView) findViewById(R.id.tv_airConditionControl_location);
        tvLocation.setText(deviceBean.getLocation());//设备的位置

        ivSwitch = (ImageView) findViewById(R.id.cb_airConditionControl_switch);
        // Switching off sends mode 0 and turns the button off locally at once, without waiting for
        // the device to report back.
        ivSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendCtrlMode(0);
                ivSwitch.setSelected(false);
            }
        });

        tvTemShow = (TextView) findViewById(R.id.tv_airConditionControl_showTem);

        //风速开
        rlWindOpen = (RelativeLayout) findViewById(R.id.rl_airConditionControl_speedOpen);
        ivWindOpen = (ImageView) findViewById(R.id.iv_airConditionControl_speedOpen);
        // Sends wind value 0, shows the unit as on, and selects only the open button; the auto
        // button is cleared so at most one of the two is selected.
        rlWindOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCtrlWind(0);
                ivSwitch.setSelected(true);
                ivWindOpen.setSelected(true);
                ivWindAuto.setSelected(false);
            }
        });

        //风速自动
        rlWindAuto = (RelativeLayout) findViewById(R.id.rl_airConditionControl_speedAuto);
        ivWindAuto = (ImageView) findViewById(R.id.iv_airConditionControl_speedAuto);
        // Sends wind value 7, which the handler reads back as auto; the two wind buttons stay
        // mutually exclusive.
        rlWindAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCtrlWind(7);
                ivSwitch.setSelected(true);
                ivWindAuto.setSelected(true);
                ivWindOpen.setSelected(false);
            }
        });

        circleLayout = (CircleLayout) findViewById(R.id.main_circle_layout);
        circleLayout.setOnItemSelectedListener(new CircleLayout.OnItemSelectedListener() {
            @TargetApi(16)
            @Override
            public void onItemSelected(View view, int position, long id, String name) {
                // Each pair of buttons (1/4 heat, 2/5 cool, 3/6 auto) sets its pressed image,
                // sends mode 1, 2 or 3, and shows the matching picker. Heat shows only
                // pvAirCondition, cool shows only pvAirConditionNew, and auto shows both.
                switch (view.getId()) {
                    case R.id.select1:
                        view.setBackground(getResources().getDrawable(R.mipmap.heat_pressed_en));
                        sendCtrlMode(1);
                        ivSwitch.setSelected(true);
                        // The pickers are found later in initView, but this listener only runs on
                        // a tap, after initView has returned.
                        pvAirConditionNew.setVisibility(View.INVISIBLE);
                        pvAirCondition.setVisibility(View.VISIBLE);
                        break;
                    case R.id.select2:
                        view.setBackground(getResources().getDrawable(R.mipmap.cold_pressed_en));
                        sendCtrlMode(2);
                        ivSwitch.setSelected(true);
                        pvAirCondition.setVisibility(View.INVISIBLE);
                        pvAirConditionNew.setVisibility(View.VISIBLE);
                        break;
                    case R.id.select3:
                        view.setBackground(getResources().getDrawable(R.mipmap.auto_pressed_en));
                        sendCtrlMode(3);
                        ivSwitch.setSelected(true);
                        pvAirCondition.setVisibility(View.VISIBLE);
                        pvAirConditionNew.setVisibility(View.VISIBLE);
                        break;
                    case R.id.select4:
                        view.setBackground(getResources().getDrawable(R.mipmap.heat_pressed_en));
                        sendCtrlMode(1);
                        ivSwitch.setSelected(true);
                        pvAirConditionNew.setVisibility(View.INVISIBLE);
                        pvAirCondition.setVisibility(View.VISIBLE);
                        break;
                    case R.id.select5:
                        view.setBackground(getResources().getDrawable(R.mipmap.cold_pressed_en));
                        sendCtrlMode(2);
                        ivSwitch.setSelected(true);
                        pvAirCondition.setVisibility(View.INVISIBLE);
                        pvAirConditionNew.setVisibility(View.VISIBLE);
                        break;
                    case R.id.select6:
                        view.setBackground(getResources().getDrawable(R.mipmap.auto_pressed_en));
                        sendCtrlMode(3);
                        ivSwitch.setSelected(true);
                        pvAirCondition.setVisibility(View.VISIBLE);
                        pvAirConditionNew.setVisibility(View.VISIBLE);
                        break;
                }
                // Enlarges the chosen button to 120% about its centre over 300 ms. fillAfter keeps
                // it enlarged once the animation ends.
                ScaleAnimation animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(300);
                animation.setFillAfter(true);
                view.setAnimation(animation);

                // Every button other than the chosen one gets its normal image and shrinks from
                // 120% back to 100%. This pass is what deselects the button chosen before.
                for (int i = 0; i < array.length; i++) {
                    if (array[i] != view.getId()) {
                        ItemView iView = (ItemView) findViewById(array[i]);
                        // Switches on iView's id, which is array[i], so each button returns to the
                        // normal image of its own mode.
                        switch (iView.getId()) {
                            case R.id.select1:
                                iView.setBackground(getResources().getDrawable(R.mipmap.heat_normal_en));
                                break;
                            case R.id.select2:
                                iView.setBackground(getResources().getDrawable(R.mipmap.cold_normal_en));
                                break;
                            case R.id.select3:
                                iView.setBackground(getResources().getDrawable(R.mipmap.auto_normal_en));
                                break;
                            case R.id.select4:
                                iView.setBackground(getResources().getDrawable(R.mipmap.heat_normal_en));
                                break;
                            case R.id.select5:
                                iView.setBackground(getResources().getDrawable(R.mipmap.cold_normal_en));
                                break;
                            case R.id.select6:
                                iView.setBackground(getResources().getDrawable(R.mipmap.auto_normal_en));
                                break;
                        }
                        ScaleAnimation ani = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        ani.setDuration(300);
                        ani.setFillAfter(true);
                        iView.setAnimation(ani);
                    }
                }
            }
        });

        pvAirCondition = (PickerView) findViewById(R.id.pv_air_condition_control_normal);
        // Each pick is stored and, when the control row exists, sent as the new value together
        // with today's date from Utils.getCurrentTime. The unit is also marked as on.
        pvAirCondition.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                valueAirCondition = text;

                if (ctrlBeanTmeHotSet != null) {
                    ivSwitch.setSelected(true);

                    //发送消息通知家居
                    JSONObject message = JsonUtils.getInstance(AirConditionControlActivity.this).controlToJson(ctrlBeanTmeHotSet.getId(), text, Utils.getCurrentTime("yyyy/MM/dd"));
                    SipUtil.getSipUtilInstance().sendTextMessage(message);
                }
            }
        });

        //温度范围16~29度
        ArrayList<String> values = new ArrayList<>();
        // Builds the strings "16" through "29", 14 entries. Values arriving from the device are
        // set by exact text match against this list.
        for (int i = 16; i <= 29; i++) {
            values.add("" + i);
        }
        pvAirCondition.setData(values);
        // Restores the stored selection, read after setData so the picker can match it against its
        // list.
        pvAirCondition.setSelected(valueAirCondition);

        pvAirConditionNew = (PickerView) findViewById(R.id.pv_air_condition_control_auto);
        // Same flow as pvAirCondition, but it sends through the ctrlBeanTmeCoolSet row and stores
        // into valueAirConditionNew.
        pvAirConditionNew.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                valueAirConditionNew = text;

                if (ctrlBeanTmeCoolSet != null) {
                    ivSwitch.setSelected(true);

                    //发送消息通知家居
                    JSONObject message = JsonUtils.getInstance(AirConditionControlActivity.this).controlToJson(ctrlBeanTmeCoolSet.getId(), text, Utils.getCurrentTime("yyyy/MM/dd"));
                    SipUtil.getSipUtilInstance().sendTextMessage(message);
                }
            }
        });
        //温度范围16~29度
        ArrayList<String> valuesNew = new ArrayList<>();
        // Same 16 to 29 list as the first picker, so both pickers accept the same values.
        for (int i = 16; i <= 29; i++) {
            valuesNew.add("" + i);
        }
        pvAirConditionNew.setData(valuesNew);
        // Restores this picker's stored value, after its list has been set.
        pvAirConditionNew.setSelected(valueAirConditionNew);
    }

    /**
     * 发送模式控制指令
     */
    private void sendCtrlMode(int value) {
        // With no mode row in the database nothing is sent, but the callers still update their
        // views locally.
        if (ctrlBean != null) {
            // The value goes out as a string: mode 3 becomes "3".
            JSONObject message = JsonUtils.getInstance(this).controlToJson(ctrlBean.getId(), "" + value, Utils.getCurrentTime("yyyy/MM/dd"));
            SipUtil.getSipUtilInstance().sendTextMessage(message);
        }
    }

    /**
     * Sends a wind-speed command through the ctrlBeanWindSpeed row; nothing is sent if the row was
     * not found. Callers pass 0 (open) or 7 (auto).
     */
    private void sendCtrlWind(int value) {
        if (ctrlBeanWindSpeed != null) {
            JSONObject message = JsonUtils.getInstance(this).controlToJson(ctrlBeanWindSpeed.getId(), "" + value, Utils.getCurrentTime("yyyy/MM/dd"));
            SipUtil.getSipUtilInstance().sendTextMessage(message);
        }
    }

    //注册广播
    @Override
    protected void onStart() {
        super.onStart();

        // Listens for two actions that both carry a MsgBean in Constants.EXTRA_MSG. Registering in
        // onStart pairs with unregistering in onStop, so every stop follows one registration.
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarthome.intent.action.AUTO_REPORT");
        filter.addAction("smarthome.intent.action.DEVICE_STATE");
        Utils.registerAppReceiver(this, receiver, filter);
    }

    //注销广播
    @Override
    protected void onStop() {
        super.onStop();

        // Unregisters on every stop, so the receiver must have been registered in the onStart
        // before it.
        unregisterReceiver(receiver);
    }

    /**
     * 广播接收者、接受服务器上报的数据，处理成消息
     */
    class AirConditionReceiver extends BroadcastReceiver {

        /**
         * Runs for both actions and hands each bean to the handler, so all view updates happen in
         * one place. A null bean is still posted; the handler skips it.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            //从intent取出数据
            MsgBean bean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);

            //封装成消息
            Message msg = Message.obtain();
            // Tagged HANDLE_MSG so the handler checks that the control row belongs to this device;
            // a broadcast can carry any device's state.
            msg.what = HANDLE_MSG;
            msg.obj = bean;//设备工作状态

            //发送消息给Handler
            handler.sendMessage(msg);
        }
    }

    /**
     * 拉取设备详情中的设备工作状态
     */
    private void pullDeviceData() {
        //post请求路径
        String url = Constants.HOST + Constants.DEVICE_DETAIL;

        //网络请求客户端
        AsyncHttpClient client = new AsyncHttpClient();

        //设置请求超时时间
        client.setTimeout(10);

        //封装请求参数
        RequestParams params = new RequestParams();

        // Stops the JSON streamer adding its elapsed-time field to the body.
        params.setElapsedFieldInJsonStreamer(null);

        // With the JSON streamer the four fields below go out as a JSON object in the POST body,
        // not as form fields.
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("deviceid", deviceBean.getDeviceId());

        //发送请求
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                // The callback runs on the thread that made the request, the main thread here, so
                // the Toast and finish calls need no switch of thread.
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("AirConditionControl", "object:" + object.toString());

                    //解析result字段
                    int result = object.optInt("result");
                    object.optString("msg");
                    // Of the result codes, only 2003 and 1004 are acted on; any other value is
                    // ignored.
                    if (result == 2003) {//请求成功
                        JSONArray info = object.optJSONArray("info");

                        // The null check inside the loop condition means a reply without an info
                        // array produces no messages.
                        for (int j = 0; info != null && j < info.length(); j++) {
                            JSONObject item = info.optJSONObject(j);

                            // Each info entry gives its value and ctrlid. For example,
                            // {"ctrlid":"x","value":"2"} becomes one message that the handler
                            // applies if row x is the mode control.
                            MsgBean msgBean = new MsgBean();
                            msgBean.setValue(item.optString("value"));
                            msgBean.setCtrlId(item.optString("ctrlid"));

                            //封装到消息中，发送给Handler更新UI
                            Message message = Message.obtain();
                            // One message per entry; the handler takes them in order, so if
                            // several entries hit the same control the last one wins.
                            message.what = UPDATE_DEVICE_STATE;
                            message.obj = msgBean;
                            handler.sendMessage(message);
                        }
                    } else if (result == 1004) {//需要重新登录
                        // Sets the shared Constants.RESET flag before closing, for other screens
                        // to read.
                        Constants.RESET = 1;

                        Toast.makeText(AirConditionControlActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Any failure, not only a timeout, shows the connect_time_out text and leaves the
                // screen as it is.
                Toast.makeText(AirConditionControlActivity.this, R.string.connect_time_out, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 处理接受的广播数据和拉取的设备状态
     */
    private Handler handler = new Handler() {
        // The no-argument constructor binds to the thread that creates it. The field is set while
        // the activity is built, on the main thread, so every message touches views there.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Looks up the control row by the message's ctrl id. State is applied only when
                // that row's device id equals this screen's device.
                case HANDLE_MSG:
                    //从手机端发送指令后，服务器上报相应的事件数据
                    MsgBean msgBean = (MsgBean) msg.obj;

                    if (msgBean != null) {

                        //查询操作的id
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());

                        //只更新当前设备
                        if (ctrlBean != null&&deviceBean!=null) {

                            if (ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())) {
                                // Chooses the widget by action id. The first action id has no
                                // effect here, and the second writes its value straight into the
                                // temperature text.
                                switch (ctrlBean.getAction_id()) {
                                    case "97e72359-a7b2-11e5-b360-b8975ab8b52a":
                                        break;
                                    case "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a":
                                        tvTemShow.setText(msgBean.getValue());
                                        break;
                                    case "26e4607b-0848-11e6-920c-005056b543f6":
                                        // The value must be an integer string, since parseInt
                                        // throws for anything else. Mode 0 only turns the power
                                        // button off. Modes 1 to 3 mirror the picker visibility
                                        // set by the mode buttons.
                                        int mode = Integer.parseInt(msgBean.getValue());
                                        if (mode == 0) {
                                            ivSwitch.setSelected(false);
                                        } else if (mode == 1) {
                                            ivSwitch.setSelected(true);

                                            pvAirCondition.setVisibility(View.VISIBLE);
                                            pvAirConditionNew.setVisibility(View.INVISIBLE);
                                        } else if (mode == 2) {
                                            ivSwitch.setSelected(true);

                                            pvAirConditionNew.setVisibility(View.VISIBLE);
                                            pvAirCondition.setVisibility(View.INVISIBLE);

                                            //如果是制冷
                                            circleLayout.rotateButtons(-57f);
                                        } else if (mode == 3) {
                                            ivSwitch.setSelected(true);

                                            pvAirCondition.setVisibility(View.VISIBLE);
                                            pvAirConditionNew.setVisibility(View.VISIBLE);
                                            //如果是自动
                                            circleLayout.rotateButtons(61f);
                                        }
                                        break;
                                    case "1b036c3a-085e-11e6-920c-005056b543f6":
                                        // Parsing and re-printing changes the text: "05" becomes
                                        // "5" before it is matched against the picker's list.
                                        int tem_heat = Integer.parseInt(msgBean.getValue());
                                        pvAirCondition.setSelected("" + tem_heat);
                                        break;
                                    case "7d0c018c-4e3f-11e6-a31f-005056b543f6":
                                        int tem_cool = Integer.parseInt(msgBean.getValue());
                                        pvAirConditionNew.setSelected("" + tem_cool);
                                        break;
                                    case "20050d96-085e-11e6-920c-005056b543f6":
                                        // Only 0 and 7 change the wind buttons; any other speed is
                                        // parsed but leaves all three views as they are.
                                        int windSpeed = Integer.parseInt(msgBean.getValue());
                                        if (windSpeed == 0) {
                                            ivWindOpen.setSelected(true);
                                            ivWindAuto.setSelected(false);
                                            ivSwitch.setSelected(true);
                                        } else if (windSpeed == 7) {
                                            ivWindAuto.setSelected(true);
                                            ivWindOpen.setSelected(false);
                                            ivSwitch.setSelected(true);
                                        }
                                        break;
                                }

                                // Leaves the outer switch at once; the break after the if blocks
                                // gives the same result.
                                break;
                            }
                        }
                    }
                    break;

                // Same mapping as HANDLE_MSG, but without the device check. It also logs each mode
                // value under the tag "rotate".
                case UPDATE_DEVICE_STATE:
                    //拉取设备详情更新设备状态
                    MsgBean msgBeanUpdate = (MsgBean) msg.obj;
                    if (msgBeanUpdate != null) {
                        //查询操作的id
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBeanUpdate.getCtrlId());

                        // The local database alone decides whether an item from the reply shows
                        // up; items with unknown ctrl ids are skipped.
                        if (ctrlBean != null) {

                            switch (ctrlBean.getAction_id()) {
                                case "97e72359-a7b2-11e5-b360-b8975ab8b52a":
                                    break;
                                case "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a":
                                    tvTemShow.setText(msgBeanUpdate.getValue());
                                    break;
                                case "26e4607b-0848-11e6-920c-005056b543f6":
                                    // The same mode mapping as for broadcasts, so the screen looks
                                    // the same whether state came from the pull or from a report.
                                    int mode = Integer.parseInt(msgBeanUpdate.getValue());
                                    Log.e("rotate", "" + mode);
                                    if (mode == 0) {
                                        ivSwitch.setSelected(false);
                                    } else if (mode == 1) {
                                        ivSwitch.setSelected(true);

                                        pvAirCondition.setVisibility(View.VISIBLE);
                                        pvAirConditionNew.setVisibility(View.INVISIBLE);
                                    } else if (mode == 2) {
                                        ivSwitch.setSelected(true);

                                        pvAirConditionNew.setVisibility(View.VISIBLE);
                                        pvAirCondition.setVisibility(View.INVISIBLE);

                                        //如果是制冷
                                        circleLayout.rotateButtons(-57f);
                                    } else if (mode == 3) {
                                        ivSwitch.setSelected(true);

                                        pvAirCondition.setVisibility(View.VISIBLE);
                                        pvAirConditionNew.setVisibility(View.VISIBLE);
                                        //如果是自动
                                        circleLayout.rotateButtons(61f);
                                    }
                                    break;
                                case "1b036c3a-085e-11e6-920c-005056b543f6":
                                    // Parsed so the text matches the picker's unpadded entries, as
                                    // in the broadcast branch.
                                    int tem = Integer.parseInt(msgBeanUpdate.getValue());
                                    pvAirCondition.setSelected(""+tem);
                                    break;
                                case "7d0c018c-4e3f-11e6-a31f-005056b543f6":
                                    int tem_cool = Integer.parseInt(msgBeanUpdate.getValue());
                                    pvAirConditionNew.setSelected(""+tem_cool);
                                    break;
                                case "20050d96-085e-11e6-920c-005056b543f6":
                                    // 0 selects the open button and 7 the auto button, each
                                    // marking the unit as on; other values change nothing.
                                    int windSpeed = Integer.parseInt(msgBeanUpdate.getValue());
                                    if (windSpeed == 0) {
                                        ivSwitch.setSelected(true);
                                        ivWindOpen.setSelected(true);
                                        ivWindAuto.setSelected(false);
                                    } else if (windSpeed == 7) {
                                        ivSwitch.setSelected(true);
                                        ivWindAuto.setSelected(true);
                                        ivWindOpen.setSelected(false);
                                    }
                                    break;
                            }
                        }
                    }
                    break;
            }
        }
    };
}
