/*
 * Lists the robot mappings of one scene-master device, fetched by an HTTP POST to the gateway
 * mapping list API, and lets the user run, edit or delete each one. onCreate reads the DeviceBean
 * extra and looks up the stored CtrlBean for this device. Every run, edit and delete action needs
 * that CtrlBean's id and does nothing when it is null. Run and delete are sent as JSON text
 * messages through SipUtil. Replies come back as "smarthome.intent.action.ROBOT" broadcasts, which
 * the receiver hands to the Handler on the main thread. totalList backs the adapter, so list
 * positions index straight into it.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.adapter.SceneMasterAdapter;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.CtrlBean;
import com.calvemex.smarthome.bean.DeviceBean;
import com.calvemex.smarthome.bean.MsgBean;
import com.calvemex.smarthome.bean.RobotControlBean;
import com.calvemex.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.smarthome.database.DBManager;
import com.calvemex.smarthome.util.JsonUtils;
import com.calvemex.smarthome.util.SipUtil;
import com.calvemex.smarthome.util.Utils;
import com.calvemex.smarthome.widget.ListViewFitScrollView;
import com.calvemex.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter listener so the adapter can report taps on a row's image through
 * callback(position, imageView).
 */
public class SceneMasterActivity extends Activity implements SceneMasterAdapter.SceneMasterAdapterListener {

    /**
     * The only message code the handler acts on; any other code just closes the waiting dialog.
     */
    private static final int HANDLE_MSG = 106;

    /**
     * Request code for the edit screen, matched in onActivityResult to decide whether to reload
     * the list.
     */
    private static final int REQUEST_EDIT_SCENE = 1;

    private WaitingDialog waitingDialog;

    private ListViewFitScrollView lv_scene_master;

    private ScrollView sv_scene_master;

    private TextView tvTitle, tv_location;

    private LinearLayout llBack, ll_log;

    private DeviceBean deviceBean;

    private CtrlSQLiteHelp ctrlSQLiteHelp;

    /**
     * Null when no stored row matches this device id and the action id. In that case item clicks,
     * delete confirmation and run callbacks all return without doing anything.
     */
    private CtrlBean ctrlBean;

    /**
     * Filled only by pullData, which replaces its contents, and shared with the adapter, so list
     * positions map directly to indexes here.
     */
    private ArrayList<RobotControlBean> totalList;

    private SceneMasterAdapter adapter;

