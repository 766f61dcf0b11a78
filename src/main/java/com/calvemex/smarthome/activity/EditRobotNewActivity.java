/*
 * Loads the actions a robot (automation rule) already holds and lets the user change them per
 * device before saving. onCreate reads the robot from the launching intent, and pullData posts its
 * id to the server; the reply fills totalList with one row per device and positionList with one
 * PositionBean per chosen control. Tapping a row opens ExecuteActionEditActivity for supported
 * device types, and onActivityResult merges the returned actions into both lists. A swipe menu
 * clears a device's actions. The title-bar complete button sends positionList as JSON through
 * SipUtil and closes the screen.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.adapter.EditRobotNewAdapter;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.CtrlBean;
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
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新编辑机器人
 */

public class EditRobotNewActivity extends Activity {

  /**
   * 执行动作
   */
  private static final int REQUEST_EXECUTE_ACTION = 1;

  private SwipeMenuListView swipeMenuListView;

  /**
   * 机器人详情的实体
   */
  private RobotControlBean robotControlBean;

  /**
   * 所有设备列表
   */
  private ArrayList<EditRobotBean> totalList;

  private EditRobotNewAdapter adapter;

  private TextView tvTitle, tvMenu;
  private WaitingDialog waitingDialog;
  private LinearLayout llBack;
  private RelativeLayout rlNavigation;
  private EditText etName;
  private ArrayList<String> mIds = new ArrayList<>();

  /**
   * Device ids that already have a row in totalList. pullData uses it to tell a device's first
   * entry from later entries for the same device.
   */
  private List<String> deviceIdList;
  /**
   * Database helper passed to DBManager when pullData resolves each ctrlid against the locally
   * stored controls.
   */
  private CtrlSQLiteHelp ctrlSQLiteHelp;

  /**
   * Flat list of every action that will be saved, across all devices. The same PositionBean
   * objects are also held in each row's positionBeanList, so resets and edits must update both.
   */
  private ArrayList<PositionBean> positionList;

  /**
   * Set only by a row tap and read in onActivityResult to find the tapped device's id, so it must
   * still point at that row when the editor returns.
   */
  private int positionSelect; // 点击条目的位置

  /**
   * 侧滑菜单点击的条目实体
   */
  private EditRobotBean tempBean = new EditRobotBean();

  /**
   * The intent must carry a RobotControlBean under Constants.EXTRA_ROBOT_BEAN, because initView
   * reads its name and pullData reads its id.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_robot);

    robotControlBean =
        (RobotControlBean) getIntent().getSerializableExtra(Constants.EXTRA_ROBOT_BEAN);

    initNavigation();
    initView();
  }

  /**
   * 初始化导航栏布局
   */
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
    tvTitle.setText(R.string.edit_robot);

