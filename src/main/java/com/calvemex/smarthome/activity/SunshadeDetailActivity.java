/*
 * Shows one sunshade device, sends it position and pause commands, and shows the position it
 * reports. onCreate reads the device from the intent, starts an HTTP POST for its current state,
 * and looks up the local control record whose action id matches the fixed string. Commands are
 * built from that record and sent over the SIP text channel, so nothing is sent if the lookup
 * found no record. HTTP results and broadcast replies both become Messages for the main-thread
 * handler. The handler maps each reply's ctrl id back to a control record before touching the seek
 * bar or showing a toast.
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
import android.widget.Button;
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

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SunshadeDetailActivity extends Activity {
	private SunshadeDetailReceiver receiver;
	private CtrlBean ctrlBean;
	private CtrlSQLiteHelp ctrlSQLiteHelp;
	private DeviceBean deviceBean;
	private TextView tvTitle, tvLocation;
	private LinearLayout llBack, llTimingControl, llLogcat;
	private WhewView wv_XiuXiu;
	private Button btnFullClose, btnPause, btnFullOpen;
	private DiscreteSeekBar seekBar;
	private static final int PULL_DATA_SUCCESS = 1;
	private static final int PULL_DATA_FAILURE = 2;
	/**
	 * Message codes handled by the handler below: 1 and 2 close the waiting dialog, 107 carries
	 * polled state, and 108 carries broadcast replies.
	 */
	private static final int UPDATE_DEVICE_STATE = 107;
	private static final int HANDLE_MSG = 108;

	private WaitingDialog waitingDialog;

	private Timer mTimer;
	private TimerTask mTask;
	/**
	 * Created on the main thread, so every message, whether from the HTTP callback or the
	 * receiver, is handled where views may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MsgBean msgBean;
			CtrlBean msgCtrlBean;

			switch (msg.what) {
			case PULL_DATA_SUCCESS:
				waitingDialog.cancel();
				break;
			case PULL_DATA_FAILURE:
				waitingDialog.cancel();
				break;
			case UPDATE_DEVICE_STATE:
				// Polled state: only values whose control record has the fixed action id move the
				// seek bar, and the value string must be an integer for parseInt.
				if (msg != null) {
					msgBean = (MsgBean) msg.obj;
					if (msgBean != null) {
						msgCtrlBean = DBManager.getDBManager().selectData(
								ctrlSQLiteHelp, "id", msgBean.getCtrlId());
						if (msgCtrlBean != null) {
							switch (msgCtrlBean.getAction_id()) {
							case "8321dc5c-a7b3-11e5-b360-b8975ab8b52a":
								int value = Integer.parseInt(msgBean.getValue());
								seekBar.setProgress(value);
								break;
							}
						}
					}
				}
				break;
			case HANDLE_MSG:
				msgBean = (MsgBean) msg.obj;
				if (msgBean != null) {
					// Type 9 is handled apart: a value of "1" for a control of this device shows
					// the offline toast, and any other value does nothing.
					if (msgBean.getType() == 9) {
						msgCtrlBean = DBManager.getDBManager().selectData(
								ctrlSQLiteHelp, "id", msgBean.getCtrlId());
						if (msgBean.getValue().equals("1") && msgCtrlBean != null
								&& msgCtrlBean.getDevice_id().equals(deviceBean.getDeviceId())) {
							Toast.makeText(SunshadeDetailActivity.this,
									R.string.device_is_offline,
									Toast.LENGTH_LONG).show();
						}
					} else {
						msgCtrlBean = DBManager.getDBManager().selectData(
								ctrlSQLiteHelp, "id", msgBean.getCtrlId());
						// Replies for other devices are dropped here, because the receiver gets
						// every broadcast of the three actions.
						if (msgCtrlBean != null
								&& msgCtrlBean.getDevice_id().equals(
										deviceBean.getDeviceId())) {
							// The animation started by a send is stopped by any reply for this
							// device, whatever its action id.
							wv_XiuXiu.stop();
							switch (msgCtrlBean.getAction_id()) {
							case "8321dc5c-a7b3-11e5-b360-b8975ab8b52a":
								// "255" is read as a control timeout; any other value is the new
								// position, e.g. "40" sets the seek bar to 40.
								if (msgBean.getValue().equals("255")) {
									Toast.makeText(SunshadeDetailActivity.this,
											R.string.control_time_out,
											Toast.LENGTH_SHORT).show();
								} else {
									int value = Integer.parseInt(msgBean
											.getValue());
									seekBar.setProgress(value);
								}
								break;
							}
						}
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sunshade_detail_new);
		deviceBean = (DeviceBean) this.getIntent().getSerializableExtra(
				Constants.EXTRA_DEVICE_BEAN);
		receiver = new SunshadeDetailReceiver();
		mTimer = new Timer();
		waitingDialog = WaitingDialog.getInstance(this);
		initNavigation();
		initView();
		// Order matters: the views must exist before initData, and the handler reads
		// ctrlSQLiteHelp. That field is set inside initData after the HTTP request starts, but
		// queued messages are only handled once onCreate has returned on the main thread.
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("smarthome.intent.action.BASIC_SET_ACK");
		intentFilter.addAction("smarthome.intent.action.AUTO_REPORT");
		intentFilter.addAction("smarthome.intent.action.DEVICE_STATE");
		// Registered in onStart and unregistered in onStop, so replies are only shown while the
		// screen is visible.
		Utils.registerAppReceiver(this, receiver, intentFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.unregisterReceiver(receiver);
	}

	private void initNavigation() {
		llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
		tvTitle = (TextView) findViewById(R.id.tv_activity_title);
		tvTitle.setText(deviceBean.getName());
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SunshadeDetailActivity.this.finish();
			}
		});
	}

	private void initView() {
		wv_XiuXiu = (WhewView) findViewById(R.id.wv_switch_curtainDetail);
		tvLocation = (TextView) findViewById(R.id.tv_sunshade_location);
		tvLocation.setText(deviceBean.getLocation());
		btnFullClose = (Button) findViewById(R.id.btn_full_close_sunshade);
		btnFullClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button is made unclickable, sends its command, then is re-enabled 3 seconds
				// later by delayPost: 0 closes fully, 100 opens fully, and the pause button sends
				// -1.
				btnFullClose.setClickable(false);
				sendCtrCode(0);
				delayPost(btnFullClose);
			}
		});
		btnPause = (Button) findViewById(R.id.btn_pause_sunshade);
		btnPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnPause.setClickable(false);
				sendPauseCtrCode(-1);
				delayPost(btnPause);
			}
		});
		btnFullOpen = (Button) findViewById(R.id.btn_full_open_sunshade);
		btnFullOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnFullOpen.setClickable(false);
				sendCtrCode(100);
				delayPost(btnFullOpen);
			}
		});
		seekBar = (DiscreteSeekBar) findViewById(R.id.discreteSeekBar_sunshadeDetail);
		seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
			@Override
			public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
				// Only the release of a drag sends a command, so one drag sends one value, the
				// final progress.
				sendCtrCode(seekBar.getProgress());
			}

			@Override
			public void onProgressChanged(DiscreteSeekBar seekBar, int value,
					boolean fromUser) {
			}
		});
		llTimingControl = (LinearLayout) findViewById(R.id.ll_timing_sunshadeDetail);
		llTimingControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toTimingActivity = new Intent(SunshadeDetailActivity.this, TimingControlActivity.class);
				toTimingActivity.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
				SunshadeDetailActivity.this.startActivity(toTimingActivity);
			}
		});
		llLogcat = (LinearLayout) findViewById(R.id.ll_logcat_sunshadeDetail);
		llLogcat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toOperationLogActivity = new Intent(SunshadeDetailActivity.this, OperationLogActivity.class);
				toOperationLogActivity.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
				SunshadeDetailActivity.this.startActivity(toOperationLogActivity);
			}
		});
	}

	private void initData() {
		pullDeviceData();
		ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
		ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp,
				"device_id", deviceBean.getDeviceId(), "action_id",
				"8321dc5c-a7b3-11e5-b360-b8975ab8b52a");
	}

	private void pullDeviceData() {
		// Posts the user id, token, gateway id and device id as a JSON body and turns the reply
		// into handler messages.
		String url = Constants.HOST + Constants.DEVICE_DETAIL;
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
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				JSONObject infoObject;
				JSONArray infoArray;
				MsgBean msgBean;
				Message message;
				try {
					JSONObject object = new JSONObject(new String(bytes));
					Log.e("SunshadeDetailActivity", "object:"+object.toString());
					int result = object.optInt("result");
					String msg = object.optString("msg");
					// Result 2003 carries an info array; each entry becomes its own
					// UPDATE_DEVICE_STATE message, so a device with two controls yields two
					// messages.
					if (result == 2003) {
						infoArray = object.optJSONArray("info");
						for (int j = 0; infoArray != null && j < infoArray.length(); j++) {
							infoObject = infoArray.optJSONObject(j);
							msgBean = new MsgBean();
							msgBean.setValue(infoObject.optString("value"));
							msgBean.setCtrlId(infoObject.optString("ctrlid"));
							message = Message.obtain();
							message.what = UPDATE_DEVICE_STATE;
							message.obj = msgBean;
							handler.sendMessage(message);
						}
					} else if (result == 1004) {
						Constants.RESET = 1;
						Toast.makeText(SunshadeDetailActivity.this,
								R.string.modify_login_update, Toast.LENGTH_SHORT).show();
						finish();
					}
					// Sent for any body that parses as JSON, whatever the result code; a parse
					// error only prints the stack trace.
					handler.sendEmptyMessage(PULL_DATA_SUCCESS);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes,
					Throwable throwable) {
				Toast.makeText(SunshadeDetailActivity.this,
						R.string.connect_time_out, Toast.LENGTH_LONG).show();
				handler.sendEmptyMessage(PULL_DATA_FAILURE);
			}
		});
	}

	/**
	 * Builds the control JSON from the record id, the code as a string (e.g. 100 becomes "100")
	 * and today's date as yyyy/MM/dd, then starts the waiting animation in mode 0.
	 */
	private void sendCtrCode(int code) {
		if (ctrlBean != null) {
			JSONObject object = JsonUtils
					.getInstance(SunshadeDetailActivity.this).controlToJson(
							ctrlBean.getId(), code + "",
							Utils.getCurrentTime("yyyy/MM/dd"));
			SipUtil.getSipUtilInstance().sendTextMessage(object);
			wv_XiuXiu.setmType(0);
			wv_XiuXiu.start();
		}
	}

	/**
	 * Same message as sendCtrCode, but the animation runs in mode 1.
	 */
	private void sendPauseCtrCode(int code) {
		if (ctrlBean != null) {
			JSONObject object = JsonUtils
					.getInstance(SunshadeDetailActivity.this).controlToJson(
							ctrlBean.getId(), code + "",
							Utils.getCurrentTime("yyyy/MM/dd"));
			SipUtil.getSipUtilInstance().sendTextMessage(object);
			wv_XiuXiu.setmType(1);
			wv_XiuXiu.start();
		}
	}

	/**
	 * Wraps the MsgBean extra of each received broadcast in a HANDLE_MSG message, so all reply
	 * handling happens in the handler.
	 */
	class SunshadeDetailReceiver extends BroadcastReceiver {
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

	/**
	 * Re-enables the view 3000 ms after the press. mTask is replaced on every call, but each task
	 * already scheduled on the shared timer still runs.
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

}
