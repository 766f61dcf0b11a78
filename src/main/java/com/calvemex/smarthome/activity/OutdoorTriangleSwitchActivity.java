/*
 * Shows the latest state of one device from the intent as two rows, wind speed and light, each
 * showing alarm or normal plus an update time. On create it fetches the device's current values by
 * a JSON POST, and each returned entry is posted as an UPDATE_DEVICE_STATE message. Between
 * onStart and onStop a broadcast receiver forwards pushed MsgBean reports as HANDLE_MSG messages.
 * Both paths end in the main-thread handler, which finds the control in the local database by ctrl
 * id and maps its action id to a row. The log row opens OperationLogActivity for the same device.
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

public class OutdoorTriangleSwitchActivity extends Activity {
	private LinearLayout llBack;
	private TextView tvTitle;
	private LinearLayout ll_log;
	private WaitingDialog waitingDialog;
	private DeviceBean deviceBean;
	private OutdoorTriangleSwitchReceiver receiver;
	private CtrlSQLiteHelp ctrlSQLiteHelp;
	
	//控件
	private TextView tvLocation;
	private TextView tvWindSpeed;
	private TextView tvWindSpeedUpdate;
	private TextView tvLight;
	private TextView tvLightUpdate;
	
	
	private static final int HANDLE_MSG = 106;
	private static final int UPDATE_DEVICE_STATE = 107;		//更新控件的显示状态
	private static final int PULL_DATA_SUCCESS = 1;
	private static final int PULL_DATA_FAILURE = 2;
	
	/**
	 * All view changes happen here on the main thread; the network and broadcast callbacks only
	 * post messages.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Both fetch outcomes just close the waiting dialog shown in initData.
			case PULL_DATA_SUCCESS:
				waitingDialog.cancel();
				break;
			case PULL_DATA_FAILURE:
				waitingDialog.cancel();
				break;
			case HANDLE_MSG: {
				MsgBean msgBean = (MsgBean) msg.obj;
				int place = -1;
				if(msgBean != null){
					// The local control row links the pushed ctrl id to a device and an action; an
					// unknown ctrl id ends handling of the message.
					CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
					if(ctrlBean == null){
						break;
					}
					// Pushed reports can belong to any device, so only those for this activity's
					// device change the screen.
					if(ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())){
						// Type 9 reports only warn that the device is offline when the value is
						// "1"; other values are ignored and no row changes.
						if(msgBean.getType() == 9){
							if(msgBean.getValue().equals("1")){
								Toast.makeText(OutdoorTriangleSwitchActivity.this, R.string.device_is_offline, Toast.LENGTH_LONG).show();
							}
						}else{
							// Only two action ids are mapped: the first to the wind speed row
							// (place 0), the second to the light row (place 1). Any other id
							// leaves place at -1 and nothing is updated.
							switch (ctrlBean.getAction_id()) {
							case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a":
								place = 0;
								break;
							case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53b":
								place = 1;
								break;
							}
							
							switch (place) {
							case 0:
								Log.e("will", "风速："+msgBean.getValue());
								// Only a value of exactly "1" shows the alarm text; any other
								// value, such as "0" or "", shows normal.
								if(msgBean.getValue().equals("1")){
									tvWindSpeed.setText(getString(R.string.main_alarm));
								}else{
									tvWindSpeed.setText(getString(R.string.device_normal));
								}
								tvWindSpeedUpdate.setText(msgBean.getInitTime());
								break;
							case 1:
								Log.e("will", "光度百分比："+msgBean.getValue());
								if(msgBean.getValue().equals("1")){
									tvLight.setText(getString(R.string.main_alarm));
								}else{
									tvLight.setText(getString(R.string.device_normal));
								}
								tvLightUpdate.setText(msgBean.getInitTime());
								break;
							}
						}
					}
				}
				break;
			}
				
			case UPDATE_DEVICE_STATE:
				
				// These beans come from pullDeviceData's request for this device, so no device or
				// type check is made here; an unknown ctrl id still stops handling.
				if(msg != null){
					MsgBean msgBeanUpdate = (MsgBean) msg.obj;
					if (msgBeanUpdate != null) {
						CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBeanUpdate.getCtrlId());
						String action_id = "";
						if (ctrlBean != null) {
							action_id = ctrlBean.getAction_id();
						} else {
							break;
						}
						int place = -1;
						
						switch (action_id) {
						case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a":
							place = 0;
							break;
						case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53b":
							place = 1;
							break;
						}
						
						switch (place) {
						case 0:
							Log.e("will", "风速："+msgBeanUpdate.getValue());
							if(msgBeanUpdate.getValue().equals("1")){
								tvWindSpeed.setText(getString(R.string.main_alarm));
							}else{
								tvWindSpeed.setText(getString(R.string.device_normal));
							}
							tvWindSpeedUpdate.setText(msgBeanUpdate.getInitTime());
							break;
						case 1:
							Log.e("will", "光度百分比："+msgBeanUpdate.getValue());
							if(msgBeanUpdate.getValue().equals("1")){
								tvLight.setText(getString(R.string.main_alarm));
							}else{
								tvLight.setText(getString(R.string.device_normal));
							}
							tvLightUpdate.setText(msgBeanUpdate.getInitTime());
							break;
						}
					}else{
						break;
					}
				}
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outdoor_triangle_switch);
		deviceBean = (DeviceBean) getIntent().getSerializableExtra(
				Constants.EXTRA_DEVICE_BEAN);
		
		// The receiver is created here but registered only in onStart.
		receiver = new OutdoorTriangleSwitchReceiver();
		waitingDialog = WaitingDialog.getInstance(this);
		
		initNavigation();
		initView();
		initData();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Registration happens on every start and removal on every stop, so pushed reports reach
		// the handler only while the activity is started.
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("smarthome.intent.action.AUTO_REPORT");
		ifilter.addAction("smarthome.intent.action.DEVICE_STATE");			//监测设备的在线或不在线状态
		Utils.registerAppReceiver(this, receiver, ifilter);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// This removes the receiver registered in onStart; the two calls must stay paired, one
		// removal for each registration.
		unregisterReceiver(receiver);
	}
	
	private void initNavigation() {
		llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
		tvTitle = (TextView) findViewById(R.id.tv_activity_title);
		tvTitle.setText(deviceBean.getName());
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initView() {
		tvLocation = (TextView) findViewById(R.id.tv_outdoorTriangleSwitch_location);
		tvLocation.setText(deviceBean.getLocation());
		tvWindSpeed = (TextView) findViewById(R.id.tv_windSpeed_outdoorTriangleSwitch);
		tvWindSpeedUpdate = (TextView) findViewById(R.id.tv_windSpeed_updateTime_outdoorTriangleSwitch);
		tvLight = (TextView) findViewById(R.id.tv_light_outdoorTriangleSwitch);
		tvLightUpdate = (TextView) findViewById(R.id.tv_light_updateTime_outdoorTriangleSwitch);
		ll_log = (LinearLayout) findViewById(R.id.ll_logcat_outdoorTriangleSwitch);
		ll_log.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent_log=new Intent(OutdoorTriangleSwitchActivity.this, OperationLogActivity.class);
				intent_log.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
				startActivity(intent_log);
			}
		});
	}
	
	private void initData() {
		// The database helper is created before the first fetch and before onStart registers the
		// receiver, because both message paths query it in the handler.
		ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
		
		waitingDialog.show();
		pullDeviceData();
	}
	
	/**
	 * 拉取设备的最新数据
	 */
	private void pullDeviceData(){
		String url = Constants.HOST+Constants.DEVICE_DETAIL;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		params.put("deviceid", deviceBean.getDeviceId());
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject object = new JSONObject(new String(responseBody));
					Log.e("OutdoorTriangleSwitch", "object:" + object.toString());
					
					int result = object.optInt("result");
					String msg = object.optString("msg");
					
					// Only result 2003 yields entries; any other result shows the server's msg
					// text. Either way PULL_DATA_SUCCESS follows, and since the handler takes
					// messages in order, the dialog closes after the row updates queued before it.
					if(result == 2003){
						JSONArray info = object.optJSONArray("info");
						// A missing info array yields no updates but still closes the dialog.
						for(int i = 0; info != null && i < info.length(); i++){
							JSONObject json = info.optJSONObject(i);
							
							MsgBean msgBean = new MsgBean();
							// Keeps the text after the first space, so "<day> 08:30:00" becomes
							// "08:30:00". A value with no space is kept whole.
							String[] initTime = (json.optString("inittime")).split(" ");
							msgBean.setInitTime(initTime.length > 1 ? initTime[1] : initTime[0]);
							msgBean.setValue(json.optString("value"));
							msgBean.setCtrlId(json.optString("ctrlid"));
							
							// One message is posted per entry; entries whose ctrl id maps to
							// neither action are dropped in the handler.
							Message message = Message.obtain();
							message.what = UPDATE_DEVICE_STATE;
							message.obj = msgBean;
							handler.sendMessage(message);
						}
					} else {
						Toast.makeText(OutdoorTriangleSwitchActivity.this, msg, Toast.LENGTH_LONG).show();
					}
					handler.sendEmptyMessage(PULL_DATA_SUCCESS);
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not valid JSON closes the dialog without changing any row.
					handler.sendEmptyMessage(PULL_DATA_FAILURE);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On network failure the rows keep their current text and no message is shown.
				handler.sendEmptyMessage(PULL_DATA_FAILURE);
			}
		});
	}
	
	class OutdoorTriangleSwitchReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives a null bean, which the handler ignores.
			MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
			Message msg = Message.obtain();
			msg.what = HANDLE_MSG;
			msg.obj = msgBean;
			handler.sendMessage(msg);
		}
		
	}
}
