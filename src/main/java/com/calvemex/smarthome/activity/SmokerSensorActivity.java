/*
 * Shows the alarm state of one smoke sensor device and the time of its last report. onCreate reads
 * the DeviceBean from the intent, shows the waiting dialog and pulls the device's current state
 * over HTTP; each entry of the reply becomes a MsgBean posted to the Handler as
 * UPDATE_DEVICE_STATE. Between onStart and onStop a receiver forwards state broadcasts to the same
 * Handler as HANDLE_MSG. Both paths write the safety or alert text and the time into the views on
 * the main thread. A log row opens OperationLogActivity for the same device.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.CtrlBean;
import com.calvemex.smarthome.bean.DeviceBean;
import com.calvemex.smarthome.bean.MsgBean;
import com.calvemex.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.smarthome.database.DBManager;
import com.calvemex.smarthome.util.Utils;
import com.calvemex.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmokerSensorActivity extends Activity {

	private LinearLayout llBack;
	private TextView tvTitle;
	
	private DeviceBean deviceBean;
	
	private CtrlSQLiteHelp ctrlSQLiteHelp;
	private TextView smoker_sensor_location;
	private TextView smoker_sensor_smoker;
	private TextView smoker_sensor_smoker_time;
	private LinearLayout ll_log;
	
	private WaitingDialog waitingDialog;
	/**
	 * Handler codes: HANDLE_MSG carries beans from broadcasts and UPDATE_DEVICE_STATE carries
	 * beans built from the HTTP reply, both in msg.obj.
	 */
	private static final int PULL_DATA_SUCCESS = 1;
	private static final int PULL_DATA_FAILURE = 2;
	private static final int HANDLE_MSG = 106;
	private static final int UPDATE_DEVICE_STATE = 107;
	private SmokerReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smoker_sensor);
		
		// The extra must be present, because the navigation, views and request all read
		// deviceBean.
		deviceBean=(DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
		receiver=new SmokerReceiver();
		// initView must run before initData, which shows the dialog that initView obtains.
		// ctrlSQLiteHelp is created in initData, before the Handler can process any message.
		initNavigation();
		initView();
		initData();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter=new IntentFilter();
		filter.addAction("smarthome.intent.action.AUTO_REPORT");
		filter.addAction("smarthome.intent.action.DEVICE_STATE");
		Utils.registerAppReceiver(this, receiver, filter);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}

	private void initNavigation() {
		llBack=(LinearLayout) findViewById(R.id.layout_navigation_back);
		tvTitle=(TextView) findViewById(R.id.tv_activity_title);
		tvTitle.setText(deviceBean.getName());
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initView() {
		waitingDialog=WaitingDialog.getInstance(this);
		smoker_sensor_location=(TextView) findViewById(R.id.tv_smoker_location);
		smoker_sensor_smoker=(TextView) findViewById(R.id.tv_smoker_sensor_door);
		smoker_sensor_smoker_time=(TextView) findViewById(R.id.tv_smoker_sensor_door_time);
		smoker_sensor_location.setText(deviceBean.getLocation());
		ll_log=(LinearLayout) findViewById(R.id.smoker_sensor_log);
		ll_log.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SmokerSensorActivity.this, OperationLogActivity.class);
				intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
				startActivity(intent);
			}
		});
	}

	private void initData() {
		ctrlSQLiteHelp=new CtrlSQLiteHelp(this);
		waitingDialog.show();
		pullDeviceData();
	}

	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PULL_DATA_SUCCESS:
				waitingDialog.cancel();
				break;
			case PULL_DATA_FAILURE:
				waitingDialog.cancel();
				break;
			// The control id is resolved to a database row, and messages for other devices are
			// dropped. For type 9 the offline notice is shown only on value "1", and the break
			// then leaves the outer switch, so type 9 never changes the views.
			case HANDLE_MSG:
				MsgBean msgBean=(MsgBean) msg.obj;
				if(msgBean!=null){
					CtrlBean ctrlBean=DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
					if(ctrlBean!=null){
						if(ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())){
							if(msgBean.getType()==9){
								if(msgBean.getValue().equals("1")){
									Toast.makeText(SmokerSensorActivity.this,getResources().getString(R.string.device_is_offline),Toast.LENGTH_LONG).show();
								}
								break;
							}
					     // For the smoke action id, "0" shows the safety text and "1" the alert
					     // text, each with the bean's init time; any other value leaves both views
					     // unchanged.
					     switch (ctrlBean.getAction_id()) {
					     case "c7bc1ed2-a7b3-11e5-b360-b8975ab8b52a":
					     	switch (msgBean.getValue()) {
					    	 case "0":
						          smoker_sensor_smoker.setText(getResources().getString(R.string.device_safety));
						          smoker_sensor_smoker_time.setText(msgBean.getInitTime());
						          break;
					          case "1":
						          smoker_sensor_smoker.setText(getResources().getString(R.string.device_alert));
						          smoker_sensor_smoker_time.setText(msgBean.getInitTime());
						          break;
					                 }
					        break; 
					        
						}
					}
				}
			}
				break;
			// Unlike HANDLE_MSG, this path has no device or type check, and for the smoke action
			// id the time view is set whatever the value is.
			case UPDATE_DEVICE_STATE:
				MsgBean msgBeanUpdate=(MsgBean) msg.obj;
				if(msgBeanUpdate!=null){
					CtrlBean ctrlBean=DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBeanUpdate.getCtrlId());
					if(ctrlBean!=null){
						String action_id = ctrlBean.getAction_id();
						switch (action_id) {
						case "c7bc1ed2-a7b3-11e5-b360-b8975ab8b52a":
							if(msgBeanUpdate.getValue().equals("0")){
				    			smoker_sensor_smoker.setText(getResources().getString(R.string.device_safety));
							}else if(msgBeanUpdate.getValue().equals("1")){
								smoker_sensor_smoker.setText(getResources().getString(R.string.device_alert));
							}
							smoker_sensor_smoker_time.setText(msgBeanUpdate.getInitTime());
							break;
						case "97e72359-a7b2-11e5-b360-b8975ab8b52a":
							if(msgBeanUpdate.getValue().equals("1")){
							}
							break;
						}
					}
				}
				break;
			}
		
		}
	};
	
	/**
	 * Posts userid, access token, the device's own gateway id and device id as a JSON body. Result
	 * 2003 posts one message per info entry; 1004 sets Constants.RESET to 1, shows a notice and
	 * finishes. The dialog shown in initData is closed whether the request fails, the body fails
	 * to parse or it parses.
	 */
	private void pullDeviceData() {
		String url=Constants.HOST+Constants.DEVICE_DETAIL;
		AsyncHttpClient client=new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params=new RequestParams();
	//	{"userid:"userid","accesstoken":"accesstoken","gatewayid":"gatewayid","deviceid":"deviceid"}
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		params.put("userid",Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", deviceBean.getGatewayId());
		params.put("deviceid", deviceBean.getDeviceId());
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject object=new JSONObject(new String(responseBody));
					Log.e("SmokerSensorActivity", "object:"+object.toString());
					int result=object.optInt("result");
					object.optString("msg");
					if(result==2003){
						JSONArray info=object.optJSONArray("info");
						// The null check covers a 2003 reply without an info array; no state
						// messages are posted then.
						for(int i=0;info != null && i<info.length();i++){
							JSONObject jsonObject = info.optJSONObject(i);
							MsgBean msgBean=new MsgBean();
							// Keeps the second space-separated part, e.g. "day hh:mm" gives
							// "hh:mm". With no space the whole string is kept, and a missing key
							// gives "", since optString returns an empty string.
							String[] initTime = jsonObject.optString("inittime").split(" ");
							msgBean.setInitTime(initTime.length > 1 ? initTime[1] : initTime[0]);
							msgBean.setValue(jsonObject.optString("value"));
							msgBean.setCtrlId(jsonObject.optString("ctrlid"));
			    			Message msgUpdate=Message.obtain();
			    			msgUpdate.what=UPDATE_DEVICE_STATE;
			    			msgUpdate.obj=msgBean;
			    			handler.sendMessage(msgUpdate);
						}
					}   else if(result==1004){
	              	  Constants.RESET=1;
	                  Toast.makeText(SmokerSensorActivity.this,R.string.modify_login_update, Toast.LENGTH_SHORT).show();
	                  finish();
					}
					handler.sendEmptyMessage(PULL_DATA_SUCCESS);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(PULL_DATA_FAILURE);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(SmokerSensorActivity.this,R.string.connect_time_out, Toast.LENGTH_LONG).show();
				handler.sendEmptyMessage(PULL_DATA_FAILURE);
			}
		});
	
	}
	
	class SmokerReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every matching broadcast is forwarded, even one without the extra; the Handler skips
			// a null bean.
			MsgBean msgBean=(MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
			Message msg=Message.obtain();
			msg.what=HANDLE_MSG;
			msg.obj=msgBean;
			handler.sendMessage(msg);
		}
		
	}
}
