/*
 * Lets the user rename the current gateway by posting a new nickname to the server and reporting
 * the outcome with toasts. A tap on the OK button validates the trimmed text, stores it in the
 * name field and calls pushData, which posts it with the session values held in Constants. The
 * HTTP callbacks turn the server's code and result into one message code each and send it to the
 * handler. The handler shows the toast and, on success, copies the stored name into
 * Constants.GATEWAY_RENAME and closes with RESULT_OK.
 */
package com.calvemex.smarthome.activity;

import android.annotation.SuppressLint;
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

public class GatewayRenameActivity extends Activity{
	//toast返回状态信息
	private final static int SUCCESS = 1;
	private final static int ALREADY_EXIST = 0;
	private final static int TOKEN_FAILURE = -1; //accesstoken failure
	private final static int SERVER_ERROR = -2; //服务器异常
	private final static int PARAMETER_ERROR = -3; //参数错误
	/**
	 * The same 10 serves as the value passed to setTimeout and as the handler code for a failed
	 * request; it does not clash with the other codes, 1 down to -3.
	 */
	private final static int TIME_OUT = 10; //连接超时
	
	private LinearLayout layout_navigation,layout_back;
	private TextView txt_title;
	private ClearableEditText etName;
	private Button btnOK;
	
	/**
	 * Set on each valid tap and read again by the handler on SUCCESS, so the saved value is the
	 * one that was actually sent.
	 */
	private String name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gateway_rename);
		
		setNavigation();
		initView();
	}
	
	/**
	 *  Description:set navigation
	 */
	private void setNavigation(){
		layout_navigation = (LinearLayout)findViewById(R.id.include_layout_gatewayRename);
		layout_navigation.setBackgroundColor(this.getResources().getColor(R.color.main_orange));
		
		layout_back = (LinearLayout)findViewById(R.id.layout_navigation_back);
		layout_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		txt_title = (TextView)findViewById(R.id.tv_activity_title);
		txt_title.setText(R.string.gateway_name);
	}
	
	/**
	 *  Description:init view
	 */
	private void initView(){
		etName = (ClearableEditText)findViewById(R.id.et_nickname_gatewayRename);
		
		btnOK = (Button)findViewById(R.id.btn_ok_gatewayRename);
		btnOK.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The text is trimmed before both checks, so an input of only spaces counts as
				// empty. A nine-character name such as "ABCDEFGHI" fails the limit of 8 and is
				// never sent.
				name = etName.getText().toString().trim();
				if(name == null || name.isEmpty()){
					Toast.makeText(GatewayRenameActivity.this, R.string.none_name, Toast.LENGTH_SHORT).show();
				}else if(name.length() > 8){
					Toast.makeText(GatewayRenameActivity.this, R.string.name_more_than, Toast.LENGTH_SHORT).show();
				}else{				
					pushData(name);
				}
			}
			
		});
	}
	
	/**
	 *  Description:submit name to server
	 */
	private void pushData(String name){
		String urlPath = Constants.HOST + Constants.EDIT_GATEWAY_NAME;
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(TIME_OUT);
		RequestParams params = new RequestParams();
		// The parameters go out as a JSON body, and the null elapsed field keeps the library from
		// adding its own timing key to that body.
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		params.put("nickname", name);
		client.post(urlPath, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				JSONObject object;
				try {
					object = new JSONObject(new String(body));
					Log.e("GatewayRenameActivity", "object:" + object.toString());
					// optInt returns 0 for a missing or non-numeric key, so a reply without "code"
					// or "result" ends up as SERVER_ERROR.
					int code = object.optInt("code");					
					int result = object.optInt("result");
					
					// Only code 200 with result 2003 counts as success. For example, code 200 with
					// result 4000 becomes PARAMETER_ERROR, and code 500 with any result becomes
					// SERVER_ERROR.
					if(code == 200){
						if(result == 2003){//请求/响应成功
							handler.sendEmptyMessage(SUCCESS);
						}else if(result == 2002){//数据重复 
							handler.sendEmptyMessage(ALREADY_EXIST);
						}else if(result == 1004){
							//back to login activity
							handler.sendEmptyMessage(TOKEN_FAILURE);
						}else if(result == 2001){
							handler.sendEmptyMessage(SERVER_ERROR);
						}else if(result == 4000){
							handler.sendEmptyMessage(PARAMETER_ERROR);
						}else{
							handler.sendEmptyMessage(SERVER_ERROR);
						}
					}else{
						handler.sendEmptyMessage(SERVER_ERROR);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			}

			// The library calls this for connection errors and for error HTTP statuses alike, and
			// every such case is reported as TIME_OUT.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] respinsBody, Throwable error) {
				//time out
				handler.sendEmptyMessage(TIME_OUT);
			}
			
		});
	}
	
	/**
	 *  Description:message control and operations
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		// The handler was built on the thread that created the activity, so its toasts and finish
		// calls run there.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case TIME_OUT:
				Toast.makeText(GatewayRenameActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS:
				Toast.makeText(GatewayRenameActivity.this, R.string.submitted_successfully, Toast.LENGTH_SHORT).show();
				// The new name is published and the result set before finish, so the calling
				// screen receives RESULT_OK together with the updated value.
				Constants.GATEWAY_RENAME = name;
				setResult(RESULT_OK);
				finish();
				break;
			case ALREADY_EXIST:
				Toast.makeText(GatewayRenameActivity.this, R.string.is_not_modify, Toast.LENGTH_SHORT).show();
				break;
			case TOKEN_FAILURE:
				// A rejected token sets Constants.RESET to 1 and closes this screen without
				// setting a result.
				Constants.RESET = 1;
				Toast.makeText(GatewayRenameActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case SERVER_ERROR:
				// SERVER_ERROR and PARAMETER_ERROR show the same connect_time_out text as
				// TIME_OUT.
				Toast.makeText(GatewayRenameActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
				break;
			case PARAMETER_ERROR:
				Toast.makeText(GatewayRenameActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
