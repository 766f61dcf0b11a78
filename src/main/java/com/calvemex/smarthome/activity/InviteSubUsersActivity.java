/*
 * Lets the user invite a sub-user by email address or mobile number. A TextWatcher checks each
 * edit against an email pattern and an eleven-digit pattern, enables the invite button on a match
 * and records which kind matched in userType. Pressing the button disables it and posts the name
 * to the invite endpoint as mail or phone according to userType. The reply becomes a Handler
 * message, and every outcome except a failed request closes the activity.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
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
import com.calvemex.smarthome.widget.ClearableEditText;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteSubUsersActivity extends Activity {
	private Button btnInvite;
	private ClearableEditText edtUserName;
	/**
	 * 1 means phone and 2 means email; set by the TextWatcher and read when the request is built.
	 */
	private int userType = 1;
	private TextView tvTitle;
	private LinearLayout layout_navigation;
	private LinearLayout layout_back;
	private String message = "";

	/**
	 * Message what codes passed from the HTTP callbacks to the Handler below.
	 */
	final int TIMEOUT = -1;
	final int AUTHCODE_SUCCESS = 21;
	final int AUTHCODE_FAILURE = 22;
	final int AUTHCODE_FULL = 23;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_sub_users);

		initNavigation();
		initData();
	}

	private void initNavigation() {

		layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
		layout_navigation.setBackgroundColor(getResources().getColor(
				R.color.main_orange));
		layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
		tvTitle = (TextView) findViewById(R.id.tv_activity_title);
		tvTitle.setText(R.string.sub_title);

		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		btnInvite = (Button) findViewById(R.id.btn_sub_invite);
		edtUserName = (ClearableEditText) findViewById(R.id.edt_sub_username);
		edtUserName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String formatEmail = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
				// matches() must consume the whole string, so only exactly eleven digits pass:
				// "12345678901" matches, while ten digits or a leading "+" fail.
				String formatPhone = "[0-9]{11}";
				// Trimmed, so surrounding spaces do not block a match; doGetVerifyCode trims the
				// same way before sending.
				String userName = s.toString().trim();
				Pattern patternEmail = Pattern.compile(formatEmail);
				Matcher matcherEmail = patternEmail.matcher(userName);
				Pattern patterPhone = Pattern.compile(formatPhone);
				Matcher matcherPhone = patterPhone.matcher(userName);

				// A phone number has no '@', so at most one pattern can match. A name that matches
				// neither disables the button.
				if (matcherEmail.matches()) {
					btnInvite.setEnabled(true);
					userType = 2;
				} else if (matcherPhone.matches()) {
					btnInvite.setEnabled(true);
					userType = 1;
				} else {
					btnInvite.setEnabled(false);
				}
			}
		});
		btnInvite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled at once so further taps send no second request; only TIMEOUT enables it
				// again, since every other outcome closes the activity.
				btnInvite.setEnabled(false);
				doGetVerifyCode();
			}
		});
	}

	private void doGetVerifyCode() {
		String url = Constants.HOST + Constants.APP_INVITE_CODE;
		// Read again at click time and trimmed as in the TextWatcher, so the value sent is the one
		// that was checked.
		String userName = edtUserName.getText().toString().trim();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);

		params.setElapsedFieldInJsonStreamer(null);
		params.put("userid", Constants.USERID);
		params.put("gatewayid", Constants.GATEWAY_ID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		// userType only ever holds 1 or 2, so exactly one of mail or phone is sent.
		if (userType == 2) {
			params.put("mail", userName);
		} else if (userType == 1) {
			params.put("phone", userName);
		}
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] data) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(new String(data));
					JSONObject info = jsonObject.optJSONObject("info");
					int result = jsonObject.optInt("result");
					String msg = jsonObject.optString("msg");
					String code = jsonObject.optString("code");
					Log.e("InviteSubUsersActivity", "object:" + jsonObject);
					Message msg_to = new Message();
					// 2003 forwards the reply's msg text, 2007 shows the user_no_more text, 1004
					// sets Constants.RESET and closes at once, and any other result counts as a
					// failure.
					if (result == 2003) {
						msg_to.what = AUTHCODE_SUCCESS;
						msg_to.obj = msg;
						handler.sendMessage(msg_to);
					} else if (result == 2007) {
						handler.sendEmptyMessage(AUTHCODE_FULL);
					} else if (result == 1004) {
						Constants.RESET = 1;
						
						Toast.makeText(InviteSubUsersActivity.this,
								R.string.modify_login_update, Toast.LENGTH_SHORT)
								.show();
						InviteSubUsersActivity.this.finish();

					} else {
						handler.sendEmptyMessage(AUTHCODE_FAILURE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(AUTHCODE_FAILURE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Every transport failure is reported as TIMEOUT, whatever its cause.
				Message msg = new Message();
				msg.what = TIMEOUT;
				handler.sendMessage(msg);
			}
		});
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TIMEOUT:
				// The only branch that keeps the screen open, so the button is enabled again for a
				// retry.
				btnInvite.setEnabled(true);
				Toast.makeText(InviteSubUsersActivity.this,
						R.string.connect_time_out, Toast.LENGTH_SHORT).show();
				break;
			case AUTHCODE_SUCCESS:
				// The server text is kept in the message field, while the toast shows a fixed
				// string.
				message = (String) msg.obj;
				Toast.makeText(InviteSubUsersActivity.this,
						R.string.operation_success, Toast.LENGTH_SHORT).show();
				InviteSubUsersActivity.this.finish();
				break;
			case AUTHCODE_FAILURE:
				Toast.makeText(InviteSubUsersActivity.this,
						R.string.operation_failed, Toast.LENGTH_SHORT).show();
				InviteSubUsersActivity.this.finish();
				break;
			case AUTHCODE_FULL:
				Toast.makeText(InviteSubUsersActivity.this,
						R.string.user_no_more, Toast.LENGTH_SHORT).show();
				InviteSubUsersActivity.this.finish();
				break;
			}
		}
	};

}
