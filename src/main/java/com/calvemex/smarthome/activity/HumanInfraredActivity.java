/*
 * Shows the live person-detection state of one infrared sensor, passed in as a DeviceBean. On
 * start it posts a detail request; each state entry in the reply becomes an UPDATE_DEVICE_STATE
 * message. While the activity is visible, a broadcast receiver turns pushed report messages into
 * HANDLE_MSG messages. In both cases the handler looks up the CtrlBean for the message's ctrl id
 * in the local database and matches its action id to update the status and time labels. The
 * receiver is registered in onStart and unregistered in onStop, so pushed updates arrive only
 * between those calls.
 */
package com.calvemex.smarthome.activity;

import android.annotation.SuppressLint;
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

public class HumanInfraredActivity extends Activity{
	
	private LinearLayout ll_log,llBack;
	private TextView tvTitle, sensor_location, sensor_shock, sensor_shock_time;
	
	private DeviceBean deviceBean;
	private CtrlSQLiteHelp ctrlSQLiteHelp;
	private WaitingDialog waitingDialog;
	/**
	 * Created once in onCreate and reused for every onStart and onStop pair.
	 */
	private HumanInfraredReceiver receiver;
	
	//msg type
	private final static int PULL_DATA_SUCCESS = 1; 
	private final static int PULL_DATA_FAILURE = 2; 
	
