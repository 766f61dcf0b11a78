/*
 * Lets the user build a timed action for one device and sends it as a JSON message over SIP. The
 * device comes in through the EXTRA_DEVICE_BEAN extra. Two pickers set the hour and minute, seven
 * check boxes fill the weeks list, and the execute-action row opens ExecuteActionNewActivity,
 * whose result supplies the control record and value. Tapping Complete runs sendTimingData, which
 * needs both an action and at least one weekday before it builds the message, returns RESULT_OK
 * and closes.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.CtrlBean;
import com.calvemex.smarthome.bean.DeviceBean;
import com.calvemex.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.smarthome.database.DBManager;
import com.calvemex.smarthome.util.JsonUtils;
import com.calvemex.smarthome.util.SipUtil;
import com.calvemex.smarthome.util.Utils;
import com.calvemex.smarthome.widget.PickerView;

import java.util.ArrayList;

import org.json.JSONObject;

public class TimingSetActivity extends Activity{

    private RelativeLayout rlNavigateion;
    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvComplete;
    
    private PickerView pvHour;
    private PickerView pvMinute;
    
    /**
     * Zero-padded two-digit strings from the pickers, such as "07"; initData presets both to "00"
     * and the select listeners overwrite them.
     */
    private String hour;
    private String minute;
    
    private LinearLayout executeAction;
    private LinearLayout repeat;
    private TextView tvShowAction;
    /**
     * Value extra returned by ExecuteActionNewActivity and passed unchanged into the timing JSON;
     * it stays null until an action has been chosen.
     */
    private String value;
    
    private CheckBox sunday;
    private CheckBox monday;
    private CheckBox tuesday;
    private CheckBox wednesday;
    private CheckBox thursday;
    private CheckBox friday;
    private CheckBox saturday;
    
    private DeviceBean deviceBean;
    /**
     * Control record matching this device and the chosen action; it stays null until
     * onActivityResult finds one, and sendTimingData will not send while it is null.
     */
    private CtrlBean ctrlBean;
    
    /**
     * Selected weekday codes in the order the boxes were checked: "1" to "6" for Monday to
     * Saturday and "7" for Sunday, so checking Wednesday then Monday gives ["3", "1"].
     */
    private ArrayList<String> weeks  = new ArrayList<>();
    
    /**
     * Request code that ties onActivityResult to the action picker started from the execute-action
     * row.
     */
    private static final int REQUEST_EXECUTE_ACTION = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing_set);
        
        //拿到设备信息
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        
        // initView must run before initData, because initData fills the pickers that initView
        // looks up.
        initNavigation();
        initView();
        initData();
    }

    private void initNavigation() {
        rlNavigateion = (RelativeLayout) findViewById(R.id.rl_navigation_menuText);
        llBack = (LinearLayout) findViewById(R.id.linearLayout_back_menuText);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
        tvTitle.setText(R.string.timing_set);
        
        tvComplete = (TextView) findViewById(R.id.tv_complete_menuText);
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送定时信息
                sendTimingData();
            }
        });
    }

    private void initView() {
        //小时
        pvHour = (PickerView) findViewById(R.id.pv_hour_timingSet);
        pvHour.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                hour = text;
            }
        });
        
        //分钟
        pvMinute = (PickerView) findViewById(R.id.pv_minute_timingSet);
        pvMinute.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                minute = text;
            }
        });
        
        executeAction = (LinearLayout) findViewById(R.id.ll_executeAction_timingSet);
        executeAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TimingSetActivity.this, ExecuteActionNewActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                // The device is forwarded so the action picker can offer its actions; the answer
                // comes back in onActivityResult under REQUEST_EXECUTE_ACTION.
                startActivityForResult(intent, REQUEST_EXECUTE_ACTION);
            }
        });
        
        repeat = (LinearLayout) findViewById(R.id.ll_repeat_timingSet);
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        
        tvShowAction = (TextView) findViewById(R.id.tv_action_timingSet);
        
        sunday = (CheckBox) findViewById(R.id.cb_sunday_timingSet);
        sunday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // A CheckBox calls this only when its state really changes, so each code is
                    // added once when checked and removed by value, through remove(Object) rather
                    // than by index, when cleared.
                    weeks.add("7");
                }else{
                    weeks.remove("7");
                }
            }
        });
        
        monday = (CheckBox) findViewById(R.id.cb_monday_timingSet);
        monday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    weeks.add("1");
                }else{
                    weeks.remove("1");
                }
            }
        });
        
        tuesday = (CheckBox) findViewById(R.id.cb_tuesday_timingSet);
        tuesday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    weeks.add("2");
                }else{
                    weeks.remove("2");
                }
            }
        });
        
        wednesday = (CheckBox) findViewById(R.id.cb_wednesday_timingSet);
        wednesday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    weeks.add("3");
                }else{
                    weeks.remove("3");
                }
            }
        });
        
        thursday = (CheckBox) findViewById(R.id.cb_thursday_timingSet);
        thursday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    weeks.add("4");
                }else{
                    weeks.remove("4");
                }
            }
        });

        friday = (CheckBox) findViewById(R.id.cb_friday_timingSet);
        friday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    weeks.add("5");
                }else{
                    weeks.remove("5");
                }
            }
        });
        
        saturday = (CheckBox) findViewById(R.id.cb_saturday_timingSet);
        saturday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    weeks.add("6");
                }else{
                    weeks.remove("6");
                }
            }
        });
    }
    
    /**
     * Builds "00" to "23" and "00" to "59" as picker entries; values below 10 get a leading zero,
     * so 7 becomes "07" and the sent time keeps the HH:mm shape.
     */
    private void initData() {
        ArrayList<String> hours = new ArrayList<>();
        ArrayList<String> minutes = new ArrayList<>();
        
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hours.add("0" + i);
            }else{
                hours.add("" + i);
            }
        }
        
        pvHour.setData(hours);
        // The field is set directly so that hour holds "00" even if no onSelect arrives before
        // Complete is tapped.
        hour = hours.get(0);
        pvHour.setSelected(hours.get(0));
        
        for (int j = 0; j < 60; j++){
            if (j < 10){
                minutes.add("0" + j);
            }else {
                minutes.add("" + j);
            }
        }
        
        pvMinute.setData(minutes);
        // Same preset for minute, giving a default time of 00:00.
        minute = minutes.get(0);
        pvMinute.setSelected(minutes.get(0));
    }

    /**
     * 发送定时数据
     */
    private void sendTimingData() {
        // Checks run in order: a missing action is reported before an empty weekday list, and
        // nothing is sent until both are present.
        if (ctrlBean == null){
            Toast.makeText(TimingSetActivity.this, R.string.select_timing_set_action, Toast.LENGTH_SHORT).show();
        }else if (weeks.size() == 0){
            Toast.makeText(TimingSetActivity.this, R.string.select_timing_set_period, Toast.LENGTH_SHORT).show();
        }else {
            // The schedule time is the date from Utils.getCurrentTime with the yyyy-MM-dd pattern,
            // then the picked time with seconds fixed at zero, so hour "07" and minute "05" give
            // that date followed by 07:05:00. The weeks list, the device id and the current time
            // from Utils.getCurrentTime() are passed along with it.
            JSONObject timeJson = JsonUtils.getInstance(this).createTimeJson("0", ctrlBean.getId(), value,
                    Utils.getCurrentTime("yyyy-MM-dd")+ " " + hour + ":" +minute + ":00",weeks,deviceBean.getDeviceId(),Utils.getCurrentTime());
            SipUtil.getSipUtilInstance().sendTextMessage(timeJson);
            // RESULT_OK tells the caller a timing message was sent, and finish follows, so the
            // screen closes only on this path.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the action picker is used; a cancelled pick keeps any
        // earlier action and value.
        if (requestCode==REQUEST_EXECUTE_ACTION&&resultCode==RESULT_OK){
            // The action id is used only to look up the control record by device_id and action_id.
            // If that lookup gives null, sendTimingData keeps refusing to send.
            String actionId = data.getStringExtra(Constants.EXTRA_ACTION_ID);
            value = data.getStringExtra(Constants.EXTRA_VALUE);
            
            //拿到控制对象
            ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(this),
                                                         "device_id",deviceBean.getDeviceId(),
                                                         "action_id",actionId);
            
            String deviceState = data.getStringExtra(Constants.EXTRA_DEVICE_STATE);
            // The returned state text labels the chosen action on screen and is not part of the
            // sent message.
            tvShowAction.setText(deviceState);
        }
    }
}
