/*
 * Creates a new robot timer. onCreate reads the robot ID from the launching Intent. initNavigation
 * then wires the back and complete controls, initView wires the hour and minute pickers and the
 * seven day check boxes, and initData fills the pickers and starts them at "00":"00". The fields
 * hour, minute and weeks hold the current choice and are kept up to date by the listeners. The
 * complete handler turns them into a create request built by JsonUtils and sent with SipUtil. No
 * day starts checked, so the user must check at least one before the timer can be saved.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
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
import com.calvemex.smarthome.util.JsonUtils;
import com.calvemex.smarthome.util.SipUtil;
import com.calvemex.smarthome.util.Utils;
import com.calvemex.smarthome.widget.PickerView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 新建机器人定时器
 */
public class RobotSetTimeActivity extends Activity
{
    private RelativeLayout rlNavigateion;
    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvComplete;

    private PickerView pvHour, pvMinute; // 选择小时和分钟
    private LinearLayout repeat; // 重复
    private CheckBox sunday, monday, tuesday, wednesday, thursday, friday, saturday;
    /**
     * Codes of the checked days in check order, "1" for Monday through "6" for Saturday and "7"
     * for Sunday. The list starts empty because no box is checked on entry.
     */
    private ArrayList<String> weeks = new ArrayList<String>();

    private String robotId; // 设备ID
    private String hour, minute; // 选中的时、分

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_set_time);

        // Only the robot ID is read here; there is no timer ID, time or day list to preset.
        robotId = getIntent().getStringExtra(Constants.EXTRA_ROBOT_ID);

        initNavigation();
        // initView must run before initData, which calls setData and setSelected on the pickers
        // that initView assigns.
        initView();
        initData();
    }

    private void initNavigation()
    {
        rlNavigateion = (RelativeLayout) findViewById(R.id.rl_navigation_menuText);
        // 返回按钮
        llBack = (LinearLayout) findViewById(R.id.linearLayout_back_menuText);
        llBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // 标题
        tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
        tvTitle.setText(getString(R.string.create_robot_time));
        // 完成按钮
        tvComplete = (TextView) findViewById(R.id.tv_complete_menuText);
        tvComplete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Saving is refused with a toast while no day is checked, which is the state the
                // screen opens in.
                if (weeks.size() == 0) // 周期为空
                {
                    Toast.makeText(RobotSetTimeActivity.this, R.string.select_timing_set_period, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // An empty string is passed as the timer ID. The start time is the date from
                    // Utils.getCurrentTime, the picked hour and minute, and ":00", so 14 and 30
                    // give "<date> 14:30:00".
                    JSONObject jsonObject = JsonUtils.getInstance(RobotSetTimeActivity.this).createRobotTimeJson(
                            "", // 定时器ID
                            robotId, // 用户机器人设备ID
                            Utils.getCurrentTime("yyyy-MM-dd") + " " + hour + ":" + minute + ":00", // 定时器启动日期时间
                            weeks, // 星期
                            Utils.getCurrentTime()); // 当前时间
                    SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);

                    // Finishing right after sending returns to the previous screen without waiting
                    // for any answer.
                    finish();
                }
            }
        });
    }

    private void initView()
    {
        // 选择小时
        pvHour = (PickerView) findViewById(R.id.pv_hour_robotSetTime);
        pvHour.setOnSelectListener(new PickerView.onSelectListener()
        {
            @Override
            public void onSelect(String text)
            {
                // hour starts as "00" from initData and changes only when the user picks a value.
                hour = text;
            }
        });
        // 选择分钟
        pvMinute = (PickerView) findViewById(R.id.pv_minute_robotSetTime);
        pvMinute.setOnSelectListener(new PickerView.onSelectListener()
        {
            @Override
            public void onSelect(String text)
            {
                minute = text;
            }
        });
        // 重复
        repeat = (LinearLayout) findViewById(R.id.ll_repeat_robotSetTime);
        repeat.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
        // 星期日
        sunday = (CheckBox) findViewById(R.id.cb_sunday_robotSetTime);
        sunday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                // Checking adds this day's code and unchecking removes one equal entry. Because a
                // box set to its current state fires no change, each code appears at most once.
                if (isChecked)
                {
                    weeks.add("7");
                }
                else
                {
                    weeks.remove("7");
                }
            }
        });
        // 星期一
        monday = (CheckBox) findViewById(R.id.cb_monday_robotSetTime);
        monday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if (isChecked)
                {
                    weeks.add("1");
                }
                else
                {
                    weeks.remove("1");
                }
            }
        });
        // 星期二
        tuesday = (CheckBox) findViewById(R.id.cb_tuesday_robotSetTime);
        tuesday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if (isChecked)
                {
                    weeks.add("2");
                }
                else
                {
                    weeks.remove("2");
                }
            }
        });
        // 星期三
        wednesday = (CheckBox) findViewById(R.id.cb_wednesday_robotSetTime);
        wednesday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if (isChecked)
                {
                    weeks.add("3");
                }
                else
                {
                    weeks.remove("3");
                }
            }
        });
        // 星期四
        thursday = (CheckBox) findViewById(R.id.cb_thursday_robotSetTime);
        thursday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if (isChecked)
                {
                    weeks.add("4");
                }
                else
                {
                    weeks.remove("4");
                }
            }
        });
        // 星期五
        friday = (CheckBox) findViewById(R.id.cb_friday_robotSetTime);
        friday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if (isChecked)
                {
                    weeks.add("5");
                }
                else
                {
                    weeks.remove("5");
                }
            }
        });
        // 星期六
        saturday = (CheckBox) findViewById(R.id.cb_saturday_robotSetTime);
        saturday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if (isChecked)
                {
                    weeks.add("6");
                }
                else
                {
                    weeks.remove("6");
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData()
    {
        // Hours below 10 get a leading "0", so 9 becomes "09" and every label, and so the hour in
        // the start time, has two characters.
        ArrayList<String> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++)
        {
            if (i < 10)
            {
                hours.add("0" + i);
            }
            else
            {
                hours.add("" + i);
            }
        }
        pvHour.setData(hours);
        // The field and the picker both start at the first label, so saving without touching the
        // picker sends hour "00".
        hour = hours.get(0);
        pvHour.setSelected(hours.get(0));

        // Minute labels "00" to "59" use the same padding, and minute likewise starts at "00".
        ArrayList<String> minutes = new ArrayList<>();
        for (int i = 0; i < 60; i++)
        {
            if (i < 10)
            {
                minutes.add("0" + i);
            }
            else
            {
                minutes.add("" + i);
            }
        }
        pvMinute.setData(minutes);
        minute = minutes.get(0);
        pvMinute.setSelected(minutes.get(0));
    }
}
