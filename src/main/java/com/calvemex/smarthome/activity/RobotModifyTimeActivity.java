/*
 * Edits or deletes an existing robot timer. onCreate reads the robot ID, timer ID, alarm time and
 * repeat days from the launching Intent. Then initNavigation wires the back and complete controls,
 * initView wires the pickers, day check boxes and delete button, and initData presets them from
 * the Intent values. The fields hour, minute and weeks are shared state: the picker and check box
 * listeners keep them current, and both the complete and delete handlers read them to build a JSON
 * request through JsonUtils, send it with SipUtil and close the screen.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
 * 修改机器人定时器
 */
public class RobotModifyTimeActivity extends Activity
{
    private RelativeLayout rlNavigateion;
    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvComplete;

    private PickerView pvHour, pvMinute; // 选择时间小时、分钟
    private LinearLayout repeat; // 重复
    private CheckBox sunday, monday, tuesday, wednesday, thursday, friday, saturday;
    /**
     * Codes of the checked days, "1" for Monday through "6" for Saturday and "7" for Sunday, in
     * the order they were checked. Only the check box listeners change this list.
     */
    private ArrayList<String> weeks = new ArrayList<String>();

    private Button btnDelete; // 删除

    private String robotId; // 设备ID
    private String hour, minute; // 选中的时、分
    /**
     * These are two-character values cut from the alarm time extra, and initData uses them to
     * preset both the pickers and the hour and minute fields.
     */
    private String hourStr, minuteStr; // 传递过来的时、分
    private ArrayList<String> loops; // 传递过来的重复
    private String timingId; // 定时器ID

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_modify_time);

        robotId = getIntent().getStringExtra(Constants.EXTRA_ROBOT_ID);
        String alarm_time = getIntent().getStringExtra(Constants.EXTRA_ALARM_TIME);
        // The alarm time must hold the hour at characters 11-12 and the minute at 14-15, as in the
        // pattern yyyy-MM-dd HH:mm:ss, so "... 07:45:00" gives "07" and "45". A null or shorter
        // string throws here and the screen does not open.
        hourStr = alarm_time.substring(11, 13);
        minuteStr = alarm_time.substring(14, 16);
        // The caller must supply this list, because initData iterates it without a null check.
        loops = getIntent().getStringArrayListExtra(Constants.EXTRA_LOOP);
        timingId = getIntent().getStringExtra(Constants.EXTRA_TIMING_ID);

        // Order matters: initView assigns the check boxes and pickers and attaches their listeners
        // before initData checks boxes and sets picker data.
        initNavigation();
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
        tvTitle.setText(getString(R.string.edit_robot_time));
        // 完成按钮
        tvComplete = (TextView) findViewById(R.id.tv_complete_menuText);
        tvComplete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no day checked, the edit is refused with a toast and the screen stays open.
                // The delete handler has no such check.
                if (weeks.size() == 0) // 周期为空
                {
                    Toast.makeText(RobotModifyTimeActivity.this, R.string.select_timing_set_period, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // The start time joins the date from Utils.getCurrentTime, the picked hour and
                    // minute, and ":00", so hour "08" and minute "05" give "<date> 08:05:00". The
                    // weeks list is passed in check order, not sorted.
                    JSONObject jsonObject = JsonUtils.getInstance(RobotModifyTimeActivity.this).editRobotTimeJson(
                            timingId, // 定时器ID
                            robotId, // 机器人设备ID
                            Utils.getCurrentTime("yyyy-MM-dd") + " " + hour + ":" + minute + ":00", // 定时器启动日期时间
                            weeks, // 星期
                            Utils.getCurrentTime()); // 当前时间
                    SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);

                    // The screen closes right after sending, without waiting for any reply.
                    finish();
                }
            }
        });
    }

    private void initView()
    {
        // 小时
        pvHour = (PickerView) findViewById(R.id.pv_hour_robotModifyTime);
        pvHour.setOnSelectListener(new PickerView.onSelectListener()
        {
            @Override
            public void onSelect(String text)
            {
                // hour keeps the value set in initData until the user picks another one.
                hour = text;
            }
        });
        // 分钟
        pvMinute = (PickerView) findViewById(R.id.pv_minute_robotModifyTime);
        pvMinute.setOnSelectListener(new PickerView.onSelectListener()
        {
            @Override
            public void onSelect(String text)
            {
                minute = text;
            }
        });
        // 重复
        repeat = (LinearLayout) findViewById(R.id.ll_repeat_robotModifyTime);
        repeat.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
        // 星期日
        sunday = (CheckBox) findViewById(R.id.cb_sunday_robotModifyTime);
        sunday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                // Checking adds the day's code, and unchecking removes one equal entry. A box set
                // to the state it already has fires no change, so while only these listeners touch
                // weeks, each code appears in it at most once.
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
        monday = (CheckBox) findViewById(R.id.cb_monday_robotModifyTime);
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
        tuesday = (CheckBox) findViewById(R.id.cb_tuesday_robotModifyTime);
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
        wednesday = (CheckBox) findViewById(R.id.cb_wednesday_robotModifyTime);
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
        thursday = (CheckBox) findViewById(R.id.cb_thursday_robotModifyTime);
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
        friday = (CheckBox) findViewById(R.id.cb_friday_robotModifyTime);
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
        saturday = (CheckBox) findViewById(R.id.cb_saturday_robotModifyTime);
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

        // 删除
        btnDelete = (Button) findViewById(R.id.btn_ModifyTime_delete);
        btnDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Delete builds its request from the same fields as the edit, including the picked
                // time and checked days, and sends it even when no day is checked.
                JSONObject jsonObject = JsonUtils.getInstance(RobotModifyTimeActivity.this).deleteRobotTimeJson(
                        timingId, // 定时器ID
                        robotId, // 机器人设备ID
                        Utils.getCurrentTime("yyyy-MM-dd") + " " + hour + ":" + minute + ":00", // 定时器启动日期时间
                        weeks, // 星期
                        Utils.getCurrentTime()); // 当前时间
                SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);

                finish();
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData()
    {
        // Checking each box here fires its listener, and that is what fills weeks with the stored
        // days. A box that is already checked fires nothing, so duplicate codes in loops add
        // nothing, and codes outside "1" to "7" match no case and are skipped.
        for (int i = 0; i < loops.size(); i++)
        {
            switch (loops.get(i))
            {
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
            }
        }

        // Hour labels are zero-padded to two characters, "00" to "23", so they match the
        // two-character hour cut from the alarm time.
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
        // hour is assigned here as well as selected, so the handlers send the stored hour when the
        // picker is left untouched.
        hour = hourStr;
        pvHour.setSelected(hourStr);

        // Minute labels run from "00" to "59", padded the same way as the hours.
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
        minute = minuteStr;
        pvMinute.setSelected(minuteStr);
    }
}
