/*
 * Shows a list of devices fetched from the server and opens a control screen for the tapped one.
 * onCreate builds the navigation bar and binds the ListView to an adapter that shares totalList.
 * It then shows the waiting dialog and posts a single JSON request. The response callback parses
 * each info entry into a DeviceBean, appends it to totalList and notifies the adapter, while the
 * handler only dismisses the dialog. A tap checks the row's online value and device type before
 * starting the matching activity with the bean as an extra.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.adapter.AirConditionListAdapter;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.DeviceBean;
import com.calvemex.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirConditionListActivity extends Activity {

	private ListView lv_security;
	private WaitingDialog waitingDialog;
	private LinearLayout layout_navigation, layout_back;
	private TextView tvTitle;
	private AirConditionListAdapter adapter;
	/**
	 * The same list instance is handed to the adapter in initView, so rows appended here appear
	 * after notifyDataSetChanged; it is never cleared, and only one pull runs per activity.
	 */
	private ArrayList<DeviceBean> totalList = new ArrayList<DeviceBean>();
	private static final int PULL_DATA_SUCCESS = 1;
	private static final int PULL_DATA_FAILURE = 2;
	/**
	 * Both messages only dismiss the waiting dialog; the rows are redrawn in the response
	 * callback's finally block instead.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PULL_DATA_SUCCESS:
				waitingDialog.cancel();
				break;
			case PULL_DATA_FAILURE:
				waitingDialog.cancel();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_air_condition_list);
		waitingDialog = WaitingDialog.getInstance(this);
		initNavigation();
		initView();
		initData();
	}

	public void initNavigation() {
		layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
		layout_navigation.setBackgroundColor(getResources().getColor(
				R.color.main_orange));
		layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
		tvTitle = (TextView) findViewById(R.id.tv_activity_title);
		tvTitle.setText(getString(R.string.air_list));
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AirConditionListActivity.this.finish();
			}
		});
	}

	public void initView() {
		lv_security = (ListView) findViewById(R.id.lv_airConditionList);
		lv_security.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// Only a row whose online value equals the string "0" opens a detail screen; any
				// other value, including the empty string optString gives for a missing field,
				// shows the offline warning.
				if (totalList.get(position).getOnLine().equals("0")) {
					// Here adapter is the AdapterView parameter, which shadows the adapter field.
					DeviceBean deviceBean = (DeviceBean) adapter
							.getItemAtPosition(position);
					toDetailActivity(totalList.get(position).getDeviceType(),
							deviceBean);
				} else {
					Toast.makeText(AirConditionListActivity.this,
							R.string.device_is_offline_warming,
							Toast.LENGTH_SHORT).show();
				}
			}

		});
		adapter = new AirConditionListAdapter(this, totalList);
		lv_security.setAdapter(adapter);
	}

	private void initData() {
		waitingDialog.show();
		pullSecurityData();
	}

	/**
	 * 获取当前列表的数据，发送给子列表界面
	 *
	 * @param deviceType
	 * @param deviceBean
	 */
	private void toDetailActivity(int deviceType, DeviceBean deviceBean) {
		Intent intentToSon = null;
		// Type 13 opens AirConditionControlActivity and 24 opens AirConditionActivity; any other
		// type, such as 0 when devicetype is missing from the response, leaves the intent null and
		// falls through to the toast.
		switch (deviceType) {
		case 13:
			intentToSon = new Intent();
			intentToSon.setClass(this, AirConditionControlActivity.class);
			break;
		case 24:
			intentToSon = new Intent();
			intentToSon.setClass(this, AirConditionActivity.class);
			break;
		}
		if (intentToSon != null) {
			intentToSon.putExtra(Constants.EXTRA_DEVICE_BEAN,
					deviceBean);
			startActivity(intentToSon);
		} else {
			Toast.makeText(AirConditionListActivity.this,
					R.string.this_device_not_classify, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void pullSecurityData() {
		String url = Constants.HOST + Constants.API_APP_DEVICE_CONDITION_LIST;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		// Parameters go out as a JSON body rather than form fields, and the null elapsed field
		// keeps the streamer from adding a timing entry.
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		params.put("feature", "7");
		params.put("start", 0);
		params.put("pageCount", 0);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject object = new JSONObject(new String(responseBody));
					Log.e("AirConditionList", "object:" + object.toString());
					int result = object.optInt("result");
					// Only result 2003 yields rows; 1004 sets Constants.RESET and closes the
					// screen, and any other result adds nothing but still reports success.
					if (result == 2003) {
						JSONArray info = object.optJSONArray("info");
						ArrayList<DeviceBean> tempList = new ArrayList<DeviceBean>();
						// optJSONArray returns null when info is absent, so the null check turns
						// that case into an empty list rather than an exception.
						for (int j = 0; info != null && j < info.length(); j++) {
							JSONObject item = info.optJSONObject(j);
							DeviceBean deviceBean = new DeviceBean();
							deviceBean.setValue(item.optString("value"));
							deviceBean.setActionId(item.optString("actionid"));
							deviceBean.setDeviceType(item.optInt("devicetype"));
							deviceBean.setLocation(item.optString("location"));
							deviceBean.setName(item.optString("name"));
							deviceBean.setDeviceId(item.optString("deviceid"));
							deviceBean.setOnLine(item.optString("online"));
							tempList.add(deviceBean);
						}
						totalList.addAll(tempList);
					} else if (result == 1004) {
						Constants.RESET = 1;
						Toast.makeText(AirConditionListActivity.this,
								R.string.modify_login_update, Toast.LENGTH_SHORT)
								.show();
						AirConditionListActivity.this.finish();
					}
					// Sent even after the 1004 branch has called finish, so the dialog is
					// dismissed in every case that parses.
					handler.sendEmptyMessage(PULL_DATA_SUCCESS);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(PULL_DATA_FAILURE);
				} finally {
					// Runs whether parsing succeeded or threw, so the list redraws from whatever
					// totalList holds.
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers,
								  byte[] bytes, Throwable throwable) {
				// A network or HTTP failure only dismisses the dialog; no message is shown and the
				// list stays as it was.
				handler.sendEmptyMessage(PULL_DATA_FAILURE);
			}

		});
	}
}
