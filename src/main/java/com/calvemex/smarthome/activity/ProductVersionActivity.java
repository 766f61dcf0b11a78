/*
 * Shows one device's detail page, taking the DeviceBean passed in the launching Intent: a
 * type-specific icon, its name and location, a firmware version and time, and an online status.
 * onCreate binds the views first and then starts two asynchronous POST requests that both write
 * into those views, so the view lookups must come before the requests. The version request fills
 * its text views directly in its success callback. The detail request instead posts each returned
 * entry as a message to the handler, which looks up the control record in the local database and
 * sets the status text. The menu button opens DeviceEditActivity, and a successful edit closes
 * this page with RESULT_OK passed back to its caller.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.CtrlBean;
import com.calvemex.smarthome.bean.DeviceBean;
import com.calvemex.smarthome.bean.MsgBean;
import com.calvemex.smarthome.bean.ProductVersionBean;
import com.calvemex.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.smarthome.database.DBManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：产品版本页面
 */
public class ProductVersionActivity extends Activity {

    //----VALUE----
    private static final int REQUEST_CODE_EDIT = 1;
    /**
     * Message code shared by pullDeviceData, which sends it once per returned entry, and the
     * handler, which reacts only to this value.
     */
    private static final int UPDATE_DEVICE_STATE = 107;
    //----VIEW----
    private LinearLayout layout_back,
            ll_state;

    private ImageView ivMenu,
            pv_icon;

    private RelativeLayout rlNavigation;

