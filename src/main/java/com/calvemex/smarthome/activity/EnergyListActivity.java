/*
 * Shows the gateway's devices fetched from the server with feature "4", opens a detail screen for
 * online switch-type rows, and toggles devices by sending control JSON through SipUtil. onCreate
 * builds the views and the adapter around totalList, then pullEnergyList fills totalList and
 * refreshes the adapter; onRestart clears the list and fetches it again. Toggle replies arrive as
 * broadcasts between onStart and onStop, and EnergyListReceiver forwards them to handler, which
 * cancels the waiting dialog and writes the new value into the matching rows. totalList is shared
 * by the adapter, the click listener, callback and handler, so all of them index the same
 * positions.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.adapter.EnergyListAdapter;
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>能源列表</p>
 */
public class EnergyListActivity extends Activity implements EnergyListAdapter.EnergyListAdapterListener {

    /**
     * Opened in initData; callback and the HANDLE_MSG case both query control records through it,
     * so both rely on initData having run first.
     */
    private CtrlSQLiteHelp ctrlSQLiteHelp;
    private WaitingDialog waitingDialog;
    private LinearLayout layout_navigation;
    private LinearLayout layout_back;
    private TextView tvTitle;

    /**
     * Message codes for handler: pullEnergyList sends PULL_DATA_SUCCESS or PULL_DATA_FAILURE, and
     * EnergyListReceiver sends HANDLE_MSG.
     */
    private static final int PULL_DATA_SUCCESS = 0x001;
    private static final int PULL_DATA_FAILURE = 0x002;
    private static final int CLICK_BUTTON = 0x005;
    private static final int HANDLE_MSG = 0x06a;
    private ListView lv_energy_list;
    /**
     * Handed to the adapter by reference; it is only ever changed in place (addAll, clear,
     * setValue) and then notifyDataSetChanged is called, never reassigned.
     */
    private ArrayList<DeviceBean> totalList = new ArrayList<>();
    private EnergyListAdapter adapter;
    private EnergyListReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_energy_list);
        waitingDialog = WaitingDialog.getInstance(this);
        // Created here but registered only in onStart and unregistered in onStop, so toggle
        // replies are handled only while the screen is visible.
        receiver = new EnergyListReceiver();
        initNavigation();
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarthome.intent.action.AUTO_REPORT");
        Utils.registerAppReceiver(this, receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    private void initNavigation() {
        layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
        layout_navigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
        layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvTitle.setText(R.string.energy_list);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        lv_energy_list = (ListView) findViewById(R.id.lv_energy_list);
        lv_energy_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row opens only when its online string is exactly "0"; any other value,
                // including the empty string optString gives for a missing field, shows the
                // offline toast.
                if (totalList.get(position).getOnLine().equals("0")) { //如果在线
                    DeviceBean deviceBean = (DeviceBean) parent.getItemAtPosition(position);
                    toDetailActivity(totalList.get(position).getDeviceType(), deviceBean);
                } else { //如果不在线
                    Toast.makeText(EnergyListActivity.this, R.string.device_is_offline_warming, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The activity is passed as context and also as the EnergyListAdapterListener, so a row's
        // toggle image reaches callback below.
        adapter = new EnergyListAdapter(totalList, this, this);
        lv_energy_list.setAdapter(adapter);

    }

    private void toDetailActivity(int deviceType, DeviceBean bean) {
        Intent intent = null;
        // Only device type 1 has a detail screen here; for example a row with type 2 leaves intent
        // null and shows the not-classified toast.
        switch (deviceType) {
            case 1: //智能开关
                intent = new Intent();
                intent.setClass(this, SocketActivity.class);
                break;
        }
        if (intent != null) {
            intent.putExtra(Constants.EXTRA_DEVICE_BEAN, bean);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.this_device_not_classify, Toast.LENGTH_SHORT).show();
        }
    }

    private void initData() {
        // The dialog is shown only on first creation; the refetch from onRestart runs without
        // showing it.
        waitingDialog.show();
        // Must exist before any toggle or HANDLE_MSG message, since both query through it.
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        pullEnergyList();
    }

    /**
     * 拉取能源列表
     */
    public void pullEnergyList() {
        String url = Constants.HOST + Constants.API_APP_DEVICE_CONDITION_LIST;
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        // The body is sent as a JSON stream; start and pageCount are sent as 0 on every request.
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("feature", "4");
        params.put("start", 0);
        params.put("pageCount", 0);
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("EnergyListActivity","object:"+object.toString());
                    // optInt yields 0 when result is missing, which matches neither case, so
                    // totalList is left as it was and only the dialog is cancelled.
                    int result = object.optInt("result");
                    switch (result) {
                        case 2003:
                            JSONArray info = object.optJSONArray("info");
                            ArrayList<DeviceBean> list = new ArrayList<>();
                            // The info null check lets a 2003 reply without an info array add
                            // nothing instead of throwing.
                            for (int i = 0; info != null && i < info.length(); i++) {
                                JSONObject jsonObject = info.optJSONObject(i);
                                DeviceBean bean = new DeviceBean();
                                bean.setValue(jsonObject.optString("value"));
                                bean.setActionId(jsonObject.optString("actionid"));
                                bean.setDeviceType(jsonObject.optInt("devicetype"));
                                bean.setLocation(jsonObject.optString("location"));
                                bean.setName(jsonObject.optString("name"));
                                bean.setDeviceId(jsonObject.optString("deviceid"));
                                bean.setOnLine(jsonObject.optString("online"));
                                list.add(bean);
                            }
                            // Rows are appended, not replaced; onRestart clears totalList first so
                            // a refetch does not duplicate them.
                            totalList.addAll(list);
                            break;

                        case 1004:
                            // Sets the global RESET flag, tells the user to log in again and
                            // closes the screen.
                            Constants.RESET = 1;
                            Toast.makeText(EnergyListActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                            EnergyListActivity.this.finish();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                // A network or HTTP failure only cancels the dialog; totalList keeps whatever it
                // held, which is empty after an onRestart clear.
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });
    }

    @Override
    public void callback(int position, final ImageView imageView, int deviceType) {
        CtrlBean bean = null;
        // Finds the control record by the row's device id and action id; when none exists, nothing
        // is sent and no dialog appears.
        bean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", totalList.get(position).getDeviceId(), "action_id", totalList.get(position).getActionId());
        if (bean != null) {
            // The image's selected state is taken as the current state: a selected image sends "0"
            // and an unselected one "1", each with today's date as yyyy/MM/dd; the dialog stays up
            // until a matching HANDLE_MSG cancels it.
            if (imageView.isSelected()) {
                JSONObject jsonObject = JsonUtils.getInstance(this).controlToJson(bean.getId(), "0", Utils.getCurrentTime("yyyy/MM/dd"));
                SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
                waitingDialog.setmType(3);
                waitingDialog.show();
            } else {
                JSONObject jsonObject = JsonUtils.getInstance(this).controlToJson(bean.getId(), "1", Utils.getCurrentTime("yyyy/MM/dd"));
                SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
                waitingDialog.setmType(3);
                waitingDialog.show();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Cleared before refetching because pullEnergyList appends to totalList.
        totalList.clear();
        pullEnergyList();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PULL_DATA_SUCCESS:
                    waitingDialog.cancel();
                    break;

                case PULL_DATA_FAILURE:
                    waitingDialog.cancel();
                    break;
                case CLICK_BUTTON:
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                    thread.start();
                    break;
                case HANDLE_MSG:
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if (msgBean != null) {
                        // The reply is matched to its control record by control id; a null MsgBean
                        // or an unknown id leaves the dialog open.
                        CtrlBean bean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
                        if (bean != null) {
                            waitingDialog.cancel();
                            // Only replies for this one action id update the list; every row whose
                            // device id matches gets the reply value, so two rows sharing a device
                            // both change.
                            switch (bean.getAction_id()) {
                                case "c30da48a-a7b2-11e5-b360-b8975ab8b52a": //智能开关
                                    for (int i = 0; i < totalList.size(); i++) {
                                        if (bean.getDevice_id().equals(totalList.get(i).getDeviceId())) {
                                            totalList.get(i).setValue(msgBean.getValue());
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                    break;
                case 0x00b: // 网络检测结果：丢包率与延时
                    // Acts only when arg1 is not 21. The percent sign is stripped before parsing,
                    // so "30%" gives 30, which is over 25 and shows the loss toast; the delay in
                    // arg2 is reported only when loss is not "100%" and exceeds 20.
                    if (msg.arg1 != 21) {
                        Toast.makeText(EnergyListActivity.this, "网络无法连接外网!", Toast.LENGTH_SHORT).show();
                        waitingDialog.cancel();
                        String loss = (String) msg.obj;
                        String lossPercent = loss.replace("%", "");
                        if (Integer.parseInt(lossPercent) > 25) {
                            Toast.makeText(EnergyListActivity.this, "网络丢包率为:" + loss, Toast.LENGTH_SHORT).show();
                        }
                        if (!loss.equals("100%")) {
                            int delay = msg.arg2;
                            if (delay > 20) {
                                Toast.makeText(EnergyListActivity.this, "网络延时为:" + delay, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Turns each AUTO_REPORT broadcast into a HANDLE_MSG message carrying its MsgBean, so the list
     * is updated on the handler's thread; a missing extra gives a null obj, which handler ignores.
     */
    class EnergyListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = msgBean;
            handler.sendMessage(msg);
        }
    }
}
