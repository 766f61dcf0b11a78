/*
 * Resets a forgotten password with two server calls: one requests a verification code for a phone
 * number or email, and the next submits that code with the new password. Text watchers check the
 * account and both password fields as the user types. The two password watchers share pwdpass and
 * confirmpwd, so submit stays enabled only when both checks pass. Network callbacks never touch
 * views; they post message codes to mHandler, which shows results and restores button states.
 * Requesting a code starts a countdown thread that locks the account field until it ends.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.util.MD5Util;
import com.calvemex.smarthome.widget.ClearableEditText;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码：获取验证码，再以验证码设置新密码
 */
public class ForgetPasswordActivity extends Activity {

	private LinearLayout layout_navigation;
	private LinearLayout layout_back;
	private TextView tvActivityTitle;
	private ClearableEditText edtUserName;// 用户名
	private ClearableEditText edtVerifyCode;// 验证码
	private ClearableEditText edtPwd;// 新密码
	private ClearableEditText edtAgainPwd;// 确认密码
	private TextView tvGetVerifyCode;// 获取验证码
	private TextView tvPwdFormat;// 密码格式
	private TextView tvAgainPwdFormat;// 确认密码格式
	private Button btnSubmit;

	/**
	 * Set by the account watcher: 2 when the text matches the email pattern, 1 when it is 11
	 * digits. It is left unchanged when neither matches, because the code button is disabled then.
	 */
	private int userType = 1;// 1手机，2电子邮箱
	/**
	 * Message codes for mHandler; they only need to be distinct from one another.
	 */
	final int TIMEOUT = -1;
	final int CLEAR_CD = 101;
	final int NOTIFY_DEADLINE = 102;
	final int AUTHCODE_SUCCESS = 21;
	final int AUTHCODE_FAILURE = 20;
	private final int RESET_SUCCESS = 11;
	private final int RESET_FAILURE = 10;
	private final int RESET_OUT = 16;

	/**
	 * Both flags must be true for submit to be enabled; each password watcher updates them.
	 */
	private boolean pwdpass;// 密码已通过
	private boolean confirmpwd;// 确认密码已通过

