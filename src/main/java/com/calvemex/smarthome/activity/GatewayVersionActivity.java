/*
 * Shows version details for the gateway in Constants.GATEWAY_ID. onCreate starts the POST first
 * and then finds the views. On result 2003, the callback copies nickname, version, init_time and
 * firmware_version from "info" into a GatewayVersionBean, then into the text views. Any other
 * result shows the server's msg as a toast.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.GatewayVersionBean;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功　　能：网关版本信息
 */
public class GatewayVersionActivity extends Activity {

    private LinearLayout layout_navigation; //标题栏背景
    private LinearLayout layout_back; //标题栏返回
    private TextView tvTitle; //标题栏文字
    private TextView gv_version;
    private TextView gv_time;
    private TextView gv_name;
    private TextView gv_location;
    private TextView gv_model;
    private ImageView gv_icon;
    private LinearLayout ll_state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_version);
        // Called before initView, which still works because the response callback runs after
        // onCreate returns, once the view fields have been assigned.
        pullProductData();
        initNavigation();
        initView();
    }

    public void initNavigation() {
        // 标题栏布局
        layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
        // The green background and fixed title set this screen apart from the orange feedback bar.
        layout_navigation.setBackgroundColor(getResources().getColor(R.color.ok_green));
        layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvTitle.setText("网关版本信息");
        layout_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    public void initView() {
        gv_icon = (ImageView) findViewById(R.id.gv_icon);
        gv_model = (TextView) findViewById(R.id.gv_model);
        gv_name = (TextView) findViewById(R.id.gv_name);
        gv_location = (TextView) findViewById(R.id.gv_location);
        gv_version = (TextView) findViewById(R.id.gv_version);
        gv_time = (TextView) findViewById(R.id.gv_time);
        ll_state = (LinearLayout) findViewById(R.id.gv_state);
        // The state row's click does nothing.
        ll_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    private void pullProductData() {
        String url = Constants.HOST + Constants.APP_GATEWA_GETGATEWAYVERSION;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.setElapsedFieldInJsonStreamer(null);

        params.put("userid", Constants.USERID);
        // The gateway id and token are read at request time, so they must already be set when the
        // screen opens.
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        Log.e("will", "gateway version params");

        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("will", "gateway vision object:" + object.toString());
                    // result and msg are read from the top level of the response; only the details
                    // sit under "info".
                    int result = object.optInt("result");
                    Log.e("result", result + "");
                    String msg = object.optString("msg");
                    if (result == 2003) {
                        JSONObject jsonObject = object.optJSONObject("info");
                        GatewayVersionBean bean = new GatewayVersionBean();
                        bean.setGatewayName(jsonObject.optString("nickname"));
                        bean.setVersion(jsonObject.optString("version"));
                        bean.setInit_time(jsonObject.optString("init_time"));
                        // The model label shows the gateway's firmware_version field.
                        bean.setGatewayModel(jsonObject.optString("firmware_version"));
                        Log.e("version", bean.getGatewayName() + "," + bean.getInit_time());
                        gv_version.setText(bean.getVersion());
                        gv_time.setText(bean.getInit_time());
                        gv_name.setText(bean.getGatewayName());
                        gv_model.setText(bean.getGatewayModel());
                        gv_time.setText(bean.getInit_time());
                    } else {
                        Toast.makeText(GatewayVersionActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // On a parse error the views keep their layout text.
                    e.printStackTrace();
                }
            }

            // A network failure leaves the views as laid out, with no message.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }
}