    private SceneMasterReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_master);

        waitingDialog = WaitingDialog.getInstance(this);
        // The caller must supply this extra. Its id is used at once for the database lookup and
        // later for the request, and its name and location fill the title and header.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        // stored control of this device for the scene master action
        ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(),
                "action_id", "2448d4a8-4d54-11e6-a31f-005056b543f6");

        // initView must run before initData because initData sets the adapter on lv_scene_master,
        // which initView looks up. initView also creates the receiver that onStart registers.
        initNavigation();

        initView();

        initData();
    }

    private void initView() {
        receiver = new SceneMasterReceiver();

        tv_location = (TextView) findViewById(R.id.tv_scene_master_location);
        tv_location.setText(deviceBean.getLocation());
        sv_scene_master = (ScrollView) findViewById(R.id.sv_scene_master);
        sv_scene_master.smoothScrollTo(0, 0);
        lv_scene_master = (ListViewFitScrollView) findViewById(R.id.lv_scene_master);

        lv_scene_master.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (ctrlBean == null) {
                    return;
                }
                Intent intent = new Intent(SceneMasterActivity.this, SceneEditActivity.class);
                intent.putExtra("ctrlId", ctrlBean.getId());
                // The clicked row's keyId, together with ctrlId, tells the edit screen which
                // mapping to change. A RESULT_OK reply triggers a reload.
                intent.putExtra("mapId", totalList.get(position).getKeyId());
                startActivityForResult(intent, REQUEST_EDIT_SCENE);
            }
        });

        lv_scene_master.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning true consumes the long press, so the normal item click does not also
                // open the edit screen.
                showDeleteDialog(totalList.get(i));
                return true;
            }
        });

        ll_log = (LinearLayout) findViewById(R.id.ll_log_scene_master);
        ll_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_log = new Intent(SceneMasterActivity.this, OperationLogActivity.class);
                intent_log.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent_log);
            }
        });
    }

    private void showDeleteDialog(final RobotControlBean robotControlBean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.make_sure_to_delete_this_robot);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The delete outcome is not handled here. It arrives later as a broadcast and
                // reaches the handler as value "5" or "6".
                if (ctrlBean != null) {
                    // command "8": delete the robot mapping
                    JSONObject jsonObject = JsonUtils.getInstance(SceneMasterActivity.this).SceneMasterJson(
                            robotControlBean.getRobotId(),
                            "8",
                            ctrlBean.getId(), robotControlBean.getKeyId());
                    SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
                }
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message closes the waiting dialog first, whatever its code.
            if (waitingDialog != null) {
                waitingDialog.cancel();
            }

            switch (msg.what) {
                case HANDLE_MSG:
                    MsgBean bean = (MsgBean) msg.obj;
                    if (bean != null) {
                        // "5" shows the delete-success toast, clears the list and starts a
                        // refetch. The notify right after clearing shows an empty list until
                        // pullData's response refills it and notifies again. "6" only shows the
                        // failure toast.
                        switch (bean.getValue()) {
                            case "5":
                                Toast.makeText(SceneMasterActivity.this, R.string.delete_robot_success, Toast.LENGTH_LONG).show();
                                totalList.clear();
                                pullData();
                                adapter.notifyDataSetChanged();
                                break;
                            case "6":
                                Toast.makeText(SceneMasterActivity.this, R.string.delete_robot_failure, Toast.LENGTH_LONG).show();
                                break;
                            default:
                                break;
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    };

    private void initNavigation() {
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvTitle.setText(deviceBean.getName());
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initData() {
        totalList = new ArrayList<RobotControlBean>();
        adapter = new SceneMasterAdapter(totalList, this, this);
        lv_scene_master.setAdapter(adapter);
        pullData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarthome.intent.action.ROBOT");
        // Paired with unregisterReceiver in onStop, so robot replies are handled only while the
        // activity is started.
        Utils.registerAppReceiver(this, receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }


    class SceneMasterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The MsgBean is passed through a Message so that the toast and list work in
            // handleMessage run on the thread the handler was created on.
            MsgBean bean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Log.e("debug", "scene master onReceive" + bean.toString());
            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = bean;
            handler.sendMessage(msg);
        }
    }

    private void pullData() {

        // Shown for every fetch. It is closed in the finally block of onSuccess or in onFailure.
        waitingDialog.show();

        String url = Constants.HOST + Constants.API_APP_GATEWAY_ROBOT_MAPPING_LIST;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        // Sends the parameters as a JSON body rather than as form fields.
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("deviceid", deviceBean.getDeviceId());

        Log.e("SceneMasterActivity", "params: deviceid=" + deviceBean.getDeviceId());

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("SceneMasterActivity", "object:" + object.toString());
                    int result = object.optInt("result");
                    int authentication_code = object.optInt("code");
                    // Both code 200 and result 2003 are needed to rebuild the list. Any other
                    // combination, except result 1004, leaves the list as it was.
                    if (authentication_code == 200) {
                        if (result == 2003) {
                            JSONArray info = object.optJSONArray("info");
                            ArrayList<RobotControlBean> singleTypeList = new ArrayList<RobotControlBean>();
                            for (int index = 0; index < info.length(); index++) {
                                JSONObject singleObject = info.optJSONObject(index);
                                RobotControlBean singleBean = new RobotControlBean();
                                singleBean.setRobotName(singleObject.optString("robotname"));
                                singleBean.setRobotId(singleObject.optString("robotid"));
                                singleBean.setKeyId(singleObject.optString("keyid"));
                                singleTypeList.add(singleBean);
                            }
                            // Replaces rather than appends, so repeated pulls after a delete or an
                            // edit do not duplicate rows.
                            totalList.clear();
                            totalList.addAll(singleTypeList);
                            adapter.notifyDataSetChanged();
                        } else if (result == 1004) {
                            // user id no longer valid, login has to be renewed
                            Constants.RESET = 1;
                            Toast.makeText(SceneMasterActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                            // Closes this screen after flagging the reset, so the user cannot act
                            // on mappings with an invalid login.
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Closes the dialog on every path through onSuccess: a rebuilt list, an
                    // unknown result, or a JSON parse error.
                    waitingDialog.cancel();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                waitingDialog.cancel();
                // Any failure, whatever its cause, shows the connection-timeout toast.
                Toast.makeText(SceneMasterActivity.this, R.string.connect_time_out, Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_EDIT_SCENE:
                // Only RESULT_OK reloads. A cancelled edit leaves the list unchanged.
                if (resultCode == RESULT_OK) {
                    totalList.clear();
                    pullData();
                    adapter.notifyDataSetChanged();
                }
            default:
                break;
        }

    }

    @Override
    public void callback(int position, ImageView imageView) {
        // Runs only when the tapped image is selected. The success toast appears as soon as the
        // message is sent, without waiting for a reply.
        if (ctrlBean != null && imageView.isSelected()) {
            // command "9": run the mapped scene
            JSONObject jsonObject = JsonUtils.getInstance(SceneMasterActivity.this).SceneMasterJson(
                    totalList.get(position).getRobotId(), "9", ctrlBean.getId(), totalList.get(position).getKeyId());
            SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
            Toast.makeText(SceneMasterActivity.this, R.string.execution_succeed, Toast.LENGTH_SHORT).show();
        }
    }
}
