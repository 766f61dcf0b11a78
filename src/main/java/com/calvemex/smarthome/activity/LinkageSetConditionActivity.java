/*
 * Lets the user choose which devices, in which states, trigger a linkage, then hands the choice
 * back to the screen that opened it. initView reads the current triggers (PositionBean) and device
 * states (DeviceBean) from the launching intent. pullDeviceData then fetches the eligible devices
 * from the server and merges them with those states into totalList, which backs the swipe list.
 * Tapping a supported row opens ExecuteActionActivity, and onActivityResult records the chosen
 * state, adds a trigger looked up in the local control table, and marks the device in mIds.
 * Swiping a row offers a reset that undoes those records, and the complete button returns all
 * three lists as the result.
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

public class LinkageSetConditionActivity extends Activity {

    /**
     * Request code for ExecuteActionActivity; onActivityResult acts only on results that carry it
     * together with RESULT_OK.
     */
    private static final int REQUEST_EXECUTE_ACTION = 1;
    private RelativeLayout rlNavigation;
    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvMenu;

    /**
     * Index of the last tapped row. onActivityResult writes the new state into totalList at this
     * index, so the list must not be reordered while the action screen is open.
     */
    private int positionSelect;
    /**
     * Device of the last tapped row; onActivityResult uses its id to look up the control entry.
     */
    private DeviceBean deviceBeanSelect;

    private SwipeMenuListView swipeMenuListView;
    /**
     * Rows shown by the adapter: server devices merged with deviceStateList, filled in
     * pullDeviceData.
     */
    private ArrayList<DeviceBean> totalList;
    /**
     * Devices with a chosen trigger state, passed in by the caller and returned on completion;
     * merged into totalList so their states show in the list.
     */
    private ArrayList<DeviceBean> deviceStateList;
    /**
     * Trigger conditions; onActivityResult keeps at most one entry per device id.
     */
    private ArrayList<PositionBean> triggerList;

    private LinkageSetConditionAdapter adapter;

    private WaitingDialog waitingDialog;
    /**
     * Ids of devices given a condition on this screen. The swipe reset acts only on these, and the
     * list is returned under "deviceId".
     */
    private ArrayList<String> mIds = new ArrayList<String>();
    /**
     * Scratch buffer the swipe reset uses to rebuild triggerList; cleared before each use.
     */
    ArrayList<PositionBean> tempList;

    String long_delete;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_set_condition);
        initNavigation();
        initView();
    }

    private void initNavigation(){
        rlNavigation = (RelativeLayout) findViewById(R.id.rl_navigation_menuText);
        llBack = (LinearLayout) findViewById(R.id.linearLayout_back_menuText);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
        tvTitle.setText(R.string.linkage_condition);
        tvMenu = (TextView) findViewById(R.id.tv_complete_menuText);
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The complete button returns the three lists as RESULT_OK; the back button
                // finishes with no result set.
                Intent intent = new Intent();
                intent.putExtra(Constants.EXTRA_TRIGGER_LIST, triggerList);
                intent.putExtra(Constants.EXTRA_DEVICE_STATE_LIST, deviceStateList);

                intent.putExtra("deviceId",mIds);
                setResult(RESULT_OK,intent);
                LinkageSetConditionActivity.this.finish();
            }
        });
    }

    private void initView(){
        Intent intent = getIntent();
        triggerList = (ArrayList<PositionBean>) intent.getSerializableExtra("triggerList_condition");
        deviceStateList = (ArrayList<DeviceBean>) intent.getSerializableExtra("deviceList_condition");
        tempList = new ArrayList<PositionBean>();
         long_delete = intent.getStringExtra("long_delete");

        // With neither extra present, this is a fresh setup and both lists start empty.
        if(triggerList == null && deviceStateList == null) {
            triggerList = new ArrayList<PositionBean>();
            deviceStateList = new ArrayList<DeviceBean>();
        }
        waitingDialog = WaitingDialog.getInstance(this);
        swipeMenuListView = (SwipeMenuListView) findViewById(R.id.lv_linkageSetCondition);
        totalList = new ArrayList<DeviceBean>();
        // The adapter holds totalList itself, so later additions show after notifyDataSetChanged
        // without setting a new adapter.
        adapter = new LinkageSetConditionAdapter(this,totalList);
        // The request is asynchronous; totalList stays empty until onSuccess fills it.
        pullDeviceData();
        swipeMenuListView.setAdapter(adapter);
        initMenu();
        swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved for onActivityResult, which runs after the action screen closes.
                positionSelect = position;
                deviceBeanSelect = (DeviceBean) parent.getItemAtPosition(position);
                toExecuteAction(deviceBeanSelect.getDeviceType(),deviceBeanSelect);
            }
        });
        swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index){
                    // initMenu adds a single item, so index 0 is the reset action.
                    case 0:
                        String tempId = totalList.get(position).getDeviceId();
                        // Devices whose state came from the caller are not in mIds, so resetting
                        // them only shows the "not set" message.
                        if(mIds.contains(tempId)){
                            totalList.get(position).setDeviceState("");
                            // Keeps every trigger of other devices; triggerList is then cleared
                            // and refilled, so the same list object is kept.
                            tempList.clear();
                            for(int i =0; i<triggerList.size();i++){
                                if(!(triggerList.get(i).getDeviceId().equals(tempId))){
                                    tempList.add(triggerList.get(i));
                                }
                            }
                            triggerList.clear();
                            triggerList.addAll(tempList);
                            // Walks backward so a removal does not shift elements not yet visited.
                            // Forward, matches at 2 and 3 would become one match at 2 after the
                            // first removal, and it would be skipped.
                            for(int i = deviceStateList.size() - 1; i >= 0; i--){
                                if(tempId.equals(deviceStateList.get(i).getDeviceId())){
                                    deviceStateList.remove(i);
                                }
                            }

                            adapter.notifyDataSetChanged();
                            Toast.makeText(LinkageSetConditionActivity.this,R.string.reset_device_success,Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(LinkageSetConditionActivity.this,R.string.device_not_set,Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        });
    }

    private void initMenu() {
        SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // Red reset button, 90 dp wide, with a white title.
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle(getString(R.string.reset_device));
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(18);
                menu.addMenuItem(deleteItem);
            }
        };
        swipeMenuListView.setMenuCreator(menuCreator);
    }

    /**
     * Converts density-independent pixels to pixels for the current screen, truncating. For
     * example, 90 dp at density 2.0 gives 180 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    private void showDeleteDialog(final DeviceBean deviceBean){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.confirm_reset_device);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for(int i =0;i<triggerList.size();i++){
                    PositionBean positionBean = triggerList.get(i);
                    if(deviceBean.getDeviceId().equals(positionBean.getDeviceId())){
                        deviceBean.setDeviceState("");
                        mIds.add(deviceBean.getDeviceId());
                        adapter.notifyDataSetChanged();
                        Toast.makeText(LinkageSetConditionActivity.this,R.string.reset_device_success,Toast.LENGTH_LONG).show();
                    }
                }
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

    private void toExecuteAction(int deviceType, DeviceBean deviceBean){
        Intent intent = null;
        // Only these device types can serve as a linkage condition
        switch (deviceType){
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 20:
            case 22:
            case 23:
            case 24:
            case 25:
            case 33:
            case 34:
            case 35:
            case 37:
                intent = new Intent(this,ExecuteActionActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                break;
        }
        // The intent stays null for any type outside the list above.
        if(intent != null){
            startActivityForResult(intent,REQUEST_EXECUTE_ACTION);
        }else {
            Toast.makeText(this,R.string.not_fit_linkage,Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_EXECUTE_ACTION && resultCode == RESULT_OK){
            String actionId = data.getStringExtra(Constants.EXTRA_ACTION_ID);
            String value = data.getStringExtra(Constants.EXTRA_VALUE);
            String deviceState = data.getStringExtra(Constants.EXTRA_DEVICE_STATE);
            String rule = data.getStringExtra(Constants.EXTRA_RULE);
            // The action screen sends back the device bean it was given; the chosen state is
            // stored on this returned copy, which is what goes into deviceStateList.
            DeviceBean deviceBean = (DeviceBean) data.getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
            deviceBean.setDeviceState(deviceState);//保存选中的触发状态
            deviceStateList.add(deviceBean);
            // Look up the control entry for the selected device and chosen action

              CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(this),"device_id",
                      deviceBeanSelect.getDeviceId(),"action_id",actionId);
            // If no control row matches, the steps below are skipped, while the device-state entry
            // added above remains.
            if (ctrlBean != null){
                Log.e("will","linkage set condition ctrlBean :" + ctrlBean.toString());
                // A trigger pairs the control row's id and device id with the value and rule
                // chosen on the action screen.
                PositionBean position = new PositionBean();

                position.setCtrlId(ctrlBean.getId());
                position.setDeviceId(ctrlBean.getDevice_id());
                position.setValue(value);
                position.setRule(rule);
                triggerList.add(position);

                // Removes earlier entries whose device id repeats a later one, so the newest
                // trigger wins. After remove(i), setting j to i and the loop's j++ compare the
                // element now at i with the next one. For [A1, B, A2], i=0 matches at j=2, A1 is
                // removed, leaving [B, A2].
                for (int i=0;i<triggerList.size()-1;i++){
                    for(int j=i+1;j<triggerList.size();j++){
                        if (triggerList.get(i).getDeviceId().equals(triggerList.get(j).getDeviceId())){
                            j=i;
                            triggerList.remove(i);
                        }
                    }
                }

                // Added once even if the device is set several times.
                if (!mIds.contains(position.getDeviceId()))
                    mIds.add(position.getDeviceId());
                // Shows the new state on the tapped row.
                totalList.get(positionSelect).setDeviceState(deviceState);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void pullDeviceData(){
        // Posts the credentials and gateway id from Constants as a JSON body.
        String apihost = Constants.HOST + Constants.DEVICE_LIST_BY_CONDITION;
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(10);

        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken",Constants.ACCESSTOKEN);
        params.put("gatewayid",Constants.GATEWAY_ID);
        params.put("condition",1);//普通设备
        httpClient.post(apihost, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog stays up for the request and is cancelled in both onSuccess and
                // onFailure.
                waitingDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                waitingDialog.cancel();
                ArrayList<DeviceBean> tempList = new ArrayList<DeviceBean>();
                try {
                    JSONObject jsoObject = new JSONObject(new String(bytes));
                    Log.e("SetConditionActivity", "object:" + jsoObject.toString());
                    int returnCode = jsoObject.optInt("code");
                    int resultCode = jsoObject.optInt("result");
                    // Only code 200 with result 2003 fills the list; result 1004 closes the
                    // screen, and any other reply leaves the list as it was.
                    if (returnCode == 200) {
                        if (resultCode == 2003) {
                            JSONArray jsoArray = jsoObject.getJSONArray("info");
                            for (int j = 0; j < jsoArray.length(); j++) {
                                JSONObject jsonObject = jsoArray.getJSONObject(j);
                                DeviceBean deviceBean = new DeviceBean();
                                deviceBean.setValue(jsonObject.optString("value"));
                                deviceBean.setActionId(jsonObject.optString("actionid"));
                                deviceBean.setDeviceType(jsonObject.optInt("devicetype"));
                                deviceBean.setLocation(jsonObject.optString("location"));
                                deviceBean.setName(jsonObject.optString("name"));
                                deviceBean.setDeviceId(jsonObject.optString("deviceid"));
                                tempList.add(deviceBean);
                            }
                            totalList.addAll(tempList);
                            // deviceStateList goes after the server devices, so the dedupe below
                            // keeps the later entry. That is the one carrying the chosen state.
                            // For server [A, B] plus state list [A'], the result is [B, A'].
                            totalList.addAll(deviceStateList);
                            for (int i=0;i<totalList.size()-1;i++){
                                for(int j=i+1;j<totalList.size();j++){
                                    if (totalList.get(i).getDeviceId().equals(totalList.get(j).getDeviceId())){
                                        j=i;
                                        totalList.remove(i);
                                    }
                                }
                            }
                        }else if(resultCode == 1004){
                            // Result 1004 sets Constants.RESET to 1, shows the modify_login_update
                            // message and closes the screen.
                            Constants.RESET = 1;
                            Toast.makeText(LinkageSetConditionActivity.this,R.string.modify_login_update,Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Refreshes the list after JSON errors and non-success replies as well.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On failure no rows are added, so the list stays empty.
                waitingDialog.cancel();
            }
        });
    }
}
