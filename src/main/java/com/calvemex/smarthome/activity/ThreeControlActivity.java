/*
 * Drives a three-button control device from a list header: left sends 1 and right sends 0 to one
 * control record, and stop sends -1 to a second. Both records are found in the local database by
 * device id and a fixed action id string; a missing record makes its button send nothing. Each
 * button is disabled for 3 seconds after a press and re-enabled on the main thread from a shared
 * Timer. Pull-to-refresh and load-more load no data here and only end the list's indicators. The
 * menu's edit item opens DeviceEditActivity, and an OK result closes this screen with OK as well.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.adapter.ThreeControlLogAdapter;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.CtrlBean;
import com.calvemex.smarthome.bean.DeviceBean;
import com.calvemex.smarthome.bean.LogBean;
import com.calvemex.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.smarthome.database.DBManager;
import com.calvemex.smarthome.util.JsonUtils;
import com.calvemex.smarthome.util.SipUtil;
import com.calvemex.smarthome.util.Utils;
import com.calvemex.smarthome.widget.AutoListView;
import com.calvemex.smarthome.widget.PopMenu;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ThreeControlActivity extends Activity implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener{
	private static final int REQUEST_CODE_EDIT = 1;
	private static final int ON_REFRESH = 100;
	private static final int ON_LOAD = 101;
	private ImageView ivLeft, ivRight, ivStop, imageViewMenu;
	private TextView tvName, tvLocation, tvTitle;
	private AutoListView listView;
	private CtrlBean ctrlBean, ctrlBean_switch;
	private DeviceBean deviceBean;
	private ThreeControlLogAdapter adapter;
	private ArrayList<LogBean> totalList;
	private CtrlSQLiteHelp ctrlSQLiteHelp;
	private PopMenu popMenu;
	private LinearLayout llBack;
	private RelativeLayout llNavigation;

	private Timer mTimer;
	private TimerTask mTask;
	/**
	 * Tied to the main looper, so the list's completion calls run on the UI thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case ON_REFRESH:
				listView.onRefreshComplete();
				break;
			case ON_LOAD:
				listView.onLoadComplete();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_three_control);
		mTimer = new Timer();
		deviceBean = (DeviceBean) this.getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
		initNavigation();
		initView();
		// initView attaches the click listeners before initData fills the control records; both
		// null checks in the send methods cover a press before then.
		initData();
	}

	private void initView() {
		listView = (AutoListView) findViewById(R.id.autoListView_threeControl);
		View headerView = LayoutInflater.from(ThreeControlActivity.this).inflate(R.layout.activity_three_control_header, null);
		// The controls live in a list header, not in the layout itself, so they scroll with the
		// list.
		listView.addHeader(headerView);
		initHeaderView(headerView);
		listView.setOnRefreshListener(ThreeControlActivity.this);
		listView.setOnLoadListener(ThreeControlActivity.this);
	}

	private void initHeaderView(View headerView) {
		tvName = (TextView) headerView.findViewById(R.id.tv_name_threeControl);
		tvName.setText(deviceBean.getName());
		tvLocation = (TextView) headerView.findViewById(R.id.tv_location_threeControl);
		// Shows the location followed by "|" and the online label; the label does not depend on
		// the device's state.
		tvLocation.setText(deviceBean.getLocation() + "|" + this.getString(R.string.online));
		ivLeft = (ImageView) headerView.findViewById(R.id.iv_left_threeControl);
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCtrCodeSwitch(1);
				
				// 点击后3秒内不允许再次点击
				ivLeft.setClickable(false);
				postDelay(ivLeft);
			}
		});
		ivRight = (ImageView) headerView.findViewById(R.id.iv_right_threeControl);
		ivRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ivRight.setClickable(false);
				sendCtrCodeSwitch(0);
				postDelay(ivRight);
			}
		});
		ivStop = (ImageView) headerView.findViewById(R.id.iv_stop_threeControl);
		ivStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ivStop.setClickable(false);
				sendCtrCode(-1);
				postDelay(ivStop);
			}
		});
	}

	/**
	 * Sends the code to the control record of the first action id; only the stop button uses it,
	 * with -1.
	 */
	private void sendCtrCode(int code) {
		if (ctrlBean != null) {
			JSONObject object = JsonUtils
					.getInstance(ThreeControlActivity.this).controlToJson(
							ctrlBean.getId(), code + "",
							Utils.getCurrentTime("yyyy/MM/dd"));
			SipUtil.getSipUtilInstance().sendTextMessage(object);
		}
	}

	/**
	 * Sends the code to the switch record of the second action id, e.g. 1 from the left button and
	 * 0 from the right.
	 */
	private void sendCtrCodeSwitch(int code) {
		if (ctrlBean_switch != null) {
			JSONObject object = JsonUtils
					.getInstance(ThreeControlActivity.this).controlToJson(
							ctrlBean_switch.getId(), code + "",
							Utils.getCurrentTime("yyyy/MM/dd"));
			SipUtil.getSipUtilInstance().sendTextMessage(object);
		}
	}

	private void initNavigation() {
		llNavigation = (RelativeLayout) findViewById(R.id.relativeLayout_navigation_has_menu);
		llBack = (LinearLayout) findViewById(R.id.linearLayout_navigation_has_menu_back);
		tvTitle = (TextView) findViewById(R.id.tv_navigation_has_menu_title);
		imageViewMenu = (ImageView) findViewById(R.id.imageView_navigation_has_menu_menu);
		tvTitle.setText(R.string.device_three_control);

		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ThreeControlActivity.this.finish();
			}
		});
		imageViewMenu.setImageResource(R.drawable.main_sideslip);
		imageViewMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popMenu.showAsDropDown(v);
			}
		});
		// Built after the menu icon's listener is set, but before any click can reach it.
		popMenu = new PopMenu(this);
		final String edit = this.getResources().getString(R.string.edit_pop_menu);
		popMenu.addItem(edit);
		popMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String type = (String) parent.getItemAtPosition(position);
				// The selected item's text is compared with the edit label, since that is the
				// menu's only item.
				if (type.equals(edit)) {
					popMenu.dismiss();
					Intent intent = new Intent(ThreeControlActivity.this, DeviceEditActivity.class);
					intent.putExtra(Constants.EXTRA_DEVICE_ID, deviceBean.getDeviceId());
					startActivityForResult(intent, REQUEST_CODE_EDIT);
				}
			}
		});
	}

	private void initData() {
		totalList = new ArrayList<LogBean>();
		adapter = new ThreeControlLogAdapter(ThreeControlActivity.this, totalList);
		listView.setAdapter(adapter);

		ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
		ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp,
				"device_id", deviceBean.getDeviceId(), "action_id",
				"8321dc5c-a7b3-11e5-b360-b8975ab8b52a");
		// A device may have either record without the other; each button checks only its own.
		ctrlBean_switch = DBManager.getDBManager().selectData(ctrlSQLiteHelp,
				"device_id", deviceBean.getDeviceId(), "action_id",
				"c30da48a-a7b2-11e5-b360-b8975ab8b52a");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful edit is passed up to this screen's caller as RESULT_OK, and this screen
		// closes instead of showing stale data.
		if (requestCode == REQUEST_CODE_EDIT && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onRefresh() {
		// Ends the refresh at once, as no data is fetched.
		handler.sendEmptyMessage(ON_REFRESH);
	}
	
	@Override
	public void onLoad() {
		// Ends the load indicator after 2 × 1000 = 2000 ms.
		handler.sendEmptyMessageDelayed(ON_LOAD, 2*1000);
	}

	/**
	 * Re-enables the view 3000 ms after a press. Each press schedules its own task on the shared
	 * timer, and mTask only keeps the latest one.
	 */
	private void postDelay(final View view) {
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
