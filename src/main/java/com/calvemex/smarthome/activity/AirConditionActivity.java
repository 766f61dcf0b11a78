/*
 * Shows one air conditioner and sends its commands: clicks on the mode, wind-speed, temperature
 * and power views update the screen at once and send a control JSON for one of three control
 * records through SipUtil. Device reports come back two ways. Broadcasts received while the
 * activity is started become HANDLE_MSG messages, and the detail request made in onCreate yields
 * UPDATE_DEVICE_STATE messages, one per reported value. The handler maps each value's action id
 * onto the same view states that the click listeners set. onCreate must assign every view field
 * and control record before any click, broadcast or HTTP reply arrives, because all of them read
 * these fields without further setup.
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空调的显示界面
 */
public class AirConditionActivity extends Activity{
    /**
     * Read from the launching intent in onCreate and dereferenced there without a check, so the
     * caller must always supply it; its device id selects the control records, filters broadcasts
     * and is posted in the detail request.
     */
    private DeviceBean deviceBean;
    /**
     * The three control records for this device, each found in onCreate by a fixed action id; any
     * of them is null when no row matches. In that case the matching clicks still change the views
     * but send nothing. ctrlBean carries both the mode and the power switch values.
     */
    private CtrlBean ctrlBean,ctrlBeanTmeSet,ctrlBeanWindSpeed;
    private LinearLayout llBack;//返回
    private TextView tvTitle;//标题
    private TextView tvTemShow,tvLocation,tvTemSet;//设备当前的温度，设备所在的位置,需要设置的温度
    private TextView tvHeat,tvRefrigeration,tvFan,tvAuto,tvWindSpeedLow,tvWindSpeedMedium,tvWindSpeedHigh;//制热,制冷,送风,自动,低速，中速，高速
    private ImageView ivSwitch,rbHeat,rbRefrigeration,rbFan,rbAuto,ivWindSpeedLow,ivWindSpeedMedium,ivWindSpeedHigh;//开关，制热,制冷,送风,自动,低速，中速，高速
    private RelativeLayout llWindSpeedLow,llWindSpeedMedium,llWindSpeedHigh;
    private LinearLayout llHeat,llRefrigeration,llFan,llAuto;//制热,制冷,送风,自动
    private ImageButton ibTemSub,ibTemAdd;//设置温度的加和减
    /**
     * Created in onCreate and reused for the three initial lookups and for the per-message lookup
     * of a control by its id in the handler.
     */
    private CtrlSQLiteHelp ctrlSQLiteHelp;//数据库的帮助类
    /**
     * Created once in onCreate; registered in every onStart and removed in every onStop, so
     * broadcasts are handled only between those two calls.
     */
    private AirConditionReceiver receiver;//广播，接受设备响应
    private static final int HANDLE_MSG = 106;//handler处理广播收到的设备消息
    /**
     * Marks values that come from the detail request in pullDeviceData rather than from a
     * broadcast; the handler applies them without comparing the device id.
     */
    private static final int UPDATE_DEVICE_STATE=107;
    private static final int PULL_DATA_SUCCESS = 1;//数据拉取成功
    private static final int PULL_DATA_FAILURE = 2;//数据拉取失败



    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_condition);
        receiver = new AirConditionReceiver();
        deviceBean =  (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        // Each lookup matches both columns: this device's id and a fixed action id. The same
        // action ids appear as case labels in the handler, so the mode, set-temperature and
        // wind-speed records here correspond to those branches.
        ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(),"action_id","26e4607b-0848-11e6-920c-005056b543f6");
        ctrlBeanTmeSet = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(),"action_id","1b036c3a-085e-11e6-920c-005056b543f6");
        ctrlBeanWindSpeed = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(),"action_id","20050d96-085e-11e6-920c-005056b543f6");
        initNavigation();
        initView(); 
        //后台拉取数据
        pullDeviceData();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Listens for two actions; both carry a MsgBean under Constants.EXTRA_MSG and are treated
        // the same way by AirConditionReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarthome.intent.action.AUTO_REPORT");
        filter.addAction("smarthome.intent.action.DEVICE_STATE");
        Utils.registerAppReceiver(this, receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; the receiver is registered again on the next
        // start.
        unregisterReceiver(receiver);
    }

    /**
     * Converts each matching broadcast into a HANDLE_MSG message; it reads no fields itself, so
     * all filtering by control and device happens in the handler.
     */
    class AirConditionReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra may be absent, in which case null is sent on and the handler drops the
            // message.
            MsgBean bean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = bean;
            handler.sendMessage(msg);
        }
    }


    /**
     * Built while the activity object is constructed, on the main thread, so handleMessage runs
     * there and may change views directly. The HANDLE_MSG and UPDATE_DEVICE_STATE branches apply
     * the same value-to-view mapping, so a change to one must be copied to the other.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case HANDLE_MSG:
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if(msgBean!=null){
                        // The message carries only a control id and a value; the control record
                        // gives the action id that decides which views change and the device it
                        // belongs to.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp,"id",msgBean.getCtrlId());
                        // Broadcasts may concern any device, so values are applied only when the
                        // control belongs to the device shown here; an unknown control id is
                        // ignored too.
                        if(ctrlBean!=null&&deviceBean!=null&&ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())){
                            switch (ctrlBean.getAction_id()){
                                // This action's value is shown unchanged as the current
                                // temperature, without the division by ten applied to the set
                                // temperature.
                                case "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a":
                                    tvTemShow.setText(msgBean.getValue());
                                    break;
                                case "26e4607b-0848-11e6-920c-005056b543f6":
                                    // The value must be a decimal integer string; only 1, 2, 3 and
                                    // 4 change the views, so any other value, including the 0 that
                                    // the power switch sends on this control, leaves the screen as
                                    // it was.
                                    int value = Integer.parseInt(msgBean.getValue());
                                    // Heat mode: marks the power switch on and selects only the
                                    // heat views, disables all three wind-speed groups and enables
                                    // the temperature buttons; heat is the only mode in which the
                                    // buttons are enabled.
                                    if(value==1){
                                        clearModeSelection();
                                        ivSwitch.setSelected(true);
                                        rbHeat.setSelected(true);
                                        llHeat.setSelected(true);
                                        tvHeat.setSelected(true);
                                        ivWindSpeedLow.setEnabled(false);
                                        llWindSpeedLow.setEnabled(false);
                                        tvWindSpeedLow.setEnabled(false);
                                        ivWindSpeedMedium.setEnabled(false);
                                        llWindSpeedMedium.setEnabled(false);
                                        tvWindSpeedMedium.setEnabled(false);
                                        ivWindSpeedHigh.setEnabled(false);
                                        llWindSpeedHigh.setEnabled(false);
                                        tvWindSpeedHigh.setEnabled(false);
                                        ibTemSub.setEnabled(true);
                                        ibTemAdd.setEnabled(true);
                                    }else if(value==2){
                                        clearModeSelection();
                                        ivSwitch.setSelected(true);
                                        rbRefrigeration.setSelected(true);
                                        llRefrigeration.setSelected(true);
                                        tvRefrigeration.setSelected(true);
                                        ivWindSpeedLow.setEnabled(false);
                                        llWindSpeedLow.setEnabled(false);
                                        tvWindSpeedLow.setEnabled(false);
                                        ivWindSpeedMedium.setEnabled(false);
                                        llWindSpeedMedium.setEnabled(false);
                                        tvWindSpeedMedium.setEnabled(false);
                                        ivWindSpeedHigh.setEnabled(false);
                                        llWindSpeedHigh.setEnabled(false);
                                        tvWindSpeedHigh.setEnabled(false);
                                        ibTemSub.setEnabled(false);
                                        ibTemAdd.setEnabled(false);
                                    }else if(value==4){
                                        clearModeSelection();
                                        ivSwitch.setSelected(true);
                                        rbFan.setSelected(true);
                                        llFan.setSelected(true);
                                        tvFan.setSelected(true);
                                        ivWindSpeedLow.setEnabled(true);
                                        llWindSpeedLow.setEnabled(true);
                                        tvWindSpeedLow.setEnabled(true);
                                        ivWindSpeedMedium.setEnabled(true);
                                        llWindSpeedMedium.setEnabled(true);
                                        tvWindSpeedMedium.setEnabled(true);
                                        ivWindSpeedHigh.setEnabled(true);
                                        llWindSpeedHigh.setEnabled(true);
                                        tvWindSpeedHigh.setEnabled(true);
                                        ibTemSub.setEnabled(false);
                                        ibTemAdd.setEnabled(false);
                                    }else if(value==3){
                                        clearModeSelection();
                                        ivSwitch.setSelected(true);
                                        rbAuto.setSelected(true);
                                        llAuto.setSelected(true);
                                        tvAuto.setSelected(true);
                                        ivWindSpeedLow.setEnabled(false);
                                        llWindSpeedLow.setEnabled(false);
                                        tvWindSpeedLow.setEnabled(false);
                                        ivWindSpeedMedium.setEnabled(false);
                                        llWindSpeedMedium.setEnabled(false);
                                        tvWindSpeedMedium.setEnabled(false);
                                        ivWindSpeedHigh.setEnabled(false);
                                        llWindSpeedHigh.setEnabled(false);
                                        tvWindSpeedHigh.setEnabled(false);
                                        ibTemSub.setEnabled(false);
                                        ibTemAdd.setEnabled(false);
                                    }
                                    break;
                                case "1b036c3a-085e-11e6-920c-005056b543f6":
                                    // The device reports the set temperature in tenths; integer
                                    // division keeps whole degrees, for example 265 is shown as
                                    // 26.
                                    int value2 = Integer.parseInt(msgBean.getValue())/10;
                                    tvTemSet.setText(value2+"");
                                    break;
                                case "20050d96-085e-11e6-920c-005056b543f6":
                                    // Wind speed is coded 0 low, 1 medium, 2 high, matching what
                                    // the three speed click listeners send; other values change
                                    // nothing.
                                    int value3 = Integer.parseInt(msgBean.getValue());
                                    if(value3==0){
                                        clearWindSpeedSelection();
                                        ivSwitch.setSelected(true);
                                        ivWindSpeedLow.setSelected(true);
                                        llWindSpeedLow.setSelected(true);
                                        tvWindSpeedLow.setSelected(true);
                                    }else if(value3==1){
                                        clearWindSpeedSelection();
                                        ivSwitch.setSelected(true);
                                        ivWindSpeedMedium.setSelected(true);
                                        llWindSpeedMedium.setSelected(true);
                                        tvWindSpeedMedium.setSelected(true);
                                    }else if(value3==2){
                                        clearWindSpeedSelection();
                                        ivSwitch.setSelected(true);
                                        ivWindSpeedHigh.setSelected(true);
                                        llWindSpeedHigh.setSelected(true);
                                        tvWindSpeedHigh.setSelected(true);
                                    }
                                    break;
                            }
                        }
                    }
                    break;
                case UPDATE_DEVICE_STATE:
                    // Values from the detail request; they were produced for this device's id, so
                    // unlike HANDLE_MSG no device comparison is made, but an unknown control id is
                    // still ignored.
                    MsgBean msgBeanUpdate = (MsgBean) msg.obj;
                    if(msgBeanUpdate!=null){
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp,"id", msgBeanUpdate.getCtrlId());
                        if(ctrlBean!=null){
                            switch (ctrlBean.getAction_id()){
                                case "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a":
                                    tvTemShow.setText(msgBeanUpdate.getValue());
                                    break;
                                case "26e4607b-0848-11e6-920c-005056b543f6":
                                    int value = Integer.parseInt(msgBeanUpdate.getValue());
                                    if(value==1){
                                        clearModeSelection();
                                        ivSwitch.setSelected(true);
                                        rbHeat.setSelected(true);
                                        llHeat.setSelected(true);
                                        tvHeat.setSelected(true);
                                        ivWindSpeedLow.setEnabled(false);
                                        llWindSpeedLow.setEnabled(false);
                                        tvWindSpeedLow.setEnabled(false);
                                        ivWindSpeedMedium.setEnabled(false);
                                        llWindSpeedMedium.setEnabled(false);
                                        tvWindSpeedMedium.setEnabled(false);
                                        ivWindSpeedHigh.setEnabled(false);
                                        llWindSpeedHigh.setEnabled(false);
                                        tvWindSpeedHigh.setEnabled(false);
                                        ibTemSub.setEnabled(true);
                                        ibTemAdd.setEnabled(true);
                                    }else if(value==2){
                                        clearModeSelection();
                                        ivSwitch.setSelected(true);
                                        rbRefrigeration.setSelected(true);
                                        llRefrigeration.setSelected(true);
                                        tvRefrigeration.setSelected(true);
                                        ivWindSpeedLow.setEnabled(false);
                                        llWindSpeedLow.setEnabled(false);
                                        tvWindSpeedLow.setEnabled(false);
                                        ivWindSpeedMedium.setEnabled(false);
                                        llWindSpeedMedium.setEnabled(false);
                                        tvWindSpeedMedium.setEnabled(false);
                                        ivWindSpeedHigh.setEnabled(false);
                                        llWindSpeedHigh.setEnabled(false);
                                        tvWindSpeedHigh.setEnabled(false);
                                        ibTemSub.setEnabled(false);
                                        ibTemAdd.setEnabled(false);
                                    }else if(value==4){
                                        clearModeSelection();
                                        ivSwitch.setSelected(true);
                                        rbFan.setSelected(true);
                                        llFan.setSelected(true);
                                        tvFan.setSelected(true);
                                        ivWindSpeedLow.setEnabled(true);
                                        llWindSpeedLow.setEnabled(true);
                                        tvWindSpeedLow.setEnabled(true);
                                        ivWindSpeedMedium.setEnabled(true);
                                        llWindSpeedMedium.setEnabled(true);
                                        tvWindSpeedMedium.setEnabled(true);
                                        ivWindSpeedHigh.setEnabled(true);
                                        llWindSpeedHigh.setEnabled(true);
                                        tvWindSpeedHigh.setEnabled(true);
                                        ibTemSub.setEnabled(false);
                                        ibTemAdd.setEnabled(false);
                                    }else if(value==3){
                                        clearModeSelection();
                                        ivSwitch.setSelected(true);
                                        rbAuto.setSelected(true);
                                        llAuto.setSelected(true);
                                        tvAuto.setSelected(true);
                                        ivWindSpeedLow.setEnabled(false);
                                        llWindSpeedLow.setEnabled(false);
                                        tvWindSpeedLow.setEnabled(false);
                                        ivWindSpeedMedium.setEnabled(false);
                                        llWindSpeedMedium.setEnabled(false);
                                        tvWindSpeedMedium.setEnabled(false);
                                        ivWindSpeedHigh.setEnabled(false);
                                        llWindSpeedHigh.setEnabled(false);
                                        tvWindSpeedHigh.setEnabled(false);
                                        ibTemSub.setEnabled(false);
                                        ibTemAdd.setEnabled(false);
                                    }
                                    break;
                                case "1b036c3a-085e-11e6-920c-005056b543f6":
                                    // Same tenths scaling as for broadcasts: a reported 240 shows
                                    // 24.
                                    int value2 = Integer.parseInt(msgBeanUpdate.getValue())/10;
                                    tvTemSet.setText(value2+"");
                                    break;
                                case "20050d96-085e-11e6-920c-005056b543f6":
                                    int value3 = Integer.parseInt(msgBeanUpdate.getValue());
                                    if(value3==0){
                                        clearWindSpeedSelection();
                                        ivSwitch.setSelected(true);
                                        ivWindSpeedLow.setSelected(true);
                                        llWindSpeedLow.setSelected(true);
                                        tvWindSpeedLow.setSelected(true);
                                    }else if(value3==1){
                                        clearWindSpeedSelection();
                                        ivSwitch.setSelected(true);
                                        ivWindSpeedMedium.setSelected(true);
                                        llWindSpeedMedium.setSelected(true);
                                        tvWindSpeedMedium.setSelected(true);
                                    }else if(value3==2){
                                        clearWindSpeedSelection();
                                        ivSwitch.setSelected(true);
                                        ivWindSpeedHigh.setSelected(true);
                                        llWindSpeedHigh.setSelected(true);
                                        tvWindSpeedHigh.setSelected(true);
                                    }
                                    break;
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Shows the device name as the title; the back view just finishes the activity, and onStop
     * then unregisters the receiver.
     */
    private void initNavigation(){
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvTitle.setText(deviceBean.getName());
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AirConditionActivity.this.finish();
            }
        });
    }

    /**
     * Listeners here refer to views assigned further down, such as tvTemSet or llHeat; this works
     * only because no listener can run before initView returns.
     */
    private void initView(){
        tvTemShow = (TextView) findViewById(R.id.tv_airCondition_showTem);
        ivSwitch = (ImageView) findViewById(R.id.cb_airCondition_switch);
        ivSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the selected state first and then sends 0 for off or 1 for on through
                // the same control record that carries the mode; the selection alone is the shown
                // power state until a report changes it.
                if(ivSwitch.isSelected()){
                    ivSwitch.setSelected(false);
                    sendCtrlCodeSwitch(0);
                }else{
                    ivSwitch.setSelected(true);
                    sendCtrlCodeSwitch(1);
                }
            }
        });
        tvLocation = (TextView) findViewById(R.id.tv_airCondition_location);
        tvLocation.setText(deviceBean.getLocation());
        ibTemSub = (ImageButton) findViewById(R.id.ib_airCondition_temSub);
        ibTemSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons step from the displayed text, not from a stored number, so the text
                // must hold a plain integer; when it is empty nothing happens.
                String tme = tvTemSet.getText().toString().trim();
                if(tme.equals("")){

                }else{
                    int tmeSet = Integer.parseInt(tme);
                    // Lower bound: at 5 or below nothing is sent and a toast appears, so stepping
                    // down never goes under 5.
                    if(tmeSet<=5){
                        Toast.makeText(AirConditionActivity.this,R.string.tem_lowest,Toast.LENGTH_LONG).show();
                        return;
                    }else{
                        // Converts to tenths and steps one degree: a display of 26 sends 250 and
                        // then shows 250/10 = 25.
                        tmeSet = tmeSet*10-10;
                    }
                    // Without a set-temperature record the click does nothing, and the displayed
                    // number does not change either.
                    if(ctrlBeanTmeSet!=null){
                        JSONObject message = JsonUtils.getInstance(AirConditionActivity.this).controlToJson(ctrlBeanTmeSet.getId() ,tmeSet+"", Utils.getCurrentTime("yyyy/MM/dd"));
                        SipUtil.getSipUtilInstance().sendTextMessage(message);
                        tvTemSet.setText(tmeSet/10+"");
                    }
                }
            }
        });
        tvTemSet = (TextView) findViewById(R.id.tv_airCondition_setTem);
        ibTemAdd = (ImageButton) findViewById(R.id.ib_airCondition_temAdd);
        ibTemAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tme = tvTemSet.getText().toString().trim();
                if(tme.equals("")){

                }else{
                    int tmeSet = Integer.parseInt(tme);
                    // Upper bound: at 35 or above a toast appears and nothing is sent, so the
                    // display never steps past 35.
                    if(tmeSet>=35){
                        Toast.makeText(AirConditionActivity.this,R.string.tem_highest,Toast.LENGTH_LONG).show();
                        return;
                    }else{
                        // A display of 26 sends 26*10+10 = 270 and then shows 27.
                        tmeSet = tmeSet*10+10;
                    }
                    if(ctrlBeanTmeSet!=null){
                        JSONObject message = JsonUtils.getInstance(AirConditionActivity.this).controlToJson(ctrlBeanTmeSet.getId() ,tmeSet+"", Utils.getCurrentTime("yyyy/MM/dd"));
                        SipUtil.getSipUtilInstance().sendTextMessage(message);
                        tvTemSet.setText(tmeSet/10+"");
                    }
                }
            }
        });
        rbHeat = (ImageView) findViewById(R.id.rb_airCondition_heat);
        rbHeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every mode click turns the power switch view on, since choosing a mode implies
                // the unit is running.
                ivSwitch.setSelected(true);

                rbHeat.setSelected(true);
                llHeat.setSelected(true);
                tvHeat.setSelected(true);
                rbRefrigeration.setSelected(false);
                llRefrigeration.setSelected(false);
                tvRefrigeration.setSelected(false);
                rbFan.setSelected(false);
                llFan.setSelected(false);
                tvFan.setSelected(false);
                rbAuto.setSelected(false);
                llAuto.setSelected(false);
                tvAuto.setSelected(false);
                // Same enabling table as the heat branch of the handler: wind speed off,
                // temperature buttons on; keep the two in step.
                ivWindSpeedLow.setEnabled(false);
                llWindSpeedLow.setEnabled(false);
                tvWindSpeedLow.setEnabled(false);
                ivWindSpeedMedium.setEnabled(false);
                llWindSpeedMedium.setEnabled(false);
                tvWindSpeedMedium.setEnabled(false);
                ivWindSpeedHigh.setEnabled(false);
                llWindSpeedHigh.setEnabled(false);
                tvWindSpeedHigh.setEnabled(false);
                ibTemSub.setEnabled(true);
                ibTemAdd.setEnabled(true);
                // The mode code sent here (1) is the value the handler later maps back to the heat
                // views.
                sendCtrlCode(1);
            }
        });
        llHeat = (LinearLayout) findViewById(R.id.ll_airCondition_heat);
        tvHeat = (TextView) findViewById(R.id.tv_airCondition_heat);
        rbRefrigeration = (ImageView) findViewById(R.id.rb_airCondition_refrigeration);
        rbRefrigeration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cooling selects only its own views and disables both the wind-speed groups and
                // the temperature buttons.
                ivSwitch.setSelected(true);

                rbHeat.setSelected(false);
                llHeat.setSelected(false);
                tvHeat.setSelected(false);
                rbRefrigeration.setSelected(true);
                llRefrigeration.setSelected(true);
                tvRefrigeration.setSelected(true);
                rbFan.setSelected(false);
                llFan.setSelected(false);
                tvFan.setSelected(false);
                rbAuto.setSelected(false);
                llAuto.setSelected(false);
                tvAuto.setSelected(false);
                ivWindSpeedLow.setEnabled(false);
                llWindSpeedLow.setEnabled(false);
                tvWindSpeedLow.setEnabled(false);
                ivWindSpeedMedium.setEnabled(false);
                llWindSpeedMedium.setEnabled(false);
                tvWindSpeedMedium.setEnabled(false);
                ivWindSpeedHigh.setEnabled(false);
                llWindSpeedHigh.setEnabled(false);
                tvWindSpeedHigh.setEnabled(false);
                ibTemSub.setEnabled(false);
                ibTemAdd.setEnabled(false);
                // Code 2 is what the handler maps back to the cooling views.
                sendCtrlCode(2);

            }
        });
        llRefrigeration = (LinearLayout) findViewById(R.id.ll_airCondition_refrigeration);
        tvRefrigeration = (TextView) findViewById(R.id.tv_airCondition_refrigeration);
        rbFan = (ImageView) findViewById(R.id.rb_airCondition_fan);
        rbFan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fan mode is the only mode whose click enables the three wind-speed groups; the
                // temperature buttons are disabled.
                ivSwitch.setSelected(true);

                rbHeat.setSelected(false);
                llHeat.setSelected(false);
                tvHeat.setSelected(false);
                rbRefrigeration.setSelected(false);
                llRefrigeration.setSelected(false);
                tvRefrigeration.setSelected(false);
                rbFan.setSelected(true);
                llFan.setSelected(true);
                tvFan.setSelected(true);
                rbAuto.setSelected(false);
                llAuto.setSelected(false);
                tvAuto.setSelected(false);
                ivWindSpeedLow.setEnabled(true);
                llWindSpeedLow.setEnabled(true);
                tvWindSpeedLow.setEnabled(true);
                ivWindSpeedMedium.setEnabled(true);
                llWindSpeedMedium.setEnabled(true);
                tvWindSpeedMedium.setEnabled(true);
                ivWindSpeedHigh.setEnabled(true);
                llWindSpeedHigh.setEnabled(true);
                tvWindSpeedHigh.setEnabled(true);
                ibTemSub.setEnabled(false);
                ibTemAdd.setEnabled(false);
                // Code 4 matches the fan branch of the handler.
                sendCtrlCode(4);

            }
        });
        llFan = (LinearLayout) findViewById(R.id.ll_airCondition_fan);
        tvFan = (TextView) findViewById(R.id.tv_airCondition_fan);
        rbAuto = (ImageView) findViewById(R.id.rb_airCondition_auto);
        rbAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Auto selects its own views and disables wind speed and the temperature buttons,
                // as cooling does.
                ivSwitch.setSelected(true);

                rbHeat.setSelected(false);
                llHeat.setSelected(false);
                tvHeat.setSelected(false);
                rbRefrigeration.setSelected(false);
                llRefrigeration.setSelected(false);
                tvRefrigeration.setSelected(false);
                rbFan.setSelected(false);
                llFan.setSelected(false);
                tvFan.setSelected(false);
                rbAuto.setSelected(true);
                llAuto.setSelected(true);
                tvAuto.setSelected(true);
                ivWindSpeedLow.setEnabled(false);
                llWindSpeedLow.setEnabled(false);
                tvWindSpeedLow.setEnabled(false);
                ivWindSpeedMedium.setEnabled(false);
                llWindSpeedMedium.setEnabled(false);
                tvWindSpeedMedium.setEnabled(false);
                ivWindSpeedHigh.setEnabled(false);
                llWindSpeedHigh.setEnabled(false);
                tvWindSpeedHigh.setEnabled(false);
                ibTemSub.setEnabled(false);
                ibTemAdd.setEnabled(false);
                // Code 3 matches the auto branch of the handler.
                sendCtrlCode(3);
            }
        });
        llAuto = (LinearLayout) findViewById(R.id.ll_airCondition_auto);
        tvAuto = (TextView) findViewById(R.id.tv_airCondition_auto);
        ivWindSpeedLow = (ImageView) findViewById(R.id.iv_airCondition_speedLow);
        llWindSpeedLow = (RelativeLayout) findViewById(R.id.ll_airCondition_speedLow);
        // The click listener sits on the layout, not on the image or text, so disabling
        // llWindSpeedLow in the non-fan modes is what blocks these clicks.
        llWindSpeedLow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects only the low-speed views and clears the other two, so exactly one speed
                // shows as chosen.
                ivSwitch.setSelected(true);

                ivWindSpeedLow.setSelected(true);
                llWindSpeedLow.setSelected(true);
                tvWindSpeedLow.setSelected(true);
                ivWindSpeedMedium.setSelected(false);
                llWindSpeedMedium.setSelected(false);
                tvWindSpeedMedium.setSelected(false);
                ivWindSpeedHigh.setSelected(false);
                llWindSpeedHigh.setSelected(false);
                tvWindSpeedHigh.setSelected(false);
                // Sends wind-speed code 0; without a wind-speed record only the views change.
                if(ctrlBeanWindSpeed!=null){
                    JSONObject message = JsonUtils.getInstance(AirConditionActivity.this).controlToJson(ctrlBeanWindSpeed.getId() ,"0", Utils.getCurrentTime("yyyy/MM/dd"));
                    SipUtil.getSipUtilInstance().sendTextMessage(message);
                }
            }
        });
        tvWindSpeedLow = (TextView) findViewById(R.id.tv_airCondition_speedLow);
        ivWindSpeedMedium = (ImageView) findViewById(R.id.iv_airCondition_speedMedium);
        llWindSpeedMedium = (RelativeLayout) findViewById(R.id.ll_airCondition_speedMedium);
        llWindSpeedMedium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivSwitch.setSelected(true);

                ivWindSpeedLow.setSelected(false);
                llWindSpeedLow.setSelected(false);
                tvWindSpeedLow.setSelected(false);
                ivWindSpeedMedium.setSelected(true);
                llWindSpeedMedium.setSelected(true);
                tvWindSpeedMedium.setSelected(true);
                ivWindSpeedHigh.setSelected(false);
                llWindSpeedHigh.setSelected(false);
                tvWindSpeedHigh.setSelected(false);
                // Sends code 1, which the handler maps back to the medium views.
                if(ctrlBeanWindSpeed!=null){
                    JSONObject message = JsonUtils.getInstance(AirConditionActivity.this).controlToJson(ctrlBeanWindSpeed.getId() ,"1", Utils.getCurrentTime("yyyy/MM/dd"));
                    SipUtil.getSipUtilInstance().sendTextMessage(message);
                }
            }
        });
        tvWindSpeedMedium = (TextView) findViewById(R.id.tv_airCondition_speedMedium);
        ivWindSpeedHigh = (ImageView) findViewById(R.id.iv_airCondition_speedHigh);
        llWindSpeedHigh = (RelativeLayout) findViewById(R.id.ll_airCondition_speedHigh);
        llWindSpeedHigh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivSwitch.setSelected(true);

                ivWindSpeedLow.setSelected(false);
                llWindSpeedLow.setSelected(false);
                tvWindSpeedLow.setSelected(false);
                ivWindSpeedMedium.setSelected(false);
                llWindSpeedMedium.setSelected(false);
                tvWindSpeedMedium.setSelected(false);
                ivWindSpeedHigh.setSelected(true);
                llWindSpeedHigh.setSelected(true);
                tvWindSpeedHigh.setSelected(true);
                // Sends code 2, which the handler maps back to the high views.
                if(ctrlBeanWindSpeed!=null){
                    JSONObject message = JsonUtils.getInstance(AirConditionActivity.this).controlToJson(ctrlBeanWindSpeed.getId() ,"2", Utils.getCurrentTime("yyyy/MM/dd"));
                    SipUtil.getSipUtilInstance().sendTextMessage(message);
                }
            }
        });
        tvWindSpeedHigh = (TextView) findViewById(R.id.tv_airCondition_speedHigh);
    }

    /**
     * 工作模式的控制码发送
     */
    private void sendCtrlCode(int value){
        // Sends the mode code as a string with the current date; does nothing when the mode record
        // is missing.
        if(ctrlBean!=null){
            JSONObject message = JsonUtils.getInstance(AirConditionActivity.this).controlToJson(ctrlBean.getId() ,value+"", Utils.getCurrentTime("yyyy/MM/dd"));
            SipUtil.getSipUtilInstance().sendTextMessage(message);
        }
    }

    /**
     * 电源开关的状态码发送
     */
    private void sendCtrlCodeSwitch(int value){
        // Uses the same record as sendCtrlCode, so power values 0 and 1 travel on the mode
        // control; a 1 sent here is the same code as heat mode.
        if(ctrlBean!=null){
            JSONObject message = JsonUtils.getInstance(AirConditionActivity.this).controlToJson(ctrlBean.getId() ,value+"", Utils.getCurrentTime("yyyy/MM/dd"));
            SipUtil.getSipUtilInstance().sendTextMessage(message);
        }
    }

    /**
     * Clears every mode view before the handler selects one, so at most one mode shows as chosen
     * after a report.
     */
    private void clearModeSelection(){
        rbHeat.setSelected(false);
        llHeat.setSelected(false);
        tvHeat.setSelected(false);
        rbRefrigeration.setSelected(false);
        llRefrigeration.setSelected(false);
        tvRefrigeration.setSelected(false);
        rbFan.setSelected(false);
        llFan.setSelected(false);
        tvFan.setSelected(false);
        rbAuto.setSelected(false);
        llAuto.setSelected(false);
        tvAuto.setSelected(false);
    }

    /**
     * Clears all three speed groups; used only by the handler, as the click listeners clear the
     * others explicitly.
     */
    private void clearWindSpeedSelection(){
        ivWindSpeedLow.setSelected(false);
        llWindSpeedLow.setSelected(false);
        tvWindSpeedLow.setSelected(false);
        ivWindSpeedMedium.setSelected(false);
        llWindSpeedMedium.setSelected(false);
        tvWindSpeedMedium.setSelected(false);
        ivWindSpeedHigh.setSelected(false);
        llWindSpeedHigh.setSelected(false);
        tvWindSpeedHigh.setSelected(false);
    }

    /**
     * 后台拉取数据
     */
    private void pullDeviceData(){
        // Asks the server for this device's current values once, when the screen is created; later
        // changes come only through broadcasts.
        String url = Constants.HOST+Constants.DEVICE_DETAIL;
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(10);
        RequestParams params = new RequestParams();
        // The parameters are sent as a JSON body, without the elapsed-time field that the
        // library's JSON streamer otherwise adds.
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("deviceid",deviceBean.getDeviceId());
        // The reply is parsed as JSON; its result code decides whether values are applied or the
        // screen is closed.
        httpClient.post(url,params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("AirConditionActivity","object:"+object.toString());
                    int result = object.optInt("result");
                    String msg = object.optString("msg");
                    // For this code each entry of info holds a ctrlid and a value; each becomes
                    // its own UPDATE_DEVICE_STATE message. A missing info array posts nothing.
                    if(result==2003){
                        JSONArray array = object.optJSONArray("info");
                        for (int j=0;array != null && j< array.length();j++){
                            JSONObject object1 = array.optJSONObject(j);
                            MsgBean bean = new MsgBean();
                            bean.setValue(object1.optString("value"));
                            bean.setCtrlId(object1.optString("ctrlid"));
                            Message message = Message.obtain();
                            message.what = UPDATE_DEVICE_STATE;
                            message.obj = bean;
                            handler.sendMessage(message);
                        }
                    }else if(result == 1004){
                        Constants.RESET=1;
                        Toast.makeText(AirConditionActivity.this,R.string.modify_login_update,Toast.LENGTH_SHORT).show();
                        AirConditionActivity.this.finish();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only printed; no values are applied and no
                    // message is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Any transport failure shows the connection message; the views keep whatever
                // values they had.
                Toast.makeText(AirConditionActivity.this,R.string.connect_time_out,Toast.LENGTH_LONG).show();
            }
        });
    }


}
