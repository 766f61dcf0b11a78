/*
 * Shows the gateway's devices of one type in a list and keeps that list in step with the server.
 * onCreate reads the type from the launching intent, wires the navigation bar and the list, then
 * calls pullData. pullData posts the user id, access token, gateway id and type, appends the
 * parsed devices to totalList and refreshes the adapter. The add button and a tapped row each open
 * another screen for a result. When either returns RESULT_OK the list is cleared and fetched
 * again, so totalList must be cleared before any repeat call to pullData.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.adapter.DeviceManageAdapter;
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
 * 设备管理页
 */
public class DeviceManageActivity extends Activity {

    /**
     * Lets onActivityResult tell a return from the add flow (1) apart from a return from a
     * device's detail screen (2).
     */
    private static final int REQUEST_CODE = 1;
    private static final int REQUEST_CODE_DETAIL = 2;

    //数据的全集
    private ArrayList<DeviceBean> totalList = new ArrayList<DeviceBean>();
    /**
     * Read once in onCreate, defaulting to 0 when the launching intent carries no type, and sent
     * as devicetype on every fetch.
     */
    private int deviceType;
    private ListView listView;
    private DeviceManageAdapter adapter;
    private WaitingDialog waitingDialog;

    //NavigationView
    private RelativeLayout llNavigation;
    private LinearLayout llBack;
    private TextView tvTitle;
    private ImageView imageViewMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manage);

        deviceType = getIntent().getIntExtra(Constants.EXTRA_DEVICE_TYPE, 0);
        waitingDialog = WaitingDialog.getInstance(this);

        initNavition();

        initView();

        // Runs after initView because the response callback calls adapter.notifyDataSetChanged and
        // needs the adapter to exist.
        pullData();
    }

    private void initNavition() {
        llNavigation = (RelativeLayout) findViewById(R.id.relativeLayout_navigation_has_menu);
        llBack = (LinearLayout) findViewById(R.id.linearLayout_navigation_has_menu_back);
        tvTitle = (TextView) findViewById(R.id.tv_navigation_has_menu_title);
        imageViewMenu = (ImageView) findViewById(R.id.imageView_navigation_has_menu_menu);
        tvTitle.setText(R.string.device_device_manage);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imageViewMenu.setImageResource(R.drawable.add);

        imageViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceManageActivity.this, AddDeviceStartActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listView_device_manage);
        //listView点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DeviceManageActivity.this, ProductVersionActivity.class);

                // The bean comes from the adapter's row and travels whole as an extra, so the
                // detail screen gets every parsed field.
                DeviceBean bean = (DeviceBean) parent.getItemAtPosition(position);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, bean);
                startActivityForResult(intent, REQUEST_CODE_DETAIL);
            }
        });

        adapter = new DeviceManageAdapter(this);
        // The adapter is given totalList, the same field pullData appends to before it calls
        // notifyDataSetChanged.
        adapter.setList(totalList);
        listView.setAdapter(adapter);
    }

    private void pullData() {
        String url = Constants.HOST + Constants.DEVICE_LIST;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // Makes the request send the parameters as a JSON body rather than as form fields.
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("devicetype", deviceType);

        Log.e("DeviceManageActivity","devicetype:" + deviceType);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Shown when the request starts; onSuccess and onFailure both cancel it, so it
                // closes whatever the outcome.
                waitingDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                waitingDialog.cancel();
                // Rows are collected here first and added to totalList only after the whole array
                // parses, so a JSONException partway through adds none of them.
                ArrayList<DeviceBean> list = new ArrayList<DeviceBean>();
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("DeviceManageActivity", "object:" + object.toString());
                    // optInt returns 0 for a missing key, so a body without code or result skips
                    // both branches and only the refresh in finally runs.
                    int code = object.optInt("code");
                    int result = object.optInt("result");
                    if (code == 200) {
                        if (result == 2003) {//成功
                            // getJSONArray throws when info is missing, and the catch below
                            // handles that, leaving totalList unchanged.
                            JSONArray jsonArray = object.getJSONArray("info");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonItem = jsonArray.getJSONObject(i);
                                DeviceBean deviceBean = new DeviceBean();
                                // The opt getters return an empty string or 0 for missing keys, so
                                // an incomplete item still becomes a row.
                                deviceBean.setValue(jsonItem.optString("value"));
                                deviceBean.setActionId(jsonItem.optString("actionid"));
                                deviceBean.setDeviceType(jsonItem.optInt("devicetype"));
                                deviceBean.setLocation(jsonItem.optString("location"));
                                deviceBean.setName(jsonItem.optString("name"));
                                deviceBean.setDeviceId(jsonItem.optString("deviceid"));

                                list.add(deviceBean);
                            }
                            // This appends rather than replaces, which is why both reload paths in
                            // onActivityResult clear the list first.
                            totalList.addAll(list);
                        } else if (result == 1004) {//token过期
                            // Sets the shared Constants.RESET flag to 1, shows a toast and closes
                            // this screen.
                            Constants.RESET = 1;
                            Toast.makeText(DeviceManageActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every onSuccess path, including a parse error and the token branch,
                    // so the list always redraws.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request leaves totalList as it was (empty after a reload's clear) and
                // shows no message.
                waitingDialog.cancel();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads. A cancelled or other return keeps the current list. Each branch
        // clears first because pullData appends.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            totalList.clear();
            pullData();
        } else if (requestCode == REQUEST_CODE_DETAIL && resultCode == Activity.RESULT_OK) {
            totalList.clear();
            pullData();
        }
    }

}
