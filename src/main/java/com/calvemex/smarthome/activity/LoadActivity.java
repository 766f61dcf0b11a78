/*
 * Keeps the user on a blocking wait screen while the gateway upgrades, and reports RESULT_OK once
 * the server says no upgrade is pending. onCreate shows a dialog the user cannot dismiss and
 * schedules task to run after 5 seconds. task reposts itself every 10 seconds and calls
 * gatewayUpdate, whose reply sets the shared isNew flag that the next run of task reads. Back
 * presses are swallowed by both the dialog and the activity, and onDestroy removes the pending
 * task so polling stops with the screen.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadActivity extends Activity {

    private Handler handler = new Handler();
    private Dialog dialog;
    /**
     * 1 means an upgrade is still pending. It starts at 1 so the first run of task polls, and only
     * a server reply changes it.
     */
    private int isNew = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);
        initDialog();
        // First poll 5 seconds after creation.
        handler.postDelayed(task,5000);
    }

    private void initDialog(){
        dialog = new Dialog(this,R.style.loadingDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_wait,null);
        ImageView imageView = (ImageView) view.findViewById(R.id.img_waiting_anim);
        TextView textView = (TextView) view.findViewById(R.id.tv_waiting_tip);
        textView.setText(R.string.update_wait);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        imageView.setAnimation(animation);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // Returning true consumes every key, including back, so only task can close the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        dialog.show();
    }

    private void gatewayUpdate(){
        String apihost = Constants.HOST + Constants.API_APP_GATEWAY_VERSION_UPGRADEINFO;
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(10);
        RequestParams params = new RequestParams();
        // Leaves out the elapsed-time field the library's JSON streamer would otherwise add to the
        // body.
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("gatewayid",Constants.GATEWAY_ID);
        params.put("accesstoken",Constants.ACCESSTOKEN);
        httpClient.post(apihost, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject jsoObject = new JSONObject(new String(bytes));
                    Log.e("gatewayUpdate", "object:" + jsoObject.toString());
                    int returnCode = jsoObject.optInt("code");
                    int resultCode = jsoObject.optInt("result");
                    // Any other reply shows a timeout message and leaves isNew unchanged, so
                    // polling goes on.
                    if (returnCode == 200 && resultCode == 2003){
                        JSONObject object = jsoObject.optJSONObject("info");
                        int upgrade = object.optInt("upgrade");
                        int new_version_code = object.optInt("gateway_version_code");
                        String new_version_name = object.optString("gateway_version_name");
                        String new_version_url = object.optString("gateway_version_url");
                        String new_version_date = object.optString("gateway_version_date");
                        // An upgrade value other than 0 or 1 also leaves isNew unchanged.
                        if (upgrade == 0){
                            isNew = 0;
                        }else if (upgrade == 1){
                            isNew = 1;
                        }
                    }else {
                        Toast.makeText(LoadActivity.this,R.string.connect_time_out,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
               Toast.makeText(LoadActivity.this,R.string.connect_time_out,Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Polls the gateway every 10 seconds until it reports no pending upgrade
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            // The repost comes before the request, so polling continues even when a request fails.
            // A reply of upgrade 0 takes effect only on the next run. For example, with polls at 5
            // s and 15 s, if the 5 s reply says 0, the screen closes at 15 s.
            if (isNew == 1){
                handler.postDelayed(this,10000);
                gatewayUpdate();
            }else {
                dialog.cancel();
                Toast.makeText(LoadActivity.this,R.string.gateway_update_success,Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the self-reposting task so it does not run after the activity is gone.
        handler.removeCallbacks(task);
        dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the user cannot leave while the gateway upgrades.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
