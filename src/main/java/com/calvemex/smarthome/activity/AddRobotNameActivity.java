/*
 * Reads a robot name from a text field and, when complete is tapped, returns it to the caller
 * under Constants.EXTRA_ROBOT_NAME with RESULT_OK. Going back finishes the screen without setting
 * a result, so the caller gets RESULT_CANCELED and no name.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;

/**
 * 添加机器人名称
 *
 */
public class AddRobotNameActivity extends Activity {
    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvComplete;
    private EditText et_add_robot_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_robot_name);
        initNavigation();

    }

    private void initNavigation() {
        llBack=(LinearLayout)findViewById(R.id.linearLayout_back_menuText);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle=(TextView)findViewById(R.id.tv_title_menuText);
        tvTitle.setText(getString(R.string.add_robot_name_activity));
        et_add_robot_name=(EditText)findViewById(R.id.et_add_robot_name);
        tvComplete=(TextView)findViewById(R.id.tv_complete_menuText);
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                // The text is passed exactly as typed, so it may be empty. AddRobotActivity reads
                // its name from its intent under this same key.
                intent.putExtra(Constants.EXTRA_ROBOT_NAME,et_add_robot_name.getText().toString());
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }
}
