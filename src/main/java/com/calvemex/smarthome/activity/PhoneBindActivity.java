/*
 * Binds a phone number to the current account through two server calls, driven from a single
 * screen. Typing enables the code button only when the text matches the phone pattern. Tapping it
 * locks the phone field and the button, posts a code request and starts a background thread that
 * counts down 29 seconds. The bind button then posts the phone and the typed code. The countdown
 * thread and both HTTP callbacks report only by sending messages to mHandler, tagged with the int
 * codes below. mHandler updates the views, and countdownRound lets it ignore ticks from a
 * countdown that has been abandoned.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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

public class PhoneBindActivity extends Activity {

    // 导航
    private LinearLayout llNavigation;
    private LinearLayout llTitle;
    private TextView tvTitle;

    // 文本
    private ClearableEditText edtPhone;
    private TextView tvGetVerifyCode;

    // 文本
    private ClearableEditText edtVerifyCode;
    private Button btnBind;

    /**
     * Message what codes, shared by the senders and the switch in mHandler; each must stay
     * distinct.
     */
    private final int PHONE_EXITED = -1;
    private final int CODE_SENDED = 1;
    private final int CODE_COOLING = 2;
    private final int CODE_UP_DATE = 3;
    private final int TIMEOUT = 4;
    private final int BIND_SUCCESS = 5;
    private final int BIND_FAILURE = 6;
    /**
     * Incremented on each code-button tap and on PHONE_EXITED. A countdown message whose arg1
     * differs from it is dropped. Example: round 1 is running, the server reports the number in
     * use, the value becomes 2, and the remaining ticks carrying 1 are ignored.
     */
    private int countdownRound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_bind);

        initNavigation();
        initView();
    }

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
     * 初始化视图元素
     */
    private void initView() {

        edtPhone = (ClearableEditText) findViewById(R.id.edt_phonebind_phone);
        tvGetVerifyCode = (TextView) findViewById(R.id.txt_phonebind_getCode);
        edtVerifyCode = (ClearableEditText) findViewById(R.id.edt_phonebind_code);
        btnBind = (Button) findViewById(R.id.btn_phonebind_submit);
        edtPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = s.toString().trim();
                // Accepts 11 digits: 130-139, 15x except 154, 180-189 or 176-178, then eight more
                // digits. For example, 13812345678 matches and 15412345678 does not. The code
                // button is enabled only on a match.
                String formatPhone = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[6-8]))\\d{8}$";
                Pattern pattern = Pattern.compile(formatPhone);
                Matcher matcher = pattern.matcher(phone);
                tvGetVerifyCode.setEnabled(matcher.matches());
            }
        });

        tvGetVerifyCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The phone field and the button stay locked until CODE_UP_DATE or PHONE_EXITED
                // re-enables them, so the number cannot change while a code is pending.
                edtPhone.setEnabled(false);
                tvGetVerifyCode.setEnabled(false);

                doGetVerifyCode();
                // Captured as a final local so the thread tags every message with the round it
                // belongs to, even after the field moves on.
                final int round = ++countdownRound;

                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // Sends the values 29 down to 1, one per second, then CODE_UP_DATE after
                        // the last sleep, about 29 seconds in all. An interrupt is only printed,
                        // and the loop carries on.
                        for (int i = 29; i > 0; i--) {
                            Message msg = new Message();
                            msg.what = CODE_COOLING;
                            msg.obj = i;
                            msg.arg1 = round;
                            mHandler.sendMessage(msg);
                            // 每秒刷新一次倒计时
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        mHandler.sendMessage(mHandler.obtainMessage(CODE_UP_DATE, round, 0));
                    }
                }.start();
            }
        });
        btnBind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doBind();
            }
        });
    }

    /**
     * Reads the phone again from the field, which is locked by the time this runs. It posts the
     * session values from Constants with type 1.
     */
    private void doGetVerifyCode() {

        String url = Constants.HOST + "users/getBindAuthCode";

        String phone = edtPhone.getText().toString().trim();
        int type = 1;

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);

        RequestParams params = new RequestParams();
        // The parameters go out as a JSON body. A null elapsed field keeps the streamer from
        // adding its own timing entry to that body.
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
                    // A reply that fails to parse posts no message. The inputs then stay locked
                    // until the countdown ends on its own.
                    JSONObject jsonObject = new JSONObject(new String(bytes));

                    // Only result 2003 counts as sent. Any other value is shown as the number
                    // already being in use and unlocks the inputs; the running countdown is then
                    // ignored.
                    int result = jsonObject.getJSONObject("info").optInt("result");
                    if (result == 2003) {
                        mHandler.sendEmptyMessage(CODE_SENDED);
                    } else {
                        mHandler.sendEmptyMessage(PHONE_EXITED);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Any failed request, whether an HTTP error status or a timeout, shows the network
                // error and closes the screen.
                mHandler.sendEmptyMessage(TIMEOUT);
            }
        });
    }

    /**
     * Sends the same session fields as the code request, plus the code typed by the user. Nothing
     * here checks that the code field is non-empty before posting.
     */
    private void doBind() {

        String url = Constants.HOST + "users/doBind";

        String phone = edtPhone.getText().toString().trim();
        String code = edtVerifyCode.getText().toString().trim();
        int type = 1;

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
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    int result = jsonObject.getJSONObject("info").optInt("result");
                    // Uses the same success value, 2003, as the code request. Unlike that request,
                    // a reply that fails to parse also counts as a failed bind.
                    if (result == 2003) {
                        mHandler.sendEmptyMessage(BIND_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(BIND_FAILURE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(BIND_FAILURE);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                mHandler.sendEmptyMessage(TIMEOUT);
            }
        });
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs there. Views
     * touched by the worker thread and the HTTP callbacks are changed only through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CODE_COOLING:
                    // Drops ticks from an earlier or abandoned round, so two countdowns never
                    // fight over the label.
                    if (msg.arg1 != countdownRound)
                        break;
                    // Builds the label from the cooling text, the remaining seconds and the unit
                    // text, for example the cooling text followed by 12 and the unit.
                    tvGetVerifyCode.setText(getString(R.string.phonebind_cooling) + msg.obj + getString(R.string.phonebind_millis));
                    break;
                case CODE_UP_DATE:
                    if (msg.arg1 != countdownRound)
                        break;
                    tvGetVerifyCode.setText(R.string.phonebind_regain);
                    edtPhone.setEnabled(true);
                    tvGetVerifyCode.setEnabled(true);
                    break;
                case CODE_SENDED:
                    Toast.makeText(PhoneBindActivity.this, R.string.phonebind_code_send, Toast.LENGTH_SHORT).show();
                    break;
                case PHONE_EXITED:
                    Toast.makeText(PhoneBindActivity.this, R.string.phonebind_phone_used, Toast.LENGTH_SHORT).show();
                    // Moving to a new round makes the still-running countdown's messages stale.
                    // The button and field are restored immediately instead of after the
                    // countdown.
                    countdownRound++;
                    tvGetVerifyCode.setText(R.string.phonebind_regain);
                    edtPhone.setEnabled(true);
                    tvGetVerifyCode.setEnabled(true);
                    break;

                case BIND_SUCCESS:
                    Toast.makeText(PhoneBindActivity.this, R.string.phonebind_success_bind, Toast.LENGTH_SHORT).show();
                    // Stores the bound label in the shared Constants.PHONE field before closing.
                    Constants.PHONE = getString(R.string.person_binded);
                    finish();
                    break;
                case BIND_FAILURE:
                    Toast.makeText(PhoneBindActivity.this, R.string.phonebind_fail_bind, Toast.LENGTH_SHORT).show();
                    break;
                case TIMEOUT:
                    Toast.makeText(PhoneBindActivity.this, R.string.network_failure, Toast.LENGTH_SHORT).show();
                    // Network failures end the screen instead of leaving the inputs locked.
                    finish();
                    break;

                default:
                    break;
            }
        }

    };
}
