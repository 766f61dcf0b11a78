/*
 * Shows one sensor device's CO2, temperature and humidity readings. It fills them first from a
 * server pull when the screen is created, then from broadcasts while the screen is started.
 * pullDeviceData turns each reading in the reply into a MsgBean and sends it to the main-thread
 * handler as UPDATE_DEVICE_STATE, while CarbonReceiver wraps each broadcast reading as HANDLE_MSG.
 * Both paths look up the control record by ctrl id in the local database and use its action id to
 * choose which text views to fill; only HANDLE_MSG also requires that control to belong to this
 * device. The waiting dialog opened in initData is closed by either PULL_DATA_SUCCESS or
 * PULL_DATA_FAILURE.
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

public class CarbonActivity extends Activity{
	
	/**
	 * Handler message codes; 0x01 and 0x02 differ from 106 and 107, so the four switch cases in
	 * handleMessage never collide.
	 */
	private static final int HANDLE_MSG = 106;
	private static final int PULL_DATA_SUCCESS = 0x01;
	private static final int PULL_DATA_FAILURE = 0x02;
	private static final int UPDATE_DEVICE_STATE = 107;
	
	private LinearLayout llBack;
	private TextView tvTitle;
	private TextView tvHumidity;
	private TextView tvHumidityUpdateTime;
	private TextView tvTemper;
	private TextView tvTemperUpdateTime;
	private TextView tvCarbonNum;
	private TextView tvCO2;
	private TextView tvCO2UpdataTime;
	private TextView tvLocation;
	private LinearLayout llLogcat;
	
	private DeviceBean deviceBean;
	private CarbonReceiver receiver;
	private CtrlSQLiteHelp ctrlSQLiteHelp;
	
	private WaitingDialog waitingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carbon);
		
		// The device must be supplied under EXTRA_DEVICE_BEAN, because initNavigation and initView
		// read its name and location straight away.
		deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
	    receiver = new CarbonReceiver();
		waitingDialog = WaitingDialog.getInstance(this);
		
		// Views are looked up before initData starts the request, because the handler writes into
		// them when readings arrive.
		initNavigation();
		initView();
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Both actions go to the same receiver, which treats them identically as HANDLE_MSG
		// readings.
		IntentFilter filter = new IntentFilter();
		filter.addAction("smarthome.intent.action.AUTO_REPORT");
		filter.addAction("smarthome.intent.action.DEVICE_STATE");
		Utils.registerAppReceiver(this, receiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Paired with the registration in onStart, so pushed readings are only applied while the
		// activity is started.
		unregisterReceiver(receiver);
	}

	private void initNavigation() {
		llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
		tvTitle = (TextView) findViewById(R.id.tv_activity_title);
		tvTitle.setText(deviceBean.getName());
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CarbonActivity.this.finish();
			}
		});
	}
	private void initView() {
		tvHumidity = (TextView) findViewById(R.id.tv_humidity_carbon);
		tvHumidityUpdateTime = (TextView) findViewById(R.id.tv_humidity_updateTime_carbon);
		
		tvTemper = (TextView) findViewById(R.id.tv_temperature_carbon);
		tvTemperUpdateTime = (TextView) findViewById(R.id.tv_temperature_updateTime_carbon);
		
		tvCarbonNum = (TextView) findViewById(R.id.tv_carbon_num);
		
		tvLocation = (TextView) findViewById(R.id.tv_carbon_location);
		tvLocation.setText(deviceBean.getLocation());
		
		tvCO2 = (TextView) findViewById(R.id.tv_CO2_carbon);
		tvCO2UpdataTime = (TextView) findViewById(R.id.tv_CO2_updateTime_carbon);
		
		llLogcat = (LinearLayout) findViewById(R.id.ll_logcat_carbon);
		llLogcat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CarbonActivity.this,OperationLogActivity.class);
				intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
				startActivity(intent);
			}
		});
	}
	private void initData() {
		ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
		waitingDialog.show();
		pullDeviceData();
	}
	
	/**
	 * 拉取环境传感器的详细信息
	 */
	private void pullDeviceData() {
		// The request sends credentials plus this device's gateway and device ids; with the JSON
		// streamer enabled the params go out as a JSON body, and the null elapsed field keeps the
		// streamer from adding its own timing entry.
		String url = Constants.HOST + Constants.DEVICE_DETAIL;
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(10);
		RequestParams params = new RequestParams();
		params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", deviceBean.getGatewayId());
		params.put("deviceid", deviceBean.getDeviceId());
		httpClient.post(url, params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject object = new JSONObject(new String(responseBody));
					Log.e("CarbonActivity", "object" + object.toString());
					// Result 2003 carries the readings in "info"; 1004 ends the session on this
					// screen; any other code updates nothing but still closes the dialog below.
					int result = object.optInt("result");
					object.optString("msg");
					if (result == 2003) {
						JSONArray array = object.optJSONArray("info");
						// A missing "info" array makes the loop run zero times, so no fields
						// change.
						for (int i = 0; array != null && i < array.length(); i++) {
							JSONObject obj = array.optJSONObject(i);
							MsgBean msgBean = new MsgBean();
							// Only the part after the first space is kept, so a "day time" value
							// shows just the time; a value with no space is shown whole.
							String[] initTime = obj.optString("inittime").split(" ");
							msgBean.setInitTime(initTime.length > 1 ? initTime[1] : initTime[0]);
							msgBean.setValue(obj.optString("value"));
							msgBean.setCtrlId(obj.optString("ctrlid"));
							// Each reading goes out as its own message, so the handler updates the
							// views one reading at a time.
							Message message = Message.obtain();
							message.what = UPDATE_DEVICE_STATE;
							message.obj = msgBean;
							handler.sendMessage(message);
						}
					} else if (result == 1004) {
						// Sets the shared Constants.RESET flag, shows the re-login text and closes
						// this screen.
						Constants.RESET = 1;
						Toast.makeText(CarbonActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
						CarbonActivity.this.finish();
						
					}
					// Reached for every reply that parsed, including 1004 and unknown codes, so
					// the dialog is always dismissed after parsing.
					handler.sendEmptyMessage(PULL_DATA_SUCCESS);
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not valid JSON skips all updates and only dismisses the
					// dialog.
					handler.sendEmptyMessage(PULL_DATA_FAILURE);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Every HTTP failure, timeouts included, shows the same time-out toast before
				// dismissing the dialog.
				Toast.makeText(CarbonActivity.this, R.string.connect_time_out, Toast.LENGTH_LONG).show();
				handler.sendEmptyMessage(PULL_DATA_FAILURE);
			}
		});
	}
	
	/**
	 * Created during field initialisation on the UI thread, so messages are handled on the main
	 * looper where views may be changed.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PULL_DATA_FAILURE:
				waitingDialog.cancel();
				break;
			case PULL_DATA_SUCCESS:
				waitingDialog.cancel();
				break;
			case HANDLE_MSG:
				MsgBean msgBean = (MsgBean) msg.obj;
				if (null != msgBean) {
					// The control is found by its "id" column; an unknown ctrl id returns null and
					// the reading is dropped.
					CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
					// Broadcasts can carry readings for any device, so a control that belongs to
					// another device id is ignored here.
					if (null != ctrlBean && ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())) {
						// The action id picks the slot: 0 fills the CO2 views, 1 the temperature
						// views, 2 the humidity views; any other action leaves -1 and falls to
						// default.
						int temp = -1;
						switch (ctrlBean.getAction_id()) {
						case "f9d0ce27-a7b2-11e5-b360-b8975ab8b540":
							temp = 0;
							break;
						case "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a":
							temp = 1;
							break;
						case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53d":
							temp = 2;
							break;
						}
						switch (temp) {
						case 0:
							//判断空气质量
							int number = Integer.parseInt(msgBean.getValue());
							// The ppm value picks an air-quality band, lower bound inclusive: 520
							// falls in 450–699 and shows carbon_fine; a value of 2000 or more, or
							// a negative one, reaches the final else and shows carbon_hypoxia.
							if (number>=0 && number<450) {//新鲜
								tvCarbonNum.setText(R.string.carbon_fresh);
							}else if (number>=450 && number<700) {///良好
								tvCarbonNum.setText(R.string.carbon_fine);
							}else if (number>=700 && number<1000) {
								tvCarbonNum.setText(R.string.carbon_good);
							}else if (number>=1000 && number<1500) {//浑浊
								tvCarbonNum.setText(R.string.carbon_turbid);
							}else if (number>=1500 && number<2000) {//脏
								tvCarbonNum.setText(R.string.carbon_dirty);
							}else{//缺氧
								tvCarbonNum.setText(R.string.carbon_hypoxia);
							}
							// Besides the band label, the raw value is shown with a "ppm" suffix
							// and the trimmed reading time.
							tvCO2.setText(msgBean.getValue()+"ppm");
							tvCO2UpdataTime.setText(msgBean.getInitTime());
							break;
						case 1:
							
							tvTemper.setText(msgBean.getValue()+"℃");
							tvTemperUpdateTime.setText(msgBean.getInitTime());
							break;
						case 2:
							tvHumidity.setText(msgBean.getValue()+"%RH");
							tvHumidityUpdateTime.setText(msgBean.getInitTime());
							break;

						default:
							break;
						}
					}
				}
				break;
			// Same mapping and bands as HANDLE_MSG, but without the device check, so changes to
			// the action ids or thresholds must be made in both cases.
			case UPDATE_DEVICE_STATE: {
				// data pulled for this device, so no device check here
				MsgBean msgBeanUpdate = (MsgBean) msg.obj;
				if (null != msgBeanUpdate) {
					// A null lookup result drops this reading; the other readings in the same
					// reply are still applied.
					CtrlBean ctrlBeanUpdate = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBeanUpdate.getCtrlId());
					if (null != ctrlBeanUpdate) {
						int temp = -1;
						switch (ctrlBeanUpdate.getAction_id()) {
						case "f9d0ce27-a7b2-11e5-b360-b8975ab8b540":
							temp = 0;
							break;
						case "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a":
							temp = 1;
							break;
						case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53d":
							temp = 2;
							break;
						}
						switch (temp) {
						case 0:
							//判断空气质量
							int number = Integer.parseInt(msgBeanUpdate.getValue());
							// Same band boundaries as above: for example 1200 shows carbon_turbid
							// and 1700 shows carbon_dirty.
							if (number>=0 && number<450) {
								tvCarbonNum.setText(R.string.carbon_fresh);
							}else if (number>=450 && number<700) {
								tvCarbonNum.setText(R.string.carbon_fine);
							}else if (number>=700 && number<1000) {
								tvCarbonNum.setText(R.string.carbon_good);
							}else if (number>=1000 && number<1500) {
								tvCarbonNum.setText(R.string.carbon_turbid);
							}else if (number>=1500 && number<2000) {
								tvCarbonNum.setText(R.string.carbon_dirty);
							}else{
								tvCarbonNum.setText(R.string.carbon_hypoxia);
							}
							tvCO2.setText(msgBeanUpdate.getValue()+"ppm");
							tvCO2UpdataTime.setText(msgBeanUpdate.getInitTime());
							break;
						case 1:
							tvTemper.setText(msgBeanUpdate.getValue()+"℃");
							tvTemperUpdateTime.setText(msgBeanUpdate.getInitTime());
							break;
						case 2:
							tvHumidity.setText(msgBeanUpdate.getValue()+"%RH");
							tvHumidityUpdateTime.setText(msgBeanUpdate.getInitTime());
							break;

						default:
							break;
						}
					}
				}
				break;
			}
			}
		};
	};
	/**
	 * Turns each broadcast into a HANDLE_MSG message, so the database lookup and view updates
	 * happen in the handler rather than in onReceive.
	 */
	class CarbonReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// If EXTRA_MSG is absent, the message carries null and the handler ignores it.
			MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
			Message message = Message.obtain();
			message.what = HANDLE_MSG;
			message.obj = msgBean;
			handler.sendMessage(message);
		}
		
	}
}