    tvMenu = (TextView) findViewById(R.id.tv_complete_menuText);
    tvMenu.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Saving needs at least one chosen action and a non-empty name; otherwise a toast explains
        // what is missing and the screen stays open.
        if (positionList != null && positionList.size() > 0) {
          if (!etName.getText().toString().equals("")) {
            // The first ctrl id, the action count and the last ctrl id are passed next to the full
            // list; for positions with ctrl ids c1, c2, c3 they are "c1", "3" and "c3".
            JSONObject jsonObject = JsonUtils.getInstance(EditRobotNewActivity.this)
                .modifyRobotJson(robotControlBean.getRobotId(),
                    etName.getText().toString().trim(),
                    positionList,
                    positionList.get(0).getCtrlId(),
                    positionList.size() + "",
                    positionList.get(positionList.size() - 1).getCtrlId());
            // 发送信息
            SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);

            // The screen closes right after the message is handed to SipUtil, without waiting for
            // any reply.
            finish();

          } else {
            Toast.makeText(EditRobotNewActivity.this, R.string.input_robot_name,
                Toast.LENGTH_SHORT).show();
          }
        } else {
          Toast.makeText(EditRobotNewActivity.this, R.string.choose_robot_device, Toast.LENGTH_SHORT)
              .show();
        }
      }
    });
  }

  /**
   * 初始化控件
   */
  private void initView() {
    waitingDialog = WaitingDialog.getInstance(this);

    etName = (EditText) findViewById(R.id.et_name_editRobot);
    etName.setText(robotControlBean.getRobotName());

    // These lists are created before pullData runs, because its response handler adds rows, ids
    // and positions to them.
    totalList = new ArrayList<>();

    deviceIdList = new ArrayList<>();

    ctrlSQLiteHelp = new CtrlSQLiteHelp(this);

    positionList = new ArrayList<>();

    swipeMenuListView = (SwipeMenuListView) findViewById(R.id.lv_editRobot);
    // The request is asynchronous. Its handler fills totalList and then calls
    // adapter.notifyDataSetChanged, and the adapter built below is given that same totalList
    // reference.
    pullData();

    adapter = new EditRobotNewAdapter(totalList, this);
    swipeMenuListView.setAdapter(adapter);

    initMenu();

    swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Remembered so onActivityResult can look up this row's device id when the editor returns.
        positionSelect = position;
        EditRobotBean editRobotBean = (EditRobotBean) parent.getItemAtPosition(position);

        toExecuteAction(editRobotBean);

      }
    });

    swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
      @Override
      public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Resetting a device removes each of its positions from the saved list, then empties its
        // status and its own position list so the row shows as not set.
        tempBean = totalList.get(position);

        if (tempBean.positionBeanList.size() > 0) {
          for (int j = 0; j < tempBean.positionBeanList.size(); j++) {
            if (positionList.contains(tempBean.positionBeanList.get(j))) {
              positionList.remove(tempBean.positionBeanList.get(j));
            }
          }

          tempBean.setDeviceStatus("");
          tempBean.positionBeanList.clear();
          adapter.notifyDataSetChanged();
        } else {
          // A device with no actions has nothing to reset, so only a toast is shown.
          Toast.makeText(EditRobotNewActivity.this, R.string.device_not_set, Toast.LENGTH_SHORT)
              .show();
        }
      }
    });
  }

  /**
   * 初始化菜单布局
   */
  private void initMenu() {

    // Every row gets the same single swipe item, reset device, so the click handler does not need
    // to check the item index.
    SwipeMenuCreator creator = new SwipeMenuCreator() {
      @Override
      public void create(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
        deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
        deleteItem.setWidth(dp2px(90));
        deleteItem.setTitle(R.string.reset_device);
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitleSize(18);
        menu.addMenuItem(deleteItem);
      }
    };

    swipeMenuListView.setMenuCreator(creator);
  }

  /**
   * Converts density-independent pixels to pixels for the current screen and truncates the result;
   * 90 dp at density 2.0 gives 180 px.
   */
  private int dp2px(int dp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
        .getDisplayMetrics());
  }

  /**
   * 弹层弹层，确定是否删除
   */
  private void showDeleteDialog(final EditRobotBean editRobotBean) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.tips);
    builder.setMessage(R.string.confirm_reset_device);
    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // 当设备为重置状态时，需要从集合中进行剔除
        for (int j = 0; j < editRobotBean.positionBeanList.size(); j++) {
          if (positionList.contains(editRobotBean.positionBeanList.get(j))) {
            positionList.remove(editRobotBean.positionBeanList.get(j));
          }
        }

        editRobotBean.setDeviceStatus("");

        totalList.get(positionSelect).setDeviceStatus("");

        totalList.get(positionSelect).positionBeanList.clear();

        adapter.notifyDataSetChanged();
      }
    });

    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });

    builder.create().show();
  }

  /**
   * 跳转到执行动作里
   */
  private void toExecuteAction(EditRobotBean editRobotBean) {
    Intent intent = null;
    // Only these device types have an action editor; any other type leaves intent null and falls
    // through to the not-supported toast.
    switch (editRobotBean.getDeviceType()) {
      case 1:
      case 2:
      case 5:
      case 6:
      case 7:
      case 14:
      case 15:
      case 16:
      case 19:
      case 21:
      case 24:
      case 25:
      case 27:
      case 31:
      case 32:
      case 33:
        intent = new Intent(this, ExecuteActionEditActivity.class);
        intent.putExtra("editRobotBean", editRobotBean);
        break;
    }

    if (intent != null) {
      // The request code ties the editor's result back to the branch in onActivityResult.
      startActivityForResult(intent, REQUEST_EXECUTE_ACTION);
    } else {
      Toast.makeText(this, R.string.not_fit_robot, Toast.LENGTH_LONG).show();
    }

  }

  /**
   * 拉取数据
   */
  private void pullData() {
    // The dialog is closed either in the success handler's finally block or in onFailure, so it
    // closes whether the request succeeds or fails.
    waitingDialog.show();

    String url = Constants.HOST + Constants.APP_INFO_ROBOT;
    AsyncHttpClient client = new AsyncHttpClient();
    client.setTimeout(10);
    RequestParams params = new RequestParams();
    params.setElapsedFieldInJsonStreamer(null);
    // Sends the parameters as a JSON body rather than form fields, without the extra elapsed-time
    // field.
    params.setUseJsonStreamer(true);
    params.put("userid", Constants.USERID);
    params.put("accesstoken", Constants.ACCESSTOKEN);
    params.put("gatewayid", Constants.GATEWAY_ID);
    params.put("robotid", robotControlBean.getRobotId());
    client.post(url, params, new AsyncHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String json = new String(responseBody);
        try {
          JSONObject object = new JSONObject(json);
          Log.e("EditRobotNewActivity", "object:" + object.toString());
          int result = object.optInt("result");
          int code = object.optInt("code");
          // Rows are built only when code is 200 and result is 2003. Result 1004 closes the
          // screen, and any other result leaves the lists empty.
          if (code == 200) {
            if (result == 2003) {
              JSONArray array = object.optJSONArray("info");
              for (int j = 0; j < array.length(); j++) {
                // Each info entry is one action. The first entry for a device id creates its row;
                // later entries with the same id only add another position to that row. For two
                // entries for device A with ctrl ids c1 and c2, the first creates row A holding c1
                // and the second appends c2.
                JSONObject deviceAction = array.getJSONObject(j);

                // 当集合中己经存在相应设备id时，不添加设备到集合中
                if (deviceIdList.contains(deviceAction.optString("deviceid"))) {
                  // A ctrl id not found in the local database is skipped, so that action is
                  // neither shown nor saved.
                  CtrlBean ctrlBean = DBManager.getDBManager()
                      .selectData(ctrlSQLiteHelp, "id", deviceAction.optString("ctrlid"));
                  if (ctrlBean != null) {
                    PositionBean positionBean = new PositionBean();
                    positionBean.setCtrlId(deviceAction.optString("ctrlid"));

                    positionBean.setValue(deviceAction.optString("value"));
                    positionBean.setDeviceId(ctrlBean.getDevice_id());
                    positionBean.setActionId(ctrlBean.getAction_id());

                    positionList.add(positionBean);

                    // The position is attached to the first row whose device id matches, which is
                    // the row created by that device's first entry.
                    for (int k = 0; k < totalList.size(); k++) {
                      if (totalList.get(k).getDeviceId().equals(deviceAction.optString("deviceid"))) {
                        totalList.get(k).positionBeanList.add(positionBean);

                        break;
                      }
                    }
                  }

                } else {
                  EditRobotBean editRobotBean = new EditRobotBean();

                  int join = deviceAction.optInt("join");
                  editRobotBean.setDeviceType(deviceAction.optInt("devicetype"));
                  editRobotBean.setNickname(deviceAction.optString("nickname"));
                  editRobotBean.setDeviceId(deviceAction.optString("deviceid"));

                  deviceIdList.add(deviceAction.optString("deviceid"));

                  editRobotBean.setJoin(join);

                  // join 1 marks a device that already takes part in the robot. Only then is its
                  // status shown as set and its first action loaded; other devices appear with an
                  // empty status and no actions.
                  if (join == 1) {
                    editRobotBean.setDeviceStatus(getString(R.string.is_set));
                    editRobotBean.setEnable(deviceAction.optString("enable"));
                    editRobotBean.setPosition(deviceAction.optString("position"));
                    editRobotBean.setRobotId(deviceAction.optString("robotid"));

                    CtrlBean ctrlBean = DBManager.getDBManager()
                        .selectData(ctrlSQLiteHelp, "id", deviceAction.optString("ctrlid"));

                    if (ctrlBean != null) {
                      PositionBean positionBean = new PositionBean();
                      positionBean.setCtrlId(deviceAction.optString("ctrlid"));
                      positionBean.setValue(deviceAction.optString("value"));
                      positionBean.setDeviceId(ctrlBean.getDevice_id());
                      positionBean.setActionId(ctrlBean.getAction_id());

                      editRobotBean.positionBeanList.add(positionBean);
                      positionList.add(positionBean);
                    }

                  } else {
                    editRobotBean.setDeviceStatus("");
                  }

                  totalList.add(editRobotBean);
                }
              }
            } else if (result == 1004) {
              // Result 1004 sets the global reset flag, asks the user to log in again and leaves
              // the screen.
              Constants.RESET = 1;
              Toast.makeText(EditRobotNewActivity.this, R.string.modify_login_update,
                  Toast.LENGTH_SHORT).show();
              finish();
            }
          }

        } catch (JSONException e) {
          e.printStackTrace();
        } finally {
          // Runs even after a JSONException, so the list redraws with whatever was parsed and the
          // dialog always closes.
          adapter.notifyDataSetChanged();
          waitingDialog.cancel();
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
          Throwable error) {
        // Any HTTP error or timeout only closes the dialog and shows a toast; the lists stay
        // empty.
        waitingDialog.cancel();
        Toast.makeText(EditRobotNewActivity.this, R.string.network_time_out, Toast.LENGTH_LONG)
            .show();
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // On RESULT_OK the returned bean carries the device's new actions in positionBeanList and
    // replaces the tapped row. Other results leave everything unchanged.
    if (requestCode == REQUEST_EXECUTE_ACTION && resultCode == Activity.RESULT_OK) {

      EditRobotBean editRobotBean =
          (EditRobotBean) data.getSerializableExtra("editRobotBean");

      editRobotBean.setDeviceStatus(getString(R.string.is_set));

      // These types may return several actions. Any saved position whose ctrl id matches a
      // returned one is removed, and then all returned positions are appended.
      if (editRobotBean.getDeviceType() == 15 ||
          editRobotBean.getDeviceType() == 16 ||
          editRobotBean.getDeviceType() == 24 ||
          editRobotBean.getDeviceType() == 25 ||
          editRobotBean.getDeviceType() == 27) {
        // 移除旧集合里相同的controlid,用新的集合数据添加进去
        List<PositionBean> mList = new ArrayList<>();
        // The loop walks a copy of the list, so removing items from positionList does not shift
        // the indexes being read.
        mList.addAll(positionList);

        for (int k = 0; k < mList.size(); k++) {
          for (int j = 0; j < editRobotBean.positionBeanList.size(); j++) {
            if (editRobotBean.positionBeanList.get(j).getCtrlId()
                .equals(mList.get(k).getCtrlId())) {
              positionList.remove(mList.get(k));
            }
          }
        }

        // For positionList [c1, c2, c5] and returned [c2, c3], c2 is removed, giving [c1, c5], and
        // the append gives [c1, c5, c2, c3].
        positionList.addAll(editRobotBean.positionBeanList);

      } else {
        // Single-action types return one position. Its real control is looked up by the tapped
        // row's device id and the returned action id. If no control matches, positionList is left
        // unchanged, but the row is still replaced below.
        CtrlBean ctrlBean = DBManager.getDBManager()
            .selectData(new CtrlSQLiteHelp(this),
                "device_id", totalList.get(positionSelect).getDeviceId(), "action_id",
                editRobotBean.positionBeanList.get(0).getActionId());
        if (ctrlBean != null) {
          PositionBean positionBean = new PositionBean();
          positionBean.setCtrlId(ctrlBean.getId());
          positionBean.setActionId(ctrlBean.getAction_id());
          positionBean.setDeviceId(ctrlBean.getDevice_id());
          positionBean.setValue(editRobotBean.positionBeanList.get(0).getValue());

          // Removes every saved position with the same ctrl id or the same device id, so a device
          // keeps only one action. Stepping i back after remove(i) re-checks the element that
          // moved into slot i. For [A/c1, B/c2] and a new control c9 on device A, the result is
          // [B/c2, A/c9].
          for (int i = 0; i < positionList.size(); i++) {
            PositionBean bean = positionList.get(i);
            if (ctrlBean.getId().equals(bean.getCtrlId())
                || ctrlBean.getDevice_id().equals(bean.getDeviceId())) {
              positionList.remove(i);
              i--;
            }
          }

          positionList.add(positionBean);
        }

      }

      // The old row for this device is dropped and the returned bean is appended, so an edited
      // device moves to the bottom of the list.
      for (int i = 0; i < totalList.size(); i++) {
        if (totalList.get(i).getDeviceId().equals(editRobotBean.getDeviceId())) {
          totalList.remove(i);
          break;
        }
      }
      totalList.add(editRobotBean);

      adapter.notifyDataSetChanged();

    }
  }
}
