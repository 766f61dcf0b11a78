/*
 * Shows the gateway's security devices in a list and opens the detail screen that matches a tapped
 * device's type. onCreate sets up the navigation bar and the list, then initData shows the waiting
 * dialog and posts a single request to the device condition list API. The parsed DeviceBeans are
 * appended to totalList, which the SecurityAdapter displays. The HTTP callback reports completion
 * to the Handler, which closes the waiting dialog on both success and failure.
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
import com.calvemex.smarthome.activity.adapter.SecurityAdapter;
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

public class SecurityActivity extends Activity {

    private LinearLayout layout_back, layout_navigation;

    private TextView tvTitle;

    private ListView lv_security;

    /**
     * Created with the field so initView can hand the same list to SecurityAdapter.
     * pullSecurityData then adds rows to it directly and notifies the adapter.
     */
    private ArrayList<DeviceBean> totalList = new ArrayList<DeviceBean>();

    private SecurityAdapter adapter;

    private WaitingDialog waitingDialog;

    /**
     * PULL_DATA_SUCCESS and PULL_DATA_FAILURE are both handled the same way: each just closes the
     * waiting dialog.
     */
    private static final int PULL_DATA_SUCCESS = 1;

    private static final int PULL_DATA_FAILURE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);

        waitingDialog = WaitingDialog.getInstance(this);

        initNavigation();

        initView();

        initData();
    }

    public void initNavigation(){
        layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
        // Colours this screen's navigation bar orange.
        layout_navigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
        layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvTitle.setText(getResources().getString(R.string.security_list));
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initView(){
        lv_security = (ListView) findViewById(R.id.lv_security);
        lv_security.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only items whose online field equals "0" open a detail screen. Any other value
                // shows the offline warning instead.
                if (totalList.get(position).getOnLine().equals("0")) {
                    DeviceBean bean = (DeviceBean) parent.getItemAtPosition(position);
                    toDetailActivity(totalList.get(position).getDeviceType(), bean);
                } else {
                    Toast.makeText(SecurityActivity.this, R.string.device_is_offline_warming, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // The adapter and this activity share totalList, so a notify after adding rows is enough
        // to refresh the list.
        adapter = new SecurityAdapter(this, totalList);
        lv_security.setAdapter(adapter);
    }

    private void initData(){
        waitingDialog.show();
        pullSecurityData();
    }

    // opens the detail screen that belongs to the device type
    private void toDetailActivity(int type, DeviceBean bean){
        // Each case builds a fresh Intent for one device type. For example, type 17 opens
        // SceneMasterActivity, which reads the bean from EXTRA_DEVICE_BEAN.
        Intent intent = null;
        switch (type) {
            case 8:
                intent = new Intent();
                intent.setClass(this, SensorActivity.class);
                break;
            case 9:
                intent = new Intent();
                intent.setClass(this, TriangleDetailActivity.class);
                break;
            case 10:
                intent = new Intent();
                intent.setClass(this, SmokerSensorActivity.class);
                break;
            case 11:
                intent = new Intent();
                intent.setClass(this, GasActivity.class);
                break;
            case 12:
                intent = new Intent();
                intent.setClass(this, FloodActivity.class);
                break;
            case 17:
                intent = new Intent();
                intent.setClass(this, SceneMasterActivity.class);
                break;
            case 26:
                intent = new Intent();
                intent.setClass(this, ScalesActivity.class);
                break;
            case 31:
                intent = new Intent();
                intent.setClass(this, AudibleAlarmActivity.class);
                break;
            case 32:
                intent = new Intent();
                intent.setClass(this, ManipulatorActivity.class);
                break;
            case 33:
                intent = new Intent();
                intent.setClass(this, LockActivity.class);
                break;
            case 35:
                intent = new Intent();
                intent.setClass(this, HumanInfraredActivity.class);
                break;
            case 37:
                intent = new Intent();
                intent.setClass(this, HymanSensorActivity.class);
                break;
            // Types without a case leave intent null, and the "not classified" toast is shown
            // below.
            default:
                break;
        }
        // The tapped DeviceBean is attached under EXTRA_DEVICE_BEAN for whichever detail screen
        // was chosen.
        if (intent != null) {
            intent.putExtra(Constants.EXTRA_DEVICE_BEAN, bean);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.this_device_not_classify, Toast.LENGTH_SHORT).show();
        }
    }

    private void pullSecurityData(){
        String url = Constants.HOST + Constants.API_APP_DEVICE_CONDITION_LIST;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        // Sends the parameters as a JSON body rather than as form fields.
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("feature","2");
        params.put("start",0);
        params.put("pageCount",0);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("SecurityActivity", "object:" + object.toString());
                    int result = object.optInt("result");
                    if (result == 2003) {
                        JSONArray info = object.optJSONArray("info");
                        ArrayList<DeviceBean> singleTypeList = new ArrayList<DeviceBean>();
                        // The info != null check skips the loop when the response has no info
                        // array, leaving the list empty.
                        for (int index = 0; info != null && index < info.length(); index++) {
                            JSONObject singleObject = info.optJSONObject(index);
                            DeviceBean bean = new DeviceBean();
                            bean.setValue(singleObject.optString("value"));
                            bean.setActionId(singleObject.optString("actionid"));
                            // devicetype drives toDetailActivity. optInt returns 0 when the key is
                            // missing, and 0 has no case there, so such a device shows the "not
                            // classified" toast.
                            bean.setDeviceType(singleObject.optInt("devicetype"));
                            bean.setLocation(singleObject.optString("location"));
                            bean.setName(singleObject.optString("name"));
                            bean.setDeviceId(singleObject.optString("deviceid"));
                            // The gateway id comes from Constants, not from the response.
                            bean.setGatewayId(Constants.GATEWAY_ID);
                            bean.setOnLine(singleObject.optString("online"));
                            singleTypeList.add(bean);
                        }
                        // Appends without clearing. pullSecurityData is called only from initData,
                        // once per onCreate, so the list starts empty.
                        totalList.addAll(singleTypeList);
                    } else if (result == 1004) {
                        // user id no longer valid, login has to be renewed
                        Constants.RESET = 1;
                        Toast.makeText(SecurityActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    // Also sent for result 1004 and for unknown results, so the waiting dialog
                    // closes whenever the body parses.
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
                } finally {
                    // Notifies the adapter even after a parse error, so the list shows whatever
                    // rows are already in totalList.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                // A network failure closes the waiting dialog without any toast.
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PULL_DATA_SUCCESS:
                    // Both outcomes only close the waiting dialog. Any error feedback comes from
                    // the toasts in the HTTP callback.
                    waitingDialog.cancel();
                    break;
                case PULL_DATA_FAILURE:
                    waitingDialog.cancel();
                    break;
                default:
                    break;
            }
        }

    };

}
