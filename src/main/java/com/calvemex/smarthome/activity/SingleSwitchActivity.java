/*
 * Shows one switch device and lets the user toggle it. onCreate reads the DeviceBean from the
 * intent, finds the device's control row in the local database and pulls the device's current
 * state over HTTP. Each state value, whether from the HTTP reply or from a broadcast caught
 * between onStart and onStop, becomes a MsgBean posted to one Handler, which sets the switch
 * image's selected state on the main thread. Tapping the image sends the opposite value as a SIP
 * text message and disables the image until a timer re-enables it three seconds later. The image
 * itself only flips when a matching message reaches the Handler.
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

public class SingleSwitchActivity extends Activity {

	private TextView tvTitle;
	private LinearLayout llBack;
	private LinearLayout ll_log;
	private LinearLayout ll_time;
	
	private DeviceBean deviceBean;
	private TextView tvLocation;
	private ImageView switchCheckBox;
	/**
	 * Control row for this device and the switch action id; when the database has none this stays
	 * null and taps send nothing.
	 */
	private CtrlBean ctrlBeanSwitch;
	//data from databases
	private CtrlSQLiteHelp ctrlSQLiteHelp;
	private SingleSwitchReceiver receiver;
	
	private WaitingDialog waitingDialog;
	/**
	 * Handler codes: HANDLE_MSG carries beans from broadcasts and UPDATE_DEVICE_STATE carries
	 * beans built from the HTTP reply, both in msg.obj.
	 */
	private static final int PULL_DATA_SUCCESS = 1;
	private static final int PULL_DATA_FAILURE = 2;
	private static final int HANDLE_MSG = 106;
	private static final int UPDATE_DEVICE_STATE = 107;
	private WhewView wv_XiuXiu;

	/**
	 * One timer serves the whole activity, and each tap schedules a new task on it through
	 * delayPost.
	 */
	private Timer mTimer;
	private TimerTask mTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_switch);
		
		receiver=new SingleSwitchReceiver();
		mTimer = new Timer();
		// The extra must be present, because deviceBean is dereferenced right below and in every
		// later step.
		deviceBean=(DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
		
		waitingDialog=WaitingDialog.getInstance(this);
		ctrlSQLiteHelp=new CtrlSQLiteHelp(this);
		// The lookup matches the device id plus a fixed action id; the same id string is compared
		// again in the Handler to pick out switch messages.
		ctrlBeanSwitch=DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id", "c30da48a-a7b2-11e5-b360-b8975ab8b52a");
		
		// The HTTP pull can start before initView because its reply reaches the views only through
		// the Handler, which runs after onCreate returns; set_time and set_log must follow
		// initView, which assigns ll_time and ll_log.
		initNavigation();
		pullDeviceData();
		initView();
    set_time();
    set_log();
	}
	
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter=new IntentFilter();
        filter.addAction("smarthome.intent.action.BASIC_SET_ACK");
        filter.addAction("smarthome.intent.action.AUTO_REPORT");
        filter.addAction("smarthome.intent.action.DEVICE_STATE");
        // Registered only while the activity is visible; onStop unregisters it, so broadcasts sent
        // while it is stopped never reach the Handler.
        Utils.registerAppReceiver(this, receiver, filter);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

	private void initView() {
		tvLocation=(TextView) findViewById(R.id.tv_single_location);
		tvLocation.setText(deviceBean.getLocation());
		switchCheckBox=(ImageView) findViewById(R.id.cb_single_switch);
	    ll_time=(LinearLayout)findViewById(R.id.single_time);
	    ll_log=(LinearLayout)findViewById(R.id.single_log);	   
        wv_XiuXiu=(WhewView) findViewById(R.id.wv_switch_curtainDetail);	    
		switchCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at once so further taps send nothing until delayPost re-enables the
				// image three seconds later.
				switchCheckBox.setClickable(false);
			
				// Selected mirrors the last value "1" applied by the Handler, so a selected image
				// sends "0" and an unselected one sends "1".
				if(switchCheckBox.isSelected()){
					if(ctrlBeanSwitch!=null){
						// The animation runs until a type 5 message for this device reaches the
						// Handler, which stops it.
						wv_XiuXiu.setmType(2);
						wv_XiuXiu.start();
						delayPost(switchCheckBox);
						// The command is built from the control id, the target value and the
						// current date formatted yyyy/MM/dd.
						JSONObject message=JsonUtils.getInstance(SingleSwitchActivity.this).controlToJson(ctrlBeanSwitch.getId(),"0",Utils.getCurrentTime("yyyy/MM/dd"));
						SipUtil.getSipUtilInstance().sendTextMessage(message);
					}
				}else{
					if(ctrlBeanSwitch!=null){
						wv_XiuXiu.setmType(2);
						wv_XiuXiu.start();
						delayPost(switchCheckBox);
						JSONObject message=JsonUtils.getInstance(SingleSwitchActivity.this).controlToJson(ctrlBeanSwitch.getId(),"1",Utils.getCurrentTime("yyyy/MM/dd"));
						SipUtil.getSipUtilInstance().sendTextMessage(message);
					}
				}
			}
		});
	}

	private void initNavigation() {
		llBack=(LinearLayout) findViewById(R.id.layout_navigation_back);
		tvTitle=(TextView) findViewById(R.id.tv_activity_title);
		tvTitle.setText(deviceBean.getName());
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void set_time() {
			ll_time.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SingleSwitchActivity.this,TimingControlActivity.class);
					intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
					startActivity(intent);
				}
			});		
	}
			
  private void set_log() {
		ll_log.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_log = new Intent(SingleSwitchActivity.this,OperationLogActivity.class);
				intent_log.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
				startActivity(intent_log);
			}
		});
  }

	
	/**
	 * Created with the activity on the main thread, so every view change from the HTTP reply and
	 * from broadcasts happens here; the two pull codes only close the waiting dialog.
	 */
	private Handler handler=new Handler(){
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
				MsgBean msgBean=(MsgBean) msg.obj;
				if(msgBean!=null){
					// Only type 5 messages are applied; the control id is resolved to a database
					// row, and rows whose device id differs from this device are ignored.
					if(msgBean.getType()==5){
						CtrlBean ctrlBean=DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
						if(ctrlBean!=null){
							if(ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())){
								wv_XiuXiu.stop();
								switch (ctrlBean.getAction_id()) {
								case "c30da48a-a7b2-11e5-b360-b8975ab8b52a":
									// "0" and "1" set the image; "255" and any other value leave
									// it unchanged.
									if(msgBean.getValue().equals("0")){
										switchCheckBox.setSelected(false); 
									}else if(msgBean.getValue().equals("1")){
										switchCheckBox.setSelected(true);
									}else if(msgBean.getValue().equals("255")){
										
									}
									break;
								}
							}
						}
					}
				}
				break;
			// Beans from the HTTP reply carry only a control id and a value, so no type or device
			// check is made here; the looked-up row's action id alone decides whether the image
			// changes.
			case UPDATE_DEVICE_STATE:
				if(msg!=null){
					MsgBean msgBeanUpdate=(MsgBean) msg.obj;
					if(msgBeanUpdate!=null){
						CtrlBean ctrlBean=DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBeanUpdate.getCtrlId());
						if(ctrlBean!=null){
							switch (ctrlBean.getAction_id()) {
							case "c30da48a-a7b2-11e5-b360-b8975ab8b52a":
								if(msgBeanUpdate.getValue().equals("1")){
									switchCheckBox.setSelected(true);
								}else if(msgBeanUpdate.getValue().equals("0")){
									switchCheckBox.setSelected(false);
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
	
	class SingleSwitchReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every matching broadcast is forwarded, even one without the extra; the Handler skips
			// a null bean.
			MsgBean bean=(MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
			Message msg=Message.obtain();
			msg.what=HANDLE_MSG;
			msg.obj=bean;
			handler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Posts userid, access token, gateway id and device id as a JSON body. Result 2003 posts one
	 * UPDATE_DEVICE_STATE per info entry; 1004 sets Constants.RESET to 1, shows a notice and
	 * finishes the activity. PULL_DATA_SUCCESS follows for any reply that parses.
	 */
	private void pullDeviceData() {
		String url=Constants.HOST+Constants.DEVICE_DETAIL;
		AsyncHttpClient client=new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params=new RequestParams();
	//	{"userid:"userid","accesstoken":"accesstoken","gatewayid":"gatewayid","deviceid":"deviceid"}
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		params.put("userid",Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		params.put("deviceid", deviceBean.getDeviceId());
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject object=new JSONObject(new String(responseBody));
					Log.e("SingleSwitchActivity", "object:"+object.toString());
					int result=object.optInt("result");
					object.optString("msg");
					if(result==2003){
						JSONArray info=object.optJSONArray("info");
						// The null check covers a 2003 reply without an info array; no state
						// messages are posted then.
						for(int i=0;info != null && i<info.length();i++){
							JSONObject jsonObject = info.optJSONObject(i);
							MsgBean msgBean=new MsgBean();
							// A missing key gives an empty string, which matches neither "0" nor
							// "1" in the Handler.
							msgBean.setValue(jsonObject.optString("value"));
							msgBean.setCtrlId(jsonObject.optString("ctrlid"));
			    			Message msgUpdate=Message.obtain();
			    			msgUpdate.what=UPDATE_DEVICE_STATE;
			    			msgUpdate.obj=msgBean;
			    			handler.sendMessage(msgUpdate);
						}
					}  else if(result==1004){
	              	  Constants.RESET=1;
	                  Toast.makeText(SingleSwitchActivity.this,R.string.modify_login_update, Toast.LENGTH_SHORT).show();
	                  finish();
					}
					// Sent after the state messages, so it is handled after they are.
					handler.sendEmptyMessage(PULL_DATA_SUCCESS);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(SingleSwitchActivity.this,R.string.connect_time_out, Toast.LENGTH_LONG).show();
				handler.sendEmptyMessage(PULL_DATA_FAILURE);
			}
		});
	}

	// makes the view clickable again after three seconds
	private void delayPost(final View view){
		// The field keeps only the latest task; tasks scheduled earlier still run.
		mTask = new TimerTask() {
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
	    // The delay is 3000 ms, measured from the tap.
	    mTimer.schedule(mTask,3000);
	}
}
