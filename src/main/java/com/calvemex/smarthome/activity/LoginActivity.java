/*
 * Signs a user in against the app server, remembers the account and session, and opens the gateway
 * screens. onCreate sets up the push client, reports its client id, and reads the saved default
 * gateway. If the "userinfo" preferences hold islogin, autoLogin leaves the form at once. A manual
 * login runs nullValidate, formatValidate, getLocale_progress and doLogin, whose HTTP callback
 * posts the server's result code to mHandler. The handler then saves the account, copies session
 * fields into Constants, starts the SIP login and opens MainActivity or GatewayFinderActivity. A
 * quick second back press posts DESTROY, which stops the SIP stack and ends the process.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.app.service.MyPjsipService;
import com.calvemex.smarthome.application.CustomApplication;
import com.calvemex.smarthome.bean.GatewayBean;
import com.calvemex.smarthome.util.MD5Util;
import com.calvemex.smarthome.widget.ClearableEditText;
import com.calvemex.smarthome.widget.numberprogressbar.NumberProgressBar;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	/**
	 * Posted only by onKeyDown on a quick second back press.
	 */
	private static final int DESTROY = 80;
	/**
	 * These three double as server result values, because doLogin passes the response's result
	 * field straight through as msg.what.
	 */
	private final int LOGIN_SUCESS = 2003;
	private final int LOGIN_FAILTURE = 1001;
	private final int LOGIN_ERRO = 4000;
	private final int LOGIN_PROCESS = 2;
	/**
	 * Sent both when the request fails and when the response's code is not 200.
	 */
	private final int TIMEOUT = -1;

	// control
	private ClearableEditText edtName,edtPwd;
	private Button btnLogin;
	private TextView tvQuickLogin, tvForgetPwd, tvResiter;
	private LinearLayout layoutMask,layoutMain;
	private NumberProgressBar processBar;

	// account
	private String username, password,userid = "",nickname = "",gender = "",avatar = "",
			birthday = "",accesstoken = "",platformid = "";

	//push manager
	private PushManager pManager;
	
	private  boolean isLogin;
	private SharedPreferences sipPref;
	/**
	 * SIP credentials taken from the login response (or from preferences in autoLogin) and copied
	 * into Constants before MyPjsipService.pjsipLogin.
	 */
	private String sipUid,sipPwd,sipAdrress;

	/**
	 * Stored in Constants.PLATFORM by formatValidate and persisted as "platform" by saveUserInfo.
	 */
	final int PHONE = 4;
	final int EMAIL = 5;

	/**
	 * Built during activity construction on the main thread, so every case runs there; the HTTP
	 * callbacks only post messages to it.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case LOGIN_SUCESS:
					// saveUser keeps the typed credentials for onResume; saveUserInfo sets
					// islogin, so the next onCreate takes the autoLogin path.
					saveUser();
					saveUserInfo();
					/** save userinfo */
					Constants.USERID = userid;
					Constants.ACCESSTOKEN = accesstoken;
					Constants.AVATAR = avatar;
					Constants.NICKNAME = nickname;
					Constants.SIPUID = sipUid;
					Constants.SIPPWD = sipPwd;
					Constants.SIPADDRESS = sipAdrress;
					Constants.LOGIN_TIME = loginTime();

					// getLocale sends Constants.USERID and ACCESSTOKEN to the server, so it must
					// come after they are assigned above.
					getLocale();
					Intent intent = new Intent();
					// defaultGatewayId comes from the "defaultGateway" preferences in
					// getGatewayBean; null means no gateway has been saved yet.
					if (defaultGatewayId != null) {
						intent.setClass(LoginActivity.this, MainActivity.class);
						}else {
							intent.setClass(LoginActivity.this, GatewayFinderActivity.class);
						}
					
					Log.e("dev", "sip uid"+Constants.SIPUID+"sip address"+Constants.SIPADDRESS);
					// finish removes the login screen from the back stack once the next screen
					// starts.
					MyPjsipService.pjsipLogin(Constants.SIPUID, Constants.SIPPWD, Constants.SIPADDRESS);
					startActivity(intent);
					finish();
					break;
				case LOGIN_FAILTURE:
					// Restores the form that doLogin masked and disabled, so the user can try
					// again; the next two cases do the same with other messages.
					Toast.makeText(LoginActivity.this, R.string.user_or_password_error, Toast.LENGTH_SHORT).show();
					layoutMain.setVisibility(View.VISIBLE);
					layoutMask.setVisibility(View.GONE);
					edtName.setEnabled(true);
					edtPwd.setEnabled(true);
					btnLogin.setEnabled(true);
					break;
				case LOGIN_ERRO:
					Toast.makeText(LoginActivity.this, R.string.login_failure, Toast.LENGTH_SHORT).show();
					layoutMain.setVisibility(View.VISIBLE);
					layoutMask.setVisibility(View.GONE);
					edtName.setEnabled(true);
					edtPwd.setEnabled(true);
					btnLogin.setEnabled(true);
					break;
				case LOGIN_PROCESS:
					// msg.obj is the boxed int posted by onProgress in doLogin.
					processBar.setProgress((Integer) msg.obj);
					break;
				case TIMEOUT:
					Toast.makeText(LoginActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
					layoutMain.setVisibility(View.VISIBLE);
					layoutMask.setVisibility(View.GONE);
					edtName.setEnabled(true);
					edtPwd.setEnabled(true);
					btnLogin.setEnabled(true);
					break;
				// shut down the SIP stack and kill the process
				case DESTROY:
					
					// app may still be null if the SIP stack never started; in that case only the
					// service is stopped.
					if(MyPjsipService.app != null){
						MyPjsipService.app.deinit();
					}else{
						Log.e("dev", "MyPjsipService.app is null");
					}
					
					stopService(new Intent(LoginActivity.this, MyPjsipService.class));		
					finish();
					Runtime.getRuntime().gc();
					// Ends the process, so nothing queued after this message runs.
					android.os.Process.killProcess(android.os.Process.myPid());
					break;
			}
		}
	};
	
	//gateway bean
	private GatewayBean gatewayBean;
	private String defaultGatewayId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		//gexin
		pManager = PushManager.getInstance();
		pManager.initialize(getApplicationContext());
		upUserInfo();
		getGatewayBean();
		initView();
		autoLogin();
	}

	/**
	 * Rebuilds the default gateway from the "defaultGateway" preferences; missing keys give a null
	 * id and name, online 0, role 2 and account "0".
	 */
	private void getGatewayBean(){
		
		gatewayBean = new GatewayBean();
		SharedPreferences sp = getSharedPreferences("defaultGateway", MODE_PRIVATE);
		defaultGatewayId = sp.getString("gatewayId", null);
		
		gatewayBean.setGatewayId(defaultGatewayId);
		gatewayBean.setGatewayName(sp.getString("gatewayName", null));
		gatewayBean.setGatewayOnline(sp.getInt("gatewayOnline", 0));
		gatewayBean.setRole(sp.getInt("role", 2));
		gatewayBean.setGatewayAccount(sp.getString("gatewayAccount", "0"));
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Refills the form with the credentials saved by saveUser, but only when both are
		// non-empty; initView has already run in onCreate, so the fields exist.
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		username = sp.getString("username", "");
		password = sp.getString("password", "");

		if (!username.equals("") && !password.equals("")) {
			edtName.setText(username);
			edtPwd.setText(password);
		}
	}

	private void initView() {
		
		layoutMain = (LinearLayout) findViewById(R.id.layout_main);
		layoutMask = (LinearLayout) findViewById(R.id.layout_login_mask);
		processBar = (NumberProgressBar) findViewById(R.id.pb_login_progress);
		edtName = (ClearableEditText) findViewById(R.id.edt_name);
		edtPwd = (ClearableEditText) findViewById(R.id.edt_password);

		btnLogin = (Button) findViewById(R.id.btn_login);
		tvQuickLogin = (TextView) findViewById(R.id.tv_quick_login);
		tvForgetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
		tvResiter = (TextView) findViewById(R.id.tv_regitster);

		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts the chain nullValidate → formatValidate → getLocale_progress → doLogin.
				nullValidate();
				
			}
		});

		tvQuickLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		tvForgetPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,ForgetPasswordActivity.class);
				startActivity(intent);
			}
		});

		tvResiter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/*
	 * Waits until the push client id is available, then reports it
	 * together with the push app id and device id.
	 */
	private void upUserInfo() {
		// Stays empty if the manifest has no PUSH_APPID meta-data or the package lookup fails;
		// each retry looks it up again.
		String appid = "";
		String packageName = getApplicationContext().getPackageName();

		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				appid = appInfo.metaData.getString("PUSH_APPID");
			}
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		final String clientid = pManager.getClientid(getApplicationContext());
		if(TextUtils.isEmpty(clientid)){
			Log.e("dev", "clientid为空");
			// Asked again in 500 ms; the main thread is not held while the push service
			// registers.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					upUserInfo();
				}
			}, 500);
			return;
		}else{
			Log.e("dev", "clientid:"+clientid);
			String userId = Constants.USERID;
			// In this branch clientid is already non-empty, so the request is always sent.
			if (!TextUtils.isEmpty(userId) || !TextUtils.isEmpty(appid) || !TextUtils.isEmpty(clientid)) {
				String url = Constants.COMMON_HOST + "app/getui/reported/device/info?" + 
						"appid="+ appid + "&deviceid=" + Constants.DEVICE_ID + 
						"&clientid=" + clientid;
				Log.e("dev", url);
				AsyncHttpClient client = new AsyncHttpClient();
				client.get(url,
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								String data = new String(responseBody);
								Log.e("dev", "提交数据成功：" + data);
							}
						});
			}
		}
	}

	/**
	 * Restores a saved session from the "userinfo" preferences into Constants and leaves without
	 * calling the login API; the stored SIP credentials are reused as they are.
	 */
	private void autoLogin() {
		SharedPreferences sp = getSharedPreferences("userinfo",	MODE_PRIVATE);
		boolean isLogin = sp.getBoolean("islogin", false);
		if (isLogin) {
			Constants.USERID = sp.getString("userid", "");
			Constants.ACCESSTOKEN = sp.getString("accesstoken", "");
			Constants.NICKNAME = sp.getString("nickname", "");
			Constants.AVATAR = sp.getString("avatar", "");
			Constants.SIPUID = sp.getString("sipuid", "");
			Constants.SIPPWD = sp.getString("sippwd", "");
			Constants.SIPADDRESS = sp.getString("sipaddress", "");
			Constants.LOGIN_TIME = loginTime();
			getLocale();
			Intent intent = new Intent();
			// a tapped push (CustomApplication.pushTapped) is shown by the gateway list
			if (defaultGatewayId != null && !CustomApplication.pushTapped) {
				Log.e("dev", "LoginActivity defaultGatewayId:"+defaultGatewayId);
				intent.setClass(LoginActivity.this, MainActivity.class);
				CustomApplication application = (CustomApplication) getApplication();
				// Hands the gateway rebuilt in getGatewayBean to CustomApplication before
				// MainActivity starts.
				CustomApplication.setGatewayBean(gatewayBean);
			}else {
				intent.setClass(LoginActivity.this, GatewayFinderActivity.class);				
			}
			Log.e("dev", "sip uid:"+Constants.SIPUID+"sip address:"+Constants.SIPADDRESS);
			MyPjsipService.pjsipLogin(Constants.SIPUID, Constants.SIPPWD, Constants.SIPADDRESS);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Maps the system language to "en" when it ends with "en" and to "cn" otherwise (for example
	 * "en" → en, "zh" or "fr" → cn). One value is always assigned, so pullData always runs.
	 */
	public void getLocale() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		Log.e("dev", "language_type:" + language);
		String language_type;
		if (language.endsWith("en")) {
			language_type = "en";
		} else {
			language_type = "cn";
		}

		if (!TextUtils.isEmpty(language_type)) {
			pullData(language_type);
		} else {
			Toast.makeText(this, R.string.pull_language_type_failure,Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same mapping as getLocale, but it feeds doLogin so the login request carries the language.
	 */
	public void getLocale_progress() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		Log.e("dev", "language_type:" + language);
		String language_type;
		if (language.endsWith("en")) {
			language_type = "en";
		} else {
			language_type = "cn";
		}

		if (!TextUtils.isEmpty(language_type)) {
			doLogin(language_type);
		} else {
			Toast.makeText(this, R.string.pull_language_type_failure,Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts userid, accesstoken and lang as a JSON body; the reply is only logged, and failures
	 * are ignored.
	 */
	private void pullData(String type) {
		String url = Constants.HOST + Constants.API_APP_LANGUAGE_UPDATE;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();

		// With the JSON streamer on, the params go out as a JSON body; a null elapsed field keeps
		// the streamer from adding its timing field.
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("lang", type);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject object = new JSONObject(new String(responseBody));
					Log.e("LocaleChangedReceiver", "object:" + object.toString());
					object.optInt("result");
					object.optString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}
		});
	}

	private void nullValidate() {

		// The name is checked first, so when both fields are empty only the empty-name toast
		// shows.
		username = edtName.getText().toString().trim();
		password = edtPwd.getText().toString().trim();

		boolean unNameNull = false;
		
		boolean unPwdNull = false;

		if (username != null && username.length() > 0) {
			unNameNull = true;
		}

		if (password != null && password.length() > 0) {
			unPwdNull = true;
		}

		if (unNameNull) {
			if (unPwdNull) {
				formatValidate();
			} else {
				Toast.makeText(LoginActivity.this, R.string.pwd_no_empty, Toast.LENGTH_SHORT).show();
				}
		} else {
			Toast.makeText(LoginActivity.this, R.string.user_name_no_empty,Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * Records whether the account is a phone number or an e-mail address, then logs in.
	 */
	private void formatValidate() {

		// The phone pattern takes 11 digits beginning 13x, 15x except 154, 18x or 176–178. The
		// e-mail pattern takes name@domain or a bracketed IPv4 prefix, ending in 2–4 letters or
		// 1–3 digits.
		username = edtName.getText().toString().trim();
		
		String formatPhone = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[6-8]))\\d{8}$";
		Pattern patternPhone = Pattern.compile(formatPhone);
		Matcher matcherPhone = patternPhone.matcher(username);
		
		String formatEmail = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern patternEmail = Pattern.compile(formatEmail);
		Matcher matcherEmail = patternEmail.matcher(username);
		
		// Every branch logs in; an account that matches neither pattern leaves Constants.PLATFORM
		// unchanged. PLATFORM is set right after the request starts, so it is in place before
		// saveUserInfo reads it.
		if(matcherPhone.matches()){
			getLocale_progress();
			Constants.PLATFORM = PHONE;
		}else if(matcherEmail.matches()){
			getLocale_progress();
			Constants.PLATFORM = EMAIL;
		}else {
			getLocale_progress();
		}
		
	}

	private void doLogin(String type) {
		
		// Masks and disables the form until a handler case re-enables it, so the button cannot
		// send a second request meanwhile.
		layoutMain.setVisibility(View.GONE);
		layoutMask.setVisibility(View.VISIBLE);
		edtName.setEnabled(false);
		edtPwd.setEnabled(false);
		btnLogin.setEnabled(false);

		String url = Constants.HOST + "api/app/user/login";
		String username = edtName.getText().toString().trim();
		// Only this local MD5 of the trimmed password is sent; the password field keeps the plain
		// text from nullValidate.
		String password = MD5Util.MD5(edtPwd.getText().toString().trim());

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();

		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		params.put("appid", 1);
		params.put("username", username);
		params.put("password", password);
		params.put("platform", 1);
		params.put("deviceid", Constants.DEVICE_ID);
		params.put("lang", type);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {

					JSONObject object = new JSONObject(new String(responseBody));
					JSONObject infoobject = object.optJSONObject("info");
					int code = object.optInt("code");
					int result = object.optInt("result");
					// A reply with code 200 forwards its result to the handler; only LOGIN_SUCESS
					// fills the session fields, and other results such as 1001 or 4000 select the
					// matching error toast.
					if (code == 200) {
						if (result == LOGIN_SUCESS) {
							userid = infoobject.optString("uid");
							accesstoken = infoobject.optString("accesstoken");
							avatar = infoobject.optString("avatar");
							nickname = infoobject.optString("nickname");
							sipUid = infoobject.optString("sipuid");
							sipPwd = infoobject.optString("sippwd");
							sipAdrress = infoobject.optString("sipaddress");
						}

						Message msg = new Message();
						msg.what = result;
						mHandler.sendMessage(msg);

					} else {
						Message msg = new Message();
						msg.what = TIMEOUT;
						mHandler.sendMessage(msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
				Message msg = new Message();
				msg.what = TIMEOUT;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// The value is posted as LOGIN_PROCESS, and the handler sets the progress bar from
				// it.
				int process = (int) (bytesWritten * 1.0 / totalSize * 100.0 / 365.0);

				Message msg = new Message();
				msg.what = LOGIN_PROCESS;
				msg.obj = process;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Saves the field values set by nullValidate, i.e. the trimmed password as typed rather than
	 * its MD5. commit writes synchronously, while saveUserInfo uses apply.
	 */
	private void saveUser() {
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("username", username);
		editor.putString("password", password);
		editor.commit();
		
		Log.e("dev", "saveUser"+username);
	}

	/**
	 * Setting islogin to true arms autoLogin for the next start; LoginExceptionActivity clears it
	 * again.
	 */
	private void saveUserInfo() {
		SharedPreferences sp = getSharedPreferences("userinfo",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userid", userid);
		editor.putString("accesstoken", accesstoken);
		editor.putString("avatar", avatar);
		editor.putString("nickname", nickname);
		editor.putBoolean("islogin", true);
		editor.putInt("platform", Constants.PLATFORM);
		editor.putString("sipuid", sipUid);
		editor.putString("sippwd", sipPwd);
		editor.putString("sipaddress", sipAdrress);
		editor.apply();
	}

	private long exitTime = 0;
	/**
	 * Starts at 0, so the first back press is always more than 2000 ms later and only shows the
	 * toast.
	 */
	long firstTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				Log.e("dev", "LoginActivity onKeyDown");
				// For example, a first press at t records t, and a second press at t + 1500 is
				// within 2000 ms, so it posts DESTROY and exits.
				if (System.currentTimeMillis() - firstTime > 2000) {
					Toast.makeText(getApplicationContext(),R.string.welcome_reClick_back, Toast.LENGTH_SHORT).show();
					firstTime = System.currentTimeMillis();
				} else {
					mHandler.sendEmptyMessage(DESTROY);
					System.exit(0);
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Formats the current time as yyyy/MM/dd/HH:mm in the default locale; the result is stored in
	 * Constants.LOGIN_TIME.
	 */
	private String loginTime() {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd/HH:mm", Locale.getDefault());
		return format.format(date);
	}

}
