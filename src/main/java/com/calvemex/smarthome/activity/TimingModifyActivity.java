/*
 * Edits one existing timer for a device. It reads the timer from the intent and fills the hour and
 * minute pickers and the weekday boxes from its alarm time and loop. The user then picks an action
 * in ExecuteActionNewActivity, and the result is looked up as a CtrlBean in the local database.
 * Complete checks that an action and at least one day are chosen, sends a modify message over SIP
 * with today's date plus the chosen time, and closes the page. The outcome appears on the list
 * page through its broadcast reply.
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
import com.calvemex.smarthome.bean.TimingShowBean;
import com.calvemex.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.smarthome.database.DBManager;
import com.calvemex.smarthome.util.JsonUtils;
import com.calvemex.smarthome.util.SipUtil;
import com.calvemex.smarthome.util.Utils;
import com.calvemex.smarthome.widget.PickerView;

import java.util.ArrayList;

import org.json.JSONObject;

public class TimingModifyActivity extends Activity {

    //导航条
    private RelativeLayout rlNavigateion;
    private LinearLayout llBack;
    private TextView tvTitle, tvComplete;
    //两个选择器
    private PickerView pvHour, pvMinute;
    //执行动作选择框
    private LinearLayout executeAction;
    //重复,放七个checkbox
    private LinearLayout repeat;
    /**
     * Shows the device-state text returned with the chosen action.
     */
    private TextView tvShowAction;
    //周日到周六
    private CheckBox sunday, monday, tuesday, wednesday, thursday, friday, saturday;
    //选择执行动作的请求码
    private static final int REQUEST_EXECUTE_ACTION = 1;
    //存放选择的时间
    private String hour;
    private String minute;
    /**
     * Holds the chosen day codes in the order the boxes were checked: "1" to "6" are Monday to
     * Saturday and "7" is Sunday. A checkbox listener fires only when the state changes, so a code
     * is never added twice.
     */
    private ArrayList<String> weeks = new ArrayList<>();
    //动作
    private CtrlBean ctrlBean;
    //定时的对象
    private TimingShowBean timingShowBean;
    /**
     * The action value returned by the action page; it is sent together with ctrlBean's id.
     */
    private String value;
    private DeviceBean deviceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the add-timer layout, which is why the view ids carry the timingSet suffix.
        setContentView(R.layout.activity_timing_set);
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        timingShowBean = (TimingShowBean) getIntent().getSerializableExtra(Constants.EXTRA_TIMING_SHOW_BEAN);
        // initView attaches the checkbox listeners before initData calls setChecked, so the
        // prefilled days reach weeks. In the other order weeks would stay empty and Complete would
        // refuse to save.
        initNavigation();
        initView();
        initData();
    }

    private void initView() {
        pvHour = (PickerView) findViewById(R.id.pv_hour_timingSet);
        pvHour.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                hour = text;
            }
        });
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
                Intent intent = new Intent(TimingModifyActivity.this, ExecuteActionNewActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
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
                if (isChecked) {
                    // Sunday is coded "7" rather than "0", matching the loop codes read in
                    // initData.
                    weeks.add("7");
                } else {
                    weeks.remove("7");
                }
            }
        });
        monday = (CheckBox) findViewById(R.id.cb_monday_timingSet);
        monday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    weeks.add("1");
                } else {
                    weeks.remove("1");
                }
            }
        });
        tuesday = (CheckBox) findViewById(R.id.cb_tuesday_timingSet);
        tuesday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    weeks.add("2");
                } else {
                    weeks.remove("2");
                }
            }
        });
        wednesday = (CheckBox) findViewById(R.id.cb_wednesday_timingSet);
        wednesday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    weeks.add("3");
                } else {
                    weeks.remove("3");
                }
            }
        });
        thursday = (CheckBox) findViewById(R.id.cb_thursday_timingSet);
        thursday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    weeks.add("4");
                } else {
                    weeks.remove("4");
                }
            }
        });
        friday = (CheckBox) findViewById(R.id.cb_friday_timingSet);
        friday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    weeks.add("5");
                } else {
                    weeks.remove("5");
                }
            }
        });
        saturday = (CheckBox) findViewById(R.id.cb_saturday_timingSet);
        saturday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    weeks.add("6");
                } else {
                    weeks.remove("6");
                }
            }
        });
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
        tvTitle.setText(getString(R.string.timing_control_edit));
        tvComplete = (TextView) findViewById(R.id.tv_complete_menuText);
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTimingData();
            }
        });
    }

    private void initData() {
        //取出传过来的时，分,alarmtime 是2007-04-21 10：30：00 取出10：30
        String hour = timingShowBean.getAlarmTime().substring(11, 13);
        String minute = timingShowBean.getAlarmTime().substring(14, 16);
        ArrayList<String> loops = timingShowBean.getLoop();
        // Each known code checks its box, and that box's listener adds the code to weeks. Codes
        // outside "1" to "7" are skipped.
        for (int i = 0; i < loops.size(); i++) {
            switch (loops.get(i)) {
                case "1":
                    monday.setChecked(true);
                    break;
                case "2":
                    tuesday.setChecked(true);
                    break;
                case "3":
                    wednesday.setChecked(true);
                    break;
                case "4":
                    thursday.setChecked(true);
                    break;
                case "5":
                    friday.setChecked(true);
                    break;
                case "6":
                    saturday.setChecked(true);
                    break;
                case "7":
                    sunday.setChecked(true);
                    break;
                default:
                    break;
            }
        }
        ArrayList<String> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            // Zero-padding gives "00" to "23", so an hour such as "09" taken from the alarm time
            // matches a picker entry.
            if (i < 10) {
                hours.add("0" + i);
            } else {
                hours.add("" + i);
            }
        }
        pvHour.setData(hours);
        // Seeded here so that saving without moving the picker still sends the stored hour.
        this.hour = hour;
        pvHour.setSelected(hour);
        ArrayList<String> minutes = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minutes.add("0" + i);
            } else {
                minutes.add("" + i);
            }
        }
        pvMinute.setData(minutes);
        // Seeded for the same reason as the hour, so an untouched minute picker keeps the stored
        // minute.
        this.minute = minute;
        pvMinute.setSelected(minute);
    }

    /**
     * 发送数据之前，判断定时的时分，动作，如果并没有选择动作的话，会非常麻烦
     * 1、判断动作
     * 2、准备时间参数
     * 3、发送数据
     */
    private void sendTimingData() {
        // ctrlBean is set only by onActivityResult and is never filled from the stored timer, so
        // every edit has to pick an action again.
        if (ctrlBean == null) {
            Toast.makeText(this, R.string.select_timing_set_action, Toast.LENGTH_SHORT).show();
            return;
        }
        if (weeks.size() == 0) {
            Toast.makeText(this, R.string.select_timing_set_period, Toast.LENGTH_SHORT).show();
            return;
        }
        // The alarm time is today's date followed by the picked time; for example, hour "10" and
        // minute "30" give today's date plus " 10:30:00". The weekday list goes out in check
        // order, not sorted.
        JSONObject object = JsonUtils.getInstance(this).modifyTimeJson(timingShowBean.getTimerId(),ctrlBean.getId(), value, Utils.getCurrentTime("yyyy-MM-dd") + " " + hour + ":" + minute + ":00", weeks,deviceBean.getDeviceId(),Utils.getCurrentTime());
        SipUtil.getSipUtilInstance().sendTextMessage(object);
        setResult(RESULT_OK);
        // The page closes right after sending, without waiting for a reply; the list page shows
        // success or failure when the broadcast arrives.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the action-picker request with RESULT_OK is handled. The CtrlBean is then looked up
        // by this device's id and the returned action id.
        if (requestCode == REQUEST_EXECUTE_ACTION && resultCode == RESULT_OK) {
            String actionId = data.getStringExtra(Constants.EXTRA_ACTION_ID);
            value = data.getStringExtra(Constants.EXTRA_VALUE);
            ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(this), "device_id", deviceBean.getDeviceId(), "action_id", actionId);
            String deviceState = data.getStringExtra(Constants.EXTRA_DEVICE_STATE);
            tvShowAction.setText(deviceState);
        }
    }
}
