/*
 * Shows the live state of one door sensor passed in through the launching Intent: its name and
 * location at start, then the last door open/close value and the time it was reported. Two sources
 * feed the same Handler. A device-detail POST made once in onCreate delivers its entries as
 * UPDATE_DEVICE_STATE messages. Broadcasts received between onStart and onStop arrive as
 * HANDLE_MSG messages. In both paths the message's control id is looked up in the local control
 * database to learn which action it reports, and the waiting dialog shown in initData is closed by
 * PULL_DATA_SUCCESS or PULL_DATA_FAILURE.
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
import com.calvemex.smarthome.util.Utils;
import com.calvemex.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HymanSensorActivity extends Activity {
	/**
	 * Device passed by the caller under Constants.EXTRA_DEVICE_BEAN; its device id filters
	 * broadcasts, and its gateway and device ids form the detail request.
	 */
	private DeviceBean deviceBean;
	private CtrlSQLiteHelp ctrlSQLiteHelp;

	private WaitingDialog waitingDialog;
	private LinearLayout llBack;
	private LinearLayout ll_log;
	private TextView tvTitle;

	private ImageView sensor_iv;// 传感器设备图标
	private TextView sensor_door;// 检测门内状态值
	private TextView sensor_door_time;// 检测门内时间值
	private TextView sensor_location;// 设备位置

	private static final int PULL_DATA_SUCCESS = 0x01;
	private static final int PULL_DATA_FAILURE = 0x02;
	private static final int HANDLE_MSG = 106;
	private static final int UPDATE_DEVICE_STATE = 107;

	private HymanSensorReceiver receiver;

	/**
	 * Views are only changed in handleMessage; the network callback and the broadcast receiver
	 * just post messages here.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PULL_DATA_SUCCESS:
				waitingDialog.cancel();
				break;
			case PULL_DATA_FAILURE:
				waitingDialog.cancel();
				break;

			case HANDLE_MSG:
				MsgBean msgBean = (MsgBean) msg.obj;
				if (msgBean == null) {
					return;
				}
				
				// Any other message type ends here, before the database lookup.
				if(msgBean.getType() != 5 && msgBean.getType() != 9){// 只处理类型为5和9的消息
					return;
				}
				
				// The control id maps to a CtrlBean whose device id and action id decide whether
				// and how this message changes the screen; an id missing from the database ends
				// handling.
				CtrlBean ctrlBean = DBManager.getDBManager().selectData(
						ctrlSQLiteHelp, "id", msgBean.getCtrlId());
				if (ctrlBean == null) {
					return;
				}
				
				if (msgBean.getType() == 9) {// 获取消息类型为9，说明是设备通讯状态改变
					// A type 9 message never updates the door fields; only value "1" for this
					// activity's own device shows the offline toast, and any other value or device
					// is dropped silently.
					if (msgBean.getValue().equals("1") && ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())) {
						Toast.makeText(HymanSensorActivity.this,
									R.string.device_is_offline,
									Toast.LENGTH_LONG).show();
						return;
					}
					return;
				} 
				// Type 5 reports for other devices arrive through the same broadcast actions, so
				// they are dropped here.
				if(!ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())){
					return;
				}
				
				// Only the door-state action changes the view; the other listed action and unknown
				// actions do nothing, and a value other than "0" or "1" leaves the text as it was.
				switch (ctrlBean.getAction_id()) {
				case "97e72359-a7b2-11e5-b360-b8975ab8b52a":
					break;
				case "c0d677e8-a7b3-11e5-b360-b8975ab8b52a":// 门内状态
					if (msgBean.getValue().equals("0")) {
						sensor_door.setText(R.string.device_close);
						sensor_door_time.setText(msgBean.getInitTime());							
					} else if (msgBean.getValue().equals("1")) {
						sensor_door.setText(R.string.device_open);
						sensor_door_time.setText(msgBean.getInitTime());							
					}
					break;
				default:
					break;
				}
				break;

			// Entries from the device-detail reply; unlike HANDLE_MSG there is no type or
			// device-id check, and the request itself carries this device's id.
			case UPDATE_DEVICE_STATE:
				if (msg == null) {
					return;
				}
				MsgBean msgBean_update = (MsgBean) msg.obj;
				if (msgBean_update == null) {
					return;
				}
				CtrlBean ctrlBean_update = DBManager.getDBManager().selectData(
						ctrlSQLiteHelp, "id", msgBean_update.getCtrlId());
				if (ctrlBean_update == null) {
					return;
				}
				switch (ctrlBean_update.getAction_id()) {
				case "97e72359-a7b2-11e5-b360-b8975ab8b52a":
					break;
				case "c0d677e8-a7b3-11e5-b360-b8975ab8b52a":// 门内状态
					if (msgBean_update.getValue().equals("0")) {
						sensor_door.setText(R.string.device_close);
						sensor_door_time.setText(msgBean_update.getInitTime());							
					} else if (msgBean_update.getValue().equals("1")) {
						sensor_door.setText(R.string.device_open);
						sensor_door_time.setText(msgBean_update.getInitTime());							
					}
					break;
				default:
					break;
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hyman_sensor);
		receiver = new HymanSensorReceiver();

		// Read before initNavigation and initView, which use its name and location.
		deviceBean = (DeviceBean) getIntent().getSerializableExtra(
				Constants.EXTRA_DEVICE_BEAN);

		// initView must run before initData, because initData shows the waiting dialog that
		// initView creates.
		initNavigation();
		initView();
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 注册广播接收器
		IntentFilter filter = new IntentFilter();// 实例化IntentFilter对象
		filter.addAction("smarthome.intent.action.AUTO_REPORT");// 添加Action
		filter.addAction("smarthome.intent.action.DEVICE_STATE");
		// Registered in onStart and unregistered in onStop, so broadcasts are handled only while
		// the activity is started; both actions lead to HANDLE_MSG.
		Utils.registerAppReceiver(this, receiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}

	private void initView() {
		waitingDialog = WaitingDialog.getInstance(this);

		sensor_iv = (ImageView) findViewById(R.id.hyman_sensor_iv);// 传感器设备
		sensor_door = (TextView) findViewById(R.id.tv_hyman_sensor_door);// 门内状态
		sensor_door_time = (TextView) findViewById(R.id.tv_hyman_sensor_door_time);// 门内时间
		sensor_location = (TextView) findViewById(R.id.tv_hyman_sensor_location);// 设备位置
		sensor_location.setText(deviceBean.getLocation());

		ll_log = (LinearLayout) findViewById(R.id.hyman_sensor_log);
		ll_log.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HymanSensorActivity.this,OperationLogActivity.class);
				intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
				startActivity(intent);
			}
		});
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

	private void initData() {
		// Created before the request is sent because handleMessage queries it for every incoming
		// message.
		ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
		waitingDialog.show();
		pullDeviceData();
	}

	private void pullDeviceData() {
		String url = Constants.HOST + Constants.DEVICE_DETAIL;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		// Parameters go out as a JSON body built by the streamer, with no elapsed-time field
		// added.
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);

		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", deviceBean.getGatewayId());
		params.put("deviceid", deviceBean.getDeviceId());

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] data) {
				JSONObject object;
				try {
					object = new JSONObject(new String(data));
					Log.e("HymanSensorActivity", "object:" + object.toString());

					int result = object.optInt("result");
					String msg = object.optString("msg");
					// Only result 2003 has an info array to apply; 1004 sets Constants.RESET,
					// shows a toast and closes the activity, and any other result just closes the
					// dialog.
					if (result == 2003) {

						JSONArray info = object.optJSONArray("info");
						for (int j = 0; info != null && j < info.length(); j++) {
							JSONObject item = info.optJSONObject(j);
							MsgBean msgBean = new MsgBean();
							// The second space-separated piece is kept, so "A B" becomes "B"; a
							// value without a space, or an empty one, is kept whole.
							String[] initTime = item.optString("inittime").split(" ");
							msgBean.setInitTime(initTime.length > 1 ? initTime[1] : initTime[0]);
							msgBean.setValue(item.optString("value"));
							msgBean.setCtrlId(item.optString("ctrlid"));
							Message message = Message.obtain();
							message.what = UPDATE_DEVICE_STATE;
							message.obj = msgBean;
							// Each entry is queued before PULL_DATA_SUCCESS below and the Handler
							// runs messages in order, so the dialog is cancelled only after all
							// entries are applied.
							handler.sendMessage(message);
						}
					} else if (result == 1004) {
						Constants.RESET = 1;
						Toast.makeText(HymanSensorActivity.this,
								R.string.modify_login_update, Toast.LENGTH_SHORT)
								.show();
						finish();
					}
					// Also sent after finish() in the 1004 case, so the dialog is still cancelled.
					handler.sendEmptyMessage(PULL_DATA_SUCCESS);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(PULL_DATA_FAILURE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] arg2, Throwable throwable) {
				// Every transport failure, whatever its cause, shows the time-out text.
				Toast.makeText(HymanSensorActivity.this,
						R.string.connect_time_out, Toast.LENGTH_LONG).show();
				handler.sendEmptyMessage(PULL_DATA_FAILURE);
			}
		});
	}

	/**
	 * Turns each broadcast into a HANDLE_MSG message; a missing extra gives a null MsgBean, which
	 * handleMessage ignores.
	 */
	class HymanSensorReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MsgBean msgBean = (MsgBean) intent
					.getSerializableExtra(Constants.EXTRA_MSG);
			Message msg = Message.obtain();
			msg.what = HANDLE_MSG;
			msg.obj = msgBean;
			handler.sendMessage(msg);
		}
	}
}
