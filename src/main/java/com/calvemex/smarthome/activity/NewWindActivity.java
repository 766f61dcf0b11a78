/*
 * Shows the fresh-air system screen, where three mode rows (manual, auto, night) act as a
 * single-choice group. Tapping a row marks its icon and check mark as selected and clears the
 * other two pairs, so exactly one pair is selected after any tap. The manual row also opens
 * NewWindManModeActivity. The selection lives only in the views' selected state; nothing is sent
 * or stored.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.smarthome.R;

public class NewWindActivity extends Activity {

    private LinearLayout llBack;
    private TextView tvTitle;

    private ImageView ivSwitch;
    private ImageView ivMan;
    private ImageView ivNight;
    private ImageView ivAuto;
    private ImageView ivManCheck;
    private ImageView ivAutoCheck;
    private ImageView ivNightCheck;
    private LinearLayout llMan;
    private LinearLayout llAuto;
    private LinearLayout llNight;
    private TextView tvLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_wind);
        initNavigation();
        initView();
    }

    private void initNavigation() {
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvTitle.setText("新风系统");
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    private void initView() {
        ivSwitch = (ImageView) findViewById(R.id.cb_newWind_switch);
        tvLocation = (TextView) findViewById(R.id.tv_newWind_location);
        llMan = (LinearLayout) findViewById(R.id.ll_man_newWind);
        // The listeners use ivMan, ivAuto, ivNight and their check views, which are assigned
        // further down. That works because a click can only arrive after initView has returned.
        llMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects manual and clears auto and night, so a drawable that follows the
                // selected state shows one active mode.
                ivMan.setSelected(true);
                ivManCheck.setSelected(true);
                ivAuto.setSelected(false);
                ivAutoCheck.setSelected(false);
                ivNight.setSelected(false);
                ivNightCheck.setSelected(false);
                // 跳转手动模式
                Intent intent = new Intent(NewWindActivity.this, NewWindManModeActivity.class);
                startActivity(intent);
            }
        });
        ivMan = (ImageView) findViewById(R.id.iv_man_newWind);
        ivManCheck = (ImageView) findViewById(R.id.iv_manCheck_newWind);
        llAuto = (LinearLayout) findViewById(R.id.ll_auto_newWind);
        llAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Auto becomes the only selected pair; no other screen is opened.
                ivMan.setSelected(false);
                ivManCheck.setSelected(false);
                ivAuto.setSelected(true);
                ivAutoCheck.setSelected(true);
                ivNight.setSelected(false);
                ivNightCheck.setSelected(false);
            }
        });
        ivAuto = (ImageView) findViewById(R.id.iv_auto_newWind);
        ivAutoCheck = (ImageView) findViewById(R.id.iv_autoCheck_newWind);
        llNight = (LinearLayout) findViewById(R.id.ll_night_newWind);
        llNight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Night becomes the only selected pair; no other screen is opened.
                ivMan.setSelected(false);
                ivManCheck.setSelected(false);
                ivAuto.setSelected(false);
                ivAutoCheck.setSelected(false);
                ivNight.setSelected(true);
                ivNightCheck.setSelected(true);
            }
        });
        ivNight = (ImageView) findViewById(R.id.iv_night_newWind);
        ivNightCheck = (ImageView) findViewById(R.id.iv_nightCheck_newWind);
    }
}