    private TextView tvTitle,
            pv_model,
            pv_name,
            pv_location,
            pv_version,
            pv_time,
            pv_status;
    //----DATA----
    private DeviceBean deviceBean;
    /**
     * Database helper passed to DBManager.selectData in the handler to find the CtrlBean whose
     * "id" matches an entry's ctrlid.
     */
    private CtrlSQLiteHelp ctrlSQLiteHelp;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_version);
        // The caller must supply this extra: initView, both requests and the edit button read
        // deviceBean without a null check, so a missing bean throws a NullPointerException here on
        // first use.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        ctrlSQLiteHelp = new CtrlSQLiteHelp(ProductVersionActivity.this);
        // initView must run before the two requests, because their callbacks write into
        // pv_version, pv_time and pv_status, which are only assigned here.
        initView();
        initNavigation();
        pullProductData();
        pullDeviceData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code matches the one used when the menu button starts DeviceEditActivity, so
        // results from any other launch are ignored.
        if (requestCode == REQUEST_CODE_EDIT) {
            // 如果编辑成功
            if (resultCode == RESULT_OK) {
                // A successful edit is passed on to whoever opened this page, and the page closes
                // so the caller can reload the changed name or location.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * 功能描述：获取设备信息
     */
    private void pullDeviceData() {
        // Sends the session fields from Constants and the device id as a JSON body, then turns
        // each entry of the "info" array into a MsgBean for the handler.
        String url = Constants.HOST + Constants.DEVICE_DETAIL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        // With the JSON streamer on, the params go out as a JSON object rather than form fields;
        // the elapsed field is set to null.
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("deviceid", deviceBean.getDeviceId());
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responses) {
                try {
                    JSONObject object = new JSONObject(new String(responses));
                    Log.e("ProductVersionActivity", "object:" + object.toString());
                    int result = object.optInt("result");
                    String msg = object.optString("msg");
                    //返回解析结果
                    if (result == 2003) {
                        JSONArray arr = object.optJSONArray("info");
                        // A missing or non-array "info" gives null, and the null check makes the
                        // loop run zero times instead of throwing.
                        for (int i1 = 0; arr != null && i1 < arr.length(); i1++) {
                            JSONObject trans = arr.optJSONObject(i1);
                            MsgBean ctrlBean = new MsgBean();
                            //创建时间
                            String[] initTime = trans.optString("inittime").split(" ");
                            ctrlBean.setInitTime(initTime.length > 1 ? initTime[1] : initTime[0]);
                            //创建参数
                            ctrlBean.setValue(trans.optString("value"));
                            //创建关联
                            ctrlBean.setCtrlId(trans.optString("ctrlid"));
                            // Each entry becomes its own message, so with several entries the
                            // handler updates the status once per entry in array order and the
                            // last matching one decides the text.
                            Message msg1 = Message.obtain();
                            msg1.what = UPDATE_DEVICE_STATE;
                            msg1.obj = ctrlBean;
                            handler.sendMessage(msg1);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network or HTTP errors are not handled, so the status text keeps whatever the layout
            // gave it.
            @Override
            public void onFailure(int i, Header[] headers, byte[] responses, Throwable throwable) {

            }
        });

    }

    /**
     * 功能描述：拉取产品数据
     */
    private void pullProductData() {
        // Asks for the device's version record with the same session fields and device id as
        // pullDeviceData; the two requests run independently and may finish in either order.
        String url = Constants.HOST + Constants.APP_DEVICE_GETDEVICEVERSION;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.setElapsedFieldInJsonStreamer(null);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("deviceid", deviceBean.getDeviceId());
        Log.e("ProductVersionActivity", "params deviceid:" + deviceBean.getDeviceId());
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responses) {
                try {
                    JSONObject object = new JSONObject(new String(responses));
                    Log.e("ProductVersionActivity", "object:" + object.toString());
                    int result = object.optInt("result");
                    String msg = object.optString("msg");
                    //返回解析结果
                    if (result == 2003) {
                        JSONObject info = object.optJSONObject("info");
                        if (info != null) {
                            // The bean holds the two parsed strings only until they are copied
                            // into the text views; optString gives "" for a missing key, so absent
                            // fields show as empty text.
                            ProductVersionBean version = new ProductVersionBean();
                            version.setVersion(info.optString("version"));
                            version.setInit_time(info.optString("init_time"));
                            pv_version.setText(version.getVersion());
                            pv_time.setText(version.getInit_time());
                        }
                    } else if (result == 1004) {
                        // Result 1004 sets the shared static Constants.RESET to 1 for other
                        // screens to read, shows a toast and closes this page.
                        Constants.RESET = 1;
                        Toast.makeText(ProductVersionActivity.this, R.string.modify_login_update, Toast
                                .LENGTH_SHORT).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored here, so version and time stay blank when the request fails.
            @Override
            public void onFailure(int i, Header[] headers, byte[] responses, Throwable throwable) {

            }
        });
    }

    /**
     * 功能描述：初始化导航栏的方法
     */
    public void initNavigation() {
        // Uses the shared navigation layout with a menu button, recoloured with the trans_black
        // colour resource for this page.
        rlNavigation = (RelativeLayout) findViewById(R.id.relativeLayout_navigation_has_menu);
        rlNavigation.setBackgroundColor(this.getResources().getColor(R.color.trans_black));

        layout_back = (LinearLayout) findViewById(R.id.linearLayout_navigation_has_menu_back);
        tvTitle = (TextView) findViewById(R.id.tv_navigation_has_menu_title);
        tvTitle.setText(getString(R.string.product_version));
        // 设置回退按钮事件
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductVersionActivity.this.finish();
            }
        });

        // The menu icon opens the edit page with the current name, location and device id, using
        // REQUEST_CODE_EDIT so onActivityResult can match the result.
        ivMenu = (ImageView) findViewById(R.id.imageView_navigation_has_menu_menu);
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开编辑页面
                Intent intent = new Intent(ProductVersionActivity.this, DeviceEditActivity.class);
                intent.putExtra("deviceName", deviceBean.getName());
                intent.putExtra("deviceLocation", deviceBean.getLocation());
                intent.putExtra(Constants.EXTRA_DEVICE_ID, deviceBean.getDeviceId());
                startActivityForResult(intent, REQUEST_CODE_EDIT);
            }
        });
    }

    /**
     * 功能描述：初始化布局信息
     */
    public void initView() {

        pv_icon = (ImageView) findViewById(R.id.pv_icon);
        //设置图标信息
        pv_icon.setImageResource(R.drawable.detail_master_new);
        // Types without a case, such as 4 or 18, keep the default icon set just above; types 3 and
        // 17 also use that same default image.
        switch (deviceBean.getDeviceType()) {
            case 1:
                pv_icon.setImageResource(R.drawable.detail_socket_new);
                break;
            case 2:
                pv_icon.setImageResource(R.drawable.detail_dimmer_new);
                break;
            case 3:
                pv_icon.setImageResource(R.drawable.detail_master_new);
                break;
            case 5:
                pv_icon.setImageResource(R.drawable.detail_sunshade_new);
                break;
            case 6:
                pv_icon.setImageResource(R.drawable.detail_curtain_new);
                break;
            case 7:
                pv_icon.setImageResource(R.drawable.detail_vertical_window_new);
                break;
            case 8:
                pv_icon.setImageResource(R.drawable.detail_door_new);
                break;
            case 9:
                pv_icon.setImageResource(R.drawable.detail_triangle_new);
                break;
            case 10:
                pv_icon.setImageResource(R.drawable.detail_smoker_new);
                break;
            case 11:
                pv_icon.setImageResource(R.drawable.detail_gas_new);
                break;
            case 12:
                pv_icon.setImageResource(R.drawable.detail_water_new);
                break;
            case 13:
                pv_icon.setImageResource(R.drawable.detail_air_condition_control);
                break;
            case 14:
                pv_icon.setImageResource(R.drawable.detail_single_new);
                break;
            // Types 14, 15 and 16 all share the same single-device image.
            case 15:
                pv_icon.setImageResource(R.drawable.detail_single_new);
                break;
            case 16:
                pv_icon.setImageResource(R.drawable.detail_single_new);
                break;
            case 17:
                pv_icon.setImageResource(R.drawable.detail_master_new);
                break;
            case 19:
                pv_icon.setImageResource(R.drawable.detail_three_control_new);
                break;
            case 20:
                pv_icon.setImageResource(R.drawable.detail_outdoor_triangle_new);
                break;
            case 21:
                pv_icon.setImageResource(R.drawable.detail_background_music_new);
                break;
            case 24:
                pv_icon.setImageResource(R.drawable.detail_air_condition_control_new);
                break;
            case 26:
                pv_icon.setImageResource(R.drawable.detail_scales_new);
                break;
            case 27:
                pv_icon.setImageResource(R.drawable.detail_fresh_air);
                break;
            case 31:
                pv_icon.setImageResource(R.drawable.detail_audible_alarm);
                break;
            case 32:
                pv_icon.setImageResource(R.drawable.detail_manipulator);
                break;
            case 33:
                pv_icon.setImageResource(R.drawable.password_logo);
                break;
            case 34:
                pv_icon.setImageResource(R.drawable.detail_outdoor_triangle_new);
                break;
            case 35:
                pv_icon.setImageResource(R.drawable.detail_triangle_new);
                break;
            case 37:
                pv_icon.setImageResource(R.drawable.detail_door_new);
                break;
        }

        // pv_model is looked up but no text is set on it anywhere here.
        pv_model = (TextView) findViewById(R.id.pv_model);

        pv_name = (TextView) findViewById(R.id.pv_name);
        // Name and location come straight from the passed bean and are not refreshed from either
        // request.
        pv_name.setText(deviceBean.getName());

        pv_location = (TextView) findViewById(R.id.pv_location);
        pv_location.setText(deviceBean.getLocation());

        // Version and time start with the layout's own text and are filled only when
        // pullProductData succeeds with result 2003.
        pv_version = (TextView) findViewById(R.id.pv_version);
        pv_time = (TextView) findViewById(R.id.pv_time);

        ll_state = (LinearLayout) findViewById(R.id.pv_state);
        //设备状态
        pv_status = (TextView) findViewById(R.id.pv_status);
    }

    //-------- Handler/设备状态更新  -------//
    private Handler handler = new Handler() {
        // Runs on the main thread's looper because the Handler is created while the Activity is
        // constructed, so setting text on pv_status here is allowed.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_DEVICE_STATE:
                    //设备状态
                    if (msg != null) {
                        // The object is the MsgBean built in pullDeviceData; a null object or a
                        // ctrlid with no database row leaves the status unchanged.
                        MsgBean msgBean = (MsgBean) msg.obj;
                        if (msgBean != null) {
                            // Finds the stored control record whose "id" column equals the entry's
                            // ctrlid, which tells which action the reported value belongs to.
                            CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id",
                                    msgBean.getCtrlId());
                            if (ctrlBean != null) {
                                String action = ctrlBean.getAction_id();
                                // Only one action id changes the status text; entries for every
                                // other action are read and dropped.
                                switch (action) {
                                    case "97e72359-a7b2-11e5-b360-b8975ab8b52a":
                                        // A value of exactly "0" shows the online string, and
                                        // anything else, including the empty string optString
                                        // gives for a missing field, shows the not-online string.
                                        if (msgBean.getValue().equals("0")) {
                                            pv_status.setText(getString(R.string.online));
                                        } else {
                                            pv_status.setText(getString(R.string.not_online));
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

}
