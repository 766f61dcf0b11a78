/*
 * Lets the user pick action devices for a linkage rule and returns them to the caller. On first
 * start it posts a device-list request and appends the parsed devices to totalList, which backs
 * the list view. Tapping a supported device opens ExecuteActionActivity for a result. Each
 * confirmed action is matched to a local control record and recorded in positionList and
 * selectDeviceList. The complete button returns both lists with RESULT_OK. Across a configuration
 * change the loaded list and selections are kept through onRetainNonConfigurationInstance instead
 * of being fetched again.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.adapter.LinkageSetConditionAdapter;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.CtrlBean;
import com.calvemex.smarthome.bean.DeviceBean;
import com.calvemex.smarthome.bean.PositionBean;
import com.calvemex.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.smarthome.database.DBManager;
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
 * 联动设置--点击动作设备
 */
public class DeviceToActionActivity extends Activity {
    /* 执行动作请求码 */
    private static final int REQUEST_EXECUTE_ACTION = 1;

    /*主界面*/
    private RelativeLayout rlNavigation;//导航条
    private LinearLayout llBack;//返回键
    private TextView tvTitle;//标题
    private TextView tvMenu;//完成
    private ListView listView;
    private LinkageSetConditionAdapter adapter;
    private ArrayList<DeviceBean> totalList;
    private WaitingDialog waitingDialog;
    /**
     * Kept in step with selectDeviceList: each accepted action appends one entry to both, so index
     * i in each list refers to the same pick.
     */
    private ArrayList<PositionBean> positionList;//每个动作设备需要的CtrlId
    /**
     * Index into totalList of the last tapped row; onActivityResult reads it back to update and
     * record that row.
     */
    private int positionSelect;//选取的设备索引
    private DeviceBean deviceBeanSelect;//选中的设备
    private ArrayList<DeviceBean> selectDeviceList;//选中的设备列表
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_to_action);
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
        tvTitle.setText("设备列表");
        tvMenu = (TextView) findViewById(R.id.tv_complete_menuText);
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends both accumulated lists back with RESULT_OK. The back button finishes
                // without setting a result, so the caller gets RESULT_CANCELED and no lists.
                Intent data = new Intent();
                data.putExtra(Constants.EXTRA_POSITION_LIST,positionList);
                data.putExtra(Constants.EXTRA_DEVICE_LIST,selectDeviceList);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void initView() {
        waitingDialog = WaitingDialog.getInstance(this);
        listView = (ListView) findViewById(R.id.lv_deviceToAction);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到对应设备动作执行页面
                positionSelect = position;
                // The row index and bean are saved before launching, because the returned result
                // carries no device reference of its own.
                deviceBeanSelect = (DeviceBean) parent.getItemAtPosition(position);
                toExecuteAction(deviceBeanSelect.getDeviceType(),deviceBeanSelect);

            }
        });
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The array order must match the indexes initData reads, 0 to 4. positionSelect is boxed
        // to Integer here and unboxed on restore.
        return new Object[]{totalList, positionList, selectDeviceList, deviceBeanSelect, positionSelect};
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        Object[] retained = (Object[]) getLastNonConfigurationInstance();
        // State counts as restored only when a retained array exists and its device list is
        // non-empty. An empty retained list, for example after a failed fetch, falls through to
        // fresh empty lists and a new request, and any retained selections are dropped.
        boolean restored = retained != null && !((ArrayList<?>) retained[0]).isEmpty();
        if (restored) {
            // 配置变更后恢复已加载的设备列表与选中状态
            totalList = (ArrayList<DeviceBean>) retained[0];
            positionList = (ArrayList<PositionBean>) retained[1];
            selectDeviceList = (ArrayList<DeviceBean>) retained[2];
            deviceBeanSelect = (DeviceBean) retained[3];
            positionSelect = (Integer) retained[4];
        } else {
            totalList = new ArrayList<>();
            positionList = new ArrayList<>();
            selectDeviceList = new ArrayList<>();
        }

        // The same totalList instance is given to the adapter and later changed in place, each
        // change followed by notifyDataSetChanged.
        adapter = new LinkageSetConditionAdapter(this, totalList);
        listView.setAdapter(adapter);

        // A second fetch after a restore would append the same devices again, because onSuccess
        // adds to totalList instead of replacing it.
        if (!restored) {
            pullDeviceData();
        }
    }

    //跳转到执行动作界面
    private void toExecuteAction(int deviceType, DeviceBean deviceBean) {
        Intent intent = null;
        // Device types 1, 6 and 8 all open ExecuteActionActivity with the tapped bean. Any other
        // type leaves intent null, which leads to the "linkage not supported" toast.
        switch (deviceType){
            case 1:
                intent = new Intent(this,ExecuteActionActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                break;
            case 6:
                intent = new Intent(this,ExecuteActionActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                break;
            case 8:
                intent = new Intent(this,ExecuteActionActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                break;
            default:
                break;
        }
        if(intent != null ){
            startActivityForResult(intent,REQUEST_EXECUTE_ACTION);
        }else{
            Toast.makeText(this,"该设备暂不支持联动模式",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理返回数据
        if ((requestCode == REQUEST_EXECUTE_ACTION) && (resultCode == RESULT_OK)) {
            String actionId = data.getStringExtra(Constants.EXTRA_ACTION_ID);
            String value = data.getStringExtra(Constants.EXTRA_VALUE);
            String deviceState = data.getStringExtra(Constants.EXTRA_DEVICE_STATE);

            // Looks up the local control record whose device_id is the selected device and whose
            // action_id is the returned one. Its id becomes the PositionBean's CtrlId. If no
            // record matches, the result is dropped and neither list grows.
            CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(this),
                    "device_id", deviceBeanSelect.getDeviceId(),
                    "action_id",actionId);
            if(null != ctrlBean){
                Log.e("will", "linkage set condition ctrlBean :" + ctrlBean.toString());
                PositionBean positionBean = new PositionBean();
                positionBean.setCtrlId(ctrlBean.getId());//ctrlId
                positionBean.setDeviceId(ctrlBean.getDevice_id());
                positionBean.setValue(value);

                //更新当前设备状态
                totalList.get(positionSelect).setValue(deviceState);
                adapter.notifyDataSetChanged();

                //添加数据
                positionList.add(positionBean);
                selectDeviceList.add(totalList.get(positionSelect));

            }
        }
    }

    // 查询设备列表
    private void pullDeviceData() {
        String url = Constants.HOST + Constants.DEVICE_LIST;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);

        RequestParams params = new RequestParams();
        // With the JSON streamer, loopj sends these params as a JSON request body rather than as
        // form fields.
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("devicetype", 0);

        Log.e("will", "deviceManager params");

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog opened here is closed in both onSuccess and onFailure.
                waitingDialog.show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                waitingDialog.cancel();
                ArrayList<DeviceBean> curList = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    System.out.println(jsonObject.toString());
                    // optInt yields 0 for a missing key, so an absent code or result falls into
                    // the non-200 or unhandled branches instead of throwing.
                    int code = jsonObject.optInt("code");
                    int result = jsonObject.optInt("result");
                    // Devices are read only when code is 200 and result is 2003. Result 1004 sets
                    // Constants.RESET to 1, shows the modify-login message and closes the screen.
                    // Any other result under code 200 changes nothing.
                    if (code == 200) {
                        if (result == 2003) {
                            JSONArray info = jsonObject.getJSONArray("info");
                            for (int j = 0; j < info.length(); j++) {
                                JSONObject jsonItem = info.getJSONObject(j);
                                DeviceBean itemBean = new DeviceBean();
                                // The opt getters give an empty string or 0 for missing keys, so
                                // an item with absent fields still becomes a bean.
                                itemBean.setValue(jsonItem.optString("value"));
                                itemBean.setActionId(jsonItem.optString("actionid"));
                                itemBean.setDeviceType(jsonItem.optInt("devicetype"));
                                itemBean.setLocation(jsonItem.optString("location"));
                                itemBean.setName(jsonItem.optString("name"));
                                itemBean.setDeviceId(jsonItem.optString("deviceid"));
                                curList.add(itemBean);
                            }
                            //添加设备
                            totalList.addAll(curList);

                        } else if (result == 1004) {
                            Constants.RESET = 1;
                            Toast.makeText(DeviceToActionActivity.this,
                                    R.string.modify_login_update,
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        Log.e("will", "device manager code != 200");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether parsing succeeded or threw, so the list view always refreshes
                    // after a response.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes,
                                  Throwable throwable) {
                // A failed request only closes the dialog: totalList stays as it was and no
                // message is shown.
                waitingDialog.cancel();
            }
        });

    }

}
