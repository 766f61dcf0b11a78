/*
 * Edits a device's location and nickname on the server and can request, over SIP, that the device
 * be unbound. The device id, name and location come from the launching Intent. Room rows copy
 * their label into the location field, OK posts both fields as JSON, and the remove dialog's yes
 * button sends a delete message. HTTP outcomes and DELETE_DEVICE broadcasts (forwarded by
 * DeviceEditReceive) all end in the main-thread handler. That handler dismisses the waiting dialog
 * and, on success, returns RESULT_OK and finishes.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.MsgBean;
import com.calvemex.smarthome.util.JsonUtils;
import com.calvemex.smarthome.util.SipUtil;
import com.calvemex.smarthome.util.Utils;
import com.calvemex.smarthome.widget.ClearableEditText;
import com.calvemex.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceEditActivity extends Activity{

    /**
     * SUCCESS and FAILED come from the HTTP callbacks; HANDLE_MSG comes from the receiver. All
     * three share one handler, so they must stay distinct.
     */
    private static final int SUCCESS = 1;
    private static final int FAILED = 2;
    private static final int HANDLE_MSG = 106;

    private DeviceEditReceive receive;
    //导航条
    private LinearLayout llNavigation;
    //返回箭头
    private LinearLayout llBack;
    //标题
    private TextView tvTitle;

    /**
     * Read from EXTRA_DEVICE_ID. The OK button refuses a null or empty value, and the handler
     * compares delete reports against it.
     */
    private String deviceId;
    /**
     * initView calls equals on this value and on deviceLocation, so the launching Intent must
     * carry both "deviceName" and "deviceLocation" extras; an absent extra is null.
     */
    private String deviceName;
    private String deviceLocation;
    private ClearableEditText locationName;
    private ClearableEditText nickName;
    private RelativeLayout rlDefault;
    private RelativeLayout rlSaloon;
    private RelativeLayout rlRestaurant;
    private RelativeLayout rlKitchen;
    private RelativeLayout rlMainBedroom;
    private RelativeLayout rlBeedroom;

    private Button btnOK;
    private Button btnRemove;

    private WaitingDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_edit);

        deviceId = getIntent().getStringExtra(Constants.EXTRA_DEVICE_ID);
        deviceName = getIntent().getStringExtra("deviceName");
        deviceLocation = getIntent().getStringExtra("deviceLocation");

        // initView also creates waitingDialog and receive. onStart registration and the buttons
        // need both, and onCreate always runs before onStart.
        initView();
        initNavigation();
    }

    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("smarthome.intent.action.DELETE_DEVICE");
        // Only DELETE_DEVICE broadcasts are received. A delete result that arrives while the
        // activity is stopped is not delivered.
        Utils.registerAppReceiver(this, receive, mFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();

        unregisterReceiver(receive);
    }

    private void initView() {
        waitingDialog = WaitingDialog.getInstance(this);
        receive = new DeviceEditReceive();

        locationName = (ClearableEditText) findViewById(R.id.tv_locationName_deviceEdit);

        // An empty location leaves the field as the layout defines it.
        if (!deviceLocation.equals("")) {
            locationName.setText(deviceLocation);
        }

        nickName = (ClearableEditText) findViewById(R.id.edit_nickname_deviceEdit);

        if (!deviceName.equals("")) {
            nickName.setText(deviceName);
        }

        rlDefault = (RelativeLayout) findViewById(R.id.rl_default_deviceEdit);
        // Each room row clears the location field and fills it with the text of that row's label.
        // The server is changed only when OK is pressed.
        rlDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationName.setText("");
                TextView textView = (TextView) findViewById(R.id.tv_defalut_deviceEdit);
                String content = textView.getText().toString();
                locationName.setText(content);
            }
        });

        rlSaloon = (RelativeLayout) findViewById(R.id.rl_saloon_deviceEdit);
        rlSaloon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationName.setText("");
                TextView textView = (TextView) findViewById(R.id.tv_saloon_deviceEdit);
                String content = textView.getText().toString();
                locationName.setText(content);
            }
        });

        rlRestaurant = (RelativeLayout) findViewById(R.id.rl_restaurant_deviceEdit);
        rlRestaurant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationName.setText("");
                TextView textView = (TextView) findViewById(R.id.tv_restaurant_deviceEdit);
                String content = textView.getText().toString();
                locationName.setText(content);
            }
        });

        rlKitchen = (RelativeLayout) findViewById(R.id.rl_kitchen_deviceEdit);
        rlKitchen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationName.setText("");
                TextView textView = (TextView) findViewById(R.id.tv_kichen_deviceEdit);
                String content = textView.getText().toString();
                locationName.setText(content);
            }
        });

        rlMainBedroom = (RelativeLayout) findViewById(R.id.rl_main_bedroom_deviceEdit);
        rlMainBedroom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationName.setText("");
                TextView textView = (TextView) findViewById(R.id.tv_main_bedroom_deviceEdit);
                String content = textView.getText().toString();
                locationName.setText(content);
            }
        });

        rlBeedroom = (RelativeLayout) findViewById(R.id.rl_beedroom_deviceEdit);
        rlBeedroom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationName.setText("");
                TextView textView = (TextView) findViewById(R.id.tv_beedroom_deviceEdit);
                String content = textView.getText().toString();
                locationName.setText(content);
            }
        });

        btnOK = (Button) findViewById(R.id.btn_ok_deviceEdit);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is checked before any request. The dialog shown here may be dismissed at
                // once by pushData if either field is empty.
                if (deviceId != null && !deviceId.equals("")) {
                    waitingDialog.show();
                    // Both values are trimmed, so input made only of spaces counts as empty in
                    // pushData.
                    pushData(locationName.getText().toString().trim(), nickName.getText().toString().trim());
                } else {
                    Toast.makeText(DeviceEditActivity.this, R.string.deviceId_error, Toast.LENGTH_LONG).show();
                }
            }
        });

        btnRemove = (Button) findViewById(R.id.btn_remove_deviceEdit);
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveDeviceDialog();
            }
        });

    }

    private void initNavigation() {
        //导航条
        llNavigation = (LinearLayout) findViewById(R.id.layout_navigation_deviceEdit);
        //返回箭头
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        //标题
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        //导航条
        llNavigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
        //标题
        tvTitle.setText(R.string.device_edit);
        //监听返回箭头
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Sends the edit only when both location and nickname are non-empty. Otherwise it dismisses
     * the dialog, shows a toast and returns without a request. For example, location "Kitchen"
     * with nickname "" sends nothing.
     */
    private void pushData(String location, String nickname) {
        // 请求参数
        /**
         * 编辑设备名称
         */
        String url=Constants.HOST+Constants.EDITOR_DEVICE_NAME;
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
        // deviceid has already been checked as non-empty by the OK button before this method is
        // called.
        params.put("deviceid", deviceId);
        if (location != null && !location.equals("") && nickname != null && !nickname.equals("")) {
            params.put("location", location);
            params.put("nickname", nickname);
        }else {
            waitingDialog.dismiss();
            Toast.makeText(this,R.string.none_location_or_name,Toast.LENGTH_LONG).show();
            return;
        }

        // 不记录 accesstoken
        Log.e("deviceEditActivity", "params: deviceid=" + deviceId + ", location=" + location + ", nickname=" + nickname);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("deviceEditActivity", "object:" + object.toString());
                    // 2003 leads to SUCCESS. 1004 finishes directly without setting a result, so
                    // the caller sees Activity's default RESULT_CANCELED. Any other code leads to
                    // FAILED.
                    int result = object.optInt("result");
                    if (result == 2003) {
                        handler.sendEmptyMessage(SUCCESS);
                    } else if (result == 1004) {
                        // This path bypasses the handler: it sets the reset flag, shows the toast
                        // and finishes in place.
                        Constants.RESET = 1;
                        Toast.makeText(DeviceEditActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // Server rejections and transport errors end in the same FAILED message,
                        // so both show the network time-out toast.
                        handler.sendEmptyMessage(FAILED);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not a JSON object is treated like a failed request.
                    handler.sendEmptyMessage(FAILED);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                handler.sendEmptyMessage(FAILED);
            }
        });
    }

    /**
     * 删除设备的提示窗口
     */
    private void showRemoveDeviceDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.whether_unbind_device);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        //设置正面按钮
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is shown before sending. It closes only when the handler receives a
                // message, which for this action is a DELETE_DEVICE report.
                waitingDialog.show();
                //删除设备
                sipRemoveDevice();
            }
        });
        //设置反面按钮
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            // The body is empty because AlertDialog dismisses itself when any button is clicked.
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog=builder.create();
        alertDialog.show();
    }


    /**
     * Sends the delete request without waiting. Its outcome arrives later as a DELETE_DEVICE
     * broadcast handled under HANDLE_MSG.
     */
    private void sipRemoveDevice() {
        JSONObject j = JsonUtils.getInstance(this).deleteDeviceJson(deviceId,"", Utils.getCurrentTime());
        SipUtil.getSipUtilInstance().sendTextMessage(j);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissal happens before the switch, so every message closes the waiting dialog,
            // including reports that are ignored below.
            waitingDialog.dismiss();
            switch (msg.what) {
                case SUCCESS:
                    // RESULT_OK tells the launching activity that the edit was accepted.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case FAILED:
                    Toast.makeText(DeviceEditActivity.this, R.string.network_time_out, Toast.LENGTH_LONG).show();
                    break;
                case HANDLE_MSG:
                    MsgBean msgBean = (MsgBean) msg.obj;
                    // Only reports of type 11 whose ctrl id equals this deviceId are acted on.
                    if (msgBean != null && msgBean.getType() == 11 && msgBean.getCtrlId().equals(deviceId)) {
                        // "1" reports success, sets RESULT_OK and finishes. "0" shows a failure
                        // toast and keeps the screen open. Any other value is ignored.
                        switch (msgBean.getValue()) {
                            case "1":
                                Toast.makeText(DeviceEditActivity.this, R.string.unbind_device_success, Toast.LENGTH_LONG).show();
                                setResult(RESULT_OK);
                                finish();
                                break;
                            case "0":
                                Toast.makeText(DeviceEditActivity.this, R.string.unbind_device_failure, Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Forwards the MsgBean from EXTRA_MSG to the handler as HANDLE_MSG. A null extra is passed
     * through, and the handler's null check skips it.
     */
    class DeviceEditReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Log.e("will", "device edit onReceive" + msgBean);
            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = msgBean;
            handler.sendMessage(msg);
        }
    }

}
