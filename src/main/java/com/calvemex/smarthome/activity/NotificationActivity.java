/*
 * Shows a screen with a top navigation bar, titled with a fixed string, whose back area closes the
 * activity, and looks up a portrait image and three text views from the activity_notification
 * layout into fields. onCreate sets the content view first and only then runs initNavigation and
 * initView, because both resolve views by id inside that content.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvemex.smarthome.R;

/**
 * 通知中心
 */
public class NotificationActivity extends Activity {

    // 导航
    private RelativeLayout llNavigation;
    private LinearLayout llBack;
    private TextView tvTitle;
    private ImageView imageViewMenu;

    private ImageView ivPortrait;
    private TextView tvNickname;
    private TextView tvAccount;
    private TextView tvJoinTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        initNavigation();
        initView();
    }

    /**
     * Wires the shared navigation layout included in this screen; the background colour is set
     * here in code rather than taken from the layout.
     */
    private void initNavigation() {
        llNavigation = (RelativeLayout) findViewById(R.id.relativeLayout_navigation_has_menu);
        llNavigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
        llBack = (LinearLayout) findViewById(R.id.linearLayout_navigation_has_menu_back);
        tvTitle = (TextView) findViewById(R.id.tv_navigation_has_menu_title);
        imageViewMenu = (ImageView) findViewById(R.id.imageView_navigation_has_menu_menu);
        tvTitle.setText("用户详情");
        llBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing the activity returns to whichever screen started it.
                finish();
            }
        });
    }

    /**
     * Only resolves the four views by id and keeps them in fields.
     */
    private void initView() {

        ivPortrait = (ImageView) findViewById(R.id.iv_portrait_notification);
        tvNickname = (TextView) findViewById(R.id.tv_nickname_notification);
        tvAccount = (TextView) findViewById(R.id.tv_account_notification);
        tvJoinTime = (TextView) findViewById(R.id.tv_joinTime_notification);

    }

}
