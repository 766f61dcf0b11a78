/*
 * Shows a list of devices fetched from the server and opens a detail screen for a chosen one.
 * onCreate shows a waiting dialog, sets up the navigation bar and the list, then posts a JSON
 * request. The response callback turns the "info" array into DeviceBean objects, appends them to
 * totalList (the list the adapter was built on) and notifies the adapter. It then messages
 * handler, which only closes the dialog on both success and failure. Tapping a row whose online
 * value is "0" routes by device type to a detail activity.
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
import com.calvemex.smarthome.activity.adapter.WarmListAdapter;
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

public class WarmListActivity extends Activity {

	private LinearLayout layout_navigation;
	private LinearLayout layout_back;
	private TextView tvTitle;
	private ListView lv_warm;
	private WaitingDialog waitingDialog;
	/**
	 * Created empty when the activity is built, so initView can hand it to the adapter before any
	 * data arrives; pullSecurityData later appends into this same list.
	 */
	private ArrayList<DeviceBean> totalList = new ArrayList<DeviceBean>();
	private WarmListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warm_list);

		waitingDialog = WaitingDialog.getInstance(this);

		initNavigation();

		initView();

		initData();
	}

	public void initNavigation() {
		layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
		layout_navigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
		layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
		tvTitle = (TextView) findViewById(R.id.tv_activity_title);

		tvTitle.setText(getResources().getString(R.string.warm_list));

		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void initView() {
		lv_warm = (ListView) findViewById(R.id.lv_warm_list);
		lv_warm.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only an online value of exactly "0" opens a detail screen; any other value,
				// including the empty string optString gives for a missing field, shows the
				// offline toast instead.
				if (totalList.get(position).getOnLine().equals("0")) {
					DeviceBean bean = (DeviceBean) parent
							.getItemAtPosition(position);
					toDetailActivity(totalList.get(position).getDeviceType(),
							bean);
				} else {
					Toast.makeText(WarmListActivity.this,
							R.string.device_is_offline_warming, Toast.LENGTH_SHORT)
							.show();
				}
			}

		});

		adapter = new WarmListAdapter(this, totalList);
		lv_warm.setAdapter(adapter);
	}

	private void initData() {
		// Shown before the request starts, so it stays up until handler receives one of the two
		// result messages.
		waitingDialog.show();
		pullSecurityData();
	}

	// 设备跳转
	private void toDetailActivity(int device_type, DeviceBean bean) {
		Intent intent = null;
		// Only device type 25 has a target; for any other type intent stays null and the code
		// falls through to the "not classified" toast below.
		switch (device_type) {
		case 25:
			intent = new Intent();
			intent.setClass(this, WarmActivity.class);
			break;

		default:
			break;
		}
		if (intent != null) {
			// The whole bean travels as an extra, so DeviceBean must be Serializable or Parcelable
			// for this putExtra call to compile.
			intent.putExtra(Constants.EXTRA_DEVICE_BEAN, bean);
			startActivity(intent);
		} else {
			Toast.makeText(WarmListActivity.this,
					R.string.this_device_not_classify, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private static final int PULL_DATA_SUCCESS = 1;
	private static final int PULL_DATA_FAILURE = 2;

	/**
	 * Both outcomes end the same way, by cancelling the waiting dialog; the success and failure
	 * codes carry no other behavior.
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

			default:
				break;
			}
		}

		;
	};

	// 获取设备列表
	private void pullSecurityData() {

		String url = Constants.HOST + Constants.API_APP_DEVICE_CONDITION_LIST;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		// The parameters go out as a JSON body rather than form fields, and null leaves out the
		// streamer's extra elapsed-time field.
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		params.put("feature", "9");
		params.put("start", 0);
		params.put("pageCount", 0);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String string = new String(responseBody);
					JSONObject object = new JSONObject(string);
					Log.e("WarmListActivity", "object:" + object.toString());

					int result = object.optInt("result");
					// When result is 2003, each element of "info" becomes a DeviceBean; a missing
					// or non-array "info" gives null, and the loop guard then adds nothing.
					if (result == 2003) {
						JSONArray array = object.optJSONArray("info");
						ArrayList<DeviceBean> secBeans = new ArrayList<DeviceBean>();
						for (int i = 0; array != null && i < array.length(); i++) {
							JSONObject item = array.optJSONObject(i);
							DeviceBean bean = new DeviceBean();
							bean.setValue(item.optString("value"));
							bean.setActionId(item.optString("actionid"));
							bean.setDeviceType(item.optInt("devicetype"));
							bean.setLocation(item.optString("location"));
							bean.setName(item.optString("name"));
							bean.setDeviceId(item.optString("deviceid"));
							bean.setOnLine(item.optString("online"));
							secBeans.add(bean);
						}
						// New beans are appended rather than replacing rows, so each call adds to
						// what is already listed.
						totalList.addAll(secBeans);
					} else if (result == 1004) {
						Constants.RESET = 1;
						Toast.makeText(WarmListActivity.this, R.string.modify_login_update,
								Toast.LENGTH_SHORT).show();
						finish();
					}
					// Reached for every response that parses as JSON, so results other than 2003
					// and 1004 also just close the dialog.
					handler.sendEmptyMessage(PULL_DATA_SUCCESS);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(PULL_DATA_FAILURE);
				}finally{
					// Runs even after a JSONException, so the list redraws from totalList whatever
					// happened during parsing.
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// Network or HTTP errors skip parsing, so the list stays as it was and only the
				// dialog closes.
				handler.sendEmptyMessage(PULL_DATA_FAILURE);
			}
		});
	}
}
