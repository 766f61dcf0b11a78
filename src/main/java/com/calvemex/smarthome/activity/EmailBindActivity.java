/*
 * Lets the user bind an email address to their account using an emailed verification code. A valid
 * address enables the get-code label. Tapping it locks the inputs, posts a code request and starts
 * a background countdown thread; the thread and the HTTP callbacks all report to mHandler through
 * the int message codes below. countdownRound is shared by the click listener, the thread and the
 * handler, and lets the handler drop messages from a countdown that is no longer current. The bind
 * button posts the address and the typed code, and the handler turns each outcome into a toast, a
 * label change or finishing the screen.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.widget.ClearableEditText;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功　　能：绑定
 */
public class EmailBindActivity extends Activity {
    private LinearLayout llNavigation; // 导航条
    private LinearLayout llTitle; // 返回键
    private TextView tvTitle; // 标题

    /**
     * Message codes carried in msg.what to mHandler; they must stay distinct because the handler's
     * switch uses them as case labels.
     */
    private final int CODE_COOLING = 2; // 冷却中
    private final int CODE_UP_DATE = 3; // 督促更新
    private final int PHONE_EXITED = -1; // 电话已存在
    private final int CODE_SENDED = 1; // 验证码已发送
    private final int TIMEOUT = 4; // 超时
    /**
     * Raised by each get-code tap and by PHONE_EXITED; countdown messages whose arg1 holds an
     * older round are ignored, so an abandoned thread cannot overwrite the label or re-enable the
     * inputs.
     */
    private int countdownRound; // 当前倒计时轮次

    private ClearableEditText edtEmail; // 邮箱

