/*
 * Lets the user name a gateway. It accepts 1 to 8 characters after trimming, posts userid,
 * accesstoken, Constants.GATEWAY_ID and the name to the server, and turns the reply into a message
 * code whose handler shows a toast. Only a successful reply sets RESULT_OK and closes the screen;
 * every other outcome keeps the form open so the user can retry. Constants.GATEWAY_ID is the value
 * stored by BindGatewayInfoActivity.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class BindGatewayRenameActivity extends Activity {
	/**
	 * Local message codes; pushData maps the server's code and result onto them.
	 */
	private static final int SUCCESS = 1;
	private static final int TOKEN_FAILURE = -1;
	private static final int SERVER_ERROR = -2;
	private static final int PARAMETER_ERROR = -3;
	private static final int ALREADY_EXIST = 0;
	private static final int TIME_OUT = 100;
	
	private LinearLayout layout_navigation;
	private LinearLayout layout_back;
	
	private TextView txt_title;
	
	private Button btnOK;
	private ClearableEditText etName;
	
	/**
	 * SERVER_ERROR, PARAMETER_ERROR and TIME_OUT all show the same network_time_out text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				Toast.makeText(BindGatewayRenameActivity.this, R.string.successful_operation, Toast.LENGTH_SHORT).show();
				// Returns RESULT_OK to a caller that started this screen for a result.
				setResult(RESULT_OK);
				finish();
				break;
			case TOKEN_FAILURE:
				Toast.makeText(BindGatewayRenameActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR:
				Toast.makeText(BindGatewayRenameActivity.this, R.string.network_time_out, Toast.LENGTH_SHORT).show();
				break;
			case PARAMETER_ERROR:
				Toast.makeText(BindGatewayRenameActivity.this, R.string.network_time_out, Toast.LENGTH_SHORT).show();
				break;
			case ALREADY_EXIST:
				Toast.makeText(BindGatewayRenameActivity.this, R.string.always_name, Toast.LENGTH_SHORT).show();
				break;
			case TIME_OUT:
				Toast.makeText(BindGatewayRenameActivity.this, R.string.network_time_out, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_gateway_rename);
		setNavigation();
		initView();
	}
	
	private void setNavigation() {
		layout_navigation = (LinearLayout) findViewById(R.id.include_layout_gatewayRename);
		layout_navigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
		layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txt_title = (TextView) findViewById(R.id.tv_activity_title);
		txt_title.setText(R.string.gateway_name_bind_gateway_rename);
	}
	
	private void initView() {
		etName = (ClearableEditText) findViewById(R.id.et_nickname_gatewayRename);
		btnOK = (Button) findViewById(R.id.btn_ok_gatewayRename);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Length counts UTF-16 characters after trimming. For example, "   " becomes empty
				// and shows none_name, while a 9-character name shows name_more_than.
				String nickname = etName.getText().toString().trim();
				if (nickname.length() == 0) {
					Toast.makeText(BindGatewayRenameActivity.this, R.string.none_name, Toast.LENGTH_SHORT).show();
				} else if (nickname.length() > 8) {
					Toast.makeText(BindGatewayRenameActivity.this, R.string.name_more_than, Toast.LENGTH_SHORT).show();
				} else {
					pushData(nickname);
				}
			}
		});
	}
	
	private void pushData(String gateWayName) {
		String uri = Constants.HOST + Constants.EDIT_GATEWAY_NAME;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		// Passing null keeps the JSON streamer from adding an elapsed-time field to the body.
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);

		params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("nickname", gateWayName);

        client.post(uri, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				try {
					JSONObject json = new JSONObject(new String(bytes));
					Log.e("BindGatewayRenameActivity", "object" + json.toString());
					int code = json.optInt("code");
					int result = json.optInt("result");
					
					// Result 2003 means success, 2002 means the name already exists, 1004 means
					// the token failed and 4000 means a parameter error. Result 2001, any other
					// result, a non-200 code and unparsable JSON all end as SERVER_ERROR.
					if (code == 200) {
						if (result == 2003) {
							handler.sendEmptyMessage(SUCCESS);
						} else if (result == 2002){
							handler.sendEmptyMessage(ALREADY_EXIST);
						} else if (result == 1004) {
							handler.sendEmptyMessage(TOKEN_FAILURE);
						} else if (result == 2001) {
							handler.sendEmptyMessage(SERVER_ERROR);
						} else if (result == 4000) {
							handler.sendEmptyMessage(PARAMETER_ERROR);
						} else {
							handler.sendEmptyMessage(SERVER_ERROR);
						}
					} else {
						handler.sendEmptyMessage(SERVER_ERROR);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				handler.sendEmptyMessage(TIME_OUT);
			}
		});
	}
}
