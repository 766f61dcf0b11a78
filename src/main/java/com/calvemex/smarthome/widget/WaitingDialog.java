/*
 * Shows a loading dialog with a spinning image, and while it is up it watches for a timeout and
 * checks the current gateway's status with the server. Showing the dialog starts the animation,
 * arms a one-shot timer whose delay depends on mType, and posts a gateway info request. The timer
 * thread and the HTTP callbacks report back only by sending messages to mHandler, which cancels
 * the dialog and shows a toast or an alert, or opens the gateway finder when the gateway is
 * offline. mType must be set before show(), and cancelling or dismissing the dialog stops the
 * timer through listeners installed in onCreate.
 */
package com.calvemex.smarthome.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.GatewayFinderActivity;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.GatewaySettingBean;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 等待自定义对话框
 */
@SuppressLint("HandlerLeak")
public class WaitingDialog extends Dialog {

	/**
	 * Overwritten on every getInstance call, so it only ever refers to the most recently built
	 * dialog.
	 */
	private static WaitingDialog instance;

	private Timer timer;
	/**
	 * Message codes for mHandler: timeout, parsed gateway info, request failure.
	 */
	private int FLAG_DISMISS = 1;
	private int PULL_DATA_SUCCESS = 2;
	private int PULL_DATA_FAILURE = 3;
	Animation animation;
	ImageView img_anim;

	/**
	 * Picks the timeout delay and the timeout feedback: 0 gives 50 s, 1 gives 80 s, 2 gives 20 s,
	 * 3 gives 10 s and 4 gives 5 s; any other value arms no timeout.
	 */
	private int mType = 0;

