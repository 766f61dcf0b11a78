/*
 * Shows the gateway's light devices in a list, loads them once from the HTTP device-condition API,
 * and keeps their values current from broadcast status reports. onCreate shows the waiting dialog
 * and starts the request. The response fills totalList, which the adapter displays, and the
 * handler closes the dialog. Tapping a row's switch builds a control JSON from a locally stored
 * control record, sends it through SipUtil and shows the dialog again. The reply arrives as an
 * AUTO_REPORT broadcast, which the receiver forwards to the handler on the main thread, where the
 * matching rows get the new value.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.adapter.LightListAdapter;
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LightListActivity extends Activity implements LightListAdapter.LightListAdapterListener {

	private LinearLayout llBack, llNavigation;
	private TextView tvTitle;
	private ListView listView;
	private WaitingDialog waitingDialog;
	private LightListAdapter adapter;
	private LightListReceiver receiver;
	private CtrlSQLiteHelp ctrlSQLiteHelp;

	private static final int HANDLE_MSG = 106;
	private static final int PULL_DATA_SUCCESS = 1;
	private static final int PULL_DATA_FAILURE = 2;

	/**
	 * The adapter is built on this same list, so rows added or changed here appear once
	 * notifyDataSetChanged is called.
	 */
	private ArrayList<DeviceBean> totalList = new ArrayList<DeviceBean>();
	/**
	 * Created with the no-argument constructor while the activity is constructed, so it runs on
	 * the main thread; the list request's outcome and the status reports both reach the dialog and
	 * the list through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Success and failure of the list request both just close the waiting dialog; the list
			// itself is filled in pullData.
			switch (msg.what) {
			case PULL_DATA_SUCCESS:
				waitingDialog.cancel();
				break;

			case PULL_DATA_FAILURE:
				waitingDialog.cancel();
				break;

			case HANDLE_MSG:
				MsgBean msgBean = (MsgBean) msg.obj;
				if (msgBean != null) {
					// The report carries only a control id, and the local control table maps it
					// back to a device and an action. With no matching record, or a null MsgBean,
					// the report is ignored and the dialog stays open.
					CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id",
							msgBean.getCtrlId());
					if (ctrlBean != null) {
						waitingDialog.cancel();
						// The three listed action ids are handled the same way; for any other
						// action id the dialog is closed but no row changes.
						switch (ctrlBean.getAction_id()) {
						case "c30da48a-a7b2-11e5-b360-b8975ab8b52a":
							// Every row with the record's device id gets the reported value, so
							// duplicate device ids are all updated, and the adapter is notified
							// once per match.
							for (int i = 0; i < totalList.size(); i++) {
								if (ctrlBean.getDevice_id().equals(totalList.get(i).getDeviceId())) {
									totalList.get(i).setValue(msgBean.getValue());
									adapter.notifyDataSetChanged();
								}
							}
							break;

						case "3d524b6c-2b81-11e6-920c-005056b543f6":
							for (int i = 0; i < totalList.size(); i++) {
								if (ctrlBean.getDevice_id().equals(totalList.get(i).getDeviceId())) {
									totalList.get(i).setValue(msgBean.getValue());
									adapter.notifyDataSetChanged();
								}
							}
							break;

						case "8321dc5c-a7b3-11e5-b360-b8975ab8b52a":
							for (int i = 0; i < totalList.size(); i++) {
								if (ctrlBean.getDevice_id().equals(totalList.get(i).getDeviceId())) {
									totalList.get(i).setValue(msgBean.getValue());
									adapter.notifyDataSetChanged();
								}
							}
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_light_list);
		// The receiver object is created here but only registered in onStart.
		receiver = new LightListReceiver();
		waitingDialog = WaitingDialog.getInstance(this);
		initNavigation();
		initView();
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("smarthome.intent.action.AUTO_REPORT");
		Utils.registerAppReceiver(this, receiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Paired with the registration in onStart, so reports that arrive while the screen is
		// stopped are not applied to the list.
		unregisterReceiver(receiver);
	}

	private void initNavigation() {
		llNavigation = (LinearLayout) findViewById(R.id.layout_navigation);
		llNavigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
		llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
		tvTitle = (TextView) findViewById(R.id.tv_activity_title);
		tvTitle.setText(R.string.light_list);
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listView_light_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only a row whose online field is exactly "0" opens a detail screen; any other
				// value shows the offline toast.
				if (totalList.get(position).getOnLine().equals("0")) {
					DeviceBean bean = (DeviceBean) parent.getItemAtPosition(position);
					toDetailActivity(totalList.get(position).getDeviceType(), bean);
				} else {
					Toast.makeText(LightListActivity.this, R.string.device_is_offline_warming, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		// The activity passes itself as the listener, so switch taps inside a row come back
		// through callback.
		adapter = new LightListAdapter(this, totalList, this);
		listView.setAdapter(adapter);
	}

	/**
	 * Maps the device type to a screen: 2 to LightDimmerDetailActivity, 14 to
	 * SingleSwitchActivity, 15 to RoadSwitchActivity and 16 to ThreeSwitchActivity. Any other
	 * type, e.g. 7, leaves intent null and shows the not-classified toast instead.
	 */
	private void toDetailActivity(int deviceType, DeviceBean bean) {
		Intent intent = null;
		switch (deviceType) {
		case 2:
			intent = new Intent();
			intent.setClass(this, LightDimmerDetailActivity.class);
			break;
		case 14:
			intent = new Intent();
			intent.setClass(this, SingleSwitchActivity.class);
			break;
		case 15:
			intent = new Intent();
			intent.setClass(this, RoadSwitchActivity.class);
			break;
		case 16:
			intent = new Intent();
			intent.setClass(this, ThreeSwitchActivity.class);
			break;
		default:
			break;
		}
		if (intent != null) {
			intent.putExtra(Constants.EXTRA_DEVICE_BEAN, bean);
			startActivity(intent);
		} else {
			Toast.makeText(this, R.string.this_device_not_classify, Toast.LENGTH_SHORT).show();
		}
	}

	private void initData() {
		// The dialog stays up until the handler receives PULL_DATA_SUCCESS or PULL_DATA_FAILURE.
		waitingDialog.show();
		// The control helper has to exist before the first switch tap or status report, since
		// callback and the handler both query it.
		ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
		pullData();
	}

	private void pullData() {
		String url = Constants.HOST + Constants.API_APP_DEVICE_CONDITION_LIST;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		params.setElapsedFieldInJsonStreamer(null);
		// The parameters go out as a JSON body rather than form fields, and with the elapsed field
		// name set to null the streamer adds no timing field.
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		params.put("feature", "1");
		params.put("start", 0);
		params.put("pageCount", 0);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject object = new JSONObject(new String(responseBody));
					Log.e("LightListActivity", "object:" + object.toString());
					// A missing result field reads as 0 and falls to the default branch, which
					// leaves the list empty.
					int result = object.optInt("result");
					switch (result) {
					case 2003:
						JSONArray info = object.optJSONArray("info");
						ArrayList<DeviceBean> list = new ArrayList<DeviceBean>();
						// A missing info array gives zero rows; inside each item, missing string
						// fields read as empty strings and a missing devicetype as 0.
						for (int i = 0; info != null && i < info.length(); i++) {
							JSONObject item = info.optJSONObject(i);
							DeviceBean bean = new DeviceBean();
							bean.setValue(item.optString("value"));
							bean.setActionId(item.optString("actionid"));
							bean.setDeviceType(item.optInt("devicetype"));
							bean.setLocation(item.optString("location"));
							bean.setName(item.optString("name"));
							bean.setDeviceId(item.optString("deviceid"));
							bean.setOnLine(item.optString("online"));
							list.add(bean);
						}
						// Rows are appended, not replaced; pullData runs once per onCreate, so the
						// list starts empty.
						totalList.addAll(list);

						break;
					case 1004:
						// Result 1004 sets Constants.RESET to 1, shows the re-login message and
						// closes this screen without filling the list.
						Constants.RESET = 1;
						Toast.makeText(LightListActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
						LightListActivity.this.finish();
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs even after a parse error or result 1004, so the dialog closes and the
					// adapter is refreshed with whatever rows were added.
					handler.sendEmptyMessage(PULL_DATA_SUCCESS);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failed request leaves the list empty and only closes the dialog.
				handler.sendEmptyMessage(PULL_DATA_FAILURE);
			}
		});
	}

	/**
	 * The adapter calls this when a row's switch is tapped. Nothing is sent if no control record
	 * matches both the row's device id and its action id, or for a type other than 2 and 14
	 * (the two- and three-gang switches have one command per gang).
	 */
	@Override
	public void callback(int position, ImageView ivSwitch, int deviceType) {
		JSONObject object;
		// The control record must match both the device id and the action id of the tapped row;
		// position indexes totalList.
		CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id",
				totalList.get(position).getDeviceId(), "action_id", totalList.get(position).getActionId());
		if (ctrlBean != null && (deviceType == 2 || deviceType == 14)) {
			// A selected switch icon sends the value "0" for both types, otherwise the on value
			// below; each message is stamped with the current date as yyyy/MM/dd.
			if (ivSwitch.isSelected()) {
				// 开关关
				object = null;
				switch (deviceType) {

				case 2:
					object = JsonUtils.getInstance(LightListActivity.this).controlToJson(ctrlBean.getId(), "0",
							Utils.getCurrentTime("yyyy/MM/dd"));
					break;

				case 14:
					object = JsonUtils.getInstance(LightListActivity.this).controlToJson(ctrlBean.getId(), "0",
							Utils.getCurrentTime("yyyy/MM/dd"));
					break;

				default:
					break;
				}
				// The icon itself is not changed here. The row changes only when the matching
				// status report comes back through the handler, which also closes the dialog.
				SipUtil.getSipUtilInstance().sendTextMessage(object);
				waitingDialog.show();
			} else {
				// 开关开
				object = null;
				switch (deviceType) {
				case 2:
					// The on value differs by type: type 2 sends "100" and type 14 sends "1".
					object = JsonUtils.getInstance(LightListActivity.this).controlToJson(ctrlBean.getId(), "100",
							Utils.getCurrentTime("yyyy/MM/dd"));
					break;
				case 14:
					object = JsonUtils.getInstance(LightListActivity.this).controlToJson(ctrlBean.getId(), "1",
							Utils.getCurrentTime("yyyy/MM/dd"));
					break;

				default:
					break;
				}
				SipUtil.getSipUtilInstance().sendTextMessage(object);
				waitingDialog.show();
			}
		}
	}

	/**
	 * Forwards the MsgBean from each AUTO_REPORT broadcast to the handler instead of touching the
	 * list itself; a broadcast without the extra posts a null object, which the handler ignores.
	 */
	class LightListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
			Message msg = Message.obtain();
			msg.what = HANDLE_MSG;
			msg.obj = msgBean;
			handler.sendMessage(msg);
		}
	}
}
