/*
 * Shows and edits a gateway's alert settings: arming (defence) mode, do-not-disturb mode with its
 * daily time window, and a list of devices with their push switch state. onCreate finds the views,
 * builds a popup holding two checkboxes and four time pickers, and sends POST requests whose JSON
 * replies fill shared fields and send "what" codes to the handler, which updates the views. The
 * two checkbox listeners share defenseFlag and disturbFlag with the fetch callbacks, so the first
 * click, which the handler fires to show the server state, is not posted back as an update. Times
 * travel as seconds since midnight and are kept locally as four hour and minute strings.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.adapter.NotificationDeviceAdapter;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.NotificationDeviceItem;
import com.calvemex.smarthome.widget.PickerView;
import com.calvemex.smarthome.widget.PickerView.onSelectListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingsActivity extends Activity {
	private LinearLayout mBack;
	private ListView mLv;
	private ArrayList<NotificationDeviceItem> mList;
	private NotificationDeviceAdapter mAdapter;
	private LinearLayout mBg;
	private ImageView mSettingIv;
	private TextView mTv;
	private PopupWindow mPw;
	private View mView;
	private CheckBox mCbDefense;
	private CheckBox mCbDisturb;
	/**
	 * Stays false until the first defence checkbox click, or until the defence fetch fails or
	 * returns no usable status. While it is false, a click only syncs list visibility and sends no
	 * update.
	 */
	private boolean defenseFlag = false;
	/**
	 * Same role as defenseFlag, for the do-not-disturb checkbox and the visibility of the time
	 * row.
	 */
	private boolean disturbFlag = false;
	private PickerView mPvHour;
	private PickerView mPvMin;
	private RelativeLayout mSelectTime;
	private PickerView mPvEndHour;
	private PickerView mPvEndMin;
	private Button mBt;


	/**
	 * Picker values as unpadded decimal strings, e.g. "7" or "30", set by picker selection or by
	 * getTime. They are null until then, which is why the save button checks that all four are
	 * non-empty.
	 */
	private String mHour;
	private String mMin;
	private String mEndHour;
	private String mEndMin;

	/**
	 * Status read from the server; the handler treats 1 as on and any other value as off.
	 * DisturbMode follows the same rule.
	 */
	private int defenceMode = 0;
	private int DisturbMode = 0;
	/**
	 * Message codes: 0 refreshes the device list, 1 applies defenceMode, 2 applies DisturbMode,
	 * and 3 (after a save) and 4 (after a non-zero window is loaded) label the time button as
	 * already set.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mAdapter.notifyDataSetChanged();
				break;
			case 1:
				if (defenceMode == 1) {
					mCbDefense.setChecked(true);
					// callOnClick runs the checkbox listener. On the first echo defenseFlag is
					// still false, so the listener only sets list visibility and arms the flag,
					// and no update is sent.
					mCbDefense.callOnClick();
					mLv.setVisibility(View.VISIBLE);
				} else {
					mCbDefense.setChecked(false);
					mCbDefense.callOnClick();
					mLv.setVisibility(View.INVISIBLE);
				}
				break;
			case 2:
				if (DisturbMode == 1) {
					mCbDisturb.setChecked(true);
					// As with defence, the listener runs with disturbFlag still false, so it only
					// shows or hides the time row and arms the flag.
					mCbDisturb.callOnClick();
				} else {
					mCbDisturb.setChecked(false);
					mCbDisturb.callOnClick();
				}
				break;
			case 3:
				mBt.setText(getString(R.string.is_set));
				break;
			case 4:
				mBt.setText(getString(R.string.is_set));
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findView must run before initView and initEvent, which both use the views it looks up.
		setContentView(R.layout.activity_notification_settings);
		findView();
		initView();
		initEvent();
		initDate();
	}

	private void findView() {
		mBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
		mLv = (ListView) findViewById(R.id.notification_settings_lv);
		mBg = (LinearLayout) findViewById(R.id.layout_navigation);
		mSettingIv = (ImageView) findViewById(R.id.header_settings);
		mTv = (TextView) findViewById(R.id.tv_activity_title);
		// Inflated with no parent; both checkboxes, the time row, the pickers and the button live
		// in this popup view, not in the activity layout.
		mView = getLayoutInflater().inflate(R.layout.notification_switch_window, null);
		mCbDefense = (CheckBox) mView.findViewById(R.id.defense_mode);
		mCbDisturb = (CheckBox) mView.findViewById(R.id.undisturb_mode);
		mSelectTime = (RelativeLayout) mView.findViewById(R.id.set_undisturb_time);
		mPvHour = (PickerView) mView.findViewById(R.id.hour_pw);
		mPvMin = (PickerView) mView.findViewById(R.id.min_pw);
		mPvEndHour = (PickerView) mView.findViewById(R.id.hour_end_pw);
		mPvEndMin = (PickerView) mView.findViewById(R.id.min_end_pw);
		mBt = (Button) mView.findViewById(R.id.notification_settime);
	}

	private void initView() {
		mList = new ArrayList<NotificationDeviceItem>();
		// ListView 设置适配器前先获取设置按钮的开关
		getDefenceMode();
		getDisturbMode();
		mBg.setBackgroundColor(getResources().getColor(R.color.main_orange));
		mTv.setText(R.string.notification_settings);
		mSettingIv.setImageResource(R.mipmap.settings);
		// The adapter holds the same mList that getDeviceSwitchList appends to, so message 0 only
		// needs to notify it.
		mAdapter = new NotificationDeviceAdapter(this, mList);
		mLv.setAdapter(mAdapter);
		// 设置弹框
		mPw = new PopupWindow(mView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
				true);
		// 设置响应 touch
		mPw.setTouchable(true);
		mPw.setFocusable(true);
		// 设置 点击外部 窗口消失
		mPw.setOutsideTouchable(true);
		// 设置 背景 样式
		mPw.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_shape));
		// Fills the pickers so that the strings getTime builds later use the same unpadded format
		// as their entries.
		initPvDate();
	}

	private void initEvent() {
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSettingIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the popup on each tap of the header icon, and also refreshes the time
				// row from the current do-not-disturb state.
				if (mPw.isShowing()) {
					mPw.dismiss();
				} else {
					mPw.showAsDropDown(v);
				}
				if (mCbDisturb.isChecked()) {
					mSelectTime.setVisibility(View.VISIBLE);
				} else {
					mSelectTime.setVisibility(View.GONE);
				}
			}
		});
		mCbDisturb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read after the click has already toggled the box, so this is the new state.
				boolean isChecked = mCbDisturb.isChecked();
				// 首次触发来自服务器状态回显，不提交
				if (disturbFlag) {
					if (isChecked) {
						setDisturbMode(1);
						mSelectTime.setVisibility(View.VISIBLE);
					} else {
						setDisturbMode(0);
						mSelectTime.setVisibility(View.GONE);
					}
				} else {
					// Any later click goes through the branch above and posts the change. If the
					// fetch failed, the flag was already set there, so the user's first click is
					// posted.
					disturbFlag = true;
					if (isChecked) {
						mSelectTime.setVisibility(View.VISIBLE);
					} else {
						mSelectTime.setVisibility(View.GONE);
					}
				}
			}
		});
		mCbDefense.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// New state after the toggle, as in the do-not-disturb listener.
				boolean isChecked = mCbDefense.isChecked();
				// 首次触发来自服务器状态回显，不提交
				if (defenseFlag) {
					if (isChecked) {
						setDefenceMode(1);
						mLv.setVisibility(View.VISIBLE);
					} else {
						setDefenceMode(0);
						mLv.setVisibility(View.INVISIBLE);
					}
				} else {
					// From here on, clicks post setDefenceMode with 1 or 0 and show or hide the
					// device list to match.
					defenseFlag = true;
					if (isChecked) {
						mLv.setVisibility(View.VISIBLE);
					} else {
						mLv.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		// Each picker stores its value and resets the button label to "set", marking a change that
		// has not been saved. This also undoes the "is set" label from messages 3 and 4.
		mPvMin.setOnSelectListener(new onSelectListener() {

			@Override
			public void onSelect(String text) {
				mMin = text;
				mBt.setText(getString(R.string.set));
			}
		});
		mPvHour.setOnSelectListener(new onSelectListener() {

			@Override
			public void onSelect(String text) {
				mHour = text;
				mBt.setText(getString(R.string.set));
			}
		});
		mPvEndMin.setOnSelectListener(new onSelectListener() {

			@Override
			public void onSelect(String text) {
				mEndMin = text;
				mBt.setText(getString(R.string.set));
			}
		});
		mPvEndHour.setOnSelectListener(new onSelectListener() {

			@Override
			public void onSelect(String text) {
				mEndHour = text;
				mBt.setText(getString(R.string.set));
			}
		});
		mBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(Constants.GATEWAY_ID)) { // 网关ID为空 提醒选择网关
					Toast.makeText(NotificationSettingsActivity.this, R.string.choose_gateway_notification,
							Toast.LENGTH_SHORT).show();
				} else {
					if (!TextUtils.isEmpty(mHour) && !TextUtils.isEmpty(mMin) && !TextUtils.isEmpty(mEndHour)
							&& !TextUtils.isEmpty(mEndMin)) {// 确保四个值都有的情况下，再取值判断
						// Both ends are compared in seconds. For 22:00 to 22:00 both are 79200, so
						// the toast is shown and nothing is sent. For 22:00 to 7:00 the values
						// differ and the window is saved, because ordering is not checked.
						boolean isSame = isSameTime(Integer.parseInt(mHour), Integer.parseInt(mMin),
								Integer.parseInt(mEndHour), Integer.parseInt(mEndMin));
						if (isSame) {
							Toast.makeText(NotificationSettingsActivity.this, R.string.same_time_warming,
									Toast.LENGTH_SHORT).show();
						} else {
							setDisturbTime();
						}
					}
				}
			}
		});

	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		// These two requests are independent, and their replies may arrive in either order.
		getDeviceSwitchList();
		getDisturbTime();
	}

	private void initPvDate() {
		ArrayList<String> hours = new ArrayList<String>();
		int i;
		// Entries "0" to "23" have no leading zero, matching what getTime produces, e.g. "7" and
		// not "07".
		for (i = 0; i <= 23; i++) {
			hours.add("" + i);
		}
		mPvHour.setData(hours);

		ArrayList<String> hoursEnd = new ArrayList<String>();
		for (i = 0; i <= 23; i++) {
			hoursEnd.add("" + i);
		}
		mPvEndHour.setData(hoursEnd);

		ArrayList<String> mins = new ArrayList<String>();
		for (i = 0; i <= 59; i++) {
			mins.add("" + i);
		}
		mPvMin.setData(mins);

		ArrayList<String> minsEnd = new ArrayList<String>();
		for (i = 0; i <= 59; i++) {
			minsEnd.add("" + i);
		}
		mPvEndMin.setData(minsEnd);

	}

	private void getDefenceMode() {
		// Gets the current defence status; the body holds the user, token and gateway fields from
		// getCommonParams().
		String url = Constants.HOST + "api/app/gateway/alert/defence";
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		client.post(url, getCommonParams(), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(new String(response));
					int code = jsonObject.optInt("code");
					int result = jsonObject.optInt("result");
					// This code 200 and result 2003 pair is the success check used by every reply
					// in this class.
					if (code == 200 && result == 2003) {
						JSONObject jsonInfo = jsonObject.optJSONObject("info");
						// getInt throws if status is missing, and the catch below then arms
						// defenseFlag, as for a non-success reply.
						defenceMode = jsonInfo.getInt("status");
						handler.sendEmptyMessage(1);
						Log.e("notify", "getDefenceMode:" + defenceMode);
					} else {
						// No echo click will come in this case, so the flag is armed here and the
						// user's first click is posted.
						defenseFlag = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					defenseFlag = true;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				// A failed request arms the flag for the same reason and shows the connection
				// toast.
				defenseFlag = true;
				Toast.makeText(NotificationSettingsActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void setDefenceMode(int status) {
		String url = Constants.HOST + "api/app/gateway/alert/defence/update";
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		// Sends status 1 to turn arming on or 0 to turn it off, together with the common user,
		// token and gateway fields.
		final RequestParams params = getCommonParams(status);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					JSONObject object = new JSONObject(new String(response));
					Log.e("notify", "setDefenceMode" + new String(response));
					int code = object.optInt("code");
					int result = object.optInt("result");
					if (code == 200 && result == 2003) {
						// The toast is chosen by the status that was sent, and only after a
						// successful reply.
						switch (status) {
						case 0:
							Toast.makeText(NotificationSettingsActivity.this, R.string.arming_mode_close,
									Toast.LENGTH_SHORT).show();
							break;
						case 1:
							Toast.makeText(NotificationSettingsActivity.this, R.string.arming_mode_open,
									Toast.LENGTH_SHORT).show();
						default:
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				Toast.makeText(NotificationSettingsActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void getDisturbMode() {
		// Gets the do-not-disturb on/off status; its handling mirrors getDefenceMode, using
		// disturbFlag and message 2.
		String url = Constants.HOST + "api/app/gateway/alert/allowRange/status";
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		client.post(url, getCommonParams(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(new String(response));
					int code = jsonObject.optInt("code");
					int result = jsonObject.optInt("result");
					if (code == 200 && result == 2003) {
						JSONObject jsonInfo = jsonObject.optJSONObject("info");
						DisturbMode = jsonInfo.getInt("status");
						handler.sendEmptyMessage(2);
						Log.e("notify", "getDisturbMode:" + DisturbMode);
					} else {
						// As for defence, this arms the flag so the user's first click is posted.
						disturbFlag = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					disturbFlag = true;
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				disturbFlag = true;
				Toast.makeText(NotificationSettingsActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void setDisturbMode(int status) {
		// Posts status 1 or 0 for do-not-disturb; only a successful reply shows the matching
		// toast.
		String url = Constants.HOST + "api/app/gateway/alert/allowRange/status/update";
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		final RequestParams params = getCommonParams(status);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					JSONObject object = new JSONObject(new String(response));
					Log.e("notify", "setDisturbMode" + new String(response));
					int code = object.optInt("code");
					int result = object.optInt("result");
					if (code == 200 && result == 2003) {
						switch (status) {
						case 0:
							Toast.makeText(NotificationSettingsActivity.this, R.string.no_disturb_mode_close,
									Toast.LENGTH_SHORT).show();
							break;
						case 1:
							Toast.makeText(NotificationSettingsActivity.this, R.string.no_disturb_mode_open,
									Toast.LENGTH_SHORT).show();
						default:
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				Toast.makeText(NotificationSettingsActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void getDeviceSwitchList() {
		// Gets the device push switch list for the current gateway, with pageCount and start both
		// sent as 0.
		String url = Constants.HOST + "api/app/gateway/device/alert/push/switch/list/v1";
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		final RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		params.setElapsedFieldInJsonStreamer(null);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		params.put("pageCount", 0);
		params.put("start", 0);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					JSONObject jsonObject = new JSONObject(new String(response));
					Log.e("notify", "getDeviceSwitchList:" + new String(response));
					int code = jsonObject.optInt("code");
					int result = jsonObject.optInt("result");
					if (code == 200 && result == 2003) {
						JSONArray array = jsonObject.optJSONArray("info");
						// Each entry becomes one item built from nickname, status, devicetype and
						// deviceid, and is appended to the list the adapter shows. Nothing clears
						// the list first; onCreate calls this once.
						for (int j = 0; j < array.length(); j++) {
							NotificationDeviceItem item = new NotificationDeviceItem();
							JSONObject object = (JSONObject) array.get(j);
							item.setDeviceName(object.optString("nickname"));
							item.setNotificationSwitchState(object.optInt("status"));
							item.setDeviceIcon(object.optString("devicetype"));
							item.setDeviceId(object.optString("deviceid"));
							mList.add(item);
						}
						handler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				Toast.makeText(NotificationSettingsActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void getDisturbTime() {
		// Gets the saved do-not-disturb window as an array of start and end seconds.
		String url = Constants.HOST + "api/app/gateway/alert/allowRange";
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		client.post(url, getCommonParams(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(new String(response));
					int code = jsonObject.optInt("code");
					int result = jsonObject.optInt("result");
					if (code == 200 && result == 2003) {
						JSONArray array = jsonObject.optJSONArray("info");
						// Only a reply with exactly one range is applied. A missing, empty or
						// larger array leaves the pickers and the four strings untouched.
						if (array != null && array.length() == 1) {
							JSONObject object = (JSONObject) array.get(0);
							int start = object.optInt("start");
							int end = object.optInt("end");
							getTime(start, end);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				Toast.makeText(NotificationSettingsActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void setDisturbTime() {
		String url = Constants.HOST + "api/app/gateway/alert/allowRange/update";
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		// The four strings are parsed here; the button listener calls this only after checking
		// that all four are non-empty and differ as a time.
		client.post(url, getCommonParams(Integer.parseInt(mHour), Integer.parseInt(mMin), Integer.parseInt(mEndHour),
				Integer.parseInt(mEndMin)), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					JSONObject object = new JSONObject(new String(response));
					Log.e("notify", "setDisturbTime" + new String(response));
					int code = object.optInt("code");
					int result = object.optInt("result");
					if (code == 200 && result == 2003) {
						// On success, message 3 labels the button as already set.
						handler.sendEmptyMessage(3);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				Toast.makeText(NotificationSettingsActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/*
	 * 通用请求参数
	 */
	private RequestParams getCommonParams() {
		final RequestParams params = new RequestParams();
		// The JSON streamer sends the params as a JSON body; null leaves out the elapsed-time
		// field that the streamer can add.
		params.setUseJsonStreamer(true);
		params.setElapsedFieldInJsonStreamer(null);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		return params;
	}

	private RequestParams getCommonParams(int status) {
		final RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		params.setElapsedFieldInJsonStreamer(null);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		// Same body as the version without arguments, plus the status value used by both update
		// calls.
		params.put("status", status);
		return params;
	}

	private RequestParams getCommonParams(int hourStart, int minStart, int hourEnd, int minEnd) {
		// Converts to seconds since midnight, e.g. 22:30 gives 22*3600 + 30*60 = 81000.
		int start = hourStart * 3600 + minStart * 60;
		int end = hourEnd * 3600 + minEnd * 60;
		final RequestParams params = new RequestParams();
		JSONArray inner = new JSONArray();
		JSONObject object = new JSONObject();
		params.setUseJsonStreamer(true);
		params.setElapsedFieldInJsonStreamer(null);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		try {
			object.put("start", start);
			object.put("end", end);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		inner.put(object);
		// Sent as a range array holding one object with start and end, the same shape
		// getDisturbTime reads.
		params.put("range", inner);
		return params;
	}

	private void getTime(int start, int end) {
		// Splits seconds back into parts. For 81000: 81000/3600 = 22, and 81000%3600 = 1800, then
		// 1800/60 = 30, giving "22" and "30". Any leftover seconds are dropped.
		mHour = start / 3600 + "";
		mMin = start % 3600 / 60 + "";
		mEndHour = end / 3600 + "";
		mEndMin = end % 3600 / 60 + "";
		mPvHour.setSelected(mHour);
		mPvEndHour.setSelected(mEndHour);
		mPvMin.setSelected(mMin);
		mPvEndMin.setSelected(mEndMin);
		Log.e("notify", "开始时间：" + mHour + ":" + mMin);
		Log.e("notify", "结束时间：" + mEndHour + ":" + mEndMin);
		// A 0 to 0 window is treated as not set, so the button keeps its label. Any other window
		// sends message 4.
		if (!(start == 0 && end == 0)) {
			handler.sendEmptyMessage(4);
		}
	}

	/**
	 * Only exact equality in seconds counts as the same. 7:05 to 7:05 gives 25500 on both sides,
	 * so it returns true.
	 */
	private boolean isSameTime(int hourStart, int minStart, int hourEnd, int minEnd) {
		int start = hourStart * 3600 + minStart * 60;
		int end = hourEnd * 3600 + minEnd * 60;
		return start == end ? true : false;
	}

}
