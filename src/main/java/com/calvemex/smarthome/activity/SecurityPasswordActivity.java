/*
 * Screen for setting the gateway security password. The user types a new password twice. When both
 * entries are non-empty and equal, the MD5 hash is posted to the gateway secret update endpoint,
 * along with the session values held in Constants. The network callback reports back through the
 * handler. On success the handler stores the hash in Constants.SECURITYPWD, shows a toast and
 * closes the screen; on a rejected reply it only shows a failure toast. The confirm button drives
 * the whole flow: nullValidate reads and checks the fields, then doFinish sends the request.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.util.MD5Util;
import com.calvemex.smarthome.widget.ClearableEditText;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurityPasswordActivity extends Activity {

    private LinearLayout llBack;
    private TextView tvTitle;

    private ClearableEditText etPassword, etPasswordAgain;
    private Button btnCertain;

    /**
     * Handler message codes. SIGN_SUCCESS carries the sent hash in msg.obj, while SIGN_FAILURE
     * carries nothing.
     */
    private static final int SIGN_SUCCESS = 1;
    private static final int SIGN_FAILURE = 2;

    /**
     * Both fields are re-read from the inputs on every confirm press. The handler receives the
     * hash that was sent, carried in the response message.
     */
    private String password;

    /**
     * Second entry. Once nullValidate passes it equals password, and doFinish hashes this copy.
     */
    private String passwordAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initNavigation and initData look up their views, or
        // findViewById finds nothing.
        setContentView(R.layout.activity_security_password);
        initNavigation();
        initData();
    }

    /** 初始化顶部导航栏 */
    private void initNavigation() {
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvTitle.setText(getString(R.string.set_security_password));

        llBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        etPassword = (ClearableEditText) findViewById(R.id.edt_password_security);
        etPasswordAgain = (ClearableEditText) findViewById(R.id.edt_password_security_again);
        btnCertain = (Button) findViewById(R.id.btn_sure_security_password);

        btnCertain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nullValidate();
            }
        });

    }

    /** 检验是否为空 */
    private void nullValidate() {
        password = etPassword.getText().toString().trim();
        passwordAgain = etPasswordAgain.getText().toString().trim();
        // The text is trimmed first, so an input of only spaces counts as empty. Both empty-input
        // branches show the same pwd_no_empty message, so the user is not told which field was
        // blank.
        boolean unNameNull = password != null && password.length() > 0;
        boolean unPwdNull = passwordAgain != null && passwordAgain.length() > 0;

        if (unNameNull) {
            if (unPwdNull) {
                // The comparison is exact and case-sensitive on the trimmed text, and only a match
                // reaches the network request.
                if (password.equals(passwordAgain)) {
                    doFinish();
                } else {
                    Toast.makeText(this, R.string.password_none_same, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.pwd_no_empty, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.pwd_no_empty, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created in a field initializer without a Looper argument, so it binds to the thread that
     * constructs the activity, the main thread, and its toasts and finish run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SIGN_SUCCESS:
                    // Stores the hash, not the typed text, so whatever reads this shared static
                    // sees the hashed secret.
                    Constants.SECURITYPWD = (String) msg.obj;
                    Toast.makeText(SecurityPasswordActivity.this, R.string.set_security_password_success,
                        Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case SIGN_FAILURE:
                    Toast.makeText(SecurityPasswordActivity.this, R.string.set_security_password_failure,
                        Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /** 完成设置 */
    private void doFinish() {
        String url = Constants.HOST + Constants.API_APP_GATEWAY_SECRET_UPDATE;
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is given in seconds to the library client, and an expired request ends in
        // onFailure.
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // With the JSON streamer on, params go out as a JSON body. The null elapsed-field name
        // keeps the library from adding an elapsed-time entry, so the body holds only the four
        // keys put below.
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        // The secret is sent and kept only as this hash. It is final so the callback can hand the
        // same value to the handler.
        final String secret = MD5Util.MD5(passwordAgain);
        params.put("secret", secret);

        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("SecurityPassword", "object:" + object.toString());
                    int code = object.optInt("code");
                    int result = object.optInt("result");
                    // Success needs both code 200 and result 2003 in the reply body. Any other
                    // pair counts as failure, including a missing key, for which optInt yields 0.
                    if (code == 200 && result == 2003) {
                        handler.obtainMessage(SIGN_SUCCESS, secret).sendToTarget();
                    } else {
                        handler.sendEmptyMessage(SIGN_FAILURE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(SIGN_FAILURE);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport failures only show a toast and send no handler message, so the screen
                // stays open and the user can press confirm again.
                Toast.makeText(SecurityPasswordActivity.this, R.string.network_time_out, Toast.LENGTH_LONG).show();
            }
        });

    }
}
