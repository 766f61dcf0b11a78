/*
 * Shows the details of the current smart-home gateway and runs the actions on it: rename, firmware
 * update check, Wi-Fi change, switching gateway, resetting the binding and unbinding. Server data
 * comes from loopj HTTP POSTs that carry Constants.USERID, ACCESSTOKEN and GATEWAY_ID. Commands to
 * the gateway go out as JSON over SipUtil, and their replies come back as broadcasts to
 * GatewaySettingReceiver. Every result is funnelled as a message into one main-thread Handler,
 * which updates views and navigates. Unbinding also starts a background countdown that polls the
 * server at fixed points in case no broadcast reply arrives. DEADLINE_STOP, lastPoll and
 * isUnBindReceive coordinate that countdown with the handler and the receiver.
 */
package com.calvemex.smarthome.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.app.service.MyPjsipService;
import com.calvemex.smarthome.application.CustomApplication;
import com.calvemex.smarthome.bean.GatewaySettingBean;
import com.calvemex.smarthome.bean.MsgBean;
import com.calvemex.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.smarthome.database.DBManager;
import com.calvemex.smarthome.util.JsonUtils;
import com.calvemex.smarthome.util.SipUtil;
import com.calvemex.smarthome.util.Utils;
import com.calvemex.smarthome.widget.ElasticScrollView;
import com.calvemex.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewaySettingActivity extends Activity {
    /**
     * The receiver compares MsgBean.getValue() on a delete-gateway broadcast with these two
     * strings: "1" counts as unbind success and "0" as failure.
     */
    private static final String DELETE_GATEWAY_FAILURE = "0";
    private static final String DELETE_GATEWAY_SUCCESS = "1";
    /**
     * Handler message codes. HTTP callbacks, the pull-to-refresh thread, the receiver and the
     * unbind countdown thread (INITIATIVE_CONNECT_WEB) post them, and each is handled on the main
     * thread.
     */
    private static final int UNBIND_SUCCESS = 2;
    private static final int INITIATIVE_CONNECT_WEB = 106;
    private static final int PULL_DATA_SUCCESS = 1;
    /** 解绑失败 */
    private static final int UNBIND_FAILURE = 3;
    private static final int RESET_SUCCESS = 4;
    private static final int RESET_FAILURE = 5;
    /** 下拉刷新 */
    private static final int REFRESH_DATA = 6;
    private static final int SEND_GATEWAY_UPDATE = 7;
    /**
     * Request codes for startActivityForResult. onActivityResult reloads the details when either
     * child activity returns RESULT_OK (-1).
     */
    private static final int REQUEST_CODE = 100;
    private static final int UPDATE_CODE = 101;
    private RelativeLayout rlRename;
    private TextView gatewayName;
    private TextView gatewayID;
    private TextView gatewayManager;
    private TextView gatewayActivationTime;
    private TextView gatewayVersion;
    private LinearLayout gatewaySetting_ll;
    private RelativeLayout rl_gateway_version;
    private ElasticScrollView elasticScrollView;
    private LinearLayout layout_back;
    private TextView txt_title;
    private ImageView iv_title;
    private LayoutInflater inflater;
    private View header;
    private Button unbindGateway;
    private Button resetGateway;
    private WaitingDialog waitingDialog;
    private TextView tv_gatewayName;
    /**
     * Opened in onCreate on the "defaultGateway" file and read again in the UNBIND_SUCCESS branch.
     */
    private SharedPreferences sp;
    private GatewaySettingReceiver gatewaySettingReceiver;
    private Dialog dialog;
    /**
     * The handler sets this to 1 once it has processed an unbind outcome. The countdown thread
     * checks it after each one-second sleep, resets it to 0 and stops, so a later countdown starts
     * clear.
     */
    private int DEADLINE_STOP = 0;
    /**
     * Becomes true when a delete-gateway broadcast gives an outcome. From then on the handler
     * ignores INITIATIVE_CONNECT_WEB, so polling cannot post a second result.
     */
    private boolean isUnBindReceive = false;
    private LinearLayout ll_change_wifi;
    private LinearLayout ll_gateway_security_password;
    private LinearLayout ll_gatewayName;
    private LinearLayout layout_navigation;
    private View view_divide;
    private TextView tv_gateway_status;
    /**
     * Reset to 1 for each poll response, then dropped to 0 if Constants.GATEWAY_ID still appears
     * in the server's gateway list.
     */
    private int flag = 1;
    /**
     * Volatile because the countdown thread writes it and the HTTP callback reads it. It is true
     * only for the poll fired at i == 30.
     */
    private volatile boolean lastPoll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. initView creates the receiver that onStart registers. pullGatewayData
        // runs last because its result fills views that initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_setting);
        sp = getSharedPreferences("defaultGateway", Context.MODE_PRIVATE);
        initDialog();
        setNavigation();
        initView();
        pullGatewayData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with unregisterReceiver in onStop, so gateway broadcasts are
        // handled only while the activity is visible.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("smarthome.intent.action.DELETE_GATEWAY");
        intentFilter.addAction("smarthome.intent.action.GATEWAY_UPDATE");
        Utils.registerAppReceiver(this, gatewaySettingReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(gatewaySettingReceiver);

    }

    /**
     * Created during field initialisation on the main thread, so it is bound to the main Looper.
     * Background threads use it to reach the views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case PULL_DATA_SUCCESS:
                    // msg.obj is the bean built in pullGatewayData. Only onlinestatus 1 shows
                    // online. Any other value shows not online, including the 0 that optInt
                    // returns when the field is missing.
                    GatewaySettingBean bean = (GatewaySettingBean) msg.obj;
                    gatewayName.setText(bean.getNickname());
                    gatewayVersion.setText(bean.getSoftversion());
                    gatewayID.setText(bean.getGatewayid());
                    gatewayManager.setText(bean.getManager());
                    gatewayActivationTime.setText(bean.getActivationtime());
                    if (bean.getOnlinestatus() == 1){
                        tv_gateway_status.setText(R.string.online);
                    }else {
                        tv_gateway_status.setText(R.string.not_online);
                    }
                    break;
                case UNBIND_SUCCESS:
                    waitingDialog.cancel();
                    // Tells the countdown thread to stop at its next one-second check.
                    DEADLINE_STOP = 1;
                    // All local clean-up shares one try block. If an early step throws, the later
                    // steps are skipped, but the navigation below still runs.
                    try {
                        /** 清空数据库 */
                        DBManager.getDBManager().cleanTable(new CtrlSQLiteHelp(GatewaySettingActivity.this));

                        SharedPreferences sharedPreferences = getSharedPreferences("calvemex",Context.MODE_PRIVATE);
                        sharedPreferences.edit().clear().apply();

                        SharedPreferences sp = getSharedPreferences("defaultGateway", Context.MODE_PRIVATE);
                        sp.edit().clear().apply();

                        MyPjsipService.account.delBuddy(MyPjsipService.buddy);

                        CustomApplication app = (CustomApplication) getApplication();
                        app.setGatewayBean(null);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Past the try block, sp is the field opened in onCreate on the same
                    // "defaultGateway" file, because the local of that name is scoped inside the
                    // try. "1" is returned when the key is absent.
                    String gatewayId = sp.getString("gatewayId","1");
                    if(gatewayId.equals(Constants.GATEWAY_ID)){
                        sp.edit().clear().apply();
                    }
                    // -1 is RESULT_OK, telling the caller the gateway is gone. The gateway finder
                    // is opened next and this screen is closed.
                    setResult(-1);
                    Toast.makeText(GatewaySettingActivity.this,R.string.gateway_unbind_success,Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(GatewaySettingActivity.this,GatewayFinderActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                // The failure path also stops the countdown, but it closes the screen without
                // touching local data.
                case UNBIND_FAILURE:
                    waitingDialog.cancel();
                    DEADLINE_STOP = 1;
                    Toast.makeText(GatewaySettingActivity.this,R.string.gateway_unbind_failure,Toast.LENGTH_LONG).show();
                    finish();
                    break;
                // The reset outcome comes from ResetBind. On success the finder opens without
                // clearing local data here. On failure the user stays on this screen.
                case RESET_SUCCESS:
                    waitingDialog.cancel();
                    Toast.makeText(GatewaySettingActivity.this,R.string.operation_success,Toast.LENGTH_LONG).show();
                    Intent intent_reset = new Intent(GatewaySettingActivity.this,GatewayFinderActivity.class);
                    startActivity(intent_reset);
                    finish();
                    break;
                case RESET_FAILURE:
                    waitingDialog.cancel();
                    Toast.makeText(GatewaySettingActivity.this,R.string.operation_failed,Toast.LENGTH_LONG).show();
                    break;
                // The refresh thread posts this after a 2 s delay. onRefreshComplete ends the
                // refresh state at once, without waiting for the two requests started just before
                // it.
                case REFRESH_DATA:
                    pullGatewayData();
                    gatewayUpdate();
                    elasticScrollView.onRefreshComplete();
                    break;
                // Once a broadcast has given the unbind outcome, later poll points are skipped.
                case INITIATIVE_CONNECT_WEB:
                    if(!isUnBindReceive){
                        initiativePullData();
                    }

                    break;
            }
        }
    };

    /*
    * 主动连接Web查询是否解绑
    * */
    private void initiativePullData(){
        // Fallback check for unbinding. It fetches the user's whole gateway list and decides
        // whether Constants.GATEWAY_ID is still bound.
        String url = Constants.HOST + Constants.GATEWAY_LIST;
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10);
        RequestParams requestParams = new RequestParams();
        requestParams.setElapsedFieldInJsonStreamer("");
        requestParams.setUseJsonStreamer(true);
        requestParams.put("userid", Constants.USERID);
        requestParams.put("accesstoken", Constants.ACCESSTOKEN);
        asyncHttpClient.setTimeout(10);
        // loopj by default runs these callbacks on the Looper of the thread that made the request,
        // here the main thread.
        asyncHttpClient.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    int code = object.optInt("code");
                    int result = object.optInt("result");
                    // Only code 200 together with result 2003 is acted on. Any other response, or
                    // a JSON parse error, lets this poll pass with no outcome.
                    if (code == 200 && result == 2003) {
                        JSONArray jsonArray = object.getJSONArray("info");
                        // An empty list means no gateway is bound to this user any more, which
                        // counts as unbind success.
                        if (jsonArray.length() == 0) {
                            handler.sendEmptyMessage(UNBIND_SUCCESS);
                        } else {
                            flag = 1;
                            for(int i = 0; i < jsonArray.length(); i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Log.e("will","GATEWAY_ID" + Constants.GATEWAY_ID);
                                Log.e("will","gatewayid" +jsonObject.optString("gatewayid"));
                                if(Constants.GATEWAY_ID.equals(jsonObject.optString("gatewayid"))){
                                    flag=0;
                                }
                            }
                            // Example: with list [{gatewayid:"A"}] and GATEWAY_ID "B", flag stays
                            // 1, so unbind succeeds. If "B" is still listed at the i == 10 or i ==
                            // 20 poll, nothing is posted and the next poll decides. At i == 30
                            // lastPoll is true, so failure is posted.
                            if(flag==1){
                                handler.sendEmptyMessage(UNBIND_SUCCESS);
                            }else if(lastPoll){
                                handler.sendEmptyMessage(UNBIND_FAILURE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A failed poll posts nothing. The next poll point, or a broadcast, still decides the
            // outcome.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        } );
    }

    /*
    * 设置导航栏
    * */
    private void setNavigation(){
        // Colours the navigation bar, sets the title and makes the back area finish the activity.
        layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
        layout_navigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
        layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GatewaySettingActivity.this.finish();
            }
        });
        txt_title = (TextView) findViewById(R.id.tv_activity_title);
        txt_title.setText(R.string.gateway_setting_gateway_detail);
        iv_title = (ImageView) findViewById(R.id.header_settings);
    }

    /*
    * 设置View
    * */
    private void initView(){
        // The details header is inflated separately and added into the ElasticScrollView. Views
        // inside it are found through header.findViewById, and views in the activity layout
        // through the activity.
        waitingDialog = WaitingDialog.getInstance(this);
        /* 获取LayoutInflater对象 */
        inflater = LayoutInflater.from(getBaseContext());
        /* 获取对应网关详情Header */
        header = inflater.inflate(R.layout.gateway_setting_info, null);

        /** 重命名网关 */
        rlRename = (RelativeLayout)header.findViewById(R.id.rl_rename_gatewaySetting);
        // The rename screen is opened for result, and onActivityResult reloads the name when it
        // returns RESULT_OK.
        rlRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GatewaySettingActivity.this, GatewayRenameActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        /** 网关设里信息相关名称 */
        gatewayName=(TextView)header.findViewById(R.id.txt_gatewaysetting_name);
        gatewayVersion=(TextView)header.findViewById(R.id.txt_gatewaysetting_version);
        gatewayID=(TextView)header.findViewById(R.id.txt_gatewaysetting_code);
        gatewayManager=(TextView)header.findViewById(R.id.txt_gatewaysetting_admin);
        gatewayActivationTime=(TextView)header.findViewById(R.id.txt_gatewaysetting_initialtime);

        /* 更换网关 */
        tv_gatewayName=(TextView)header.findViewById(R.id.tv_gatewayName);
        tv_gatewayName.setText(R.string.exchange_gateway);
        /* 网关状态 */
        tv_gateway_status = (TextView) header.findViewById(R.id.txt_gatewaysetting_status);

        /* 网关设置信息 */
        gatewaySetting_ll=(LinearLayout)header.findViewById(R.id.gatewaySetting_ll);

        rl_gateway_version = (RelativeLayout) header.findViewById(R.id.rl_gateway_version);
        // Tapping the version row runs the same server update check that pull-to-refresh runs.
        rl_gateway_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gatewayUpdate();
            }
        });

        /** 下拉刷新相关设置 */
        elasticScrollView =(ElasticScrollView)findViewById(R.id.gatewaySetting_es);
        elasticScrollView.addChild(header);
        elasticScrollView.setonRefreshListener(new ElasticScrollView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A worker thread waits 2 s so the refresh header stays visible, then posts
                // REFRESH_DATA. It touches no views itself, so all UI work happens on the
                // handler's main thread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessage(REFRESH_DATA);
                    }
                });
                thread.start();
            }
        });

        /** 更换网关 */
        ll_gatewayName = (LinearLayout) findViewById(R.id.ll_gatewayName);
        // Switches gateway locally only: the server is not contacted. commit() writes the cleared
        // preferences synchronously before the finder starts. Unlike the unbind path, it leaves
        // the application's gateway bean as it is.
        ll_gatewayName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    /** 清空数据库 */
                    DBManager.getDBManager().cleanTable(new CtrlSQLiteHelp(GatewaySettingActivity.this));

                    SharedPreferences sharedPreferences = getSharedPreferences("calvemex",Context.MODE_PRIVATE);
                    sharedPreferences.edit().clear().commit();

                    SharedPreferences sp = getSharedPreferences("defaultGateway", Context.MODE_PRIVATE);
                    sp.edit().clear().commit();

                    MyPjsipService.account.delBuddy(MyPjsipService.buddy);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new  Intent(GatewaySettingActivity.this,GatewayFinderActivity.class);
                startActivity(intent);
                setResult(-1);
                finish();
            }
        });
        /** 更换wifi */
        ll_change_wifi = (LinearLayout) findViewById(R.id.ll_gateway_change_wifi);
        ll_change_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GatewaySettingActivity.this,CheckWanActivity.class);
                startActivity(intent);
            }
        });
        /** 解绑网关 */
        unbindGateway = (Button) findViewById(R.id.btn_gateway_setting_delete);

        /** 安全密码 */
        ll_gateway_security_password = (LinearLayout) findViewById(R.id.ll_gateway_security_password);
        view_divide = (View) findViewById(R.id.view_divide);

        // The stored role defaults to 2 when absent. Only role 1 gets the unbind and
        // security-password actions. Any other role hides those rows and the divider between them.
        SharedPreferences sharedPreferences = getSharedPreferences("role",MODE_PRIVATE);
        int userRole = sharedPreferences.getInt("role",2);
        if (1 == userRole){
            unbindGateway.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUnbindGatewayDialog();
                }
            });

            ll_gateway_security_password.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GatewaySettingActivity.this,SecuritySettingActivity.class);
                    startActivity(intent);
                }
            });
        }else{
            unbindGateway.setVisibility(View.GONE);
            ll_gateway_security_password.setVisibility(View.GONE);
            view_divide.setVisibility(View.GONE);
        }

        /** 恢复出厂设置 */
        resetGateway = (Button)findViewById(R.id.btn_gateway_setting_reset);
        // Reset binding is shown to every role and needs no confirmation dialog.
        resetGateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetBind();
            }
        });
        // Created here so that onStart, which always follows onCreate, can register a non-null
        // receiver.
        gatewaySettingReceiver = new GatewaySettingReceiver();
    }


    /** 提示解绑网关 */
    private void showUnbindGatewayDialog(){
        // Confirming shows the waiting dialog, sends the delete-gateway JSON stamped with the
        // current time over SIP, and starts the countdown. The outcome arrives either as a
        // broadcast to the receiver or through a poll result in initiativePullData.
        AlertDialog.Builder builder = new AlertDialog.Builder(GatewaySettingActivity.this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.unbind_gateway_or_not);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                waitingDialog.show();
                JSONObject jsonObject = JsonUtils.getInstance(GatewaySettingActivity.this).deleteGatewayJson(Utils.getCurrentTime());
                SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
                // A Java Thread cannot be restarted, so a fresh one is built each time. If an
                // earlier countdown is still running, that one is kept instead of starting a
                // second timer.
                if (!thread.isAlive()) {
                    thread = new Thread(deadlineRunnable);
                    thread.start();
                }
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }

    /*
    * 网关解绑等待dialog
    * */
    @TargetApi(21)
    private void initDialog() {
        // Builds a loading dialog from dialog_wait, with the loading animation attached to its
        // image. It is only built here, not shown.
        dialog = new Dialog(this,R.style.loadingDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_wait, null);
        ImageView img_warting_anim = (ImageView) v
                .findViewById(R.id.img_waiting_anim);
        Animation animation = AnimationUtils.loadAnimation(this,R.anim.loading_animation);
        img_warting_anim.setAnimation(animation);

        dialog.setContentView(v);
    }

    /*
    * 线程deadlineRunnable
    * */
    private Runnable deadlineRunnable = new Runnable() {
        @Override
        public void run() {
            // Each pass sleeps before it checks anything, so i == 10, 20 and 30 fall at about 11
            // s, 21 s and 31 s. A stop request takes effect within about one second. With no stop,
            // the loop ends after 31 passes.
            for(int i = 0; i <= 30; i++){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (DEADLINE_STOP == 1){
                    DEADLINE_STOP =0;
                    break;
                }
                Log.e("will","i:" + i);
                if(i==10||i==20|| i==30){

                    Log.e("will","initiative connect web");
                    // Set before posting, so the HTTP callback for this poll sees whether it is
                    // the final one.
                    lastPoll = i == 30;
                    handler.sendEmptyMessage(INITIATIVE_CONNECT_WEB);

                }

            }
        }
    };

    /**
     * This first instance is never started. Its only job is that isAlive() returns false on the
     * first confirm.
     */
    private Thread thread = new Thread(deadlineRunnable);

    /*
    * 拉取网关数据
    * */
    private void pullGatewayData(){
        // POSTs the user id, token and gateway id as a JSON body. On code 200 with result 2003 it
        // copies the info fields into a bean for the handler. Missing fields become "" from
        // optString and 0 from optInt.
        String url = Constants.HOST + Constants.API_APP_GATEWAY_BASE_INFO;
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10);
        RequestParams requestParams = new RequestParams();
        requestParams.setElapsedFieldInJsonStreamer(null);
        requestParams.setUseJsonStreamer(true);
        /* 参数 */
        requestParams.put("userid", Constants.USERID);
        requestParams.put("accesstoken", Constants.ACCESSTOKEN);
        requestParams.put("gatewayid", Constants.GATEWAY_ID);

        asyncHttpClient.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("GatewaySettingActivity", "object:" + object.toString());
                    int code = object.optInt("code");
                    int result = object.optInt("result");
                    if (code == 200 && result == 2003){
                        GatewaySettingBean gatewaySettingBean = new GatewaySettingBean();
                        JSONObject info = object.optJSONObject("info");

                        String nickname = info.optString("nickname");
                        gatewaySettingBean.setNickname(nickname);
                        String commonaddress = info.optString("commonaddress");
                        gatewaySettingBean.setCommonaddress(commonaddress);
                        String firmwareversion = info.optString("firmwareversion");
                        gatewaySettingBean.setFirmwareversion(firmwareversion);
                        String gatewayid = info.optString("gatewayid");
                        gatewaySettingBean.setGatewayid(gatewayid);
                        String manager = info.optString("manager");
                        gatewaySettingBean.setManager(manager);
                        String activationtime = info.optString("activationtime");
                        gatewaySettingBean.setActivationtime(activationtime);
                        int onlinestatus = info.optInt("onlinestatus");
                        gatewaySettingBean.setOnlinestatus(onlinestatus);
                        String softversion = info.optString("softversion");
                        gatewaySettingBean.setSoftversion(softversion);

                        Message msg = Message.obtain();
                        msg.obj = gatewaySettingBean;
                        msg.what = PULL_DATA_SUCCESS;
                        handler.sendMessage(msg);
                    }else if (result == 1004){
                        Constants.RESET = 1;
                        Toast.makeText(GatewaySettingActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only a toast is shown. The views keep whatever values they last held.
                Toast.makeText(GatewaySettingActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /* 检查更新 */
    private void gatewayUpdate(){
        // The waiting dialog is shown before the request, and both callbacks cancel it before
        // doing anything else.
        waitingDialog.show();
        String url = Constants.HOST + Constants.API_APP_GATEWAY_VERSION_UPGRADEINFO;
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10);
        RequestParams requestParams = new RequestParams();
        requestParams.setElapsedFieldInJsonStreamer(null);
        requestParams.setUseJsonStreamer(true);
        /* 参数 */
        requestParams.put("userid", Constants.USERID);
        requestParams.put("gatewayid", Constants.GATEWAY_ID);
        requestParams.put("accesstoken", Constants.ACCESSTOKEN);
        Log.e("gatewayUpdate","params: gatewayid=" + Constants.GATEWAY_ID);
        asyncHttpClient.post(url, requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                waitingDialog.cancel();
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    Log.e("gatewayUpdate", "object:" + jsonObject.toString());
                    int code = jsonObject.optInt("code");
                    int result = jsonObject.optInt("result");
                    if (code == 200 && result == 2003){
                        JSONObject info = jsonObject.optJSONObject("info");
                        int upgrade = info.optInt("upgrade");
                        int gateway_version_code = info.optInt("gateway_version_code");
                        int now_gateway_version_code = info.optInt("now_gateway_version_code");
                        String gateway_version_name = info.optString("gateway_version_name");
                        String gateway_version_url = info.optString("gateway_version_url");
                        String gateway_version_date = info.optString("gateway_version_date");
                        /** 网关版本号不能小于10 */
                        if (now_gateway_version_code >= 10){
                        if (upgrade == 0) {
                            Toast.makeText(GatewaySettingActivity.this, R.string.it_is_the_last_version, Toast.LENGTH_LONG).show();
                        } else if (upgrade == 1) {
                            showDownloadDialog(gateway_version_url, gateway_version_name);
                        }}
                    }else {
                        // Any other code or result gets the same connection-timeout toast as a
                        // network failure.
                        Toast.makeText(GatewaySettingActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                waitingDialog.cancel();
                Toast.makeText(GatewaySettingActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
    * 提示更新对话框
    * */
    private void showDownloadDialog(final String url, final String version){
        // The message is built from two string resources with the new version name between them.
        AlertDialog.Builder builder = new AlertDialog.Builder(GatewaySettingActivity.this);
        builder.setMessage(getString(R.string.find_last_version)+version+getString(R.string.weather_update));
        builder.setTitle(R.string.tips);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // The yes label sits on the negative button and no on the positive. The handlers follow
        // the labels: yes sends the update JSON with the download URL over SIP and opens
        // LoadActivity for UPDATE_CODE.
        builder.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JSONObject jsonObject = JsonUtils.getInstance(GatewaySettingActivity.this).updateGatewayJson(url);
                SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
                Intent intent_blank = new Intent(GatewaySettingActivity.this,LoadActivity.class);
                startActivityForResult(intent_blank,UPDATE_CODE);
            }
        });
        builder.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }

    /*
    * 网关恢复绑定
    * */
    private void ResetBind() {
        // Only result is checked, not code: 2003 posts RESET_SUCCESS and anything else
        // RESET_FAILURE. Both cases cancel the waiting dialog inside the handler.
        waitingDialog.show();
        String url = Constants.HOST + Constants.API_APP_REMOVE_GATEWAY_BIND;
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(10);
        RequestParams requestParams = new RequestParams();
        requestParams.setElapsedFieldInJsonStreamer(null);
        requestParams.setUseJsonStreamer(true);
        /* 参数 */
        requestParams.put("userid", Constants.USERID);
        requestParams.put("gatewayid", Constants.GATEWAY_ID);
        requestParams.put("accesstoken", Constants.ACCESSTOKEN);
        Log.e("ResetBind","params: gatewayid=" + Constants.GATEWAY_ID);

        asyncHttpClient.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    int result = jsonObject.optInt("result");
                    Log.e("ResetBind","object:" + jsonObject);
                    if(result == 2003){
                        handler.sendEmptyMessage(RESET_SUCCESS);
                    }else{
                        handler.sendEmptyMessage(RESET_FAILURE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a network failure the dialog is cancelled here directly, because no handler
                // message is posted.
                waitingDialog.cancel();
                Toast.makeText(GatewaySettingActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes lead to the same reload. Results other than RESULT_OK (-1), such as
        // cancelling, leave the details as they are.
        if(requestCode == REQUEST_CODE && resultCode == -1){
            pullGatewayData();
        } else if(requestCode == UPDATE_CODE && resultCode == -1){
            pullGatewayData();
        }
    }

    /**
     * Turns gateway replies sent as app broadcasts into handler messages. It is registered only
     * between onStart and onStop.
     */
    class GatewaySettingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            /** 解绑情况 */
            if (intent.getAction().equals("smarthome.intent.action.DELETE_GATEWAY")) {
                // The reply is a MsgBean stored under Constants.EXTRA_MSG. Its value string is
                // first mapped to an index: "1" to 0 (success), "0" to 1 (failure).
                MsgBean bean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
                Log.e("will", "gateway unbind onReceive" + bean.toString());
                int what = -1;
                switch (bean.getValue()){
                    case DELETE_GATEWAY_SUCCESS:
                        what = 0;
                        break;
                    case DELETE_GATEWAY_FAILURE:
                        what = 1;
                        break;
                }
                // Any other value leaves what at -1, so nothing is posted and the countdown
                // polling still decides. Either known outcome marks the reply as received, which
                // makes later polls skip.
                switch (what){
                    case 0:
                        isUnBindReceive = true;
                        handler.sendEmptyMessage(UNBIND_SUCCESS);
                         break;
                    case 1:
                        isUnBindReceive = true;
                        handler.sendEmptyMessage(UNBIND_FAILURE);
                        break;
                }
            } else if (intent.getAction().equals("smarthome.intent.action.GATEWAY_UPDATE")) {
                // Only value "1" posts SEND_GATEWAY_UPDATE to the handler. "0" and any other value
                // do nothing.
                MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
                Log.e("will", "gateway update onReceive" + msgBean.toString());
                switch (msgBean.getValue()) {
                    case "0":
                        break;
                    case "1":
                        handler.sendEmptyMessage(SEND_GATEWAY_UPDATE);
                        break;
                }
            }
        }
    }

}