	private final static int HANDLE_MSG = 106;
	private final static int UPDATE_DEVICE_STATE = 107;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_human_infrared);
		receiver = new HumanInfraredReceiver();
		// Both initNavigation and initView read deviceBean, so it must be taken from the intent
		// before they run.
		deviceBean = (DeviceBean) this.getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
		initNavigation();
		initView();
		initData();
	}
	
	/**
	 * Registers for the auto-report and device-state broadcasts each time the screen becomes
	 * visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("smarthome.intent.action.AUTO_REPORT");
		intentFilter.addAction("smarthome.intent.action.DEVICE_STATE");
		
		Utils.registerAppReceiver(this, receiver, intentFilter);
	}
	
	/**
	 * Must stay paired with the registration in onStart; unregistering a receiver that is not
	 * registered throws IllegalArgumentException.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		this.unregisterReceiver(receiver);
	}
	
	/**
	 *  Description:init view
	 */
	private void initView(){
		// The dialog is created here because initData, which runs after initView, shows it right
		// away.
		waitingDialog = WaitingDialog.getInstance(HumanInfraredActivity.this);
		sensor_shock = (TextView) findViewById(R.id.tv_human_infrared_shock);
		sensor_shock_time = (TextView) findViewById(R.id.tv_human_infrared_shock_time);
		sensor_location = (TextView) findViewById(R.id.tv_human_infrared_location);
		sensor_location.setText(deviceBean.getLocation());

		ll_log = (LinearLayout)this.findViewById(R.id.human_infrared_log);
		ll_log.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HumanInfraredActivity.this, OperationLogActivity.class);
				intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
				HumanInfraredActivity.this.startActivity(intent);
			}
		});
	}
	
	/**
	 *  Description:init navigation
	 */
	private void initNavigation(){
		llBack = (LinearLayout)this.findViewById(R.id.layout_navigation_back);
		tvTitle = (TextView)findViewById(R.id.tv_activity_title);
		tvTitle.setText(deviceBean.getName());
		llBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 *  Description:init data
	 */
	private void initData(){
		// The database helper is created before the request is posted, because the handler uses it
		// to look up every reply entry.
		ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
		waitingDialog.show();
		pullDeviceData();
	}
	
	/**
	 *  Description:pull device detail data
	 */
	private void pullDeviceData(){
		String urlPath = Constants.HOST + Constants.DEVICE_DETAIL;

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		// The gateway id comes from the device bean, not from Constants.GATEWAY_ID, so the request
		// targets the gateway this device belongs to.
		params.put("gatewayid", deviceBean.getGatewayId());
		params.put("deviceid", deviceBean.getDeviceId());
		Log.e("HumanInfraredActivity", "params: gatewayid=" + deviceBean.getGatewayId() + ", deviceid=" + deviceBean.getDeviceId());
		client.post(urlPath, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				JSONObject object;
				try {
					object = new JSONObject(new String(body));
					Log.e("HumanInfraredActivity", "object:" + object.toString());
					int result = object.optInt("result");
					String msg = object.optString("msg");
					if(result == 2003){
						JSONArray infoArray = object.optJSONArray("info");
						JSONObject infoObject;
						MsgBean mb;
						Message msg1;
						for(int i=0;infoArray != null && i<infoArray.length();i++){
							infoObject = infoArray.optJSONObject(i);
							mb = new MsgBean();
							// Only the part after the first space is kept. For example, "D
							// 10:20:30" becomes "10:20:30"; a value with no space is kept whole,
							// and an empty value yields "".
							String[] initTime = infoObject.optString("inittime").split(" ");
							mb.setInitTime(initTime.length > 1 ? initTime[1] : initTime[0]);
							mb.setValue(infoObject.optString("value"));
							mb.setCtrlId(infoObject.optString("ctrlid"));
							// Each entry gets its own message, so the labels end up showing the
							// last matching entry in the array.
							msg1 = Message.obtain();
							msg1.what = UPDATE_DEVICE_STATE;
							msg1.obj = mb;
							handler.sendMessage(msg1);
						}
					}else if(result == 1004){
						Constants.RESET = 1;
						Toast.makeText(HumanInfraredActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
						finish();
					}
					handler.sendEmptyMessage(PULL_DATA_SUCCESS);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(PULL_DATA_FAILURE);
				}
			}

			// The toast is shown here directly, and the handler message only cancels the waiting
			// dialog.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] respinsBody, Throwable error) {
				//time out. remove the loading dialog
				Toast.makeText(HumanInfraredActivity.this, R.string.connect_time_out, Toast.LENGTH_LONG).show();	
				handler.sendEmptyMessage(PULL_DATA_FAILURE);
			}
			
		});
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case PULL_DATA_SUCCESS:
				waitingDialog.cancel();
				break;
			case PULL_DATA_FAILURE:
				waitingDialog.cancel();
				break;
			// Pushed messages can come from any device, so each one is checked against this
			// screen's device before the labels change.
			case HANDLE_MSG:
				MsgBean mb1 = (MsgBean) msg.obj;
				if(mb1 != null){
					// Only type 5 (state report) and type 9 (online change) are acted on; other
					// types are ignored.
					if(mb1.getType() == 5 || mb1.getType() == 9){
						CtrlBean cb = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", mb1.getCtrlId());
						if(cb != null){
							// A value of "1" for this device shows the offline toast; any other
							// value does nothing.
							if(mb1.getType() == 9){//online:1 设备掉线
								if(mb1.getValue().equals("1") && cb.getDevice_id().equals(deviceBean.getDeviceId())){
									Toast.makeText(HumanInfraredActivity.this, R.string.device_is_offline, Toast.LENGTH_LONG).show();
								}
							}else{
								// For type 5, the stored action id picks the labels to update: "0"
								// and "1" set the two states with the report time, and other
								// values leave them unchanged.
								if(cb.getDevice_id().equals(deviceBean.getDeviceId())){//监听的是执行该ActivityShow的设备
									switch(cb.getAction_id()){//不同的actionid
									case "b6899590-a7b3-11e5-b360-b8975ab8b52a"://存在人
										if(mb1.getValue().equals("0")){
											sensor_shock.setText(R.string.device_no_person);
											sensor_shock_time.setText(mb1.getInitTime());
										}else if(mb1.getValue().equals("1")){
											sensor_shock.setText(R.string.device_has_person);
											sensor_shock_time.setText(mb1.getInitTime());
										}
										break;
									default:
										break;
									}
								}
							}
						}
					}
				}
				break;
			// These entries come from this device's own detail request, so no device-id check is
			// made before matching the action id.
			case UPDATE_DEVICE_STATE:
				if(msg != null){
					MsgBean mb2 = (MsgBean) msg.obj;
					if(mb2 != null){
						CtrlBean cb = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", mb2.getCtrlId());
						if(cb != null){
							switch(cb.getAction_id()){
							case "97e72359-a7b2-11e5-b360-b8975ab8b52a":
								if(mb2.getValue().equals("1")){
								}
								break;
							case "b6899590-a7b3-11e5-b360-b8975ab8b52a"://存在人
								if(mb2.getValue().equals("0")){
									sensor_shock.setText(R.string.device_no_person);
									sensor_shock_time.setText(mb2.getInitTime());
								}else if(mb2.getValue().equals("1")){
									sensor_shock.setText(R.string.device_has_person);
									sensor_shock_time.setText(mb2.getInitTime());
								}
								break;
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 *  className:HumanInfraredReceiver
	 *  Description: 用于数据监听
	 */
	class HumanInfraredReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The bean is forwarded as it is, even if null. The handler skips null beans, so a
			// broadcast without the extra has no effect.
			MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
			
			Message msg = Message.obtain();
			msg.what = HANDLE_MSG;
			msg.obj = msgBean;
			handler.sendMessage(msg);
		}
		
	}
}
