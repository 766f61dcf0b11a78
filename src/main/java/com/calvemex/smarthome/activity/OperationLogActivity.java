/*
 * Shows a paged operation log for the one device passed in the starting intent. Each page of up to
 * 10 entries is fetched by a JSON POST in pullLogData and appended to totalList, which the adapter
 * shows through the AutoListView. Pull-to-refresh and load-more callbacks post ON_REFRESH or
 * ON_LOAD to the handler, which starts the fetch from the main thread. Every network callback then
 * posts message 0, which only closes the waiting dialog. A refresh clears totalList first, while a
 * load-more keeps it and pages on from the last entry.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.adapter.OperationLogAdapter;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.DeviceBean;
import com.calvemex.smarthome.bean.LogBean;
import com.calvemex.smarthome.util.Utils;
import com.calvemex.smarthome.widget.AutoListView;
import com.calvemex.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperationLogActivity extends Activity implements AutoListView.OnLoadListener,AutoListView.OnRefreshListener{
	private LinearLayout llBack;
	private TextView tvTitle;
	private AutoListView lv_log;
	private LinearLayout llNavigation;
	private WaitingDialog waitingDialog;
	private DeviceBean deviceBean;
	/**
	 * The adapter holds this same list, so it is changed in place with clear and addAll, never
	 * replaced, and each change is followed by notifyDataSetChanged.
	 */
	private ArrayList<LogBean> totalList = new ArrayList<LogBean>();
	private OperationLogAdapter adapter;
	private static final int ON_REFRESH = 100;
	private static final int ON_LOAD = 101;
	
	/**
	 * Every message first closes the waiting dialog, so message 0 from the network callbacks
	 * matches no case and only dismisses it.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(waitingDialog!=null){
				waitingDialog.cancel();
			}

			switch (msg.what) {
			case ON_REFRESH:
				if(!isFinishing()){
					waitingDialog.show();
				}
				// Clearing before the fetch makes a refresh replace the rows instead of appending
				// to them, and pullLogData(false) starts again from the current time.
				totalList.clear();
				adapter.notifyDataSetChanged();
				pullLogData(false);
				// The list's refresh state ends as soon as the request is sent; the new rows
				// arrive later in onSuccess.
				lv_log.onRefreshComplete();
				break;
			case ON_LOAD:
				if(!isFinishing()){
					waitingDialog.show();
				}
				pullLogData(true);
				lv_log.onLoadComplete();
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operation_log);
		// pullLogData reads this bean's device id on every request, so the intent must carry it.
		deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
		
		// Order matters: initView creates waitingDialog and the adapter, which initData and the
		// handler then use.
		initNavigation();
		initView();
		initData();
	}
	
	private void initView() {
		waitingDialog = WaitingDialog.getInstance(this);
		adapter = new OperationLogAdapter(this, totalList);
		lv_log = (AutoListView) findViewById(R.id.lv_log);
		lv_log.setOnLoadListener(this);
		lv_log.setOnRefreshListener(this);
		lv_log.setAdapter(adapter);
	}
	private void initNavigation() {
		llNavigation = (LinearLayout) findViewById(R.id.layout_navigation);
		llNavigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
		llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
		tvTitle = (TextView) findViewById(R.id.tv_activity_title);
		tvTitle.setText(R.string.operation_log_device_detail);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * 拉取日志
	 */
	private void initData() {
		waitingDialog.show();
		pullLogData(false);
	}
	
	/**
	 * @param isLoadMore  true：加载更多	 false: 刷新获取数据
	 */
	private void pullLogData(boolean isLoadMore){
		String url=Constants.HOST+Constants.API_APP_GATEWAY_DEVICE_LOG;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params=new RequestParams();
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		params.put("userid",Constants.USERID);
		params.put("accesstoken",Constants.ACCESSTOKEN);
		params.put("gatewayid",Constants.GATEWAY_ID);
		params.put("deviceid",deviceBean.getDeviceId());
		// The default date cursor is the current time, so a first fetch asks for the newest page.
		params.put("date", Utils.getCurrentTime());
		params.put("pagecount", 10);		//最开始10条数据
		
		// For load-more, the date cursor becomes the event time of the last loaded entry; with 10
		// entries loaded it is totalList.get(9)'s event time. With an empty list the current time
		// is kept, so load-more then behaves like a first fetch.
		if(isLoadMore && totalList.size()>0){
			params.put("date",totalList.get(totalList.size()-1).getEventTime());
			url=Constants.HOST+Constants.API_APP_GATEWAY_DEVICE_LOG;
		}
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject object=new JSONObject(new String(responseBody));
					Log.e("OperationLogActivity", "object:"+object.toString());
					
					int code=object.optInt("code");
					// Rows are parsed only when code is 200 and result is 2003; any other pair
					// except result 1004 just closes the dialog.
					if(code==200){
						int result=object.optInt("result");
						if(result == 2003){
							// Rows are collected in a separate list first, so setResultSize gets
							// only this response's count. Missing fields become "" through
							// optString and 0 through optInt.
							ArrayList<LogBean> list = new ArrayList<LogBean>();
							JSONArray jsonArray=object.getJSONArray("info");
							for(int i=0;i<jsonArray.length();i++){
								JSONObject json=jsonArray.getJSONObject(i);
								
								LogBean bean = new LogBean();
								bean.setValue(json.optString("value"));
								bean.setCtrlId(json.optString("ctrlid"));
								bean.setUserId(json.optString("userid"));
								bean.setEventTime(json.optString("eventtime"));
								bean.setDeviceId(json.optString("deviceid"));
								bean.setDeviceType(json.optInt("devicetype"));
								list.add(bean);
							}
							totalList.addAll(list);
							lv_log.setResultSize(list.size());
							adapter.notifyDataSetChanged();
							
							handler.sendEmptyMessage(0);
						} else if(result == 1004){
							// Result 1004 sets the shared Constants.RESET flag, shows a message
							// and closes the activity instead of listing anything.
							Constants.RESET=1;
							Toast.makeText(OperationLogActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
							waitingDialog.cancel();
							finish();
						} else {
							handler.sendEmptyMessage(0);
						}
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On failure or timeout the dialog closes and a timeout message shows; the rows
				// already listed stay.
				handler.sendEmptyMessage(0);
				Toast.makeText(OperationLogActivity.this, R.string.connect_time_out, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onLoad() {
		// Fetching goes through the handler so it starts from the main thread's message queue.
		handler.sendEmptyMessage(ON_LOAD);
	}

	@Override
	public void onRefresh() {
		handler.sendEmptyMessage(ON_REFRESH);
	}
	
}
