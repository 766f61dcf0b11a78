/*
 * Shows the fresh-air manual-mode screen, where the air-out and air-in rows work as a two-way
 * exclusive choice. Tapping a row marks its layout, icon and label as selected and clears the
 * other row's three views, so drawables and colours that follow the selected state highlight one
 * direction. The choice exists only as view state; nothing is sent or saved.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.smarthome.R;

/**
 * 新风系统手动模式
 */
public class NewWindManModeActivity extends Activity {

    private LinearLayout llNavigation;
    private LinearLayout llBack;
    private TextView tvTitle;

    private LinearLayout llAirIn;
    private LinearLayout llAirOut;
    private ImageView ivAirOut;
    private ImageView ivAirIn;
    private TextView tvAirIn;
    private TextView tvAirOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_wind_man_mode);
        initNavigation();
        initView();
    }

    private void initNavigation() {
        llNavigation = (LinearLayout) findViewById(R.id.layout_navigation);
        // Colours the navigation bar with main_orange in place of the layout's own background.
        llNavigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvTitle.setText("手动模式");
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    private void initView() {
        llAirOut = (LinearLayout) findViewById(R.id.ll_airOut_manMode);
        // The listener uses ivAirOut, tvAirOut and the air-in views, which are assigned after it
        // is set. That works because clicks arrive only after initView returns.
        llAirOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three views of a row change together, so the row's background, icon and text
                // stay in the same state.
                llAirOut.setSelected(true);
                ivAirOut.setSelected(true);
                tvAirOut.setSelected(true);
                llAirIn.setSelected(false);
                ivAirIn.setSelected(false);
                tvAirIn.setSelected(false);
            }
        });
        ivAirOut = (ImageView) findViewById(R.id.iv_airOut_manMode);
        tvAirOut = (TextView) findViewById(R.id.tv_airOut_manMode);
        llAirIn = (LinearLayout) findViewById(R.id.ll_airIn_manMode);
        llAirIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mirror of the air-out handler: air-in is selected and all three air-out
                // views are cleared.
                llAirOut.setSelected(false);
                ivAirOut.setSelected(false);
                tvAirOut.setSelected(false);
                llAirIn.setSelected(true);
                ivAirIn.setSelected(true);
                tvAirIn.setSelected(true);
            }
        });
        ivAirIn = (ImageView) findViewById(R.id.iv_airIn_manMode);
        tvAirIn = (TextView) findViewById(R.id.tv_airIn_manMode);
    }
}
