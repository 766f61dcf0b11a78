/*
 * Shows a title and a message taken from the launching intent's "title" and "msg" extras. When the
 * user confirms, it clears the saved login flag and returns to LoginActivity.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvemex.smarthome.R;

public class LoginExceptionActivity extends Activity {
	private TextView tvTitle;
	private TextView tvContent;
	private Button btnCertain;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_exception);
		
		initView();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_login_exception_title);
		tvContent = (TextView) findViewById(R.id.tv_login_exception_content);
		btnCertain = (Button) findViewById(R.id.btn_login_exception_certain);
		
		// Extras that are absent come back null, and the TextView then shows empty text.
		String title = getIntent().getStringExtra("title");
		String msg = getIntent().getStringExtra("msg");
		
		tvTitle.setText(title);
		tvContent.setText(msg);
		
		btnCertain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// logged in elsewhere: no auto-login, the user logs in again
				getSharedPreferences("userinfo", MODE_PRIVATE).edit().putBoolean("islogin", false).apply();
				// Because islogin is now false, LoginActivity's autoLogin will not skip the form.
				Intent intent = new Intent(LoginExceptionActivity.this, LoginActivity.class);
				startActivity(intent);
				// Removes this screen from the back stack, so back from the login screen does not
				// return here.
				finish();
			}
		});
	}
}
