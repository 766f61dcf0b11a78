/*
 * Shows the latest temperature, humidity and PM readings for one device passed in by intent. The
 * readings are refreshed from a server request when the screen opens and from auto-report
 * broadcasts while it is visible. onCreate binds the views, then initData shows a waiting dialog
 * and posts the device detail request; each returned reading and each broadcast becomes a MsgBean
 * sent to one main-thread Handler. The Handler looks up the MsgBean's ctrl id in the local control
 * table and uses that row's action id to pick which pair of value and time views to fill.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.CtrlBean;
import com.calvemex.smarthome.bean.DeviceBean;
import com.calvemex.smarthome.bean.MsgBean;
import com.calvemex.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.smarthome.database.DBManager;
import com.calvemex.smarthome.util.Utils;
import com.calvemex.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The receiver is registered in onStart and removed in onStop, so broadcasts update the screen
 * only between those two calls.
 */
public class PMActivity extends Activity {
    private TextView tvTitle, tvLocation, tvTem, tvTemTime, tvHumidity, tvHumidityTime, tvPm, tvPmTime, tvValue;
    private LinearLayout llBack, llLogcat;

    private DeviceBean deviceBean;
    private WaitingDialog waitingDialog;
    /**
     * Message codes for handler: 1 and 2 close the waiting dialog after the detail request, 106
     * carries a MsgBean from a broadcast, and 107 carries a MsgBean built from the request
     * response.
     */
    private static final int PULL_DATA_SUCCESS = 1;
    private static final int PULL_DATA_FAILURE = 2;

    private static final int HANDLE_MSG = 106;
    private static final int UPDATE_DEVICE_STATE = 107;
    private PMReceiver receiver;
    private CtrlSQLiteHelp ctrlSQLiteHelp;

