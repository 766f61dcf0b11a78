/*
 * Lets the user choose which devices a linkage runs and which action each one performs. It loads
 * the gateway's device list from the server, shows it in a swipe list, and opens an action editor
 * for each supported device type. State lives in two lists passed in by the caller: positionList
 * holds the chosen action entries (PositionBean) across all devices, and actionList holds the
 * edited devices themselves. Both lists change when an editor result comes back or a row is reset.
 * The complete button hands both back with RESULT_OK. totalList is the adapter's data: it is
 * filled from the server response and merged with actionList so that devices already set show
 * their actions.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.adapter.LinkageActionAdapter;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.CtrlBean;
import com.calvemex.smarthome.bean.EditRobotBean;
import com.calvemex.smarthome.bean.PositionBean;
import com.calvemex.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.smarthome.database.DBManager;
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
 * 选择执行设备
 *
 */
public class LinkageExecuteActivity extends Activity {

    private RelativeLayout rlNavigation;
    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvMenu;

    private SwipeMenuListView swipeMenuListView;
    /**
     * Rows the adapter shows. It stays empty until the device-list response arrives, and a device
     * whose editor returns is moved to the end.
     */
    private ArrayList<EditRobotBean> totalList; // 设备列表
    private LinkageActionAdapter adapter; // 设备列表适配器
    /**
     * Collects the device id of each row reset through the swipe menu. Resetting the same device
     * twice adds its id twice.
     */
    private ArrayList<String> mIds = new ArrayList<>();

    /**
     * One entry per chosen control action, across all devices. It is rewritten on every editor
     * result or reset and returned by the complete button.
     */
    private ArrayList<PositionBean> positionList; // 已经选中的执行动作Key,
    // PositionBean的集合
    private ArrayList<EditRobotBean> actionList; // 相互交互用的集合，可能为空集合

    /**
     * Index of the last tapped row. onActivityResult and the reset dialog read totalList at this
     * index, so it must still point at the edited row when the editor returns.
     */
    private int positionSelect; // 记录item点击位置
    /**
     * Scratch list the swipe reset uses to rebuild positionList without the reset device's
     * entries.
     */
    private List<PositionBean> tempList;
    private WaitingDialog waitingDialog; // 加载提示框

    // 请求执行动作页面
    private static final int REQUEST_EXECUTE_ACTION = 1;

    private EditRobotBean editRobotBean; // 编辑的设备

