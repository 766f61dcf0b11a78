/*
 * Gate in front of SecurityPasswordActivity: the user must retype the login password stored under
 * the "password" key of the private "user" SharedPreferences. A match opens the security-password
 * screen and finishes this one, so going back does not return here. Anything else shows a
 * wrong-password toast.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.widget.ClearableEditText;

/**
 * 安全设置
 * 
 * @ClassName: SecuritySettingActivity
 */
public class SecuritySettingActivity extends Activity {

    private LinearLayout llBack;
    private TextView tvTitle;

    private ClearableEditText etPassword;
    private Button btnCertain;
    private SharedPreferences sp;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_setting);
        sp = getSharedPreferences("user", MODE_PRIVATE);
        initNavigation();
        initData();
    }

    /** 初始化顶部导航栏 */
    private void initNavigation() {
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvTitle.setText(getString(R.string.check_login_password));

        llBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        etPassword = (ClearableEditText) findViewById(R.id.edt_password_login);
        btnCertain = (Button) findViewById(R.id.btn_sure_security);
        // Read once when the screen is built, so a stored value changed later is not seen until
        // the activity is recreated. The empty default stands for no saved password.
        password = sp.getString("password", "");
        btnCertain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The empty check rejects every attempt when no password is stored, even an empty
                // input. The input is trimmed before the exact comparison, so leading or trailing
                // spaces typed by the user are ignored.
                if (!password.equals("") && password.equals(etPassword.getText().toString().trim())) {
                    Intent intent = new Intent(SecuritySettingActivity.this, SecurityPasswordActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(SecuritySettingActivity.this, R.string.wrong_password, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
