/*
 * Runs the account sign-up screen: the user enters a phone number or email address, asks the
 * server for a verification code, then fills in a nickname, a password and its confirmation before
 * posting the registration. Text watchers check each field as it changes and keep three flags,
 * userpass, pwdpass and confirmpwd, which together decide whether the register button is enabled.
 * Network replies and the countdown thread only post messages to mHandler, which does the view
 * updates and toasts on the UI thread. The uid returned with a sent code is kept in userid and
 * posted with the registration, so registration carries the uid of the last successful code
 * request, or an empty string if there was none.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

public class RegisterActivity extends Activity {

	// 注册账号
	private LinearLayout layout_navigation;
	private LinearLayout layout_back;
	private TextView tvActivityTitle;
	private ClearableEditText edtUserName;// 用户名
	private ClearableEditText edtVerifyCode;// 验证码
	private ClearableEditText edtNickName;// 昵称
	private ClearableEditText edtPwd;// 密码
	private ClearableEditText edtAgainPwd;// 确认密码
	private TextView tvGetVerifyCode;;// 获取验证码
	private TextView tvNickFormat;// 昵称格式
	private TextView tvPwdFormat;// 密码格式
	private TextView tvAgainPwdFormat;// 确认密码格式
	private TextView tvServiceRule;// 服务条款
	private Button btnRegister;// 本页的注册按钮，注册之前需要将上述项目都符合要求

	/**
	 * 1 means an 11-digit phone number and 2 means an email address; the username watcher sets it
	 * and it is sent as type when requesting a code. It keeps its last value when the text matches
	 * neither, but the code button is then disabled.
	 */
	private int userType = 1;// 输入用户名时的类型
	/**
	 * Message codes for mHandler. TIMEOUT is -1, which the handler matches as the literal case -1;
	 * it is sent when a code or register request fails at the network level.
	 */
	final int TIMEOUT = -1;
	final int CLEAR_CD = 101;
	final int NOTIFY_DEADLINE = 102;
	final int AUTHCODE_SUCCESS = 21;
	final int AUTHCODE_ISRESGISTERED = 22;
	final int AUTHCODE_FAILURE = 20;
	private final int REGISTER_SUCCESS = 11;
	private final int REGISTER_FAILURE = 10;
	private final int REGISTER_PROGRESS = 12;
	private final int REGISTER_ERROR = 13;
	private final int REGISTER_OUT = 16;
	private final int PULL_RULE_SUCCESS = 14;
	private final int PULL_RULE_FAILURE = 15;

	private Dialog dialog;
	private String language_type;//表示语言类型cn表示中文，en表示英文

	/**
	 * Set only by the nickname watcher, despite its name; together with pwdpass and confirmpwd it
	 * decides whether the register button is enabled.
	 */
	private boolean userpass;// 用户名已通过
	private boolean pwdpass;// 密码已通过
	private boolean confirmpwd;// 确认密码已通过

	/**
	 * Filled from the uid of a successful code request and posted with the registration; it stays
	 * empty until then.
	 */
	private String userid = "";

	/**
	 * Created on the UI thread during field initialisation, so messages from the countdown thread
	 * and the HTTP callbacks are handled there, where views may be touched.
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
			case -1:// 连接超时
				// Code and registration network failures share this case, so the register button
				// comes back only if all three field checks still pass.
				btnRegister.setEnabled(userpass && pwdpass && confirmpwd);
				Toast.makeText(RegisterActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
				break;
			case NOTIFY_DEADLINE:// 倒计时通知
				// The label is the cooling prefix, the remaining seconds, then the unit string;
				// for example, arg1 of 29 puts 29 between the two resource strings.
				tvGetVerifyCode.setText(getString(R.string.register_cooling) + msg.arg1 + getString(R.string.register_millis));
				break;
			case AUTHCODE_SUCCESS:// 发送验证码成功
				// msg.obj is null when the reply had no info object, so userid can become null
				// here.
				String userid = (String) msg.obj;
				RegisterActivity.this.userid = userid;
				Toast.makeText(RegisterActivity.this, R.string.register_code_send_success, Toast.LENGTH_SHORT).show();
				break;
			case AUTHCODE_ISRESGISTERED:// 该用户已经注册了
				Toast.makeText(RegisterActivity.this, R.string.register_user_used, Toast.LENGTH_SHORT).show();
				break;
			case AUTHCODE_FAILURE:// 验证码发送失败
				Toast.makeText(RegisterActivity.this, R.string.register_code_send_failure, Toast.LENGTH_SHORT).show();
				break;
			case REGISTER_ERROR:// 用户名已存在
				btnRegister.setEnabled(true);
				Toast.makeText(RegisterActivity.this, R.string.register_user_used, Toast.LENGTH_SHORT).show();
				break;
			case REGISTER_OUT:// 注册验证码过期
				btnRegister.setEnabled(true);
				Toast.makeText(RegisterActivity.this, R.string.register_code_out_date, Toast.LENGTH_SHORT).show();
				break;
			case REGISTER_FAILURE:// 注册失败
				btnRegister.setEnabled(true);
				Toast.makeText(RegisterActivity.this, R.string.register_failure, Toast.LENGTH_LONG).show();
				break;
			case REGISTER_SUCCESS:// 注册成功
				Toast.makeText(RegisterActivity.this, R.string.register_success, Toast.LENGTH_LONG).show();
				finish();
				break;
			case PULL_RULE_SUCCESS://拉取注册条款数据成功
				String content = (String)msg.obj;
			    showRuleDialog(content);
				break;
			case PULL_RULE_FAILURE://拉取注册条款数据失败
				Toast.makeText(RegisterActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// The views are bound here, right after the layout is set, because every listener and
		// handler case uses these fields directly.
		navigation();
		init();
	}

	/**
	 * 导航栏初始化
	 */
	private void navigation() {
		layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
		layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
		tvActivityTitle = (TextView) layout_navigation.findViewById(R.id.tv_activity_title);
		layout_navigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
		tvActivityTitle.setText(R.string.register_user_register);
		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCancelDialog();
			}
		});
	}

	/**
	 * 控件初始化并确定布局
	 */
	private void init() {
		edtUserName = (ClearableEditText) findViewById(R.id.edt_username);
		edtVerifyCode = (ClearableEditText) findViewById(R.id.edt_verify_code);
		edtNickName = (ClearableEditText) findViewById(R.id.edt_nickname);
		edtPwd = (ClearableEditText) findViewById(R.id.edt_pwd);
		edtAgainPwd = (ClearableEditText) findViewById(R.id.edt_pwd_again);
		tvGetVerifyCode = (TextView) findViewById(R.id.tv_get_verify_code);
		tvNickFormat = (TextView) findViewById(R.id.tv_nickname_format);
		tvPwdFormat = (TextView) findViewById(R.id.tv_pwd_format);
		tvAgainPwdFormat = (TextView) findViewById(R.id.tv_pwd_again_format);
		tvServiceRule = (TextView) findViewById(R.id.tv_service_rule);
		btnRegister = (Button) findViewById(R.id.btn_register);
		// 用户名输入框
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
				// Exactly 11 digits, for example 12345678901; matches() needs the whole trimmed
				// text to fit, so 10 or 12 digits fail.
				String formatPhone = "[0-9]{11}";
				String userName = s.toString().trim();
				Pattern patternEmail = Pattern.compile(formatEmail);
				Matcher matcherEmail = patternEmail.matcher(userName);
				Pattern patterPhone = Pattern.compile(formatPhone);
				Matcher matcherPhone = patterPhone.matcher(userName);
				// The email pattern is tried first; no text can match both patterns, because the
				// phone pattern allows no @.
				if (matcherEmail.matches()) {
					tvGetVerifyCode.setEnabled(true);
					userType = 2;// 电子邮箱
				} else if (matcherPhone.matches()) {
					tvGetVerifyCode.setEnabled(true);
					userType = 1;// 手机号码
				} else {
					tvGetVerifyCode.setEnabled(false);
				}
			}
		});
		// 获取验证码点击事件
		tvGetVerifyCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Locking the username field and the button stops the user from changing the
				// target or asking again until CLEAR_CD unlocks them.
				edtUserName.setEnabled(false);
				tvGetVerifyCode.setEnabled(false);
				doGetVerifyCode();
				// 每秒通知一次倒计时，结束后恢复可点击
				new Thread() {
					public void run() {
						super.run();
						// Counts from 29 down to 1, sleeping a second before posting each number,
						// so the label first shows 29 one second after the click and CLEAR_CD
						// follows about 29 seconds in. Each pass builds a new Message because a
						// message that has been sent cannot be sent again.
						for (int i = 29; i > 0; i--) {
							Message msg = new Message();
							msg.what = NOTIFY_DEADLINE;
							msg.arg1 = i;
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							mHandler.sendMessage(msg);
						}
						mHandler.sendEmptyMessage(CLEAR_CD);
					};
				}.start();
			}
		});
		// 设置昵称
		edtNickName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Allows 4 to 16 characters from CJK ideographs U+4E00 to U+9FA5, letters, digits
				// and underscore, checked after trimming; for example, abc fails at 3 characters
				// and ab_c passes.
				String format = "[\\u4e00-\\u9fa5_a-zA-Z0-9_]{4,16}";
				String nickname = s.toString().trim();
				Pattern pattern = Pattern.compile(format);
				Matcher matcher = pattern.matcher(nickname);
				if (matcher.matches()) {
					userpass = true;
					// The button state is recomputed from all three flags instead of set to true,
					// since the other fields may still be invalid.
					if (userpass && pwdpass && confirmpwd) {
						btnRegister.setEnabled(true);
					} else {
						btnRegister.setEnabled(false);
					}
					tvNickFormat.setTextColor(getResources().getColor(R.color.hint_gray));
				} else {
					userpass = false;
					btnRegister.setEnabled(false);
					tvNickFormat.setTextColor(Color.RED);
				}
			}
		});
		// 设置密码
		edtPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Allows 4 to 16 ASCII letters or digits; symbols or inner spaces make it fail.
				String format = "[0-9a-zA-Z]{4,16}";
				String pwd = s.toString().trim();
				Pattern pattern = Pattern.compile(format);
				Matcher matcher = pattern.matcher(pwd);
				if (matcher.matches()) {
					pwdpass = true;
					// The confirmation is checked again because changing the password can make or
					// break a match typed earlier; for example, confirming abcd and then changing
					// the password to abcde clears confirmpwd.
					confirmpwd = pwd.equals(edtAgainPwd.getText().toString().trim());
					if (userpass && pwdpass && confirmpwd) {
						btnRegister.setEnabled(true);
					} else {
						btnRegister.setEnabled(false);
					}
					tvPwdFormat.setTextColor(getResources().getColor(R.color.hint_gray));
				} else {
					pwdpass = false;
					btnRegister.setEnabled(false);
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
				// Trimmed texts are compared, so abcd and abcd with a trailing space count as
				// equal; an empty confirmation equals an empty password, but pwdpass is then
				// false, so the button stays off.
				if (s.toString().trim().equals(edtPwd.getText().toString().trim())) {
					confirmpwd = true;
					if (pwdpass && userpass && confirmpwd) {
						btnRegister.setEnabled(true);
					} else {
						btnRegister.setEnabled(false);
					}
					tvAgainPwdFormat.setText(getString(R.string.confirm_password_again));
					tvAgainPwdFormat.setTextColor(getResources().getColor(R.color.hint_gray));
				} else {
					confirmpwd = false;
					btnRegister.setEnabled(false);
					tvAgainPwdFormat.setText(getString(R.string.password_none_same));
					tvAgainPwdFormat.setTextColor(Color.RED);
				}
			}
		});
		// 查看服务条款
		tvServiceRule.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//拉取注册条款的数据
				pullRuleData();
			}
		});
		// 注册
		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled as soon as the request starts so a second tap cannot post
				// twice; the handler enables it again on error replies, and on success the
				// activity finishes.
				doRegister();
				btnRegister.setEnabled(false);
			}
		});
	}

	// 注册条款展示弹出框
	private void showRuleDialog(String content) {
		// A new Dialog is built for each successful fetch and kept in dialog; a tap outside it
		// dismisses it.
		dialog = new Dialog(this);
		dialog.setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_rule_register_activity, null);
		TextView tvRule = (TextView)view.findViewById(R.id.tv_rule_dialogRegisterActivity);
		tvRule.setText(content);
		dialog.setContentView(view);
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Locale locale = getResources().getConfiguration().locale;
		String language  = locale.getLanguage();
		Log.e("will", "language_type:" + language);
		// Only languages ending in en map to en; every other locale is sent as cn.
		if(language.endsWith("en"))
		{
			language_type = "en";
		}
		else
		{
			language_type = "cn";
		}

		if(TextUtils.isEmpty(language_type))
		{
			Toast.makeText(this,R.string.pull_language_type_failure,Toast.LENGTH_SHORT).show();
		}

	}

	//拉取注册条款数据
	private void pullRuleData()
	{
		// Asks for the terms of service for this package name and language; the text comes back in
		// info.content.
		String url = Constants.HOST + Constants.SEARCH_TERMS_SERVICE;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		// The parameters are posted as a JSON body, and the null elapsed field keeps the library
		// from adding its own timing field to it.
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		String packageName = getPackageName();
		params.put("pagename",packageName);
		params.put("lang",language_type);
		Log.e("RegisterActivity","params:" + params.toString());
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					JSONObject object = new JSONObject(new String(bytes));
					Log.e("RegisterActivity", "object:" + object.toString());
					int code = object.optInt("code");
					int result = object.optInt("result");
					// Success needs both code 200 and result 2003; any other pair shows the
					// time-out toast. optInt gives 0 for a missing key, which also counts as a
					// failure.
					if(code == 200)
					{
						if(result == 2003)
						{
							JSONObject info = object.optJSONObject("info");
							String content = info.optString("content");
							Message msg = Message.obtain();
							msg.what = PULL_RULE_SUCCESS;
							msg.obj = content;
							mHandler.sendMessage(msg);
						}
						else
						{
							mHandler.sendEmptyMessage(PULL_RULE_FAILURE);
						}
					}
					else
					{
						mHandler.sendEmptyMessage(PULL_RULE_FAILURE);
					}
				} catch (JSONException e) {
					// A body that is not JSON is only logged, so neither a toast nor a dialog
					// follows.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				mHandler.sendEmptyMessage(PULL_RULE_FAILURE);
			}
		});

	}

	// 获取验证码
	private void doGetVerifyCode() {
		String url = Constants.HOST + Constants.USER_GETAUTHCODE;
		String userName = edtUserName.getText().toString().trim();
		// Fixed values sent with every code request, together with the app name from resources and
		// the shared device id.
		int apptype = 1;
		String appname = getString(R.string.app_name);
		String appkey = "YOUR_APP_KEY";
		int platform = 1;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		params.put("username", userName);
		params.put("type", userType);// 1表示手机，2表示电子邮件注册
		params.put("apptype", apptype);
		params.put("appname", appname);
		params.put("appkey", appkey);
		params.put("platform", platform);
		params.put("deviceid",Constants.DEVICE_ID);
		params.put("lang", language_type);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					JSONObject jsonObject = new JSONObject(new String(bytes));
					Log.e("RegisterActivity", "object:" + jsonObject.toString());
					JSONObject jsoninfo = jsonObject.optJSONObject("info");
					int result = jsonObject.optInt("result");
					Message msg = new Message();
					if (result == 2003) {
						if(jsoninfo!=null){
							String uid = jsoninfo.optString("uid");
							msg.obj = uid;
						}
					}
					// what starts as AUTHCODE_SUCCESS and is changed only for 2002 or 4000, which
					// mean failure, and for 5000, which means already registered; the uid is
					// attached only for 2003.
					msg.what = AUTHCODE_SUCCESS;
					if (result == 2002
							|| result == 4000) {
						msg.what = AUTHCODE_FAILURE;
					}
					if (result == 5000) {// 用户已注册
						msg.what = AUTHCODE_ISRESGISTERED;
					}
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					// A parse failure is only logged; the countdown thread still runs and unlocks
					// the username field.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				Message msg = new Message();
				msg.what = TIMEOUT;
				mHandler.sendMessage(msg);
			}
		});
	}

	// 注册账号
	private void doRegister() {

		String url = Constants.HOST + Constants.USER_DOREGISTER;
		String username = edtUserName.getText().toString().trim();
		String authcode = edtVerifyCode.getText().toString().trim();
		String nickname = edtNickName.getText().toString().trim();
		// Only the MD5 digest of the trimmed password is put in this request, never the typed
		// text.
		String password = MD5Util.MD5(edtPwd.getText().toString().trim());
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		params.setElapsedFieldInJsonStreamer(null);
		params.put("username", username);
		params.put("userid", userid);
		params.put("authcode", authcode);
		params.put("password", password);
		params.put("nickname", nickname);
		params.put("deviceid",Constants.DEVICE_ID);

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					JSONObject jsonObject = new JSONObject(new String(bytes));
					Log.e("RegisterActivity", "object:" + jsonObject.toString());
					JSONObject jsoninfo = jsonObject.optJSONObject("info");
					int result = jsonObject.optInt("result");
					Message msg = new Message();
					// Result codes here: 2003 means success, 2002, 4000 and 4001 mean failure,
					// 5000 means the username is taken, and 2001 means the code has expired.
					if (result == 2003) {
						if(jsoninfo!=null){
							String uid = jsoninfo.optString("uid");
							msg.obj = uid;
						}
						msg.what = REGISTER_SUCCESS;
					} else if (result == 2002 || result == 4000
							|| result == 4001) {
						msg.what = REGISTER_FAILURE;
					}
					else if(result == 5000)
					{
						msg.what = REGISTER_ERROR;
					}
					else if(result == 2001)
					{
						msg.what = REGISTER_OUT;
					}
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					// Unlike the other requests, a reply that is not JSON is reported here as a
					// failure, and that case also enables the register button again.
					mHandler.sendEmptyMessage(REGISTER_FAILURE);
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				Message msg = new Message();
				msg.what = TIMEOUT;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 返回
	 */
	private void showCancelDialog() {
		// Used by both the title-bar back area and the hardware back key.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(R.string.register_give_up_register);
		// The labels are swapped against the slot roles: the positive slot shows no and only
		// dismisses, while the negative slot shows yes and leaves the screen.
		builder.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.create().show();
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press, so the back key opens the confirmation dialog
		// instead of closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			showCancelDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
