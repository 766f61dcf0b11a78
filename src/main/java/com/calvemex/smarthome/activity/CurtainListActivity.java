/*
 * Lists the gateway devices returned by a device-condition request and lets the user open a
 * per-type detail screen or send a control value for a row. onCreate builds the views, shows a
 * waiting dialog and posts a JSON request. The response fills totalList, the adapter is refreshed,
 * and the handler closes the dialog. A toggle from the adapter looks up a stored control record
 * and sends a SIP text message. The result comes back as an AUTO_REPORT broadcast, which the
 * receiver forwards to the same main-thread handler so it can update the matching rows.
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
import com.calvemex.smarthome.activity.adapter.CurtainListAdapter;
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

public class CurtainListActivity extends Activity implements CurtainListAdapter.CurtainListAdapterListener {
    /**
     * Code for reports forwarded by CurtainListReceiver. It shares one handler with
     * PULL_DATA_SUCCESS and PULL_DATA_FAILURE, so the three values must stay distinct.
     */
    private static final int HANDLE_MSG = 106;

    private static final int PULL_DATA_SUCCESS = 1;
    private static final int PULL_DATA_FAILURE = 2;

    /**
     * Created in onCreate, registered in onStart and unregistered in onStop. Because onCreate runs
     * first, the instance always exists before registration.
     */
    private CurtainListReceiver receiver;

    /**
     * Built in initData. Both callback and the handler query control records through it, so they
     * depend on onCreate having run initData.
     */
    private CtrlSQLiteHelp ctrlSQLiteHelp;
    private WaitingDialog waitingDialog;

    private LinearLayout llNavigation;
    private LinearLayout llBack;
    private TextView tvTitle;

    private ListView listView;

    private CurtainListAdapter adapter;
    /**
     * Rows filled by pullData and given to the adapter. onItemClick and callback use the ListView
     * position as an index into this list.
     */
    private ArrayList<DeviceBean> totalList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtain_list);

        receiver = new CurtainListReceiver();

        waitingDialog = WaitingDialog.getInstance(this);

        initNavigation();
        initView();
        // initView must come before initData, because the HTTP response path calls
        // adapter.notifyDataSetChanged.
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("smarthome.intent.action.AUTO_REPORT");
        // Only AUTO_REPORT broadcasts are received. Because onStop unregisters the receiver,
        // reports arriving while the screen is stopped are missed.
        Utils.registerAppReceiver(this, receiver, mFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();

        unregisterReceiver(receiver);
    }

    private void initView() {

        listView = (ListView)findViewById(R.id.listView_curtain_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen opens only when the row's online string is exactly "0". Any
                // other value, including "" for a missing field, shows the offline toast.
                if (totalList.get(position).getOnLine().equals("0")) {
                    DeviceBean bean = (DeviceBean) parent.getItemAtPosition(position);
                    toDetailActivity(totalList.get(position).getDeviceType(), bean);
                }else{
                    Toast.makeText(CurtainListActivity.this,R.string.device_is_offline_warming,Toast.LENGTH_SHORT).show();
                }
            }
        });

        adapter = new CurtainListAdapter(totalList, this,this);
        listView.setAdapter(adapter);
    }

    /**
     * Maps device type 6, 19, 5 and 7 to their detail activities. Any other type leaves intent
     * null, so a not-classified toast is shown and nothing starts.
     */
    private void toDetailActivity(int deviceType, DeviceBean bean) {
        Intent intent = null;
        switch (deviceType){
            case 6:
                intent = new Intent(this, CurtainDetailActivity.class);
                break;
            case 19:
                intent = new Intent(this, ThreeControlNewActivity.class);
                break;
            case 5:
                intent = new Intent(this, SunshadeDetailActivity.class);
                break;
            case 7:
                intent = new Intent(this, VerticalWindowDetailActivity.class);
                break;
        }

        if (intent != null) {
            intent.putExtra(Constants.EXTRA_DEVICE_BEAN, bean);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.this_device_not_classify, Toast.LENGTH_SHORT).show();
        }
    }

    private void initNavigation() {
        //导航条
        llNavigation = (LinearLayout) findViewById(R.id.layout_navigation);
        llNavigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
        //返回箭头
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        //标题
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);

        tvTitle.setText(R.string.curtain_list);

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        // The dialog stays up until the handler receives PULL_DATA_SUCCESS or PULL_DATA_FAILURE.
        waitingDialog.show();

        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);

        pullData();
    }

    /**
     * Posts the session values from Constants and, on result 2003, appends the parsed rows to
     * totalList. It never clears the list itself, so a caller reloading the list must clear it
     * first.
     */
    private void pullData() {
        // 请求参数
        /**
         * Gateway 下设备状态列表
         */
        String url=Constants.HOST+Constants.API_APP_DEVICE_CONDITION_LIST;
        // 通过httppost得到服务器返回值
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // 不在 JSON 中附加耗时字段
        params.setElapsedFieldInJsonStreamer(null);
        // 以 JSON 形式发送请求参数
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken",Constants.ACCESSTOKEN);
        params.put("gatewayid",Constants.GATEWAY_ID);
        // feature "3", start 0 and pageCount 0 are sent exactly as written.
        params.put("feature", "3");
        params.put("start", 0);
        params.put("pageCount", 0);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // If the body is not a JSON object, a JSONException is thrown and the failure
                    // message is sent.
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("CurtainListActivity", "object" + object.toString());
                    // optInt gives 0 when "result" is absent. That matches neither branch, so the
                    // list stays unchanged but PULL_DATA_SUCCESS is still sent.
                    int result = object.optInt("result");
                    if (result == 2003) {
                        JSONArray array =object.optJSONArray("info");
                        ArrayList<DeviceBean> list = new ArrayList<>();
                        // The null check on array means a response without "info" adds zero rows
                        // instead of throwing.
                        for (int j = 0; array != null && j < array.length(); j++) {
                            JSONObject obj = array.optJSONObject(j);
                            DeviceBean bean = new DeviceBean();
                            bean.setValue(obj.optString("value"));
                            bean.setActionId(obj.optString("actionid"));
                            // A missing devicetype becomes 0, which toDetailActivity treats as
                            // unclassified.
                            bean.setDeviceType(obj.optInt("devicetype"));
                            bean.setLocation(obj.optString("location"));
                            bean.setName(obj.optString("name"));
                            bean.setDeviceId(obj.optString("deviceid"));
                            // A missing online field becomes "", so onItemClick treats that row as
                            // offline.
                            bean.setOnLine(obj.optString("online"));
                            list.add(bean);
                        }
                        totalList.addAll(list);
                    } else if (result == 1004) {
                        //失败当前用户已经在其他设备登录
                        Constants.RESET = 1;//退出账号清除
                        Toast.makeText(CurtainListActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                        // The activity finishes after the toast, but execution continues to the
                        // PULL_DATA_SUCCESS send below.
                        finish();
                    }
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
                } finally {
                    // Runs after both a parsed and an unparseable body, so the ListView always
                    // shows whatever totalList currently holds.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On transport failure the list is left untouched and only the dialog is closed.
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });

    }

    /**
     * Called by the adapter with a row position. It finds the control record by that row's device
     * id and action id; if none exists, nothing is sent and no dialog appears. A selected icon
     * sends "0", otherwise "100", stamped with the current yyyy/MM/dd date. The dialog stays open
     * until a matching report reaches the handler.
     */
    @Override
    public void callback(int position, ImageView imageView, int deviceType) {
        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", totalList.get(position).getDeviceId(), "action_id", totalList.get(position).getActionId());

        if (ctrlBean != null) {
            if (imageView.isSelected()) {
                JSONObject j = JsonUtils.getInstance(CurtainListActivity.this).controlToJson(ctrlBean.getId(), "0", Utils.getCurrentTime("yyyy/MM/dd"));
                SipUtil.getSipUtilInstance().sendTextMessage(j);
                waitingDialog.setmType(0);
                waitingDialog.show();
            } else {
                JSONObject j = JsonUtils.getInstance(CurtainListActivity.this).controlToJson(ctrlBean.getId(), "100", Utils.getCurrentTime("yyyy/MM/dd"));
                SipUtil.getSipUtilInstance().sendTextMessage(j);
                waitingDialog.setmType(0);
                waitingDialog.show();
            }
        }
    }

    /**
     * pullData appends to totalList, so the list is cleared first; without this, returning to the
     * screen would show every row twice. No waiting dialog is shown on this path.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        totalList.clear();
        pullData();
    }

    /**
     * Created as a field initializer on the main thread. The receiver's reports and the HTTP
     * outcomes all reach the UI through it.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case HANDLE_MSG:
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if (msgBean != null) {
                        // Finds the control record by the report's ctrl id. If none is found, the
                        // dialog stays open and no row changes.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id",msgBean.getCtrlId());
                        if (ctrlBean != null) {
                            waitingDialog.cancel();
                            // Only reports for this one action id update rows. Reports with other
                            // action ids just close the dialog.
                            switch (ctrlBean.getAction_id()) {
                                case "8321dc5c-a7b3-11e5-b360-b8975ab8b52a":
                                    for (int i = 0; i < totalList.size(); i++) {
                                        // Every row with a matching device id takes the reported
                                        // value, so duplicate rows are all updated.
                                        if (ctrlBean.getDevice_id().equals(totalList.get(i).getDeviceId())) {
                                            totalList.get(i).setValue(msgBean.getValue());
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                    break;
                case PULL_DATA_SUCCESS:
                    waitingDialog.cancel();
                    break;
                // Failure only closes the dialog, with no message. The list keeps its earlier
                // contents.
                case PULL_DATA_FAILURE:
                    waitingDialog.cancel();
                    break;

            }
        }
    };

    /**
     * Wraps the MsgBean from EXTRA_MSG into a HANDLE_MSG message. A missing extra arrives as null,
     * and the handler skips it.
     */
    class CurtainListReceiver extends BroadcastReceiver {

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
