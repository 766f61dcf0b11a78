/*
 * Builds a new linkage in two steps and sends it as a JSON text message over SIP. Tapping step one
 * opens LinkageSetConditionActivity with the collected devices and triggers. Its result is merged
 * into deviceList and triggerList, deduplicated by device id, and listed under step one. Tapping
 * step two opens LinkageExecuteActivity with the current positions, and its result replaces
 * positionList and is listed under step two. The complete button checks that a name and both lists
 * are present, then builds the message, sends it and finishes with RESULT_OK.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.DeviceBean;
import com.calvemex.smarthome.bean.EditRobotBean;
import com.calvemex.smarthome.bean.PositionBean;
import com.calvemex.smarthome.util.JsonUtils;
import com.calvemex.smarthome.util.SipUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class LinkageCreateActivity extends Activity {
	/**
	 * Request codes that onActivityResult uses to tell the condition result from the execute
	 * result.
	 */
	private static final int REQUEST_LINKAGE_CONDITION = 1;
	private static final int REQUEST_LINKAGE_EXECUTE = 2;
	private RelativeLayout rlNavigation;
	private LinearLayout llBack;
	private TextView tvTitle;
	private TextView tvMenu;

	private LinearLayout llStep1;
	private LinearLayout llStep2;
	private LinearLayout llStep1Show;
	private LinearLayout llStep2Show;

	/**
	 * Device states from the condition step, merged across repeated visits and kept unique by
	 * device id.
	 */
	private ArrayList<DeviceBean> deviceList;
	/**
	 * Triggers from the condition step; each return appends to them, then deduplication keeps the
	 * newest entry per device id.
	 */
	private ArrayList<PositionBean> triggerList;
	/**
	 * Execution positions, replaced as a whole on each return from the execute step; its size and
	 * its first and last control ids go into the sent message.
	 */
	private ArrayList<PositionBean> positionList;
	private ArrayList<EditRobotBean> deviceList_new;

	private String linkageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linkage_create);
		initNavigation();
		initView();
		initData();
		// Name supplied by the launching screen; the complete button rejects it when it equals the
		// empty string.
		linkageName = getIntent().getStringExtra(Constants.EXTRA_LINKAGE_NAME);
	}

	private void initNavigation() {
		rlNavigation = (RelativeLayout) findViewById(R.id.rl_navigation_menuText);
		rlNavigation.setBackgroundColor(getResources().getColor(R.color.trans_black));
		llBack = (LinearLayout) findViewById(R.id.linearLayout_back_menuText);
		llBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
		tvTitle.setText(R.string.linkage_create);

		tvMenu = (TextView) findViewById(R.id.tv_complete_menuText);
		tvMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Any missing piece (empty name, no positions or no triggers) only shows a toast,
				// and the activity stays open so the user can finish the steps.
				if(linkageName.equals("") || positionList.size()==0 || triggerList.size()==0){
					Toast.makeText(LinkageCreateActivity.this, R.string.improve_information, Toast.LENGTH_LONG).show();
				}else{
					// Arguments are an empty string, the name, the positions, the first position's
					// control id, the count as a string and the last position's control id, then
					// the triggers. With three positions p0..p2 that is p0's id, "3" and p2's id.
					// The size check above keeps get(0) from failing.
					JSONObject object = JsonUtils.getInstance(LinkageCreateActivity.this).createLinkageJson("", linkageName, positionList, positionList.get(0).getCtrlId(), positionList.size()+"", positionList.get(positionList.size()-1).getCtrlId(), triggerList);
					SipUtil.getSipUtilInstance().sendTextMessage(object);
					setResult(RESULT_OK);
					finish();
				}
			}
		});

	}

	private void initView() {
		llStep1 = (LinearLayout) findViewById(R.id.ll_step1_linkage);
		llStep1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LinkageCreateActivity.this, LinkageSetConditionActivity.class);
				// Current devices and triggers are handed over so the condition screen starts from
				// what was already chosen.
				intent.putExtra("deviceList_condition", deviceList);
				intent.putExtra("triggerList_condition", triggerList);
				intent.putExtra("long_delete", "create");
				startActivityForResult(intent, REQUEST_LINKAGE_CONDITION);
			}
		});

		llStep2 = (LinearLayout) findViewById(R.id.ll_step2_linkage);
		llStep2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LinkageCreateActivity.this, LinkageExecuteActivity.class);
				intent.putExtra("deviceList_execute", deviceList_new);
				intent.putExtra("positionList_execute", positionList);
				intent.putExtra("long_delete", "create");
				startActivityForResult(intent, REQUEST_LINKAGE_EXECUTE);
			}
		});

		llStep1Show = (LinearLayout) findViewById(R.id.ll_step1Show_linkage);
		llStep2Show = (LinearLayout) findViewById(R.id.ll_step2Show_linkage);
	}

	private void initData() {
		positionList = new ArrayList<PositionBean>();
		triggerList = new ArrayList<PositionBean>();
		deviceList = new ArrayList<DeviceBean>();
		deviceList_new = new ArrayList<EditRobotBean>();
	}

	/**
	 * On a matching device id the earlier element i is removed and j is reset so the scan restarts
	 * just after i, so the last occurrence survives. Ids [A,B,A]: i=0 matches j=2, index 0 goes,
	 * leaving [B,A], and B and A differ.
	 */
	public void reChecking_triggerList() {
		for (int i = 0; i < triggerList.size() - 1; i++) {
			for (int j = i + 1; j < triggerList.size(); j++) {
				if (triggerList.get(i).getDeviceId().equals(triggerList.get(j).getDeviceId())) {
					triggerList.remove(i);
					j = i;
				}
			}
		}
	}

	/**
	 * Same removal as reChecking_triggerList, keyed on DeviceBean device ids, so the latest state
	 * per device survives.
	 */
	public void reChecking_deviceList() {
		for (int i = 0; i < deviceList.size() - 1; i++) {
			for (int j = i + 1; j < deviceList.size(); j++) {
				if (deviceList.get(i).getDeviceId().equals(deviceList.get(j).getDeviceId())) {
					deviceList.remove(i);
					j = i;
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LINKAGE_CONDITION && resultCode == RESULT_OK) {
			ArrayList<PositionBean> list = (ArrayList<PositionBean>) data.getSerializableExtra(Constants.EXTRA_TRIGGER_LIST);
			ArrayList<DeviceBean> deviceStateList = (ArrayList<DeviceBean>) data.getSerializableExtra(Constants.EXTRA_DEVICE_STATE_LIST);
			// Returned states are appended after older ones, so the deduplication below keeps the
			// returned state for a device already listed.
			deviceList.addAll(deviceStateList);
			reChecking_deviceList();
			// Step one's display is rebuilt from the whole merged list, one "name-is set" row per
			// device.
			llStep1Show.removeAllViews();
			View item;
			TextView name;
			for (int i = 0; i < deviceList.size(); i++) {
				item = getLayoutInflater().inflate(R.layout.item_linkage_create, null);
				name = (TextView) item.findViewById(R.id.tv_name_itemLinkageCreate);
				name.setText(deviceList.get(i).getName() + "-" + getString(R.string.is_set));
				llStep1Show.addView(item);
			}
			triggerList.addAll(list);
			reChecking_triggerList();
		} else if (requestCode == REQUEST_LINKAGE_EXECUTE && resultCode == RESULT_OK) {
			// Unlike step one nothing is merged: the rows come only from the returned devices, and
			// positionList is cleared and refilled, so a later visit replaces the earlier choice.
			ArrayList<PositionBean> list = (ArrayList<PositionBean>) data.getSerializableExtra(Constants.EXTRA_POSITION_LIST);
			ArrayList<EditRobotBean> deviceStateList = (ArrayList<EditRobotBean>) data.getSerializableExtra(Constants.EXTRA_DEVICE_STATE_LIST);
			llStep2Show.removeAllViews();
			View item;
			TextView name;
			for (int i = 0; i < deviceStateList.size(); i++) {
				item = getLayoutInflater().inflate(R.layout.item_linkage_create, null);
				name = (TextView) item.findViewById(R.id.tv_name_itemLinkageCreate);
				name.setText(deviceStateList.get(i).getNickname() + "-" + getString(R.string.is_set));
				llStep2Show.addView(item);
			}
			positionList.clear();
			positionList.addAll(list);
		}
	}
}
