/*
 * Shows one device, passed in as an intent extra, with three buttons that send control commands as
 * SIP text messages. On creation it looks up two control records in the local database, matched by
 * the device id and two fixed action ids. Full close and full open send codes 0 and 1 with the
 * switch record, and pause sends -1 with the other record. Each button disables itself on click,
 * and the shared Timer re-enables it 3000 ms later.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.CtrlBean;
import com.calvemex.smarthome.bean.DeviceBean;
import com.calvemex.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.smarthome.database.DBManager;
import com.calvemex.smarthome.util.JsonUtils;
import com.calvemex.smarthome.util.SipUtil;
import com.calvemex.smarthome.util.Utils;
import com.calvemex.smarthome.widget.WaitingDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ThreeControlNewActivity extends Activity{

	private LinearLayout llBack;
	private TextView tvTitle;
	private WaitingDialog waitingDialog;
	private Button btnFullClose;
	private Button btnFullOpen;
	private Button btnPause;
	private LinearLayout llLogcat;
	private DeviceBean deviceBean;
	private CtrlSQLiteHelp ctrlSQLiteHelp;
	private CtrlBean ctrlBean;
	private TextView tvLocation;
	private Timer mTimer;
	private TimerTask mTask;
	private CtrlBean ctrlBean_switch;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_three_control_new);
		mTimer=new Timer();
		// The extra is dereferenced right after this with no null check, so callers must always
		// supply it.
		deviceBean=(DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
		ctrlSQLiteHelp=new CtrlSQLiteHelp(this);
		// Pause record; when no row matches it stays null and sendCtrCode sends nothing.
		ctrlBean=DBManager.getDBManager().selectData(ctrlSQLiteHelp,
				"device_id", deviceBean.getDeviceId(),
				"action_id", "8321dc5c-a7b3-11e5-b360-b8975ab8b52a");
		// Record for full close and full open; null here makes sendCtrCodeSwitch send nothing.
		ctrlBean_switch=DBManager.getDBManager().selectData(ctrlSQLiteHelp,
				"device_id", deviceBean.getDeviceId(),
				"action_id", "c30da48a-a7b2-11e5-b360-b8975ab8b52a");
		waitingDialog=WaitingDialog.getInstance(this);
		initNavigation();
		initView();
	}
	private void initView() {
		tvLocation=(TextView) findViewById(R.id.tv_threeControl_location);
		tvLocation.setText(deviceBean.getLocation());
		btnFullClose=(Button) findViewById(R.id.btn_full_close_threeControl);
		btnFullClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is locked before sending, so taps within the next 3000 ms send
				// nothing more; the lock applies even when no record was found.
				btnFullClose.setClickable(false);
				sendCtrCodeSwitch(0);
				postDelay(btnFullClose);
			}
		});
		btnPause=(Button) findViewById(R.id.btn_pause_threeControl);
		btnPause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnPause.setClickable(false);
				sendCtrCode(-1);
				postDelay(btnPause);
			}
		});
		btnFullOpen=(Button) findViewById(R.id.btn_full_open_threeControl);
		btnFullOpen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnFullOpen.setClickable(false);
				// Code 1 is full open, against 0 for full close above, with the same record.
				sendCtrCodeSwitch(1);
				postDelay(btnFullOpen);
			}
		});
		llLogcat=(LinearLayout) findViewById(R.id.ll_logcat_threeControl);
		llLogcat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the operation log for this same device.
				Intent intent=new Intent(ThreeControlNewActivity.this,OperationLogActivity.class);
				intent.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
				startActivity(intent);
			}
		});
	}
	/**暂停*/
	private void sendCtrCode(int code){
		if(ctrlBean==null){
			return;
		}
		// The code goes out as a string, e.g. -1 becomes "-1", along with the record id and the
		// current time formatted as yyyy/MM/dd.
		JSONObject object= JsonUtils.getInstance(this).controlToJson(ctrlBean.getId(),""+code, Utils.getCurrentTime("yyyy/MM/dd"));
		SipUtil.getSipUtilInstance().sendTextMessage(object);
	}
	/**全合或全分*/
	private void sendCtrCodeSwitch(int code) {
		if(ctrlBean_switch==null){
			return;
		}
		JSONObject object= JsonUtils.getInstance(this).controlToJson(ctrlBean_switch.getId(),""+code, Utils.getCurrentTime("yyyy/MM/dd"));
		SipUtil.getSipUtilInstance().sendTextMessage(object);
	}
	private void initNavigation() {
		llBack=(LinearLayout) findViewById(R.id.layout_navigation_back);
		tvTitle=(TextView) findViewById(R.id.tv_activity_title);
		tvTitle.setText(deviceBean.getName());
		llBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	/**
	 * Re-enables the given view 3000 ms later, posted from the shared Timer's thread to the main
	 * thread, ending the lock set by its click handler.
	 */
	private void postDelay(final View view) {
		mTask=new TimerTask() {
			@Override
			public void run() {
				// TimerTask.run executes on the Timer's background thread, so the clickable change
				// is posted to the view's UI thread.
				view.post(new Runnable() {
					@Override
					public void run() {
						view.setClickable(true);
					}
				});
			}
		};
		// One Timer serves all three buttons; its tasks run one after another on a single
		// background thread.
		mTimer.schedule(mTask,3000);
	}
	
}
