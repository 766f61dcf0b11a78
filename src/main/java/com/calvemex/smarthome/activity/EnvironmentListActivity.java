/*
 * Shows the gateway's devices fetched from the server with feature "8" and opens a detail screen
 * for online rows of the four supported types. onCreate builds the navigation bar and the list,
 * then initData shows the waiting dialog and pullData fills totalList, which the adapter reads
 * directly. handler only cancels the dialog once the request ends, whether it succeeded or not.
 * There is no broadcast receiver or control path, and the list is fetched once per creation.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.adapter.EnvironmentListAdapter;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.DeviceBean;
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
 * Description: 户外环境列表界面
 */
public class EnvironmentListActivity extends Activity {

    private WaitingDialog waitingDialog;
    private LinearLayout llNavigation;
    private LinearLayout llBack;
    private TextView tvTitle;
    private ListView listView;
    private EnvironmentListAdapter adapter;

    private static final int PULL_DATA_SUCCESS = 0x001;
    private static final int PULL_DATA_FAILURE = 0x002;
    /**
     * Passed to the adapter by reference, so pullData's addAll followed by notifyDataSetChanged is
     * what makes rows appear.
     */
    private ArrayList<DeviceBean> totalList = new ArrayList<>();
    /**
     * Both codes only cancel the waiting dialog; the list refresh happens in pullData's finally
     * block.
     */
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

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_environment_list);
        waitingDialog = WaitingDialog.getInstance(this);
        initNavigation();
        initView();
        initData();
    }

    private void initNavigation() {
        llNavigation = (LinearLayout) findViewById(R.id.layout_navigation);
        llNavigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvTitle.setText(R.string.environment_list);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listView_environment_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row opens only when its online string is exactly "0"; any other value,
                // including the empty string from a missing field, shows the offline toast.
                if (totalList.get(position).getOnLine().equals("0")) { //如果在线
                    DeviceBean mBean = (DeviceBean) parent.getItemAtPosition(position);
                    toDetailActivity(totalList.get(position).getDeviceType(), mBean);
                } else { //如果不在线
                    Toast.makeText(EnvironmentListActivity.this, R.string.device_is_offline_warming, Toast.LENGTH_SHORT).show();
                }
            }
        });
        adapter = new EnvironmentListAdapter(totalList, this);
        listView.setAdapter(adapter);
    }

    private void toDetailActivity(int deviceType, DeviceBean bean) {
        Intent intent = null;
        // Types 20, 22, 23 and 34 map to their detail screens; for example type 21 leaves intent
        // null and shows the not-classified toast.
        switch (deviceType) {
            case 20: //滋润三角
                intent = new Intent();
                intent.setClass(this, OutdoorTriangleDetailActivity.class);
                break;
            case 22: //碳探测仪
                intent = new Intent();
                intent.setClass(this, CarbonActivity.class);
                break;
            case 23: //PM2.5探测仪
                intent = new Intent();
                intent.setClass(this, PMActivity.class);
                break;
            case 34: //户外三角带开关
                intent = new Intent();
                intent.setClass(this, OutdoorTriangleSwitchActivity.class);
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
        // The dialog stays up until handler receives either result code from pullData.
        waitingDialog.show();
        pullData();
    }

    /**
     * 拉取列表信息
     */
    private void pullData() {
        String URL_Login = Constants.HOST + Constants.API_APP_DEVICE_CONDITION_LIST;
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        // The body is sent as a JSON stream; start and pageCount are sent as 0 on every request.
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("feature", "8");
        params.put("start", 0);
        params.put("pageCount", 0);

        httpClient.post(URL_Login, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("EnvironmentListActivity", "object" + object.toString());
                    // optInt yields 0 when result is missing, which matches neither case, so
                    // nothing is added.
                    int result = object.optInt("result");
                    switch (result) {
                        case 2003://返回设备列表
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
                                // Unlike the other fields, the gateway id comes from the current
                                // Constants value rather than from the reply.
                                bean.setGatewayId(Constants.GATEWAY_ID);
                                bean.setOnLine(jsonObject.optString("online"));
                                list.add(bean);
                            }
                            // Appended; nothing here clears totalList, and pullData runs only from
                            // onCreate, so each screen instance fetches once.
                            totalList.addAll(list);
                            break;

                        case 1004:
                            // Sets the global RESET flag, tells the user to log in again and
                            // closes the screen.
                            Constants.RESET = 1;
                            Toast.makeText(EnvironmentListActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                            EnvironmentListActivity.this.finish();
                            break;
                    }
                    // Reached after either case and for any other result code, including 0 for a
                    // missing field.
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body sends PULL_DATA_FAILURE instead; both codes only cancel the
                    // dialog.
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
                } finally {
                    // Runs on success and on parse failure alike, so the list always shows the
                    // current totalList.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                // A network or HTTP failure only cancels the dialog and leaves the list empty.
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });

    }
}
