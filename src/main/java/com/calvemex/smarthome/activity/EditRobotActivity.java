/*
 * Lets the user edit a scene: it loads the scene's devices from the server, shows them in a list
 * with on/off and percent controls, and sends the edited scene over SIP when the complete button
 * is tapped. Two lists run side by side: totalList holds one row per device for the adapter, and
 * positionList holds the control entries (ctrl id, device id, value) that make up the saved scene.
 * The adapter calls back into the listener methods, which update the per-row state maps, mark a
 * row as joined, and look up the matching control in the local database by device id and action id
 * to add or update its positionList entry.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.adapter.EditRobotAdapter;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.CtrlBean;
import com.calvemex.smarthome.bean.DeviceBean;
import com.calvemex.smarthome.bean.EditRobotBean;
import com.calvemex.smarthome.bean.PositionBean;
import com.calvemex.smarthome.bean.RobotControlBean;
import com.calvemex.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.smarthome.database.DBManager;
import com.calvemex.smarthome.util.JsonUtils;
import com.calvemex.smarthome.util.SipUtil;
import com.calvemex.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditRobotActivity extends Activity implements
		EditRobotAdapter.EditRobotAdapterListener {

	private LinearLayout llBack;
	private TextView tvTitle, tvMenu;
	private ListView listView;
	private EditRobotAdapter adapter;
	/**
	 * Rows shown by the adapter, filled by pullData and onActivityResult; the adapter holds this
	 * same list instance, so changes show after notifyDataSetChanged.
	 */
	private ArrayList<EditRobotBean> totalList;
	/**
	 * Per-row UI state keyed by list position and shared with the adapter: the state label text
	 * ("开", "关" or percent digits), plus which of the open/close buttons is highlighted.
	 */
	private HashMap<Integer, String> tvStates = new HashMap<Integer, String>();
	private HashMap<Integer, Boolean> tvOpens = new HashMap<Integer, Boolean>();
	private HashMap<Integer, Boolean> tvCloses = new HashMap<Integer, Boolean>();
	private RelativeLayout rlNavigation;
	private WaitingDialog waitingDialog;
	/**
	 * Scene passed in through the intent; its id drives the server request and the save message,
	 * and its name seeds the name field.
	 */
	private RobotControlBean robotControlBean;
	private CtrlSQLiteHelp ctrlSQLiteHelp;
	/**
	 * Control entries that form the scene; order matters because the save message takes the first
	 * and last entries' ctrl ids and the entry count.
	 */
	private ArrayList<PositionBean> positionList;
	private EditText etName;
	/**
	 * Only results carrying this request code and RESULT_OK are merged in onActivityResult.
	 */
	private final static int REQUEST_DEVICE_TO_ACTION = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_robot);
		// Read before initView and initData, since both dereference it.
		robotControlBean = (RobotControlBean) getIntent()
				.getSerializableExtra(Constants.EXTRA_ROBOT_BEAN);
		initNavigation();
		initView();
		initData();
	}

	private void initNavigation() {
		rlNavigation = (RelativeLayout) findViewById(R.id.rl_navigation_menuText);
		llBack = (LinearLayout) findViewById(R.id.linearLayout_back_menuText);
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
		tvTitle.setText("编辑场景");
		tvMenu = (TextView) findViewById(R.id.tv_complete_menuText);
		tvMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving needs at least one control entry and a non-empty name; otherwise a toast
				// asks for the missing part and the screen stays open.
				if (positionList != null && positionList.size() > 0) {
					if (!etName.getText().toString().equals("")) {
						// Builds the modify message from the robot id, trimmed name, the whole
						// list, first ctrl id, count as text and last ctrl id; e.g. entries with
						// ctrl ids a, b, c give first "a", count "3", last "c".
						JSONObject jsonObject = JsonUtils.getInstance(EditRobotActivity.this)
								.modifyRobotJson(robotControlBean
								.getRobotId(), etName.getText()
								.toString().trim(), positionList, positionList
								.get(0).getCtrlId(), positionList.size()
								+ "", positionList.get(positionList.size()-1).getCtrlId());
						// The message is sent and the screen closes at once, without waiting for
						// any reply.
						SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
						finish();
					}else{
						Toast.makeText(EditRobotActivity.this, "请输入场景名称", Toast.LENGTH_LONG).show();
					} 
				} else {
					Toast.makeText(EditRobotActivity.this, "请选择场景设备", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}

	private void initView() {
		waitingDialog = WaitingDialog.getInstance(this);
		etName = (EditText) findViewById(R.id.et_name_editRobot);
		etName.setText(robotControlBean.getRobotName());
		listView = (ListView) findViewById(R.id.lv_editRobot);
	}

	private void initData() {

		totalList = new ArrayList<EditRobotBean>();
		ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
		positionList = new ArrayList<PositionBean>();
		// The adapter receives this activity as its listener and the same list and map instances,
		// so the callbacks below edit what it draws.
		adapter = new EditRobotAdapter(this, totalList, this, tvStates,
				tvOpens, tvCloses);
		listView.setAdapter(adapter);
		// Called after the adapter is set, because the response handler refreshes it.
		pullData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_DEVICE_TO_ACTION
				&& resultCode == Activity.RESULT_OK) {
			// Picked positions are appended, so entries from the server load and from earlier
			// picks stay.
			ArrayList<PositionBean> positionBeans = (ArrayList<PositionBean>) data
					.getSerializableExtra(Constants.EXTRA_POSITION_LIST);
			Log.e("alex", "edit robot activity" + positionBeans.get(0).toString());
			positionList.addAll(positionBeans);

			ArrayList<DeviceBean> deviceBeans = (ArrayList<DeviceBean>) data
					.getSerializableExtra(Constants.EXTRA_DEVICE_LIST);
			// One new row per picked device; its value becomes "1" when the device's value text is
			// "开" and "0" for anything else.
			for (int i = 0; i < deviceBeans.size(); i++) {
				EditRobotBean editRobotBean = new EditRobotBean();
				editRobotBean.setNickname(deviceBeans.get(i).getName());
				if (deviceBeans.get(i).getValue().equals("开")) {
					editRobotBean.setValue("1");
				}else{
					editRobotBean.setValue("0");
				}
				totalList.add(editRobotBean);
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void pullData() {

		// The dialog is cancelled in both outcomes: in the finally block on success and directly
		// on failure.
		waitingDialog.show();
		String url = Constants.HOST + Constants.APP_INFO_ROBOT;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		params.setElapsedFieldInJsonStreamer(null);
		// Parameters are sent as a JSON body rather than form fields.
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		params.put("robotid", robotControlBean.getRobotId());
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject object = new JSONObject(new String(responseBody));
					Log.e("alex", "robot edit object:" + object.toString());
					int result = object.optInt("result");
					int code = object.optInt("code");
					// Only code 200 together with result 2003 is treated as data; any other reply
					// leaves the lists unchanged, but the finally block still refreshes and closes
					// the dialog.
					if (code == 200 && result == 2003) {
						// Rows are collected here and appended only after the whole array parses,
						// so a JSONException partway through adds none of this response's rows.
						ArrayList<EditRobotBean> editRobotBeans = new ArrayList<EditRobotBean>();
						JSONArray array = object.optJSONArray(
								"info");
						for (int i = 0; i < array.length(); i++) {
							EditRobotBean editRobotBean = new EditRobotBean();
							JSONObject item = array.getJSONObject(i);
							int join = item.optInt("join");
							// A join of 0 marks a device not in the scene, and only its name, id
							// and type are kept; a join of 1 keeps the full control data. Any
							// other join value adds an empty row.
							if (join == 0) {
								editRobotBean.setJoin(item.optString("join"));
								editRobotBean.setNickname(item
										.optString("nickname"));
								editRobotBean.setDeviceId(item
										.optString("deviceid"));
								editRobotBean.setDeviceType(item
										.optInt("devicetype"));

							} else if (join == 1) {
								editRobotBean.setEnable(item.optString("enable"));
								editRobotBean.setPosition(item
										.optString("position"));
								editRobotBean.setValue(item.optString("value"));
								editRobotBean.setCtrlId(item.optString("ctrlid"));
								editRobotBean.setRobotId(item
										.optString("robotid"));
								editRobotBean.setNickname(item
										.optString("nickname"));
								editRobotBean.setJoin(item.optString("join"));
								editRobotBean.setDeviceId(item
										.optString("deviceid"));
								editRobotBean.setDeviceType(item
										.optInt("devicetype"));
								// The ctrl id is looked up in the local control table; only when
								// it is found does the row get a positionList entry, taking its
								// device id from the local record.
								CtrlBean ctrlBean = DBManager.getDBManager()
										.selectData(ctrlSQLiteHelp, "id",
												editRobotBean.getCtrlId());
								if (ctrlBean != null) {
									Log.e("alex", "edit robot ctrl bean" + ctrlBean.toString());
									PositionBean positionBean = new PositionBean();
									positionBean.setCtrlId(editRobotBean
											.getCtrlId());
									positionBean.setValue(editRobotBean
											.getValue() + "");
									positionBean.setDeviceId(ctrlBean
											.getDevice_id());
									positionList.add(positionBean);
								}
							}
							editRobotBeans.add(editRobotBean);
						}
						totalList.addAll(editRobotBeans);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					adapter.notifyDataSetChanged();
					waitingDialog.cancel();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				waitingDialog.cancel();
				Toast.makeText(EditRobotActivity.this, "网络连接超时，请重新尝试", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Orders rows by the position string compared as text, so "10" sorts before "9"; the
	 * comparator never returns 0, and equal positions compare as -1.
	 */
	private ArrayList<EditRobotBean> sortList(ArrayList<EditRobotBean> list) {
		Collections.sort(list, new Comparator<EditRobotBean>() {

			@Override
			public int compare(EditRobotBean lhs, EditRobotBean rhs) {
				return lhs.getPosition().compareTo(rhs.getPosition()) > 0 ? 1
						: -1;
			}
		});
		return list;
	}

	/**
	 * Confirming removes the same index from both positionList and totalList and then redraws;
	 * cancelling only dismisses.
	 */
	private void showDeleteDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否从场景中删除此项目");
		builder.setPositiveButton(R.string.register_yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						positionList.remove(position);
						totalList.remove(position);
						adapter.notifyDataSetChanged();
					}
				});
		builder.setNegativeButton(R.string.register_no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		android.app.AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Close button on an on/off row: highlights close, greys open, and records "关" with open false
	 * and close true for this position so the adapter can redraw it.
	 */
	@Override
	public void onClickListenerClose(int position, TextView tvState,
			TextView tvClose, TextView tvOpen, boolean isJoin,
			HashMap<Integer, String> tvStates, HashMap<Integer, Boolean> tvOpens,
			HashMap<Integer, Boolean> tvCloses) {
		tvClose.setTextColor(getResources().getColor(R.color.main_orange));
		tvOpen.setTextColor(getResources().getColor(R.color.hint_gray));
		tvState.setText("关");
		tvStates.put(position, "关");
		tvOpens.put(position, false);
		tvCloses.put(position, true);
		// Fixed action id used together with the row's device id to find the on/off control in the
		// local table.
		String action_id = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
		String deviceId = totalList.get(position).getDeviceId();
		// For a row already in the scene, the first positionList entry with the found ctrl id is
		// set to "0"; if the control is not in the table, nothing in positionList changes.
		if (isJoin) {
			CtrlBean ctrlBean = DBManager.getDBManager().selectData(
					ctrlSQLiteHelp, "device_id", deviceId, "action_id",
					action_id);
			if (ctrlBean != null) {
				Log.e("alex", ctrlBean.toString());
				for (int i = 0; i < positionList.size(); i++) {
					if (ctrlBean.getId().equals(positionList.get(i).getCtrlId())) {
						positionList.get(i).setValue("0");
						break;
					}
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			// A row not yet in the scene is marked joined and gets a new entry with value "0"; if
			// no control is found, the row is still marked joined but no entry is added.
			totalList.get(position).setJoin("1");
			CtrlBean ctrlBean = DBManager.getDBManager().selectData(
					ctrlSQLiteHelp, "device_id", deviceId, "action_id",
					action_id);
			if (ctrlBean != null) {
				PositionBean positionBean = new PositionBean();
				positionBean.setCtrlId(ctrlBean.getId());
				positionBean.setDeviceId(deviceId);
				positionBean.setValue("0");
				positionList.add(positionBean);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Open button on an on/off row; it mirrors onClickListenerClose with "开", open true, close
	 * false and the value "1".
	 */
	@Override
	public void onClickListenerOpen(int position, TextView tvState,
			TextView tvClose, TextView tvOpen, boolean isJoin,
			HashMap<Integer, String> tvStates, HashMap<Integer, Boolean> tvOpens,
			HashMap<Integer, Boolean> tvCloses) {
		tvOpen.setTextColor(getResources().getColor(R.color.main_orange));
		tvClose.setTextColor(getResources().getColor(R.color.hint_gray));
		tvState.setText("开");
		tvStates.put(position, "开");

		tvOpens.put(position, true);
		tvCloses.put(position, false);
		String action_id = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
		String deviceId = totalList.get(position).getDeviceId();
		// For a joined row, the first matching entry's value becomes "1".
		if (isJoin) {
			CtrlBean ctrlBean = DBManager.getDBManager().selectData(
					ctrlSQLiteHelp, "device_id", deviceId, "action_id",
					action_id);
			if (ctrlBean != null) {
				Log.e("alex", ctrlBean.toString());

				for (int i = 0; i < positionList.size(); i++) {
					if (ctrlBean.getId().equals(positionList.get(i).getCtrlId())) {
						positionList.get(i).setValue("1");
						break;
					}
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			// For an unjoined row, it is marked joined and a new entry with value "1" is appended
			// when the control exists.
			totalList.get(position).setJoin("1");
			CtrlBean ctrlBean = DBManager.getDBManager().selectData(
					ctrlSQLiteHelp, "device_id", deviceId, "action_id",
					action_id);
			if (ctrlBean != null) {
				PositionBean positionBean = new PositionBean();
				positionBean.setCtrlId(ctrlBean.getId());
				positionBean.setDeviceId(deviceId);
				positionBean.setValue("1");
				positionList.add(positionBean);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Close button on a percent row: shows "0%" but stores "0" without the sign in tvStates, and
	 * highlights close; it does not move the seek bar.
	 */
	@Override
	public void onClickListenerPercent(int position, TextView tvState,
			TextView tvClose, SeekBar seekBar, boolean isJoin,
			HashMap<Integer, String> tvStates, HashMap<Integer, Boolean> tvCloses) {
		tvClose.setTextColor(getResources().getColor(R.color.main_orange));
		tvState.setText("0%");
		tvStates.put(position, "0");
		tvCloses.put(position, true);
		// A different fixed action id, used to find the percent control rather than the on/off
		// one.
		String action_id = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
		String deviceId = totalList.get(position).getDeviceId();
		// For a joined row, the matching entry is set to "0"; otherwise the row is joined and a
		// new "0" entry is appended when the control exists.
		if (isJoin) {
			CtrlBean ctrlBean = DBManager.getDBManager().selectData(
					ctrlSQLiteHelp, "device_id", deviceId, "action_id",
					action_id);
			if (ctrlBean != null) {
				Log.e("alex", ctrlBean.toString());
				for (int i = 0; i < positionList.size(); i++) {
					if (ctrlBean.getId().equals(positionList.get(i).getCtrlId())) {
						positionList.get(i).setValue("0");
						break;
					}
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			totalList.get(position).setJoin("1");
			CtrlBean ctrlBean = DBManager.getDBManager().selectData(
					ctrlSQLiteHelp, "device_id", deviceId, "action_id",
					action_id);
			if (ctrlBean != null) {
				PositionBean positionBean = new PositionBean();
				positionBean.setCtrlId(ctrlBean.getId());
				positionBean.setDeviceId(deviceId);
				positionBean.setValue("0");
				positionList.add(positionBean);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs when the user releases the seek bar; the released progress becomes both the label and
	 * the control value.
	 */
	@Override
	public void onStopTrackingTouch(int position, SeekBar seekBar,
			TextView tvState, TextView tvClose, boolean isJoin,
			HashMap<Integer, String> tvStates, HashMap<Integer, Boolean> tvCloses) {
		if (isJoin) {
			// For example, progress 45 gives the label "45%", stores "45" in tvStates and sets the
			// matching entry's value to "45".
			int value = seekBar.getProgress();
			tvState.setText(value + "%");
			tvStates.put(position, value + "");
			String action_id = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
			String deviceId = totalList.get(position).getDeviceId();
			// Any value above 0 clears the close highlight; 0 sets it and stores the value "0".
			if (value > 0) {
				tvCloses.put(position, false);
				CtrlBean ctrlBean = DBManager.getDBManager().selectData(
						ctrlSQLiteHelp, "device_id", deviceId, "action_id",
						action_id);
				if (ctrlBean != null) {
					Log.e("alex", ctrlBean.toString());
					for (int i = 0; i < positionList.size(); i++) {
						if (ctrlBean.getId().equals(
								positionList.get(i).getCtrlId())) {
							positionList.get(i).setValue(value + "");
							break;
						}
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				tvCloses.put(position, true);
				CtrlBean ctrlBean = DBManager.getDBManager().selectData(
						ctrlSQLiteHelp, "device_id", deviceId, "action_id",
						action_id);
				if (ctrlBean != null) {
					Log.e("alex", ctrlBean.toString());
					for (int i = 0; i < positionList.size(); i++) {
						if (ctrlBean.getId().equals(
								positionList.get(i).getCtrlId())) {
							positionList.get(i).setValue("0");
							break;
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
		} else {
			// For an unjoined row, it is marked joined and a new entry carrying the progress value
			// is appended, but only when the control is found.
			int value = seekBar.getProgress();
			tvState.setText(value + "%");
			tvStates.put(position, value + "");
			totalList.get(position).setJoin("1");
			String action_id = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
			String deviceId = totalList.get(position).getDeviceId();
			if (value > 0) {
				tvCloses.put(position, false);
				CtrlBean ctrlBean = DBManager.getDBManager().selectData(
						ctrlSQLiteHelp, "device_id", deviceId, "action_id",
						action_id);
				if (ctrlBean != null) {
					PositionBean positionBean = new PositionBean();
					positionBean.setCtrlId(ctrlBean.getId());
					positionBean.setDeviceId(deviceId);
					positionBean.setValue(value + "");
					positionList.add(positionBean);
				}
				adapter.notifyDataSetChanged();
			} else {
				tvCloses.put(position, true);
				CtrlBean ctrlBean = DBManager.getDBManager().selectData(
						ctrlSQLiteHelp, "device_id", deviceId, "action_id",
						action_id);
				if (ctrlBean != null) {
					PositionBean positionBean = new PositionBean();
					positionBean.setCtrlId(ctrlBean.getId());
					positionBean.setDeviceId(deviceId);
					positionBean.setValue("0");
					positionList.add(positionBean);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
}
