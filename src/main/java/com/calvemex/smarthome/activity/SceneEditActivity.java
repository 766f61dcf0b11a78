/*
 * Lets the user pick one entry from a list fetched from the server and send it as a scene message
 * over SIP, together with the ctrlId and mapId received in the intent. The list is reloaded in the
 * interface language on every onResume. Tapping a row stores its robot id and marks that row as
 * selected in the adapter. Pressing the done text sends the JSON built by JsonUtils. The reply
 * arrives as a broadcast, which the receiver forwards to the handler; the handler then either
 * finishes with RESULT_OK or shows a failure toast.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.adapter.SceneEditAdapter;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.MsgBean;
import com.calvemex.smarthome.bean.RobotControlBean;
import com.calvemex.smarthome.util.JsonUtils;
import com.calvemex.smarthome.util.SipUtil;
import com.calvemex.smarthome.util.Utils;
import com.calvemex.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:场景编辑页面
 */
public class SceneEditActivity extends Activity {
    /**
     * The message code for a broadcast forwarded from the receiver to the handler.
     */
    private final static int HANDLE_MSG = 106;
    private LinearLayout llBack;
    private RelativeLayout llNavigation;
    private TextView tvTitle;
    private TextView tvComplete;
    private ListView lv_scene_edit;
    private SceneEditAdapter adapter;
    private SceneEditReceiver receiver;
    /**
     * The adapter's backing list; it is created once in initData and only refilled after that.
     */
    private ArrayList<RobotControlBean> totalList;
    private String language_type;
    /**
     * ctrlId and mapId come from the starting intent, while robotId is set by the most recent row
     * tap.
     */
    private String ctrlId;
    private String mapId;
    private String robotId;
    private WaitingDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_edit);
        waitingDialog = WaitingDialog.getInstance(this);
        // initView must run before initData, because initData attaches the adapter to the list
        // view found in initView. initNavigation reads the intent extras that the done button
        // uses.
        initView();
        initData();
        initNavigation();
    }

    private void initNavigation() {
        llNavigation = (RelativeLayout) findViewById(R.id.rl_navigation_menuText);
        llBack = (LinearLayout) findViewById(R.id.linearLayout_back_menuText);
        tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
        tvComplete = (TextView) findViewById(R.id.tv_complete_menuText);
        tvComplete.setText(getString(R.string.done));
        Intent intent = getIntent();
        ctrlId = intent.getStringExtra("ctrlId");
        mapId = intent.getStringExtra("mapId");
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // robotId is whatever the last tapped row set; it stays null until a row is
                // tapped.
                JSONObject jsonObject = JsonUtils.getInstance(SceneEditActivity.this).SceneMasterJson(robotId, "6", ctrlId, mapId);
                SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
            }
        });
        llNavigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
        tvTitle.setText(getString(R.string.edit_scene));
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        receiver = new SceneEditReceiver();
        lv_scene_edit = (ListView) findViewById(R.id.lv_scene_edit);
        lv_scene_edit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes totalList directly, because the adapter was built over that
                // same list.
                robotId = totalList.get(position).getRobotId();
                adapter.setSelectedPosition(position);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only ROBOT broadcasts are received, and this registration is paired with
        // unregisterReceiver in onStop.
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarthome.intent.action.ROBOT");
        Utils.registerAppReceiver(this, receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Maps the locale to the lang parameter: a language of "en" gives "en", and any other
        // language, such as "zh", gives "cn".
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        Log.e("will", "language_type:" + language);
        if (language.endsWith("en")) {
            language_type = "en";
        } else {
            language_type = "cn";
        }
        // pullData runs on each resume, so returning to this screen reloads the list.
        if (!TextUtils.isEmpty(language_type))
            pullData();
        else
            Toast.makeText(this, R.string.pull_language_type_failure, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    private void initData() {
        totalList = new ArrayList<>();
        adapter = new SceneEditAdapter(totalList, this);
        lv_scene_edit.setAdapter(adapter);
    }

    private void pullData() {
        String url = Constants.HOST + Constants.API_APP_ROBOT_LIST;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        // start and pageCount are both sent as 0, along with the credentials and the language
        // chosen in onResume.
        params.put("start", 0);
        params.put("pageCount", 0);
        params.put("lang", language_type);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("SceneEditActivity", "object:" + object.toString());
                    int result = object.optInt("result");
                    int code = object.optInt("code");
                    // A code other than 200 returns early, but the finally block below still runs
                    // and refreshes the adapter with unchanged data.
                    if (code != 200)
                        return;
                    switch (result) {
                        // Result 2003 builds the new rows in a separate list first, so totalList
                        // is changed only after every entry has been read.
                        case 2003:
                            JSONArray videoList = object.optJSONArray("info");
                            ArrayList<RobotControlBean> robotControlBeanArrayList = new ArrayList<>();
                            for (int j = 0; j < videoList.length(); j++) {
                                JSONObject robotControlObject = videoList.optJSONObject(j);
                                RobotControlBean bean = new RobotControlBean();

                                bean.setCreateTime(robotControlObject.optString("createtime"));
                                bean.setRobotName(robotControlObject.optString("robotname"));
                                bean.setEnable(robotControlObject.optString("enable"));
                                bean.setLength(robotControlObject.optString("length"));
                                bean.setRobotId(robotControlObject.optString("robotid"));
                                bean.setUser(robotControlObject.optString("user"));
                                bean.setEnd(robotControlObject.optString("end"));
                                bean.setBegin(robotControlObject.optString("begin"));
                                bean.setIsInit(robotControlObject.optString("is_init"));
                                robotControlBeanArrayList.add(bean);
                            }
                            // 每次onResume都会重新拉取,先清空旧数据
                            totalList.clear();
                            totalList.addAll(robotControlBeanArrayList);
                            break;
                        // Result 1004 sets Constants.RESET to 1, shows the login toast and closes
                        // the screen.
                        case 1004:
                            Constants.RESET = 1;
                            Toast.makeText(SceneEditActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // This runs on every success path, including the early return and a JSON
                    // error, so the list view matches totalList after each reply.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On failure only a toast is shown, and totalList keeps its previous rows.
                Toast.makeText(SceneEditActivity.this, R.string.connect_time_out, Toast.LENGTH_LONG).show();
            }
        });
    }

    class SceneEditReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The message may be null, in which case the handler ignores it.
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Log.e("will", "scene edit onReceive" + msgBean);
            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = msgBean;
            handler.sendMessage(msg);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message dismisses the waiting dialog first, whatever its code.
            if (waitingDialog != null)
                waitingDialog.cancel();
            switch (msg.what) {
                case HANDLE_MSG:
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if (msgBean == null)
                        return;
                    // The value decides the outcome. "1" reports success, sets RESULT_OK for the
                    // caller and closes the screen; "2" shows a failure toast and keeps the screen
                    // open; any other value does nothing.
                    switch (msgBean.getValue()) {
                        case "1":
                            Toast.makeText(SceneEditActivity.this, R.string.operation_success, Toast.LENGTH_LONG).show();
                            setResult(RESULT_OK);
                            finish();
                            break;
                        case "2":
                            Toast.makeText(SceneEditActivity.this, R.string.operation_failed, Toast.LENGTH_LONG).show();
                            break;
                    }
                    break;
            }
        }
    };

}