    /**
     * Created on the main thread during field initialisation, so every message it gets, from the
     * HTTP callback or from PMReceiver, is handled on the UI thread that owns the TextViews.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CtrlBean mCtrlBean;
            switch (msg.what) {
                case PULL_DATA_SUCCESS:
                    waitingDialog.cancel();
                    break;
                case PULL_DATA_FAILURE:
                    waitingDialog.cancel();
                    break;
                case HANDLE_MSG://收到自动上报时，更新参数
                    MsgBean mb = (MsgBean) msg.obj;
                    if (mb != null) {
                        mCtrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", mb.getCtrlId());
                        // A broadcast is used only when its control row's device id equals the one
                        // this screen shows. A ctrl id not found in the table gives null and the
                        // message is dropped.
                        if (mCtrlBean != null && mCtrlBean.getDevice_id().equals(deviceBean.getDeviceId())) {
                            // The control row's action id picks the target. One id fills the
                            // temperature views with a ℃ suffix, one fills the humidity views with
                            // %RH, and one fills the PM views. Any other id changes nothing.
                            switch (mCtrlBean.getAction_id()) {
                                case "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a":
                                    tvTem.setText(mb.getValue() + "℃");
                                    tvTemTime.setText(mb.getInitTime());
                                    break;
                                case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53d":
                                    tvHumidity.setText(mb.getValue() + "%RH");
                                    tvHumidityTime.setText(mb.getInitTime());
                                    break;
                                case "f9d0ce27-a7b2-11e5-b360-b8975ab8b541":
                                    float pmValue = Float.parseFloat(mb.getValue());
                                    // Bands the reading into a label: 0–35 fine, above 35 up to 75
                                    // good, up to 115 mild, up to 150 moderately, up to 250 heavy.
                                    // For example, 80 fails the first two tests and passes 75 < 80
                                    // <= 115, so pm_mild is shown. A boundary value such as 35
                                    // belongs to the lower band.
                                    if (pmValue >= 0 && pmValue <= 35) {
                                        tvValue.setText(getString(R.string.pm_fine));
                                    } else if (pmValue > 35 && pmValue <= 75) {
                                        tvValue.setText(getString(R.string.pm_good));
                                    } else if (pmValue > 75 && pmValue <= 115) {
                                        tvValue.setText(getString(R.string.pm_mild));
                                    } else if (pmValue > 115 && pmValue <= 150) {
                                        tvValue.setText(getString(R.string.pm_moderately));
                                    } else if (pmValue > 150 && pmValue <= 250) {
                                        tvValue.setText(getString(R.string.pm_heavy));
                                    } else {
                                        tvValue.setText(getString(R.string.pm_serious));
                                    }

                                    tvPm.setText(mb.getValue() + "μg/m³");
                                    tvPmTime.setText(mb.getInitTime());
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                // Filled from the detail request, which already asked for this device, so unlike
                // HANDLE_MSG the control row's device id is not compared.
                case UPDATE_DEVICE_STATE:
                    MsgBean mbUpdate = (MsgBean) msg.obj;
                    if (mbUpdate != null) {
                        mCtrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", mbUpdate.getCtrlId());
                        if (mCtrlBean != null) {
                            switch (mCtrlBean.getAction_id()) {
                                case "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a":
                                    tvTem.setText(mbUpdate.getValue() + "℃");
                                    tvTemTime.setText(mbUpdate.getInitTime());
                                    break;
                                case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53d":
                                    tvHumidity.setText(mbUpdate.getValue() + "%RH");
                                    tvHumidityTime.setText(mbUpdate.getInitTime());
                                    break;
                                case "f9d0ce27-a7b2-11e5-b360-b8975ab8b541":
                                    // Uses the same bands as the broadcast branch, except that the
                                    // last test requires more than 250. A negative reading
                                    // therefore keeps the previous label in tvValue, while tvPm
                                    // still shows the number.
                                    float pmValue = Float.parseFloat(mbUpdate.getValue());
                                    if (pmValue >= 0 && pmValue <= 35) {
                                        tvValue.setText(getString(R.string.pm_fine));
                                    } else if (pmValue > 35 && pmValue <= 75) {
                                        tvValue.setText(getString(R.string.pm_good));
                                    } else if (pmValue > 75 && pmValue <= 115) {
                                        tvValue.setText(getString(R.string.pm_mild));
                                    } else if (pmValue > 115 && pmValue <= 150) {
                                        tvValue.setText(getString(R.string.pm_moderately));
                                    } else if (pmValue > 150 && pmValue <= 250) {
                                        tvValue.setText(getString(R.string.pm_heavy));
                                    } else if (pmValue > 250) {
                                        tvValue.setText(getString(R.string.pm_serious));
                                    }

                                    tvPm.setText(mbUpdate.getValue() + "μg/m³");
                                    tvPmTime.setText(mbUpdate.getInitTime());
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm);
        // The title, location, log intent and request parameters all read this, so it must be set
        // before the init calls below.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        waitingDialog = WaitingDialog.getInstance(this);
        receiver = new PMReceiver();
        // Views are bound before initData starts the request, because the response messages write
        // into these TextViews.
        initNavigation();
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on each start and removed in onStop, giving one registration per visible
        // period. Broadcasts sent while the screen is stopped are not delivered here.
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarthome.intent.action.AUTO_REPORT");
        Utils.registerAppReceiver(this, receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    private void initNavigation() {
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvTitle.setText(deviceBean.getName());
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        tvValue = (TextView) findViewById(R.id.tv_pm_value);

        tvLocation = (TextView) findViewById(R.id.tv_pm_location);
        tvLocation.setText(deviceBean.getLocation());

        tvTem = (TextView) findViewById(R.id.tv_temperature_pmDetail);
        tvTemTime = (TextView) findViewById(R.id.tv_temperature_updateTime_pmDetail);

        tvHumidity = (TextView) findViewById(R.id.tv_humidity_pmDetail);
        tvHumidityTime = (TextView) findViewById(R.id.tv_humidity_updateTime_pmDetail);

        tvPm = (TextView) findViewById(R.id.tv_pm_pmDetail);
        tvPmTime = (TextView) findViewById(R.id.tv_pm_updateTime_pmDetail);

        llLogcat = (LinearLayout) findViewById(R.id.ll_logcat_pmDetail);
        llLogcat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PMActivity.this, OperationLogActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // Opened before the request so the handler, which queries it for every reading, can use it
        // for both the response and later broadcasts.
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        waitingDialog.show();
        pullDeviceData();
    }

    /**
     * Posts userid, accesstoken, gateway id and device id as a JSON body to the device detail
     * endpoint. Each entry of the reply's info array becomes an UPDATE_DEVICE_STATE message. The
     * waiting dialog is closed by either the success or the failure message.
     */
    private void pullDeviceData() {
        String url = Constants.HOST + Constants.DEVICE_DETAIL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", deviceBean.getGatewayId());
        params.put("deviceid", deviceBean.getDeviceId());
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("PMActivity", "object:" + object.toString());
                    int result = object.optInt("result");
                    String msg = object.optString("msg");
                    // Only result 2003 carries readings; other codes except 1004 do nothing beyond
                    // closing the dialog. A null info array skips the loop through its guard.
                    if (result == 2003) {
                        JSONArray infoArray = object.optJSONArray("info");
                        for (int i = 0; infoArray != null && i < infoArray.length(); i++) {
                            JSONObject infoObj = infoArray.optJSONObject(i);
                            MsgBean msgBean = new MsgBean();
                            // inittime is split on spaces and the second piece is kept, so "A B"
                            // shows as "B". With no space the whole string is kept, and an empty
                            // string stays empty.
                            String[] initTime = infoObj.optString("inittime").split(" ");
                            msgBean.setInitTime(initTime.length > 1 ? initTime[1] : initTime[0]);
                            msgBean.setValue(infoObj.optString("value"));
                            msgBean.setCtrlId(infoObj.optString("ctrlid"));
                            Message message = Message.obtain();
                            message.what = UPDATE_DEVICE_STATE;
                            message.obj = msgBean;
                            handler.sendMessage(message);
                        }
                    } else if (result == 1004) {
                        Constants.RESET = 1;
                        Toast.makeText(PMActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    // Sent after the loop so it is queued behind every reading message, and the
                    // dialog closes once those have been handled.
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                } catch (JSONException e) {
                    // Malformed JSON stops processing at that point and the failure message closes
                    // the dialog. Readings already queued are still shown.
                    e.printStackTrace();
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any failure reported by the client, including a non-success HTTP status, shows
                // the same timeout toast.
                Toast.makeText(PMActivity.this, R.string.connect_time_out, Toast.LENGTH_LONG).show();
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });
    }

    /**
     * An inner, non-static class so it can reach handler. It forwards the broadcast's MsgBean
     * unchanged, including null, which the HANDLE_MSG branch ignores.
     */
    class PMReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = msgBean;
            handler.sendMessage(msg);
        }
    }
}