	/**
	 * Created with the activity on the main thread, so the network and countdown threads reach the
	 * views only through it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CLEAR_CD:// 倒计时结束，可以重试了
				edtUserName.setEnabled(true);
				tvGetVerifyCode.setEnabled(true);
				tvGetVerifyCode.setText(getString(R.string.register_regain));
				break;
			case TIMEOUT:// 连接超时
				// Submit is re-enabled according to the current password checks. After a failed
				// code request the code button stays disabled until the countdown ends.
				btnSubmit.setEnabled(pwdpass && confirmpwd);
				Toast.makeText(ForgetPasswordActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
				break;
			case NOTIFY_DEADLINE:// 倒计时通知
				tvGetVerifyCode.setText(getString(R.string.register_cooling) + msg.arg1 + getString(R.string.register_millis));
				break;
			case AUTHCODE_SUCCESS:// 发送验证码成功
				Toast.makeText(ForgetPasswordActivity.this, R.string.register_code_send_success, Toast.LENGTH_SHORT).show();
				break;
			case AUTHCODE_FAILURE:// 验证码发送失败
				Toast.makeText(ForgetPasswordActivity.this, R.string.register_code_send_failure, Toast.LENGTH_SHORT).show();
				break;
			case RESET_OUT:// 验证码过期
				// Submit was disabled on click, so expired-code and failure replies enable it
				// again for a retry.
				btnSubmit.setEnabled(true);
				Toast.makeText(ForgetPasswordActivity.this, R.string.register_code_out_date, Toast.LENGTH_SHORT).show();
				break;
			case RESET_FAILURE:// 重置失败
				btnSubmit.setEnabled(true);
				Toast.makeText(ForgetPasswordActivity.this, R.string.forget_password_failure, Toast.LENGTH_LONG).show();
				break;
			case RESET_SUCCESS:// 重置成功
				Toast.makeText(ForgetPasswordActivity.this, R.string.forget_password_success, Toast.LENGTH_LONG).show();
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		navigation();
		init();
	}

	private void navigation() {
		layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
		layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
		tvActivityTitle = (TextView) findViewById(R.id.tv_activity_title);
		// The shared navigation bar is colored orange for this screen.
		layout_navigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
		tvActivityTitle.setText(R.string.forget_password);
		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void init() {
		edtUserName = (ClearableEditText) findViewById(R.id.edt_username);
		edtVerifyCode = (ClearableEditText) findViewById(R.id.edt_verify_code);
		edtPwd = (ClearableEditText) findViewById(R.id.edt_pwd);
		edtAgainPwd = (ClearableEditText) findViewById(R.id.edt_pwd_again);
		tvGetVerifyCode = (TextView) findViewById(R.id.tv_get_verify_code);
		tvPwdFormat = (TextView) findViewById(R.id.tv_pwd_format);
		tvAgainPwdFormat = (TextView) findViewById(R.id.tv_pwd_again_format);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		// 用户名：手机号或电子邮箱
		edtUserName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String formatEmail = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
				String formatPhone = "[0-9]{11}";
				String userName = s.toString().trim();
				Matcher matcherEmail = Pattern.compile(formatEmail).matcher(userName);
				Matcher matcherPhone = Pattern.compile(formatPhone).matcher(userName);
				if (matcherEmail.matches()) {
					tvGetVerifyCode.setEnabled(true);
					userType = 2;
				} else if (matcherPhone.matches()) {
					tvGetVerifyCode.setEnabled(true);
					userType = 1;
				} else {
					// Any other text disables the code button, so doGetVerifyCode is never sent
					// with an unchecked account.
					tvGetVerifyCode.setEnabled(false);
				}
			}
		});
		// 获取验证码
		tvGetVerifyCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The account is locked so the submitted account stays the one the code was sent
				// to.
				edtUserName.setEnabled(false);
				tvGetVerifyCode.setEnabled(false);
				doGetVerifyCode();
				// 每秒通知一次倒计时，结束后恢复可点击
				new Thread() {
					public void run() {
						super.run();
						// Counts 29 down to 1 with a one-second sleep before each message. The
						// label first shows 29 after one second, and CLEAR_CD follows right after
						// 1, about 29 seconds in all.
						for (int i = 29; i > 0; i--) {
							Message msg = new Message();
							msg.what = NOTIFY_DEADLINE;
							msg.arg1 = i;
							try {
								// If interrupted, the sleep is only logged and the countdown
								// continues.
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							mHandler.sendMessage(msg);
						}
						// Re-enables the account field and the code button and changes the label
						// to the retry text.
						mHandler.sendEmptyMessage(CLEAR_CD);
					};
				}.start();
			}
		});
		// 新密码
		edtPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The password must be 4 to 16 ASCII letters or digits after trimming: "abc" fails
				// and "abc1" passes.
				Matcher matcher = Pattern.compile("[0-9a-zA-Z]{4,16}").matcher(s.toString().trim());
				if (matcher.matches()) {
					pwdpass = true;
					// The match is rechecked here because editing the first field can make or
					// break equality with the confirmation.
					confirmpwd = s.toString().trim().equals(edtAgainPwd.getText().toString().trim());
					btnSubmit.setEnabled(pwdpass && confirmpwd);
					tvPwdFormat.setTextColor(getResources().getColor(R.color.hint_gray));
				} else {
					pwdpass = false;
					btnSubmit.setEnabled(false);
					tvPwdFormat.setTextColor(Color.RED);
				}
			}
		});
		// 再次确认密码
		edtAgainPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only equality is checked here; the format rule still applies through pwdpass.
				if (s.toString().trim().equals(edtPwd.getText().toString().trim())) {
					confirmpwd = true;
					btnSubmit.setEnabled(pwdpass && confirmpwd);
					tvAgainPwdFormat.setText(getString(R.string.confirm_password_again));
					tvAgainPwdFormat.setTextColor(getResources().getColor(R.color.hint_gray));
				} else {
					confirmpwd = false;
					btnSubmit.setEnabled(false);
					tvAgainPwdFormat.setText(getString(R.string.password_none_same));
					tvAgainPwdFormat.setTextColor(Color.RED);
				}
			}
		});
		// 提交新密码
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doResetPassword();
				// Disabled at once to prevent double submission; mHandler re-enables it on an
				// expired code, a failure or a timeout.
				btnSubmit.setEnabled(false);
			}
		});
	}

	// 获取验证码（usage 告知服务器用于找回密码，账号须已注册）
	private void doGetVerifyCode() {
		String url = Constants.HOST + Constants.USER_GETAUTHCODE;
		String userName = edtUserName.getText().toString().trim();
		// The language is "en" when the default locale's language ends with "en", otherwise "cn".
		String language_type = Locale.getDefault().getLanguage().endsWith("en") ? "en" : "cn";
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		// A null elapsed field keeps the JSON streamer from adding its timing field to the body.
		params.setElapsedFieldInJsonStreamer(null);
		// Parameters are sent as a JSON body, not as a form.
		params.setUseJsonStreamer(true);
		params.put("username", userName);
		params.put("type", userType);// 1表示手机，2表示电子邮件
		params.put("usage", "forgotpassword");
		params.put("apptype", 1);
		params.put("appname", getString(R.string.app_name));
		params.put("platform", 1);
		params.put("deviceid", Constants.DEVICE_ID);
		params.put("lang", language_type);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					JSONObject jsonObject = new JSONObject(new String(bytes));
					Log.e("ForgetPasswordActivity", "object:" + jsonObject.toString());
					int result = jsonObject.optInt("result");
					// Result 2003 shows the success toast and any other value shows the failure
					// toast. A body that is not JSON only logs its stack trace and shows nothing.
					if (result == 2003) {
						mHandler.sendEmptyMessage(AUTHCODE_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(AUTHCODE_FAILURE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				// Every HTTP failure, not only a timeout, is reported as TIMEOUT.
				mHandler.sendEmptyMessage(TIMEOUT);
			}
		});
	}

	// 以验证码设置新密码
	private void doResetPassword() {
		String url = Constants.HOST + Constants.FORGET_PASSWORD_URL;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		params.setElapsedFieldInJsonStreamer(null);
		params.put("username", edtUserName.getText().toString().trim());
		params.put("authcode", edtVerifyCode.getText().toString().trim());
		// The server receives the MD5 hash of the trimmed password, not the text itself.
		params.put("password", MD5Util.MD5(edtPwd.getText().toString().trim()));
		params.put("deviceid", Constants.DEVICE_ID);

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					JSONObject jsonObject = new JSONObject(new String(bytes));
					Log.e("ForgetPasswordActivity", "object:" + jsonObject.toString());
					int result = jsonObject.optInt("result");
					// Result 2003 ends the screen with success, and 2001 means the code has
					// expired. Any other value, or a body that is not JSON, is a failure that
					// re-enables submit.
					if (result == 2003) {
						mHandler.sendEmptyMessage(RESET_SUCCESS);
					} else if (result == 2001) {
						mHandler.sendEmptyMessage(RESET_OUT);
					} else {
						mHandler.sendEmptyMessage(RESET_FAILURE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(RESET_FAILURE);
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				mHandler.sendEmptyMessage(TIMEOUT);
			}
		});
	}
}
