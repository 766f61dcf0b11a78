/*
 * Shows one two-circuit switch device and lets the user turn each circuit on or off. onCreate
 * reads the DeviceBean from the intent, loads each circuit's CtrlBean from the local database by
 * device id and action id, builds the views, and then asks the server for the device's current
 * values. Values arrive on two paths, both as MsgBean messages to the main-thread handler: server
 * replies as UPDATE_DEVICE_STATE, and broadcasts received between onStart and onStop as
 * HANDLE_MSG. A tap sends the opposite value over SipUtil and locks that icon for three seconds.
 * The icons change only when a value comes back through the handler.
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
import android.view.View.OnClickListener;
import android.widget.ImageView;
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
import com.calvemex.smarthome.util.JsonUtils;
import com.calvemex.smarthome.util.SipUtil;
import com.calvemex.smarthome.util.Utils;
import com.calvemex.smarthome.widget.WaitingDialog;
import com.calvemex.smarthome.widget.WhewView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoadSwitchActivity extends Activity {
	/**
	 * The two message codes differ from PULL_DATA_SUCCESS and PULL_DATA_FAILURE, so one switch in
	 * the handler can tell all four apart.
	 */
	private static final int HANDLE_MSG = 106;
	private static final int UPDATE_DEVICE_STATE = 107;
	/** 拉取数据的状态码--成功 **/
	private static final int PULL_DATA_SUCCESS = 1;
	/** 拉取数据的状态码--失败 **/
	private static final int PULL_DATA_FAILURE = 2;
	protected static final String TAG = "RoadSwitchActivity";
	private WhewView wv_XiuXiu;
	private TextView tvTitle;
	private TextView tvRoadSwitch_one;
	private TextView tvRoadSwitch_two;
	private TextView tvLocation;
	private DeviceBean deviceBean;
	// 两路开关控制的bean
	private CtrlBean ctrlBeanSwitch_one;
	private CtrlBean ctrlBeanSwitch_two;
	// 数据库帮助类
	private CtrlSQLiteHelp ctrlSQLiteHelp;
	private LinearLayout llBack, ll_time, ll_log;
	private ImageView switchCheckBox_one, switchCheckBox_two;
	/**
	 * One timer serves both icons. Each tap schedules a new task on it, and mTask keeps only the
	 * latest one.
	 */
	private Timer mTimer;
	private TimerTask mTask;
	private RoadSwitchReceiver receiver;
	private WaitingDialog waitingDialog;
	/**
	 * The handler is built while the activity is constructed, so its messages run on the main
	 * thread where views may be changed. Every message cancels the waiting dialog first, whatever
	 * its code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (waitingDialog != null) {
				waitingDialog.cancel();
			}
			MsgBean msgBean;
			switch (msg.what) {
			case PULL_DATA_SUCCESS:
				waitingDialog.cancel();
				break;
			case PULL_DATA_FAILURE:
				waitingDialog.cancel();
				break;
			// Only type 5 reports for a control row of this device count. The value "0" shows the
			// circuit off (gray, unselected) and "1" shows it on (orange, selected). The value
			// "255" and any other value leave the icon unchanged, though the animation is still
			// stopped.
			case HANDLE_MSG:
				if (msg != null) {
					msgBean = (MsgBean) msg.obj;
					if (msgBean != null && msgBean.getType() == 5) {
						CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
						// Broadcasts can carry reports for any device, so this check drops rows
						// whose device_id is not the one shown here.
						if (ctrlBean != null && ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())) {
							wv_XiuXiu.stop();
							switch (ctrlBean.getAction_id()) {
							case "026b01d5-2b81-11e6-920c-005056b543f6"://第一路空开
								if (msgBean.getValue().equals("0")) {
									tvRoadSwitch_one.setTextColor(getResources().getColor(R.color.text_gray));
									switchCheckBox_one.setSelected(false);
								} else if (msgBean.getValue().equals("1")) {
									tvRoadSwitch_one.setTextColor(getResources().getColor(R.color.main_orange));
									switchCheckBox_one.setSelected(true);
								} else if (msgBean.getValue().equals("255")) {
								}
								break;
							case "3d524b6c-2b81-11e6-920c-005056b543f6"://第二路空开
								if (msgBean.getValue().equals("0")) {
									tvRoadSwitch_two.setTextColor(getResources().getColor(R.color.text_gray));
									switchCheckBox_two.setSelected(false);
								} else if (msgBean.getValue().equals("1")) {
									tvRoadSwitch_two.setTextColor(getResources().getColor(R.color.main_orange));
									switchCheckBox_two.setSelected(true);
								} else if (msgBean.getValue().equals("255")) {
								}
								break;
							default:
								break;
							}
						}
					}
				}
				break;
			// These values come from a request for this device only, so no type or device check is
			// made. The animation is not stopped on this path.
			case UPDATE_DEVICE_STATE:
				if (msg != null) {
					msgBean = (MsgBean) msg.obj;
					if (msgBean != null) {
						CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
						if(ctrlBean != null){
							switch (ctrlBean.getAction_id()) {
							case "026b01d5-2b81-11e6-920c-005056b543f6"://第一路空开
								if(msgBean.getValue().equals("1")){
									tvRoadSwitch_one.setTextColor(getResources().getColor(R.color.main_orange));
									switchCheckBox_one.setSelected(true);
								}else if(msgBean.getValue().equals("0")){
									tvRoadSwitch_one.setTextColor(getResources().getColor(R.color.text_gray));
									switchCheckBox_one.setSelected(false);
								}
								break;
							case "3d524b6c-2b81-11e6-920c-005056b543f6"://第二路空开
								if(msgBean.getValue().equals("1")){
									tvRoadSwitch_two.setTextColor(getResources().getColor(R.color.main_orange));
									switchCheckBox_two.setSelected(true);
								}else if(msgBean.getValue().equals("0")){
									tvRoadSwitch_two.setTextColor(getResources().getColor(R.color.text_gray));
									switchCheckBox_two.setSelected(false);
								}
								break;
							default:
								break;
							}
						}
					}
				}
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_road_switch);
		// The receiver is created once here and is registered and unregistered again on each start
		// and stop.
		receiver = new RoadSwitchReceiver();
		mTimer = new Timer();
		deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
		waitingDialog = WaitingDialog.getInstance(RoadSwitchActivity.this);
		ctrlSQLiteHelp = new CtrlSQLiteHelp(RoadSwitchActivity.this);
		//获取两路开关对应的bean
		ctrlBeanSwitch_one = DBManager.getDBManager().selectData(ctrlSQLiteHelp,"device_id" ,deviceBean.getDeviceId() , "action_id","026b01d5-2b81-11e6-920c-005056b543f6");
		ctrlBeanSwitch_two = DBManager.getDBManager().selectData(ctrlSQLiteHelp,"device_id" ,deviceBean.getDeviceId() , "action_id","3d524b6c-2b81-11e6-920c-005056b543f6");
		// deviceBean must be set before these calls, because all three read it for the title, the
		// location, the extras and the request.
		initNavigation();
		initView();
		initData();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		// Both actions reach the same receiver and become HANDLE_MSG messages.
		filter.addAction("smarthome.intent.action.AUTO_REPORT");
		filter.addAction("smarthome.intent.action.DEVICE_STATE");
		Utils.registerAppReceiver(this, receiver, filter);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Reports broadcast while the activity is stopped are not received.
		unregisterReceiver(receiver);
	}
	
	private void initNavigation() {
		llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
		tvTitle = (TextView) findViewById(R.id.tv_activity_title);
		tvTitle.setText(deviceBean.getName());
		llBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initView() {
		wv_XiuXiu = (WhewView) findViewById(R.id.wv_switch_curtainDetail);
		tvRoadSwitch_one = (TextView) findViewById(R.id.tv_road_switch_one);
		tvRoadSwitch_two = (TextView) findViewById(R.id.tv_road_switch_two);
		tvLocation = (TextView) findViewById(R.id.tv_road_switch_location);
		tvLocation.setText(deviceBean.getLocation());
		ll_time = (LinearLayout) findViewById(R.id.ll_time_road_switch);
		ll_time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RoadSwitchActivity.this, TimingControlActivity.class);
				intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
				startActivity(intent);
			}
		});
		ll_log = (LinearLayout) findViewById(R.id.ll_logcat_road_switch);
		ll_log.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RoadSwitchActivity.this, OperationLogActivity.class);
				intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
				startActivity(intent);
			}
		});
		switchCheckBox_one = (ImageView) findViewById(R.id.cb_road_switch_one);
		switchCheckBox_one.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops repeat taps until delayPost makes the icon clickable again three seconds
				// later. The selected state shows the current value, so a selected icon sends "0"
				// and an unselected one sends "1".
				switchCheckBox_one.setClickable(false);
				if (switchCheckBox_one.isSelected()) {
					if (ctrlBeanSwitch_one != null) {
						// The animation started here stops when a matching HANDLE_MSG report
						// arrives.
						wv_XiuXiu.setmType(2);
						wv_XiuXiu.start();
						delayPost(switchCheckBox_one);
						// The command carries the control row id, the target value and today's
						// date formatted like 2024/05/01.
						JSONObject message = JsonUtils.getInstance(RoadSwitchActivity.this).controlToJson(ctrlBeanSwitch_one.getId(), "0", Utils.getCurrentTime("yyyy/MM/dd"));
						SipUtil.getSipUtilInstance().sendTextMessage(message);
					}
				} else {
					if (ctrlBeanSwitch_one != null) {
						wv_XiuXiu.setmType(2);
						wv_XiuXiu.start();
						delayPost(switchCheckBox_one);
						JSONObject message = JsonUtils.getInstance(RoadSwitchActivity.this).controlToJson(ctrlBeanSwitch_one.getId(), "1", Utils.getCurrentTime("yyyy/MM/dd"));
						SipUtil.getSipUtilInstance().sendTextMessage(message);
					}
				}
			}
		});
		switchCheckBox_two = (ImageView) findViewById(R.id.cb_road_switch_two);
		switchCheckBox_two.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchCheckBox_two.setClickable(false);
				if (switchCheckBox_two.isSelected()) {
					if (ctrlBeanSwitch_two != null) {
						wv_XiuXiu.setmType(2);
						wv_XiuXiu.start();
						delayPost(switchCheckBox_two);
						JSONObject message = JsonUtils.getInstance(RoadSwitchActivity.this).controlToJson(ctrlBeanSwitch_two.getId(), "0", Utils.getCurrentTime("yyyy/MM/dd"));
						SipUtil.getSipUtilInstance().sendTextMessage(message);
					}
				} else {
					if (ctrlBeanSwitch_two != null) {
						wv_XiuXiu.setmType(2);
						wv_XiuXiu.start();
						delayPost(switchCheckBox_two);
						JSONObject message = JsonUtils.getInstance(RoadSwitchActivity.this).controlToJson(ctrlBeanSwitch_two.getId(), "1", Utils.getCurrentTime("yyyy/MM/dd"));
						SipUtil.getSipUtilInstance().sendTextMessage(message);
					}
				}
			}
		});
	}
	
	private void initData() {
		ctrlSQLiteHelp = new CtrlSQLiteHelp(RoadSwitchActivity.this);
		// The dialog stays up until the handler receives its first message.
		waitingDialog.show();
		pullDeviceData();
	}
	
	/** 获取网络数据 **/
	private void pullDeviceData() {
		String url = Constants.HOST + Constants.DEVICE_DETAIL;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		// With the JSON streamer on, the four parameters are sent as a JSON body rather than as
		// form fields.
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		params.put("deviceid", deviceBean.getDeviceId());
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				JSONObject object;
				try {
					object = new JSONObject(new String(responseBody));
					Log.e(TAG, "object:"+object.toString());
					// Code 2003 carries an info array. Each element becomes its own
					// UPDATE_DEVICE_STATE message. For example, {"value":"1","ctrlid":X} selects
					// whichever circuit row X maps to. Code 1004 sets Constants.RESET, shows a
					// toast and closes the screen.
					int result = object.optInt("result");
					String msg = object.optString("msg");
					if (result == 2003) {
						JSONArray info = object.optJSONArray("info");
						for (int j = 0; info != null && j < info.length(); j++) {
							JSONObject item = info.optJSONObject(j);
							MsgBean msgBean = new MsgBean();
							msgBean.setValue(item.optString("value"));
							msgBean.setCtrlId(item.optString("ctrlid"));
							android.os.Message message = android.os.Message.obtain();
							message.what = UPDATE_DEVICE_STATE;
							message.obj = msgBean;
							handler.sendMessage(message);
						}
					} else if (result == 1004) {
						Constants.RESET = 1;
						Toast.makeText(RoadSwitchActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
						finish();
					}
					// This is sent for every reply that parses, whatever its result code, so the
					// dialog closes even when no values came back.
					handler.sendEmptyMessage(PULL_DATA_SUCCESS);
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply body that is not valid JSON lands here, and nothing on the screen is
					// updated.
					handler.sendEmptyMessage(PULL_DATA_FAILURE);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On a network error or timeout the dialog is closed through the handler and the
				// icons keep their layout defaults.
				handler.sendEmptyMessage(PULL_DATA_FAILURE);
				Toast.makeText(RoadSwitchActivity.this, R.string.connect_time_out, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Makes the view clickable again after a one-shot delay of 3000 ms on mTimer. Because
	 * TimerTask runs on the timer's own thread, the change is posted to the view.
	 */
	private void delayPost(final View view) {
		mTask = new TimerTask() {
			@Override
			public void run() {
				// Views are changed on the main thread, not the timer's.
				view.post(new Runnable() {
					@Override
					public void run() {
						view.setClickable(true);
					}
				});
			}
		};
		mTimer.schedule(mTask, 3000);
	}
	
	/**
	 * Forwards each broadcast's MsgBean unchanged, so all filtering by type, control row and
	 * device happens in the handler on the main thread.
	 */
	class RoadSwitchReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
			android.os.Message message = android.os.Message.obtain();
			message.what = HANDLE_MSG;
			message.obj = msgBean;
			handler.sendMessage(message);
		}
	}
}