    String long_delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_execute);
        // Navigation is wired first. That is enough because the complete button reads positionList
        // and actionList only when clicked, after initView has set them.
        initNavigation();
        initView();
    }

    private void initNavigation() {

        rlNavigation = (RelativeLayout) findViewById(R.id.rl_navigation_menuText);
        llBack = (LinearLayout) findViewById(R.id.linearLayout_back_menuText);
        llBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back finishes without setResult, so the caller receives RESULT_CANCELED and none
                // of the edits made here.
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
        tvTitle.setText(R.string.linkage_execute);

        tvMenu = (TextView) findViewById(R.id.tv_complete_menuText);
        tvMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns the same list objects edited on this screen, under Constants keys.
                // initView reads them under the literal keys "positionList_execute" and
                // "deviceList_execute".
                intent.putExtra(Constants.EXTRA_POSITION_LIST, positionList);
                intent.putExtra(Constants.EXTRA_DEVICE_STATE_LIST, actionList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void initView() {

        Intent intent = getIntent();
        // Unchecked casts: the caller must put ArrayLists of these bean types under these keys.
        positionList = (ArrayList<PositionBean>) intent
                .getSerializableExtra("positionList_execute");

        actionList = (ArrayList<EditRobotBean>) intent
                .getSerializableExtra("deviceList_execute");

        tempList = new ArrayList<PositionBean>();

        long_delete = intent.getStringExtra("long_delete");
        // 判断是新建还是编辑，为新建
        if (positionList == null && actionList == null) {
            // The lists are replaced only when both extras are missing. A caller that passes just
            // one leaves the other null, so callers must pass both or neither.
            positionList = new ArrayList<PositionBean>();
            actionList = new ArrayList<EditRobotBean>();
        }

        // The loading dialog is shown by the request's onStart and cancelled by onSuccess or
        // onFailure.
        waitingDialog = WaitingDialog.getInstance(LinkageExecuteActivity.this);

        swipeMenuListView = (SwipeMenuListView) findViewById(R.id.lv_linkageExecute);
        totalList = new ArrayList<EditRobotBean>();
        adapter = new LinkageActionAdapter(LinkageExecuteActivity.this,
                totalList);
        // 从服务器拉取设备列表数据，并且处理后最终显示给列表
        pullDeviceData();
        // The request is asynchronous and the adapter already holds totalList, so setting the
        // adapter after the call still shows the rows once the response calls
        // notifyDataSetChanged.
        swipeMenuListView.setAdapter(adapter);

        // 设置Menu
        initMenu();

        // 列表的点击事件
        swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Remembered so onActivityResult can find the row and its device id when the
                // editor returns.
                positionSelect = position;
                editRobotBean = (EditRobotBean) parent
                        .getItemAtPosition(position);
                toExecuteAction(editRobotBean);
            }
        });

        // 列表中menu的点击事件
        swipeMenuListView
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

                    @Override
                    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                        // Index 0 is the only item initMenu creates, the reset item.
                        switch (index) {
                            case 0:
                                // Only a row with at least one action can be reset; otherwise a
                                // toast says the device is not set.
                                if (totalList.get(position).positionBeanList.size() > 0) {// 重置设备
                                    totalList.get(position).setDeviceStatus("");
                                    totalList.get(position).positionBeanList.clear();
                                    String temp_id = totalList.get(position).getDeviceId();
                                    mIds.add(temp_id);
                                    // Filters by device id, so every entry for that device goes,
                                    // not only those in the row's own list. Example: entries for
                                    // devices A, B, A; resetting A leaves tempList [B], which
                                    // becomes positionList.
                                    tempList.clear();
                                    for (int w = 0; w < positionList.size(); w++) {
                                        if (!positionList.get(w).getDeviceId().equals(temp_id)) {
                                            tempList.add(positionList.get(w));
                                        }
                                    }
                                    positionList.clear();
                                    positionList.addAll(tempList);

                                    // Matching actionList entries are kept but cleared, so the
                                    // returned device list still contains the device, with empty
                                    // status and no actions.
                                    for (int i = 0; i < actionList.size(); i++) {
                                        if (actionList.get(i).getDeviceId().equals(totalList
                                                .get(position).getDeviceId())) {
                                            actionList.get(i).setDeviceStatus("");
                                            actionList.get(i).positionBeanList.clear();
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                    Toast.makeText(LinkageExecuteActivity.this,
                                            R.string.reset_device_success, Toast.LENGTH_LONG)
                                            .show();
                                } else {
                                    Toast.makeText(LinkageExecuteActivity.this, R.string.device_not_set,
                                            Toast.LENGTH_LONG).show();
                                }
                                break;
                        }
                    }
                });
    }

    // 设置Menu
    private void initMenu() {
        // Builds one red reset item, 90 dp wide, on every row. Its position 0 is the index the
        // menu click handler switches on.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // 创建删除项
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xf9,
                        0x3F, 0x25)));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle(R.string.reset_device);
                deleteItem.setTitleColor(getResources().getColor(R.color.white));
                deleteItem.setTitleSize(18);
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        swipeMenuListView.setMenuCreator(creator);
    }

    private int dp2px(int dp) {
        // Converts with the screen density; for example 90 dp at density 2.0 gives 180 px, and the
        // cast truncates any fraction.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                        .getDisplayMetrics());
    }

    private void showDeleteDialog(final EditRobotBean editRobotBean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips); // 设置对话框标题
        builder.setMessage(R.string.confirm_reset_device);// 设置显示消息内容
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes each of the bean's entries that positionList holds, matched by equals.
                // Entries not in the list are skipped.
                for (int j = 0; j < editRobotBean.positionBeanList.size(); j++) {
                    if (positionList.contains(editRobotBean.positionBeanList.get(j))) {
                        positionList.remove(editRobotBean.positionBeanList.get(j));
                    }
                }
                editRobotBean.setDeviceStatus("");

                // Clears the row at positionSelect, so the dialog must be raised for the last
                // tapped row.
                totalList.get(positionSelect).setDeviceStatus("");
                totalList.get(positionSelect).positionBeanList.clear();
                adapter.notifyDataSetChanged();
                Toast.makeText(LinkageExecuteActivity.this, R.string.reset_device_success,
                        Toast.LENGTH_LONG).show();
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

    // 设备类型能够匹配执行动作时，进入执行动作编辑页面
    private void toExecuteAction(EditRobotBean editRobotBean) {

        // Stays null for any type not listed below, and the toast then tells the user the device
        // does not fit a linkage.
        Intent intent = null;
        int type = editRobotBean.getDeviceType();
        switch (type) {
            // Types 1, 2, 5, 6, 7, 14, 15, 16, 19, 21, 24, 25, 27, 31, 32 and 33 all open the same
            // editor with the bean. Only the set of accepted types differs from a default.
            case 1:
                intent = new Intent(LinkageExecuteActivity.this,
                        ExecuteActionEditActivity.class);
                intent.putExtra("editRobotBean", editRobotBean);
                break;

            case 2:
                intent = new Intent(LinkageExecuteActivity.this,
                        ExecuteActionEditActivity.class);
                intent.putExtra("editRobotBean", editRobotBean);
                break;

            case 5:
                intent = new Intent(LinkageExecuteActivity.this,
                        ExecuteActionEditActivity.class);
                intent.putExtra("editRobotBean", editRobotBean);
                break;

            case 6:
                intent = new Intent(LinkageExecuteActivity.this,
                        ExecuteActionEditActivity.class);
                intent.putExtra("editRobotBean", editRobotBean);
                break;

            case 7:
                intent = new Intent(LinkageExecuteActivity.this,
                        ExecuteActionEditActivity.class);
                intent.putExtra("editRobotBean", editRobotBean);
                break;

            case 14:
                intent = new Intent(LinkageExecuteActivity.this,
                        ExecuteActionEditActivity.class);
                intent.putExtra("editRobotBean", editRobotBean);
                break;

            case 15:
                intent = new Intent(LinkageExecuteActivity.this,
                        ExecuteActionEditActivity.class);
                intent.putExtra("editRobotBean", editRobotBean);
                break;

            case 16:
                intent = new Intent(LinkageExecuteActivity.this,
                        ExecuteActionEditActivity.class);
                intent.putExtra("editRobotBean", editRobotBean);
                break;

            case 19:
                intent = new Intent(LinkageExecuteActivity.this,
                        ExecuteActionEditActivity.class);
                intent.putExtra("editRobotBean", editRobotBean);
                break;

            case 21:
                intent = new Intent(LinkageExecuteActivity.this,
                        ExecuteActionEditActivity.class);
                intent.putExtra("editRobotBean", editRobotBean);
                break;

            case 24:
                intent = new Intent(LinkageExecuteActivity.this,
                        ExecuteActionEditActivity.class);
                intent.putExtra("editRobotBean", editRobotBean);
                break;

            case 25:
                intent = new Intent(LinkageExecuteActivity.this,
                        ExecuteActionEditActivity.class);
                intent.putExtra("editRobotBean", editRobotBean);
                break;

            case 27:
                intent = new Intent(LinkageExecuteActivity.this,
                        ExecuteActionEditActivity.class);
                intent.putExtra("editRobotBean", editRobotBean);
                break;

            case 31:
                intent = new Intent(LinkageExecuteActivity.this,
                        ExecuteActionEditActivity.class);
                intent.putExtra("editRobotBean", editRobotBean);
                break;

            case 32:
                intent = new Intent(LinkageExecuteActivity.this,
                        ExecuteActionEditActivity.class);
                intent.putExtra("editRobotBean", editRobotBean);
                break;

            case 33:
                intent = new Intent(LinkageExecuteActivity.this,
                        ExecuteActionEditActivity.class);
                intent.putExtra("editRobotBean", editRobotBean);
                break;
        }
        if (intent != null) {
            // The request code lets onActivityResult pick out editor results.
            startActivityForResult(intent, REQUEST_EXECUTE_ACTION);
        } else {
            Toast.makeText(LinkageExecuteActivity.this,
                    R.string.not_fit_linkage, Toast.LENGTH_LONG).show();
        }
    }

    // 执行完动作后，返回的结果集
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a cancelled editor, leaves all three lists untouched.
        if (requestCode == REQUEST_EXECUTE_ACTION && resultCode == RESULT_OK) {
            editRobotBean = (EditRobotBean) data
                    .getSerializableExtra("editRobotBean");
            // The returned bean is marked as set before it is merged into actionList and totalList
            // below.
            editRobotBean.setDeviceStatus(getString(R.string.is_set));

            // For these five types every returned action entry is kept, with duplicates by ctrlId
            // collapsed. Any other type keeps one entry, resolved through the local control table.
            if (editRobotBean.getDeviceType() == 15 || editRobotBean.getDeviceType() == 16
                    || editRobotBean.getDeviceType() == 24 || editRobotBean.getDeviceType() == 25
                    || editRobotBean.getDeviceType() == 27) {

                // When positionList is empty, the entries are simply appended and no duplicate
                // check runs.
                if (positionList.size() == 0) {
                    for (int j = 0; j < editRobotBean.positionBeanList.size(); j++) {
                        positionList.add(editRobotBean.positionBeanList.get(j));
                    }
                } else {
                    for (int k = 0; k < editRobotBean.positionBeanList.size(); k++) {
                        positionList.add(editRobotBean.positionBeanList.get(k));
                    }
                    // 去掉ctrlId重复的项，保留后加入的
                    for (int m = 0; m < positionList.size() - 1; m++) {
                        for (int n = m + 1; n < positionList.size(); n++) {
                            if (positionList.get(m).getCtrlId().equals(positionList.get(n).getCtrlId())) {
                                n = m;
                                positionList.remove(m);
                            }
                        }
                    }
                    Log.e("linkdev", "positionList:" + positionList);
                }
            } else {

                // Looks up the control row by the tapped row's device id and the action id of the
                // first returned entry, so the editor result must hold at least one entry. If no
                // row matches, positionList is left as it is, but the device is still recorded
                // below.
                CtrlBean ctlBean = DBManager.getDBManager().selectData(
                        new CtrlSQLiteHelp(LinkageExecuteActivity.this), "device_id",
                        totalList.get(positionSelect).getDeviceId(), "action_id",
                        editRobotBean.positionBeanList.get(0).getActionId());

                if (ctlBean != null) {
                    // Builds the entry from the database row, taking only the value from the
                    // editor's first entry.
                    PositionBean positionBean = new PositionBean();
                    positionBean.setCtrlId(ctlBean.getId());
                    positionBean.setActionId(ctlBean.getAction_id());
                    positionBean.setDeviceId(ctlBean.getDevice_id());
                    positionBean
                            .setValue(editRobotBean.positionBeanList.get(0).getValue());

                    // Drops any entry with the same ctrlId or device, so the new positionBean
                    // replaces it rather than sitting next to it.
                    for (int i = 0; i < positionList.size(); i++) {
                        PositionBean temp = positionList.get(i);
                        if (ctlBean.getId().equals(temp.getCtrlId())
                                || ctlBean.getDevice_id().equals(temp.getDeviceId())) {
                            positionList.remove(i);
                            // Stepping back re-checks the element shifted into slot i. Example: [X
                            // of device D, Y of device D, Z] loses X and then Y, leaving [Z]
                            // before the new entry is appended last.
                            i--;
                        }
                    }
                    positionList.add(positionBean);
                }
            }

            // Replaces only the first actionList entry with the same device id, then appends the
            // edited bean, so that device moves to the end.
            for (int i = 0; i < actionList.size(); i++) {
                if (actionList.get(i).getDeviceId()
                        .equals(editRobotBean.getDeviceId())) {
                    actionList.remove(i);
                    break;
                }
            }
            actionList.add(editRobotBean);

            // The same replacement in totalList moves the edited device's row to the bottom of the
            // list. positionSelect is not updated to follow it.
            for (int i = 0; i < totalList.size(); i++) {
                if (totalList.get(i).getDeviceId()
                        .equals(editRobotBean.getDeviceId())) {
                    totalList.remove(i);
                    break;
                }
            }
            totalList.add(editRobotBean);
            adapter.notifyDataSetChanged();
        }
    }

    // 从服务器拉取设备列表数据，并且处理后最终显示给列表
    private void pullDeviceData() {
        // Sends the request body as streamed JSON with user id, access token, gateway id and
        // controll = 1, all taken from Constants.
        String url = Constants.HOST + Constants.DEVICE_LIST_BY_CONDITION;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("controll", 1);
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // The dialog stays up while the request runs.
                waitingDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                waitingDialog.cancel();
                List<EditRobotBean> deviceBeans = new ArrayList<EditRobotBean>();
                try {
                    // Decodes the body with the platform default charset before parsing.
                    JSONObject object = new JSONObject(
                            new String(responseBody));
                    Log.e("LinkageExecuteActivity", "object:" + object.toString());
                    int code = object.optInt("code");
                    int result = object.optInt("result");
                    // Rows are added only for code 200 with result 2003. Result 1004 closes the
                    // screen, and any other combination leaves the list empty.
                    if (code == 200) {
                        if (result == 2003) {
                            JSONArray jsonArray = object.getJSONArray("info");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject data = jsonArray.getJSONObject(i);

                                EditRobotBean deviceBean = new EditRobotBean();
                                deviceBean.setDeviceType(data.optInt("devicetype"));
                                deviceBean.setNickname(data.optString("name"));
                                deviceBean.setDeviceId(data.optString("deviceid"));
                                // Every device from the server starts marked as set, whether or
                                // not actionList holds actions for it.
                                deviceBean.setDeviceStatus(getString(R.string.is_set));

                                // Copies the action entries of every actionList bean with the same
                                // device id, so a reopened linkage shows the actions set before.
                                for (int j = 0; j < actionList.size(); j++) {
                                    if (actionList.get(j).getDeviceId().equals(data.optString("deviceid"))) {
                                        deviceBean.positionBeanList.addAll(actionList.get(j).positionBeanList);
                                    }
                                }
                                totalList.add(deviceBean); // 遍历完这个集合以后添加item
                            }

                        } else if (result == 1004) {
                            // Result 1004 sets the global RESET flag, shows the login-update
                            // message and closes the screen without a result.
                            Constants.RESET = 1;
                            Toast.makeText(LinkageExecuteActivity.this,
                                    R.string.modify_login_update,
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    // A parse error stops the loop. Rows added before it stay in totalList.
                    e.printStackTrace();

                } finally {
                    // Runs on every outcome, so the adapter also shows a partly parsed list.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // A failure only closes the dialog: the list stays empty and no message is shown.
                waitingDialog.cancel();
            }
        });
    }

}
