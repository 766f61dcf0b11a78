/*
 * Collects a feedback form (a required phone number or email, an address, up to five checkbox
 * choices and free text) and posts it as JSON to the feedback endpoint. The submit button first
 * checks that the contact field is not empty. formatValidate then tests it against a phone or an
 * email pattern, and only a match reaches pushSuggest. pushSuggest builds the request from the
 * shared Constants credentials and the form fields, and its response callback maps the server's
 * result code to a handler message. The handler shows the outcome and closes the screen on success
 * or on an expired token.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackNewActivity extends Activity{
    public EditText et_phone, et_address;
    private EditText et_advice;
    public Button btn_feedback;
    private LinearLayout llBack;
    private TextView tvTitle;
    private LinearLayout llNavigation;
    private CheckBox cbx1,cbx2,cbx3,cbx4,cbx5;
    /**
     * Filled once by initView in cb_1 to cb_5 order; getValues walks it in that same order, so
     * checked tags appear in the sent array in this order.
     */
    private List<CheckBox> checkBoxes = new ArrayList<CheckBox>();
    /**
     * Trimmed contact text set by formatValidate and used only for pattern matching; the request
     * itself sends the field text as typed.
     */
    private String phone;
    /**
     * 提交成功
     */
    private static final int SIGN_SUCCESS = 1;
    /**
     * 登录凭证失效
     */
    private static final int TOKEN_ERROR = 2;
    /**
     * 服务器出错
     */
    private static final int SERVER_ERROR = 3;
    /**
     * 数据不完整
     */
    private static final int DATA_NOT_INTACT = 4;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_new);
        initNavigation();
        initView();
    }
    private void initNavigation() {
        llNavigation = (LinearLayout) findViewById(R.id.layout_navigation);
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        llNavigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
        tvTitle.setText(R.string.main_sugg_feedback);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    public void initView(){
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_address = (EditText) findViewById(R.id.et_address);
        et_advice = (EditText) findViewById(R.id.et_advice_from_user);
        btn_feedback = (Button) findViewById(R.id.btn_feedback);
        //多选按钮初始化
        cbx1 = (CheckBox) findViewById(R.id.cb_1);
        cbx2 = (CheckBox) findViewById(R.id.cb_2);
        cbx3 = (CheckBox) findViewById(R.id.cb_3);
        cbx4 = (CheckBox) findViewById(R.id.cb_4);
        cbx5 = (CheckBox) findViewById(R.id.cb_5);
        checkBoxes.add(cbx1);
        checkBoxes.add(cbx2);
        checkBoxes.add(cbx3);
        checkBoxes.add(cbx4);
        checkBoxes.add(cbx5);
        btn_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tests the untrimmed text, so input of only spaces passes here and is then
                // rejected by formatValidate, since neither pattern matches a blank string.
                if (et_phone.getText().toString().equals("")) {
                    Toast.makeText(FeedbackNewActivity.this, R.string.input_connect_phone, Toast.LENGTH_LONG).show();
                } else {
                    formatValidate();
                }
            }
        });
    }
    private void formatValidate() {
        phone = et_phone.getText().toString().trim();

        // 验证手机号
        String formatPhone = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[6-8]))\\d{8}$";
        Pattern patternPhone = Pattern.compile(formatPhone);
        Matcher matcherPhone = patternPhone.matcher(phone);
        // 验证邮箱
        String formatEmail =
                "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern patternEmail = Pattern.compile(formatEmail);
        Matcher matcherEmail = patternEmail.matcher(phone);
        // Either match leads to the same submission; anything else only shows a hint and sends
        // nothing.
        if(matcherPhone.matches()){
            pushSuggest();
        }else if(matcherEmail.matches()){
            pushSuggest();
        }else{
            Toast.makeText(FeedbackNewActivity.this, R.string.input_correct_phone, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Returns the tags of the checked boxes in list order, followed by the advice text as the last
     * element. With cb_2 and cb_4 checked and advice "slow", the result is [tag2, tag4, "slow"].
     * The advice is appended even when empty, so the array always has at least one element.
     */
    public JSONArray getValues (){
        JSONArray jsonArray = new JSONArray();
        for (int i=0;i<checkBoxes.size();i++){
            if (checkBoxes.get(i).isChecked()) jsonArray.put(checkBoxes.get(i).getTag().toString());
        }
        jsonArray.put(et_advice.getText().toString());
        return jsonArray;
    }
    private void pushSuggest() {
        String url = Constants.HOST + Constants.API_APP_FEEDBACK_FAULT;

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // The body is sent as a JSON object; passing null keeps the streamer from adding an
        // elapsed-time field to it.
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("contact",et_phone.getText().toString());
        params.put("address",et_address.getText().toString());
        // content is the JSON array from getValues, so the server receives a nested array rather
        // than a plain string.
        params.put("content",getValues());
        // Calls getValues a second time, building a separate array only for this log line.
        Log.e("FeedbackNewActivity","content"+getValues().toString());

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("FeedbackNewActivity","object"+object.toString());
                    int code = object.optInt("code");
                    int result = object.optInt("result");
                    object.optString("msg");
                    // A reply is acted on only when code is 200. result then picks the handler
                    // message, and any result other than the four listed produces no feedback at
                    // all.
                    if (code == 200) {
                        if (result == 2003) {
                            handler.sendEmptyMessage(SIGN_SUCCESS);
                        } else if (result == 1004) {
                            handler.sendEmptyMessage(TOKEN_ERROR);
                        } else if (result == 2002) {
                            handler.sendEmptyMessage(SERVER_ERROR);
                        } else if (result == 4000) {
                            handler.sendEmptyMessage(DATA_NOT_INTACT);
                        }
                    } else {
                        // A non-200 code shows the same time-out text as a network failure.
                        Toast.makeText(FeedbackNewActivity.this, R.string.network_time_out, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is only logged; the user sees nothing.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(FeedbackNewActivity.this, R.string.network_time_out, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Receives the result constants posted by the response callback and turns each into a toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SIGN_SUCCESS:
                    Toast.makeText(getBaseContext(), R.string.submitted_successfully, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case TOKEN_ERROR:
                    // Sets the shared reset flag in Constants before closing, so any code that
                    // reads Constants.RESET can react to the expired credentials.
                    Constants.RESET = 1;
                    Toast.makeText(FeedbackNewActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // Server error and incomplete data show the same failure text and leave the form
                // open, so the user can submit again.
                case SERVER_ERROR:
                    Toast.makeText(getBaseContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
                    break;
                case DATA_NOT_INTACT:
                    Toast.makeText(getBaseContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