	// 等待超时消息
	private Handler mHandler = new Handler() {
		// Runs on the thread that built the dialog, because the no-argument Handler binds to that
		// thread's looper, so getInstance must be called on a looper thread such as the main one.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == FLAG_DISMISS) {
				WaitingDialog.this.cancel();
				if (mType == 1) {
					Toast.makeText(getContext(), R.string.change_wifi_failure, Toast.LENGTH_SHORT)
					.show();
				}else if(mType == 2){
					showCityDialog();
				}else if(mType == 0){
					Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT)
					.show();
				}else if(mType == 3) {
					Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT)
					.show();
				}else if(mType == 4) {
					Toast.makeText(getContext(), R.string.communicate_gateway_failure, Toast.LENGTH_SHORT)
					.show();
				}
			} else if (msg.what == PULL_DATA_SUCCESS) {
				GatewaySettingBean gatewaySetting = (GatewaySettingBean) msg.obj;
				if (gatewaySetting != null) {
					// A missing onlinestatus also reads as 0 here; any other status leaves the
					// dialog showing and its timer still running.
					if (gatewaySetting.getOnlinestatus() == 0) {
						WaitingDialog.this.cancel();
						Toast.makeText(getContext(), R.string.gateway_list_warming, Toast.LENGTH_SHORT).show();
						Intent intent_finder = new Intent(getContext(),GatewayFinderActivity.class);
						getContext().startActivity(intent_finder);
					}
				}
			} else if(msg.what == PULL_DATA_FAILURE) {
				// Cancelling also fires the cancel listener, which stops the pending timeout so no
				// second toast appears.
				WaitingDialog.this.cancel();
				Toast.makeText(getContext(), R.string.network_error_warming, Toast.LENGTH_LONG).show();
			}
		};
	};

	/**
	 * 每次创建新的等待对话框
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized WaitingDialog getInstance(Context context) {
		// Each call builds a fresh dialog rather than reusing the previous one.
		instance = new WaitingDialog(context);
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_wait);
		// A touch outside cancels the dialog, which stops the timer through the listener below.
		setCanceledOnTouchOutside(true);

		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (timer != null) {
					timer.cancel();
				}
			}
		});
		// Dismissal after a cancel fires both listeners, and calling Timer.cancel twice is
		// harmless.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (timer != null) {
					timer.cancel();
				}
			}
		});
		img_anim = (ImageView) findViewById(R.id.img_waiting_anim);
		animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation);
	}

	private void pullGatewayData() {
		String url = Constants.HOST + Constants.API_APP_GATEWAY_BASE_INFO;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		// Sends the parameters as a JSON body and keeps the streamer from adding an elapsed-time
		// field to it.
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject object = new JSONObject(new String(responseBody));
					Log.e("WhewView", "object:" + object.toString());
					// optInt yields 0 for a missing key, so a response without these fields fails
					// the check below.
					int code = object.optInt("code");
					int result = object.optInt("result");
					// Only code 200 with result 2003 is parsed. Result 1004 sets the reset flag,
					// and any other reply does nothing, so the timer ends the wait.
					if (code == 200 && result == 2003) {
						GatewaySettingBean gatewaySettingBean = new GatewaySettingBean();
						JSONObject info = object.optJSONObject("info");
						String nickname = info.optString("nickname");
						gatewaySettingBean.setNickname(nickname);
						String commonaddress = info.optString("commonaddress");
						gatewaySettingBean.setCommonaddress(commonaddress);
						String firmwareversion = info.optString("firmwareversion");
						gatewaySettingBean.setFirmwareversion(firmwareversion);
						String gatewayid = info.optString("gatewayid");
						gatewaySettingBean.setGatewayid(gatewayid);
						String manager = info.optString("manager");
						gatewaySettingBean.setManager(manager);
						String activationtime = info.optString("activationtime");
						gatewaySettingBean.setActivationtime(activationtime);
						int onlinestatus = info.optInt("onlinestatus");
						gatewaySettingBean.setOnlinestatus(onlinestatus);
						String softversion = info.optString("softversion");
						gatewaySettingBean.setSoftversion(softversion);
						// Takes a pooled Message and hands the parsed bean to the handler so the
						// UI work happens on the handler's thread.
						Message msg = Message.obtain();
						msg.obj = gatewaySettingBean;
						msg.what = PULL_DATA_SUCCESS;
						mHandler.sendMessage(msg);
					} else if (result == 1004){
						Constants.RESET = 1;
					}
				} catch (JSONException e) {
					// Malformed JSON is only logged, and the timeout still fires later.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Any transport or HTTP error reaches the handler as a failure message, which
				// cancels the dialog.
				mHandler.sendEmptyMessage(PULL_DATA_FAILURE);
			}
		});
	}

	/**
	 * Asks whether to open system settings so the user can set up the gateway's Wi-Fi.
	 */
	private void showCityDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(R.string.set_gateway_wifi_or_not);
		builder.setTitle(R.string.tips);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		// The negative button carries the yes label and opens settings: API level 11 and up get
		// the general settings screen, older levels the wireless screen.
		builder.setNegativeButton(R.string.yes, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int currentapiVersion = Build.VERSION.SDK_INT;
				if(currentapiVersion > 10){    
					getContext().startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				}else{
					getContext().startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		builder.setPositiveButton(R.string.no, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();// 创建并展示
	}

	/**
	 * 按类型设置等待超时定时器
	 */
	private void time_end() {
		// A new Timer is made on every show, and each branch schedules one task that sends
		// FLAG_DISMISS and then cancels the timer so its thread ends.
		timer = new Timer();
		if(mType == 0) {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg = mHandler.obtainMessage();
					msg.what = FLAG_DISMISS;
					mHandler.sendMessage(msg);
					timer.cancel();
				}
			}, 50000);
		}else if(mType == 1){
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg = mHandler.obtainMessage();
					msg.what = FLAG_DISMISS;
					mHandler.sendMessage(msg);
					timer.cancel();
				}
			}, 80000);
		}else if(mType == 2){
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg = mHandler.obtainMessage();
					msg.what = FLAG_DISMISS;
					mHandler.sendMessage(msg);
					timer.cancel();
				}
			}, 20000);
		}else if(mType == 3){
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg = mHandler.obtainMessage();
					msg.what = FLAG_DISMISS;
					mHandler.sendMessage(msg);
					timer.cancel();
				}
			}, 10000);
		} else if(mType == 4){
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg = mHandler.obtainMessage();
					msg.what = FLAG_DISMISS;
					mHandler.sendMessage(msg);
					timer.cancel();
				}
			}, 5000);
		}
	}

	/**
	 * 继承 Dialog 创建的构造方法
	 * 
	 * @param context
	 */
	private WaitingDialog(Context context) {
		// Uses the loading dialog style instead of the default dialog theme.
		super(context, R.style.loadingDialogStyle);
	}

	@Override
	public void show() {
		// The first super.show() runs onCreate, which sets img_anim and animation, so the
		// animation can only start after this call.
		super.show();
		img_anim.startAnimation(animation);
		// The timeout is armed before the request, so a slow or silent server still ends in the
		// timeout feedback.
		time_end();
		pullGatewayData();
	}

	@Override
	public void hide() {
		// Hiding stops the animation but leaves the timer running, unlike cancel or dismiss.
		super.hide();
		img_anim.clearAnimation();
	}

	@Override
	public void cancel() {
		super.cancel();
	}

	public int getmType() {
		return mType;
	}

	/**
	 * Must be called before show(), because time_end reads mType there and the handler reads it
	 * again at timeout.
	 */
	public void setmType(int mType) {
		this.mType = mType;
	}

}
