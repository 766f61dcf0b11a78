/*
 * Shows a background music player and turns its buttons into numeric commands for one control.
 * pullDataList asks the server for devices with feature 5 and passes the first returned item to
 * the handler. The handler sets the title and location and looks up the matching control row in
 * the local database; until that row exists, sendCtrlCode sends nothing. Each button or box sends
 * a fixed code through SipUtil, and the views never read the player's state back.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.CtrlBean;
import com.calvemex.smarthome.bean.DeviceBean;
import com.calvemex.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.smarthome.database.DBManager;
import com.calvemex.smarthome.util.JsonUtils;
import com.calvemex.smarthome.util.SipUtil;
import com.calvemex.smarthome.util.Utils;
import com.calvemex.smarthome.widget.SwitchCheckBox;
import com.calvemex.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: BackgroundMusicActivity
 * @Description: 背景音乐
 */
public class BackgroundMusicActivity extends Activity {

    private LinearLayout llBack;
    private TextView tvTitle, tvLocation, tvMusicName;
    /**
     * These three boxes send commands on checked changes rather than taps; nothing in this class
     * sets them from code.
     */
    private SwitchCheckBox cbSwitch, cbPlay, ibSoundOff;
    private WaitingDialog waitingDialog;
    private DeviceBean deviceBean;
    private static final int PULL_DATA_SUCCESS = 1;
    private static final int PULL_DATA_FAILURE = 2;
    private CtrlSQLiteHelp ctrlSQLiteHelp;
    /**
     * Control row for the device's music action; it stays null until PULL_DATA_SUCCESS finds it,
     * and commands sent before then are dropped.
     */
    private CtrlBean ctrlBean;
    private ImageButton ivPrevious, ivNext, ibSoundDecrease,
            ibSoundIncrease;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background_music);
        waitingDialog = WaitingDialog.getInstance(this);
        // initNavigation runs first so tvTitle exists when the handler writes the device name or
        // the fallback title.
        initNavigation();
        initView();
        initData();
    }

    private void initNavigation() {
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        cbSwitch = (SwitchCheckBox) findViewById(R.id.cb_backgroundMusic_switch);
        // Switching on sends 255, switching off sends 0.
        cbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sendCtrlCode(255);
                } else {
                    sendCtrlCode(0);
                }
            }
        });
        tvLocation = (TextView) findViewById(R.id.tv_backgroundMusic_location);
        tvMusicName = (TextView) findViewById(R.id.tv_backgroundMusic_musicName);

        ivPrevious = (ImageButton) findViewById(R.id.iv_backgroundMusic_previous);
        ivPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCtrlCode(6);
            }
        });

        cbPlay = (SwitchCheckBox) findViewById(R.id.cb_backgroundMusic_play);
        // Checked sends 1, unchecked sends 2.
        cbPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sendCtrlCode(1);
                } else {
                    sendCtrlCode(2);
                }
            }
        });

        ivNext = (ImageButton) findViewById(R.id.iv_backgroundMusic_next);
        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCtrlCode(7);
            }
        });

        ibSoundDecrease = (ImageButton) findViewById(R.id.ib_backgroundMusic_soundDecrease);
        ibSoundDecrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCtrlCode(4);
            }
        });

        ibSoundOff = (SwitchCheckBox) findViewById(R.id.ib_backgroundMusic_soundOff);
        // Checked sends 9, unchecked sends 8.
        ibSoundOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sendCtrlCode(9);
                } else
                    sendCtrlCode(8);
            }
        });

        ibSoundIncrease = (ImageButton) findViewById(R.id.ib_backgroundMusic_soundIncrease);
        ibSoundIncrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCtrlCode(5);
            }
        });


    }

    private void initData() {
        // The helper is created before the pull because the handler's lookup needs it when the
        // reply arrives.
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        pullDataList();
    }


    /**
     * The code is sent as its decimal string, so 7 becomes "7", together with the control id and
     * today's date; with no control row the call does nothing.
     */
    private void sendCtrlCode(int value) {
        if (ctrlBean != null) {
            JSONObject message = JsonUtils.getInstance(this)
                    .controlToJson(ctrlBean.getId(), value + "", Utils.getCurrentTime("yyyy/MM/dd"));
            SipUtil.getSipUtilInstance().sendTextMessage(message);
        }
    }


    private void pullDataList() {
        waitingDialog.show();
        String url = Constants.HOST + Constants.DEVICE_LIST_BY_CONDITION;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // Parameters go out as a JSON body, without the library's elapsed-time field.
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        // The device is chosen by this fixed feature value, not by a device id from the intent.
        params.put("feature", "5");//此处写死
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("BackgroundMusicActivity", "object:" + object.toString());
                    int result = object.optInt("result");
                    if (result == 2003) {
                        JSONArray info = object.optJSONArray("info");
                        if (info != null) {
                            // Only the first item is used; an empty array yields a null item and
                            // no success message.
                            JSONObject item = info.optJSONObject(0);
                            if (item != null) {
                                DeviceBean bean = new DeviceBean();
                                bean.setValue(item.optString("value"));
                                bean.setActionId(item.optString("actionid"));
                                bean.setDeviceType(item.optInt("devicetype"));
                                bean.setLocation(item.optString("location"));
                                bean.setName(item.optString("name"));
                                bean.setDeviceId(item.optString("deviceid"));
                                // The built bean travels in the message so the view work is done
                                // in the handler.
                                Message msg2 = handler.obtainMessage();
                                msg2.what = PULL_DATA_SUCCESS;
                                msg2.obj = bean;
                                handler.sendMessage(msg2);
                            }
                        }
                    } else if (result == 1004) {
                        // 1004 sets Constants.RESET, shows the re-login message and closes the
                        // screen.
                        Constants.RESET = 1;
                        Toast.makeText(BackgroundMusicActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                        BackgroundMusicActivity.this.finish();
                    }
                    // Sent after every parsed reply; when a success message was queued first,
                    // deviceBean is already set and the device title is kept.
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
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
                    waitingDialog.cancel();
                    deviceBean = (DeviceBean) msg.obj;
                    if (deviceBean != null) {
                        tvTitle.setText(deviceBean.getName());
                        tvLocation.setText(deviceBean.getLocation());
                        // Finds the control row for this device and the music action id; every
                        // sendCtrlCode call depends on it.
                        ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id", "f9d0ce27-a7b2-11e5-b360-b8975ab8b53f");
                    }
                    break;
                case PULL_DATA_FAILURE:
                    waitingDialog.cancel();
                    // The default music title appears only when no device has been loaded.
                    if (deviceBean == null) {
                        tvTitle.setText(getString(R.string.set_music));
                    }
                    break;

            }
        }
    };

}
