/*
 * Shows the gateway's health devices in a list and opens a detail screen when an online device is
 * tapped. onCreate builds the navigation and the list, then shows a waiting dialog and posts one
 * request for the device list. The response is parsed into DeviceBean objects that are appended to
 * totalList. That list is the same instance the adapter holds, so notifyDataSetChanged is enough
 * to redraw it. Both the success and failure paths end by sending the handler a message that
 * cancels the dialog.
 */
package com.calvemex.smarthome.activity;

import android.annotation.SuppressLint;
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
import com.calvemex.smarthome.activity.adapter.HealthAdapter;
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

public class HealthActivity extends Activity{

	private LinearLayout layout_navigation,layout_back;
	private TextView tvTitle;
	private ListView lv_health;
	private HealthAdapter adapter;
	/**
	 * This one instance is handed to HealthAdapter and later filled in place, so it must never be
	 * replaced by a new list.
	 */
	private ArrayList<DeviceBean> totalList = new ArrayList<DeviceBean>();
	private WaitingDialog waitingDialog;
	
	//msg type
	private final static int PULL_DATA_SUCCESS = 1; 
	private final static int PULL_DATA_FAILURE = 2; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health);
		// The dialog must exist before initData calls show on it.
		waitingDialog = WaitingDialog.getInstance(this);
		initNavigation();
		initView();
		initData();
	}
	
	/**
	 *  Description:init navigation
	 */
	public void initNavigation(){
		layout_navigation = (LinearLayout)findViewById(R.id.layout_navigation);
		layout_navigation.setBackgroundColor(this.getResources().getColor(R.color.main_orange));
		layout_back = (LinearLayout)findViewById(R.id.layout_navigation_back);
		tvTitle = (TextView)findViewById(R.id.tv_activity_title);
		tvTitle.setText(this.getResources().getString(R.string.health_list));
		layout_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 *  Description:init view
	 */
	public void initView(){
		lv_health = (ListView)findViewById(R.id.lv_health);
		lv_health.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The online flag is read from totalList at the tapped position. Any value other
				// than "0", including an empty string, gives the offline warning.
				if(totalList.get(position).getOnLine().equals("0")){//0 代表在线
					DeviceBean db = (DeviceBean) parent.getItemAtPosition(position);
					toDetailActivity(totalList.get(position).getDeviceType(), db);
				}else{
					Toast.makeText(HealthActivity.this, R.string.device_is_offline_warming, Toast.LENGTH_SHORT).show();
				}
			}
		});
		adapter = new HealthAdapter(this, totalList);
		lv_health.setAdapter(adapter);
	}
	
	/**
	 *  Description:init data
	 */
	private void initData(){
		//pull data from server and show
		waitingDialog.show();
		
		pullSecurityData();
	}
	/**
	 *  Description:open the detail page for the device type
	 *  @param deviceType
	 *  @param db
	 */
	private void toDetailActivity(int deviceType, DeviceBean db){
		// Only device type 26 has a detail screen, ScalesActivity. Any other type leaves intent
		// null and shows the not-classified toast.
		Intent intent = null;
		switch(deviceType){
		case 26://scales
			intent = new Intent();
			intent.setClass(HealthActivity.this, ScalesActivity.class);
			break;
		default:
			break;
		}
		
		if(intent != null){
			intent.putExtra(Constants.EXTRA_DEVICE_BEAN, db);
			startActivity(intent);
		}else{
			Toast.makeText(HealthActivity.this, R.string.this_device_not_classify, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 *  Description:pull security data from server
	 */
	private void pullSecurityData(){
		String urlPath = Constants.HOST + Constants.API_APP_DEVICE_CONDITION_LIST;
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		// feature, start and pageCount are fixed values sent as they stand, and they select which
		// device list the server returns.
		params.put("feature", "10");
		params.put("start", 0);
		params.put("pageCount", 0);
		client.post(urlPath, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				JSONObject object;
				try {
					object = new JSONObject(new String(body));
					Log.e("HealthActivity", "object:" + object.toString());
					int result = object.optInt("result");
					if(result == 2003){
						JSONArray infoArray = object.optJSONArray("info");
						ArrayList<DeviceBean> actionList = new ArrayList<DeviceBean>();
						JSONObject actionObject;
						DeviceBean db;
						// When "info" is missing, the null check ends the loop at once, so
						// totalList stays unchanged.
						for(int j=0;infoArray != null && j<infoArray.length();j++){
							actionObject = infoArray.optJSONObject(j);
							db = new DeviceBean();
							db.setValue(actionObject.optString("value"));
							db.setActionId(actionObject.optString("actionid"));
							db.setDeviceType(actionObject.optInt("devicetype"));
							db.setLocation(actionObject.optString("location"));
							db.setName(actionObject.optString("name"));
							db.setDeviceId(actionObject.optString("deviceid"));
							db.setOnLine(actionObject.optString("online"));
							actionList.add(db);
						}
						// New devices are appended, not swapped in. Because the load runs only
						// once from onCreate, the list holds that single response.
						totalList.addAll(actionList);
					}else if(result == 1004){//token is invalid
						Constants.RESET = 1;
						Toast.makeText(HealthActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
						finish();
					}
					// This is sent for every parsed reply, including result codes other than 2003
					// and 1004, which leave the list empty.
					handler.sendEmptyMessage(PULL_DATA_SUCCESS);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(PULL_DATA_FAILURE);
				}finally{
					// This runs on both the parsed and the failed-parse paths, so the adapter
					// reflects whatever totalList holds at that point.
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] respinsBody, Throwable error) {
				//time out. remove the loading dialog
				handler.sendEmptyMessage(PULL_DATA_FAILURE);
			}
			
		});
	}
	
	/**
	 *  Description:message control and operations
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		// Both outcomes only dismiss the waiting dialog; what the list shows comes from the
		// callback.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case PULL_DATA_SUCCESS:
				waitingDialog.cancel();
				break;
			case PULL_DATA_FAILURE:
				waitingDialog.cancel();
				break;
			}
		}
	};
}
