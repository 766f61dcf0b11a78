/*
 * Lets a sub-user enter an authorization code and send it to the server to be added to a remote
 * gateway. The button is enabled only while the field holds non-blank text. A tap disables the
 * field and posts the code with the user id and access token. The reply is reduced to one message
 * code for the main-thread handler, which re-enables the field and shows a toast. Success closes
 * the screen, and a rejected token sets the shared RESET flag and closes it too.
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

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 子用户添加远程网关界面
 */
public class SubAddGatewayActivity extends Activity
{
	/**
	 * Handler message codes: TIMEOUT covers any HTTP failure, and the other four stand for server
	 * outcomes.
	 */
	final int TIMEOUT = -1;
	final int AUTHCODE_SUCCESS = 21;
	final int AUTHCODE_FAILURE = 22;
	final int AUTHCODE_TIMEOUT = 23;
	final int TOKEN_FAILURE = 24;

	// 标题布局
	private LinearLayout layout_navigation;
	private LinearLayout layout_back;
	// 标题
	private TextView tvTitle;
	// 輸入授权碼
	private ClearableEditText edtCode;
	// 下一步
	private Button btnStart;

	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Every outcome re-enables the field that the click disabled, before the toast for
			// that case.
			edtCode.setEnabled(true);

			switch (msg.what)
			{
				case TIMEOUT:
					btnStart.setEnabled(true);
					Toast.makeText(SubAddGatewayActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT)
							.show();
					break;
				case AUTHCODE_SUCCESS:
					Toast.makeText(SubAddGatewayActivity.this, R.string.operation_success, Toast.LENGTH_SHORT).show();
					SubAddGatewayActivity.this.finish();
					break;
				case AUTHCODE_FAILURE:
					Toast.makeText(SubAddGatewayActivity.this, R.string.operation_failed, Toast.LENGTH_SHORT).show();
					break;
				case AUTHCODE_TIMEOUT:
					Toast.makeText(SubAddGatewayActivity.this, R.string.register_code_out_date, Toast.LENGTH_SHORT)
							.show();
					break;
				case TOKEN_FAILURE:
					// Set to 1 before closing, as SocketActivity also does when the server returns
					// result 1004.
					Constants.RESET = 1;
					Toast.makeText(SubAddGatewayActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
					SubAddGatewayActivity.this.finish();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_add_gateway);
		// 初始化标题
		initNavigation();
		// 初始化数据
		initData();
	}

	/**
	 * 初始化标题栏
	 */
	private void initNavigation()
	{
		layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
		layout_navigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
		layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
		tvTitle = (TextView) findViewById(R.id.tv_activity_title);
		tvTitle.setText(R.string.sub_add_gateway_title);
		layout_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData()
	{
		btnStart = (Button) findViewById(R.id.btn_sub_add_gateway);
		edtCode = (ClearableEditText) findViewById(R.id.edt_sub_add_gateway);
		edtCode.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				String codeNum = s.toString().trim();

				// Text is trimmed first, so "  " keeps the button disabled while " ab " enables
				// it.
				if (codeNum != null && codeNum.length() != 0)
				{
					btnStart.setEnabled(true);
				}
				else
				{
					btnStart.setEnabled(false);
				}
			}
		});
		btnStart.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Disabling the field stops edits while the request is in flight; every reply path
				// sends a message that turns it back on.
				edtCode.setEnabled(false);
				doGetVerifyCode();
			}
		});
	}

	/**
	 * 获取验证是否成功
	 */
	private void doGetVerifyCode()
	{
		String url = Constants.HOST + Constants.APP_INVITE_TOUSER;
		// Trimmed again here, so surrounding spaces are never sent.
		String codeNum = edtCode.getText().toString().trim();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		// A null elapsed field keeps the JSON body to userid, accesstoken and code.
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		params.setElapsedFieldInJsonStreamer(null);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("code", codeNum);
		Log.e("SubAddGatewayActivity", "request:" + url);
		client.post(url, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes)
			{

				try
				{
					JSONObject jsonObject = new JSONObject(new String(bytes));
					Log.e("SubAddGatewayActivity", "object:" + jsonObject.toString());
					JSONObject object = jsonObject.optJSONObject("info");
					int result = jsonObject.optInt("result");
					String msg = jsonObject.optString("msg");
					int code = jsonObject.optInt("code");
					// Only a reply with code 200 is mapped to an outcome. Any other reply counts
					// as a failure.
					if (code == 200)
					{
						// Under code 200, 2003 maps to AUTHCODE_SUCCESS, 3002 to AUTHCODE_TIMEOUT,
						// 1004 to TOKEN_FAILURE, and any other result to AUTHCODE_FAILURE. For
						// example, code 200 with result 3002 shows the AUTHCODE_TIMEOUT toast and
						// leaves the screen open.
						if (result == 2003)
						{
							handler.sendEmptyMessage(AUTHCODE_SUCCESS);
						}
						else if (result == 3002)
						{
							handler.sendEmptyMessage(AUTHCODE_TIMEOUT);
						}
						else if (result == 1004)
						{// 令牌失败，要重新登录
							handler.sendEmptyMessage(TOKEN_FAILURE);
						}
						else
						{
							handler.sendEmptyMessage(AUTHCODE_FAILURE);
						}
					}
					else
					{
						handler.sendEmptyMessage(AUTHCODE_FAILURE);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					// A body that does not parse counts as a plain failure, so the field is still
					// re-enabled.
					handler.sendEmptyMessage(AUTHCODE_FAILURE);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable)
			{
				// Any transport error, including a timeout or a non-2xx status, is reported as
				// TIMEOUT, which also re-enables the button.
				Message msg = new Message();
				msg.what = TIMEOUT;
				handler.sendMessage(msg);
			}
		});
	}
}
