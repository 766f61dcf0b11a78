/*
 * Lets the user pick devices and actions for a robot and then sends the result as one JSON
 * message. The robot name comes in through the starting intent, and the device rows come from an
 * HTTP POST into totalList. Tapping a row opens RobotExecuteActivity, and the positions it returns
 * are matched to ctrl records from the local database. Those positions go into listPositions, and
 * the device id goes into mIds. A swipe reset removes a device's positions again. The complete
 * button builds JSON from listPositions, sends it through SipUtil, and moves on to
 * RobotControlActivity. positionSelect links each row tap to the result that comes back later.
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
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.adapter.AddRobotAdapter;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.CtrlBean;
import com.calvemex.smarthome.bean.DeviceBean;
import com.calvemex.smarthome.bean.PositionBean;
import com.calvemex.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.smarthome.database.DBManager;
import com.calvemex.smarthome.util.JsonUtils;
import com.calvemex.smarthome.util.SipUtil;
import com.calvemex.smarthome.widget.SwitchCheckBox;
import com.calvemex.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建机器人
 *
 */
public class AddRobotActivity extends Activity {
    //执行动作界面的请求码
    private static final int REQUEST_EXECUTE_ACTION = 1;
    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvComplete;
    //设备总表数据
    private ArrayList<DeviceBean> totalList;
    private SwipeMenuListView swipeMenuListView;
    private AddRobotAdapter adapter;
    /**
     * List position of the last tapped row, counted with the header at 0, so the matching
     * totalList index is positionSelect - 1.
     */
    private int positionSelect;
    //机器人名称
    private String robotName;
    private WaitingDialog waitingDialog;
    //联动设备
    private ArrayList<PositionBean> listPositions=new ArrayList<PositionBean>();
    //联动设备
    private ArrayList<PositionBean> tempPositionBeans=new ArrayList<PositionBean>();
    /**
     * Holds each device id at most once, and only for devices that currently have entries in
     * listPositions; the swipe reset checks this list.
     */
    private ArrayList<String> mIds=new ArrayList<String>(); //选中的设备id
    private SwitchCheckBox cbSort;
    private TextView tvName;
    /**
     * Device id of the row whose swipe menu item was last clicked.
     */
    private String tempId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_robot);
        //获取传递过来的名字
        robotName=getIntent().getStringExtra(Constants.EXTRA_ROBOT_NAME);
        initNavigation();
        // Runs after robotName is read, because initView builds the header and the header shows
        // that name.
        initView();
    }

    private void initNavigation() {
        llBack=(LinearLayout)findViewById(R.id.linearLayout_back_menuText);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle=(TextView)findViewById(R.id.tv_title_menuText);
        tvTitle.setText(getString(R.string.add_robot_device));
        tvComplete=(TextView)findViewById(R.id.tv_complete_menuText);
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //包装数据发送给sip服务器
                sendRobotData();
            }
        });

    }

    /**
     * 初始化view
     */
    private void initView() {
        // One shared waiting dialog, shown and cancelled around the device list request.
        waitingDialog=WaitingDialog.getInstance(this);
        //添加头部
        View headerView=getLayoutInflater().inflate(R.layout.activity_add_robot_header, null);
        //初始化头部view
        initHeaderView(headerView);
        swipeMenuListView=(SwipeMenuListView) findViewById(R.id.listView_addRobot);
        // The header is added before setAdapter, as older ListView versions require, and it moves
        // every device row down by one position.
        swipeMenuListView.addHeaderView(headerView);
        totalList = new ArrayList<DeviceBean>();
        //拉取设备列表
        pullDeviceData();
        // The adapter holds this same totalList object, and the async request later appends to it
        // and calls notifyDataSetChanged, so the field must not be reassigned.
        adapter = new AddRobotAdapter(totalList, this);
        swipeMenuListView.setAdapter(adapter);
        //初始化菜单控件
        initMenu();
        //item点击事件
        swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header with the robot name, so taps on it are ignored.
                if (position!=0) {
                    // Saved so onActivityResult knows which device row the returned actions belong
                    // to.
                    positionSelect=position;
                    DeviceBean deviceBean=(DeviceBean) parent.getItemAtPosition(position);
                    toExecuteAction(deviceBean.getDeviceType(),deviceBean);
                }
            }
        });
        //侧滑点击事件
        swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                //重置操作
                tempId =totalList.get(position).getDeviceId();
                // Only a device that already has configured actions can be reset; otherwise a
                // toast says it is not set.
                if (mIds.contains(tempId)){
                    //将列表中属于tempId的设备删除
                    tempPositionBeans.clear();
                    // Rebuilds listPositions without this device's entries by copying the others
                    // into tempPositionBeans, instead of removing items while walking the list.
                    for (int i = 0; i < listPositions.size(); i++) {
                        if (!listPositions.get(i).getDeviceId().equals(tempId)) {
                            tempPositionBeans.add(listPositions.get(i));
                        }
                    }
                    listPositions.clear();
                    listPositions.addAll(tempPositionBeans);
                    mIds.remove(tempId);
                    // An empty state string takes away the "set" marker that onActivityResult puts
                    // on the row.
                    totalList.get(position).setDeviceState("");
                    adapter.notifyDataSetChanged();
                }else {
                    Toast.makeText(AddRobotActivity.this,R.string.device_not_set,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 初始化菜单控件
     */
    private void initMenu() {
        //创建二级菜单
        SwipeMenuCreator creator=new SwipeMenuCreator() {
            // Called for each row and gives it a single red reset item, 90 dp wide, with a white
            // 18-size title.
            @Override
            public void create(SwipeMenu menu) {
               //新建菜单项
                SwipeMenuItem deleteItem=new SwipeMenuItem(getApplicationContext());
                //设置背景
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                //设置宽度
                deleteItem.setWidth(dp2px(90));
                //设置标题
                deleteItem.setTitle(R.string.reset_device);
                //设置标题颜色
                deleteItem.setTitleColor(getResources().getColor(R.color.white));
                //设置标题大小
                deleteItem.setTitleSize(18);
                //将子菜单项设置为菜单对象
                menu.addMenuItem(deleteItem);
            }
        };
        //设置菜单创建器
        swipeMenuListView.setMenuCreator(creator);
    }

    /**
     * dp转px
     * @param dp
     * @return
     */
    private int dp2px(int dp){
        // Converts using the screen density; for example, a density of 2.0 turns 90 dp into 180
        // px, and the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getResources().getDisplayMetrics());
    }

    /**
     * 删除删除提示对话框
     */
    private void showDeleteDialog(final DeviceBean deviceBean) {
        // Asks the user to confirm before a device's saved positions are reset.
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.confirm_reset_device);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Looks for entries whose device id matches this device, removes them, clears the
                // row state and refreshes the list.
                for (int i = 0; i < listPositions.size(); i++) {
                    PositionBean positionBean=listPositions.get(i);
                    if (deviceBean.getDeviceId().equals(positionBean.getDeviceId())){
                        deviceBean.setDeviceState("");
                        listPositions.remove(i);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(AddRobotActivity.this,R.string.reset_device_success,Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing no only closes the dialog and changes nothing.
                dialog.dismiss();
            }
        });


        builder.create().show();

    }

    /**
     * 初始化头部view
     * @param headerView
     */
    private void initHeaderView(View headerView) {
        tvName=(TextView)headerView.findViewById(R.id.tv_name_addRobotHeader);
        tvName.setText(robotName);
    }

    /**
     * 包装数据发送给sip服务器
     */
    private void sendRobotData() {
        // Nothing is sent while no action has been configured; the user gets a prompt to choose
        // devices instead.
        if (listPositions!=null && listPositions.size()>0){
            // Arguments passed: an empty string, the name, the whole position list, the first
            // entry's ctrl id, the entry count as a string and the last entry's ctrl id. For
            // example, with three positions it passes "3" and the ctrl ids at index 0 and 2.
            JSONObject jsonObject=JsonUtils.getInstance(this).createRobotJson("", robotName, listPositions
                    , listPositions.get(0).getCtrlId(), listPositions.size() + "", listPositions.get(listPositions.size()-1).getCtrlId());
            SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
            // RESULT_OK is set before finish so the calling screen gets it, and
            // RobotControlActivity is then opened on top.
            setResult(RESULT_OK);
            Intent intent=new Intent(this,RobotControlActivity.class);
            startActivity(intent);
            finish();
        }else{
            Toast.makeText(AddRobotActivity.this,R.string.choose_robot_device,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 拉取设备列表
     */
    private void pullDeviceData() {
        String url = Constants.HOST + Constants.DEVICE_LIST_BY_CONDITION;
        AsyncHttpClient client=new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params=new RequestParams();
        // The parameters are sent as a JSON body, not as form fields.
        params.setUseJsonStreamer(true);
        params.put("userid",Constants.USERID);
        params.put("accesstoken",Constants.ACCESSTOKEN);
        params.put("gatewayid",Constants.GATEWAY_ID);
        // Asks the server for devices filtered by controll = 1, together with the stored user,
        // token and gateway ids.
        params.put("controll",1);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The waiting dialog is shown when the request starts and is cancelled on both
                // success and failure.
                waitingDialog.show();
            }
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                waitingDialog.cancel();
                ArrayList<DeviceBean> list=new ArrayList<DeviceBean>();
                try {
                    JSONObject object=new JSONObject(new String(bytes));
                    Log.e("AddRobotActivity","object:"+object.toString());
                    int code=object.optInt("code");
                    int result=object.optInt("result");
                    // The list is filled only when code is 200 and result is 2003. Result 1004
                    // sets Constants.RESET to 1, shows a toast and closes the screen. Any other
                    // result leaves the list unchanged.
                    if (code==200) {
                        if (result==2003) {
                            JSONArray jsonArray = object.getJSONArray("info");
                            for (int j=0;j<jsonArray.length();j++){
                                JSONObject jsonObject=jsonArray.getJSONObject(j);
                                DeviceBean deviceBean=new DeviceBean();
                                deviceBean.setValue(jsonObject.optString("value"));
                                deviceBean.setActionId(jsonObject.optString("actionid"));
                                deviceBean.setDeviceType(jsonObject.optInt("devicetype"));
                                deviceBean.setLocation(jsonObject.optString("location"));
                                deviceBean.setName(jsonObject.optString("name"));
                                deviceBean.setDeviceId(jsonObject.optString("deviceid"));
                                // Devices are collected in a local list first, so totalList grows
                                // only once the whole info array has been parsed.
                                list.add(deviceBean);
                            }
                            totalList.addAll(list);
                        } else  if (result==1004) {
                            //登录信息修改
                            Constants.RESET=1;
                            Toast.makeText(AddRobotActivity.this,R.string.modify_login_update,Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even after a JSON parse error, so the list view always shows whatever
                    // totalList holds.
                    adapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                waitingDialog.cancel();
                Toast.makeText(AddRobotActivity.this, R.string.network_time_out, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 根据设备类型跳转到执行动作界面
     * @param deviceType 设备类型
     * @param deviceBean
     */
    private void toExecuteAction(int deviceType, DeviceBean deviceBean) {
        // Each device type listed here opens RobotExecuteActivity with the tapped device. Any
        // other type, such as 3, leaves the intent null and shows a "not fit" toast.
        Intent intent=null;
        switch (deviceType) {
            case 1:
                intent=new Intent(this,RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                break;
            case 2:
                intent=new Intent(this,RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                break;
            case 5:
                intent=new Intent(this,RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                break;
            case 6:
                intent=new Intent(this,RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                break;
            case 7:
                intent=new Intent(this,RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                break;
            case 14:
                intent=new Intent(this,RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                break;
            case 15:
                intent=new Intent(this,RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                break;
            case 16:
                intent=new Intent(this,RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                break;
            case 19:
                intent=new Intent(this, RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                break;
            case 21:
                intent=new Intent(this,RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                break;
            case 24:
                intent=new Intent(this,RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                break;
            case 25:
                intent=new Intent(this,RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                break;
            case 27:
                intent=new Intent(this, RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                break;
            case 31:
                intent=new Intent(this,RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                break;
            case 32:
                intent=new Intent(this,RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                break;
            case 33:
                intent=new Intent(this,RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                break;
        }
        if (intent!=null) {
            startActivityForResult(intent,REQUEST_EXECUTE_ACTION);
        }else{
            Toast.makeText(AddRobotActivity.this, R.string.not_fit_robot, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other requests, or results where the user cancelled, are ignored.
        if (requestCode==REQUEST_EXECUTE_ACTION && resultCode==RESULT_OK){
            //执行动作返回的数据
            String actionId=data.getStringExtra(Constants.EXTRA_ACTION_ID);
            String value=data.getStringExtra(Constants.EXTRA_VALUE);
            String deviceState=data.getStringExtra(Constants.EXTRA_DEVICE_STATE);
            // The returned positions are read from the extra named "listPositionExecute".
            ArrayList<PositionBean> listPositionExecute= (ArrayList<PositionBean>) data.getSerializableExtra("listPositionExecute");
            for (int i = 0; i < listPositionExecute.size(); i++) {
                PositionBean positionBean=listPositionExecute.get(i);
                //根据执行动作获取ctrlBean
                DBManager dbManager=DBManager.getDBManager();
                // Looks up the ctrl record by the tapped row's device id (positionSelect - 1
                // because of the header) and the position's action id.
                CtrlBean ctrlBean=dbManager.selectData(new CtrlSQLiteHelp(this)
                        ,"device_id",totalList.get(positionSelect-1).getDeviceId(),"action_id",positionBean.getActionId());
                // A position with no matching ctrl record is dropped. A matched one takes its ctrl
                // id and device id from the record.
                if (ctrlBean!=null) {
                    positionBean.setCtrlId(ctrlBean.getId());
                    positionBean.setDeviceId(ctrlBean.getDevice_id());
                    // Drops an earlier entry with the same ctrl id, so configuring an action again
                    // replaces the old entry instead of adding a second copy.
                    for (int j=0;j<listPositions.size();j++){
                        PositionBean positionBean2=listPositions.get(j);
                        if (ctrlBean.getId().equals(positionBean2.getCtrlId())){
                            listPositions.remove(j);
                        }
                    }
                    listPositions.add(positionBean);
                    // Keeps mIds free of duplicates when a device gets several actions.
                    if (!mIds.contains(positionBean.getDeviceId())){
                        mIds.add(positionBean.getDeviceId());
                    }
                    //设置状态为已设置
                    totalList.get(positionSelect-1).setDeviceState(getString(R.string.is_set));
                    Log.e("will", "add robot:" + positionBean.toString());
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