    private TextView tvGetVerifyCode; // 获取验证码
    private ClearableEditText edtVerifyCode; // 验证码输入
    private Button btnBind; // 绑定按钮
    private final int BIND_SUCCESS = 5; // 绑定成功
    private final int BIND_FAILURE = 6; // 绑定失败

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_bind);

        initNavigation();
        initView();
    }

    /**
     * 初始化导航条
     */
    private void initNavigation() {
        llNavigation = (LinearLayout) findViewById(R.id.layout_navigation);
        llTitle = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);

        tvTitle.setText(R.string.phonebind_bind);

        llTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        edtEmail = (ClearableEditText) findViewById(R.id.edt_phonebind_phone);
        tvGetVerifyCode = (TextView) findViewById(R.id.txt_phonebind_getCode);
        edtVerifyCode = (ClearableEditText) findViewById(R.id.edt_phonebind_code);
        btnBind = (Button) findViewById(R.id.btn_phonebind_submit);

        edtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables the get-code button only when the trimmed input matches.
                String phone = s.toString().trim();
                //验证邮箱
                Pattern pattern = Patterns.EMAIL_ADDRESS;
                Matcher matcher = pattern.matcher(phone);
                tvGetVerifyCode.setEnabled(matcher.matches());
            }
        });

        tvGetVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address and button stay locked until CODE_UP_DATE or PHONE_EXITED reopens
                // them; a TIMEOUT closes the screen instead.
                edtEmail.setEnabled(false);
                tvGetVerifyCode.setEnabled(false);
                doGetVerifyCode();
                // The round is captured before the thread starts so every message it sends carries
                // it. For example, the first tap gives round 1; if PHONE_EXITED then raises
                // countdownRound to 2, the remaining round-1 messages are dropped.
                final int round = ++countdownRound;
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // Sends 29, 28, ... 1 one second apart, so the label counts down for about
                        // 29 seconds; an interrupt is only logged and the loop carries on.
                        for (int i = 29; i >0 ; i--) {
                            Message msg = new Message();
                            msg.what = CODE_COOLING;
                            msg.obj = i;
                            msg.arg1 = round;
                            mHandler.sendMessage(msg);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // obtainMessage puts the round into arg1, the same place the cooling
                        // messages use, so the stale-round check applies to this message as well.
                        mHandler.sendMessage(mHandler.obtainMessage(CODE_UP_DATE, round, 0));
                    }
                }.start();
            }
        });
        //绑定性
        btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBind();
            }
        });
    }

    /**
     * 获取验证码
     */
    private void doGetVerifyCode() {
        // Posts the trimmed address as "username" with type 2, read at the moment of the tap while
        // the field is being locked.
        String url = Constants.HOST + "users/getBindAuthCode";
        String phone = edtEmail.getText().toString().trim();
        int type = 2; //绑定邮箱
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // With the JSON streamer on, the params go out as a JSON body, and a null elapsed field
        // keeps the library from adding its own timing entry.
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("username", phone);
        params.put("deviceid", Constants.DEVICE_ID);
        params.put("type", type);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    // Only result 2003 inside "info" counts as sent; any other value, including a
                    // missing result read as 0 by optInt, is reported as the address being in use.
                    int result = object.getJSONObject("info").optInt("result");
                    if (result == 2003) //获取验证码成功
                        mHandler.sendEmptyMessage(CODE_SENDED);
                    else //account exited
                        mHandler.sendEmptyMessage(PHONE_EXITED);
                } catch (JSONException e) {
                    // If the JSON is malformed or has no "info", the error is only logged. The
                    // input stays locked until the countdown ends.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Any transport failure becomes TIMEOUT, which toasts and closes the screen.
                mHandler.sendEmptyMessage(TIMEOUT);
            }
        });
    }

    /**
     * 绑定邮箱
     */
    private void doBind() {
        String url = Constants.HOST + "users/doBind";
        String phone = edtEmail.getText().toString().trim();
        // The code is sent as typed after trimming, even when it is empty; the server's result
        // decides success.
        String code = edtVerifyCode.getText().toString().trim();
        int type = 2; //绑定邮箱
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.setElapsedFieldInJsonStreamer(null);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("deviceid", Constants.DEVICE_ID);
        params.put("username", phone);
        params.put("authcode", code);
        params.put("type", type);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    // Unlike the code request, an unparsable bind response is also reported as
                    // BIND_FAILURE, so the user always gets a message.
                    int result = object.getJSONObject("info").optInt("result");
                    if (result == 2003) //绑定成功
                        mHandler.sendEmptyMessage(BIND_SUCCESS);
                    else //绑定失败
                        mHandler.sendEmptyMessage(BIND_FAILURE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(BIND_FAILURE);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                mHandler.sendEmptyMessage(TIMEOUT);
            }
        });
    }

    /**
     * 获取验证码处理handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 消息处理
            switch (msg.what) {
                case PHONE_EXITED://"电话已存在"
                    Toast.makeText(EmailBindActivity.this, R.string.phonbind_phone_used, Toast.LENGTH_SHORT)
                            .show();
                    // Bumping the round silences the countdown still running, so the label and
                    // inputs are restored at once and stay restored.
                    countdownRound++;
                    tvGetVerifyCode.setText(R.string.phonebind_regain);
                    edtEmail.setEnabled(true);
                    tvGetVerifyCode.setEnabled(true);
                    break;
                case CODE_SENDED://"验证码已发送"
                    Toast.makeText(EmailBindActivity.this, R.string.phonebind_code_send, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case CODE_COOLING://"冷却中"
                    // Drops ticks from an older round; see countdownRound.
                    if (msg.arg1 != countdownRound)
                        break;
                    // The label is built as the cooling prefix, the remaining seconds from
                    // msg.obj, and the suffix string, e.g. prefix + 12 + suffix.
                    tvGetVerifyCode.setText(getString(R.string.phonebind_cooling) + msg.obj + getString(R.string.phonebind_millis));
                    break;
                case CODE_UP_DATE: //督促更新
                    if (msg.arg1 != countdownRound)
                        break;
                    tvGetVerifyCode.setText(R.string.phonebind_regain);
                    edtEmail.setEnabled(true);
                    tvGetVerifyCode.setEnabled(true);
                    break;
                case TIMEOUT: //"网络异常"
                    Toast.makeText(EmailBindActivity.this,
                            R.string.network_failure, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case BIND_SUCCESS: //"账号绑定成功"
                    Toast.makeText(EmailBindActivity.this,
                            R.string.phonebind_success_bind, Toast.LENGTH_SHORT).show();
                    // Stores the "bound" text in the shared Constants.PHONE before closing.
                    Constants.PHONE = getString(R.string.person_binded);
                    finish();
                    break;
                case BIND_FAILURE: //"账号绑定失败"
                    Toast.makeText(EmailBindActivity.this,
                            R.string.phonebind_fail_bind, Toast.LENGTH_SHORT).show();
                    // The screen stays open, so the user can correct the code and bind again.
                    break;
            }
        }
    };
}
