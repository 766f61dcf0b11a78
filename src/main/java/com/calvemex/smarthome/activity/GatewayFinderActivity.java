/*
 * Shows the signed-in user's gateways, lets the user pick an online one, and checks that gateway's
 * firmware before moving on to MainActivity. On every resume, initData fetches the list from the
 * server into totalList, which backs the list adapter, and reads a saved default gateway from
 * preferences. Picking an entry copies its account, password and id into Constants and
 * CustomApplication and saves its role. gatewayUpdate then asks the server whether an upgrade
 * exists, and either opens MainActivity or offers an update that is sent over SIP. One Handler
 * runs logout on token errors, pull-to-refresh and process shutdown on the main thread.
 */
package com.calvemex.smarthome.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.adapter.GatewayListAdapter;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.app.service.MyPjsipService;
import com.calvemex.smarthome.application.CustomApplication;
import com.calvemex.smarthome.bean.GatewayBean;
import com.calvemex.smarthome.util.JsonUtils;
import com.calvemex.smarthome.util.SipUtil;
import com.calvemex.smarthome.widget.AutoListView;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网关列表界面
 */
public class GatewayFinderActivity extends Activity implements AutoListView.OnRefreshListener {

    /**
     * Navigation bar views; setNavigation hides the back icon and turns the menu icon into a home
     * button.
     */
    private RelativeLayout  rlNavigation;
    private LinearLayout    llBack;
    private ImageView       ivExit, ivAction;
    private TextView        tvTitle;

    private LinearLayout	layout_default;
    private RelativeLayout  layout_default_item;
    private TextView	    txt_default;

    // 网络不好提示界面
    private TextView        txt_network;

    // 添加网关
    private LinearLayout	llAddGateway;

    private AutoListView    lv_all;

    /**
     * Backing list for the gateway list. The same object is given to the adapter in initView, so
     * pullDate clears and refills it instead of assigning a new list.
     */
    private ArrayList<GatewayBean> totalList = new ArrayList<GatewayBean>();
    private GatewayListAdapter 	   gatewayListAdapter;

    private Button		    btn_sub_invite;

    /**
     * Loading dialog built in initDialog; shown while a gateway list request is running and
     * cancelled when it answers.
     */
    private Dialog			dialog;

    private int 			selectedId 	  = -1;
    /**
     * Default gateway read from the "defaultGateway" preferences in initData; its name fills
     * txt_default.
     */
    private GatewayBean		DEFAULT_GATEWAY = new GatewayBean();

    /**
     * Scratch bean reused by initData and by each parsed entry in pullDate, so after a refresh it
     * holds the last entry parsed.
     */
    private GatewayBean     gatewayBean;

    //后台信息推送
    private PushManager pManager;
    /**
     * Message codes for handler: DESTROY, ON_REFRESH and TOKEN_ERROR are distinct what values,
     * while UPDATE_CODE is the request code for the LoadActivity result.
     */
    private static final int  DESTROY = 80;

    // 刷新网关列表
    private static final int ON_REFRESH = 100;

    private static final int UPDATE_CODE = 0x65;// 升级

    private static final int TOKEN_ERROR = 1;


    /**
     * Built on the main thread with the default constructor, so every case runs there and may
     * touch views. pullDate posts TOKEN_ERROR, onRefresh posts ON_REFRESH and a second quick back
     * press posts DESTROY.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TOKEN_ERROR:
                    // 退出登陆
                    Toast.makeText(GatewayFinderActivity.this, R.string.modify_login_update, Toast.LENGTH_LONG).show();
                    Constants.RESET = 1; // 强制退出标示符
                    // Returns to MainActivity with the reset flag set, then finishes so this list
                    // is not left underneath.
                    Intent mainIntent = new Intent(GatewayFinderActivity.this,
                            MainActivity.class);
                    startActivity(mainIntent);
                    GatewayFinderActivity.this.finish();
                    break;
                case DESTROY:
                    // Shutdown order: the SIP stack is deinitialized if present, its service
                    // stopped and the application torn down, and only then is the process killed,
                    // which ends everything still running.
                    if (MyPjsipService.app != null) {
                        MyPjsipService.app.deinit();
                    } else {
                        Log.e("will", "MyPjsipService.app is null");
                    }
                    stopService(new Intent(GatewayFinderActivity.this, MyPjsipService.class));
                    CustomApplication app = (CustomApplication) getApplication();
                    app.onTerminate();
                    Runtime.getRuntime().gc();
                    android.os.Process.killProcess(android.os.Process.myPid());

                    break;
                case ON_REFRESH:
                    // isFinishing guards against showing a dialog on a closing activity, which
                    // would throw a window error.
                    if(!isFinishing()) {
                        dialog.show();
                    }
                    // Refresh always reloads the full list; onRefreshComplete is called right
                    // after the request starts, not when it ends.
                    pullDate(false);
                    lv_all.onRefreshComplete();
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always only shows the hint.
     */
    long firstTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gateway_list2);

        // Views are bound before anything else, because later steps and onResume use them.
        setNavigation();

        initView();

        //**************** 推送 ***************************
        pManager = PushManager.getInstance();
        // upUserInfo below reads the client id from this manager, so it is initialized first.
        pManager.initialize(getApplicationContext());
        //**************** 推送 ***************************

        upUserInfo();

        // A tapped push notification leaves its extras in CustomApplication.bundle, and the flag
        // is cleared first so the notification is routed only once. msgType "3" opens AdActivity,
        // any other non-empty type opens DialogAlarmActivity with the same extras, and an empty
        // type opens nothing.
        if (CustomApplication.pushTapped) {
            CustomApplication.pushTapped = false;
            if(!TextUtils.isEmpty(CustomApplication.bundle.getString("msgType"))) {
                if (CustomApplication.bundle.getString("msgType").equals("3")) {
                    Intent intent = new Intent(this, AdActivity.class);
                    intent.putExtras(CustomApplication.bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, DialogAlarmActivity.class);
                    intent.putExtras(CustomApplication.bundle);
                    startActivity(intent);
                }
            }
        }
        // The loading dialog is created last in onCreate but is first used by pullDate from
        // onResume, which runs after onCreate returns.
        initDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the list is fresh after returning from any screen launched
        // here.
        initData();
    }

    private void setNavigation() {
        rlNavigation = (RelativeLayout) findViewById(R.id.relativeLayout_navigation_has_menu);
        llBack = (LinearLayout) findViewById(R.id.linearLayout_navigation_has_menu_back);
        ivExit = (ImageView) findViewById(R.id.iv_navigation_has_menu_back);
        ivExit.setVisibility(View.GONE);
        tvTitle = (TextView) findViewById(R.id.tv_navigation_has_menu_title);
        rlNavigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
        tvTitle.setText(R.string.gateway_list);
        ivAction = (ImageView) findViewById(R.id.imageView_navigation_has_menu_menu);
        ivAction.setImageResource(R.drawable.ic_home);
        // Home asks for confirmation: yes opens MainActivity and finishes this screen, no only
        // closes the dialog.
        ivAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder ab = new AlertDialog.Builder(GatewayFinderActivity.this);
                ab.setTitle(R.string.tips);
                ab.setMessage(R.string.enter_main_warming);
                ab.setPositiveButton(R.string.yes,  new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        Intent intentMain = new Intent();
                        intentMain.setClass(getApplicationContext(), MainActivity.class);
                        startActivity(intentMain);
                        GatewayFinderActivity.this.finish();
                    }
                });
                ab.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });
                ab.create().show();
            }
        });
    }

    private void initView() {
        layout_default  = (LinearLayout) findViewById(R.id.layout_gatewaylist_default);
        layout_default_item  = (RelativeLayout) findViewById(R.id.layout_gatewaylits_default);
        txt_default = (TextView) findViewById(R.id.txt_gatewaylist_defaultname);
        txt_network	= (TextView) findViewById(R.id.tv_network_error);

        llAddGateway = (LinearLayout) findViewById(R.id.layout_gatewaylist_add);
        // Adding a gateway starts CheckGatewayStateActivity; this screen stays and reloads in
        // onResume on return.
        llAddGateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), CheckGatewayStateActivity.class);
                startActivity(intent);
            }
        });

        /** 获取网关列表  **************************************/
        lv_all = (AutoListView) findViewById(R.id.lv_gatewaylist_all);
        lv_all.setOnRefreshListener(this);
        gatewayListAdapter = new GatewayListAdapter(GatewayFinderActivity.this, totalList);
        lv_all.setAdapter(gatewayListAdapter);
        lv_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // List positions run one ahead of totalList indices, so position 1 maps to
                // totalList.get(0). Only entries whose online flag is 1 can be chosen; any other
                // value only shows a warning.
                if (totalList.get(position-1).getGatewayOnline() == 1) {	// 在线
                    // The selection is kept in process-wide Constants. GATEWAY_ID must be set
                    // before gatewayUpdate, which sends it.
                    Constants.GATEWAYACCOUNT = totalList.get(position-1).getGatewayAccount();
                    Constants.SECURITYPWD    = totalList.get(position-1).getSecurityPassword();
                    Constants.GATEWAY_ID = totalList.get(position-1).getGatewayId();

                    CustomApplication app = (CustomApplication) getApplication();
                    CustomApplication.setGatewayBean(totalList.get(position-1));

                    // 将角色保存
                    SharedPreferences sp = getSharedPreferences("role", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("role", totalList.get(position-1).getRole());
                    editor.putString("gatewayAccount", totalList.get(position-1).getGatewayAccount());

                    Log.e("will", "role_GatewayFinderActivity:" + totalList.get(position-1).getRole() + " " +
                            totalList.get(position-1).getGatewayName());
                    editor.apply();

                    gatewayUpdate();
                } else {
                    Toast.makeText(GatewayFinderActivity.this, R.string.gateway_list_warming, Toast.LENGTH_SHORT).show();
                }
            }
        });

        /** 跳转到绑定网关界面 **************************************/
        btn_sub_invite = (Button) findViewById(R.id.btn_gateway_list_invite);
        btn_sub_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GatewayFinderActivity.this, SubAddGatewayActivity.class);
                startActivity(intent);
            }
        });
    } // ************* End of initView() ********************************************************************



    /**
     * 检测是否是最新版本
     */

    private void gatewayUpdate() {
        // Posts userid, gatewayid and accesstoken; with the JSON streamer on, they go as a JSON
        // body.
        String url = Constants.HOST + Constants.API_APP_GATEWAY_VERSION_UPGRADEINFO;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid",		Constants.USERID);
        params.put("gatewayid",		Constants.GATEWAY_ID);
        params.put("accesstoken",	Constants.ACCESSTOKEN);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
                JSONObject object;
                try {
                    object = new JSONObject(new String(responseBody));
                    Log.e("gatewayUpdate", "object:" + object.toString());
                    int code = object.optInt("code");
                    int result = object.optInt("result");

                    // Code 200 with result 2003 reads info. A current gateway version below 10
                    // opens MainActivity whatever upgrade says. At 10 or more, upgrade 0 opens
                    // MainActivity, upgrade 1 shows the update dialog, and any other value leaves
                    // the screen as is. Any other code or result also opens MainActivity. For
                    // example, version 12 with upgrade 1 shows the dialog, but version 8 with
                    // upgrade 1 opens MainActivity.
                    if (code == 200 && result == 2003) {
                        JSONObject info = object.optJSONObject("info");
                        int upgrade = info.optInt("upgrade");
                        int gateway_version_code = info.optInt("gateway_version_code");
                        int now_gateway_version_code = info.optInt("now_gateway_version_code");
                        String gateway_version_name = info.optString("gateway_version_name");
                        String gateway_version_url = info.optString("gateway_version_url");
                        String gateway_version_date = info.optString("gateway_version_date");

                        if (now_gateway_version_code >= 10) {
                            if (upgrade == 0) {
                                // 无升级版本
                                Intent intent = new Intent();
                                intent.setClass(GatewayFinderActivity.this, MainActivity.class);
                                startActivity(intent);
                                GatewayFinderActivity.this.finish();
                            } else if(upgrade == 1) {
                                // 提示跟新
                                showDownloadDialog(gateway_version_url, gateway_version_name);
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(GatewayFinderActivity.this, MainActivity.class);
                            startActivity(intent);
                            GatewayFinderActivity.this.finish();
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(GatewayFinderActivity.this, MainActivity.class);
                        startActivity(intent);
                        GatewayFinderActivity.this.finish();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged, and the user stays on this
                    // screen.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // On failure the user stays on the list and can pick the gateway again.
                Toast.makeText(GatewayFinderActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
            }
        });
    } // ************* End of gatewayUpdate() *************

    private void showDownloadDialog(final String url, String gateway_version_name) {
        // 构造软件下载对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message is the two string resources with the version name between them.
        String message = getString(R.string.find_last_version) + gateway_version_name + getString(R.string.weather_update);
        builder.setMessage(message);
        builder.setTitle(R.string.tips);
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        // The button labelled yes builds an update message with the download url and sends it to
        // the gateway over SIP. It then opens LoadActivity for a result under UPDATE_CODE, which
        // onActivityResult handles.
        builder.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JSONObject message = JsonUtils.getInstance(GatewayFinderActivity.this).updateGatewayJson(url);
                SipUtil.getSipUtilInstance().sendTextMessage(message);
                Intent intent_blank = new Intent(GatewayFinderActivity.this, LoadActivity.class);
                startActivityForResult(intent_blank, UPDATE_CODE);
            }
        });
        // The button labelled no skips the update and continues to MainActivity.
        builder.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(GatewayFinderActivity.this, MainActivity.class);
                startActivity(intent);
                GatewayFinderActivity.this.finish();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from LoadActivity reruns the version check, which opens MainActivity once
        // no upgrade is offered. Any other result leaves the list showing.
        if (requestCode == UPDATE_CODE) {
            if (resultCode == RESULT_OK) {
                gatewayUpdate();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initDialog(){
        // Built once and reused by pullDate and the refresh case in handler.
        dialog = new Dialog(this, R.style.loadingDialogStyle);
        View v = LayoutInflater.from(GatewayFinderActivity.this).inflate(R.layout.dialog_wait, null);
        ImageView imgView = (ImageView) v.findViewById(R.id.img_waiting_anim);
        Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        imgView.setAnimation(loadingAnimation);
        dialog.setContentView(v);
    }

    private void initData() {
        // The request is async, so the list fills later; meanwhile the default gateway below is
        // read from local preferences.
        pullDate(false);	// 在线获取网关列表
        gatewayBean = new GatewayBean();

        SharedPreferences sp = getSharedPreferences("defaultGateway", MODE_PRIVATE);

        // "0" is the fallback for a missing id, so a stored "0" is treated the same as no default
        // gateway.
        if (!sp.getString("gatewayId", "0").equals("0")) {
            gatewayBean.setGatewayId(sp.getString("gatewayId", "0"));
            gatewayBean.setGatewayName(sp.getString("gatewayName", "0"));
            gatewayBean.setRole(sp.getInt("role", -1));
            gatewayBean.setGatewayOnline(sp.getInt("gatewayOnline", -1));
            gatewayBean.setGatewayAccount(sp.getString("gatewayAccount", "0"));
            DEFAULT_GATEWAY = gatewayBean;

            txt_default.setText(DEFAULT_GATEWAY.getGatewayName());					// 获取默认网关 成功

        } else {	// 获取默认网关 失败或未设置默认网关
            // With no default stored, the default gateway row is hidden.
            layout_default.setVisibility(View.GONE);
        }
    }

    // 拉取网关列表数据
    private void pullDate(final boolean isLoadMore) {
        // Only userid and accesstoken are posted, and isLoadMore selects the same URL either way,
        // so every call fetches the whole list.
        String url = Constants.HOST + Constants.GATEWAY_LIST;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer("");
        params.setUseJsonStreamer(true);
        params.put("userid", 	 	Constants.USERID);
        params.put("accesstoken",	Constants.ACCESSTOKEN);

        if (isLoadMore) {
            url = Constants.HOST + Constants.GATEWAY_LIST;
        }

        client.post(url, params, new AsyncHttpResponseHandler() {


            @Override
            public void onStart() {
                super.onStart();
                // Shows the loading dialog when the request starts; both success and failure
                // cancel it.
                dialog.show();
            }

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
                JSONObject object;
                JSONArray jsonArray;
                try {
                    dialog.cancel();
                    ArrayList<GatewayBean> list = new ArrayList<GatewayBean>();
                    object = new JSONObject(new String(responseBody));
                    int code = object.optInt("code");	// 200
                    int result = object.optInt("result");	// 2003
                    Log.e("GatewayFinderActivity", "code:" + code + " result:" + result);

                    // With code 200 and result 2003, info must be an array; getJSONArray throws
                    // JSONException if it is missing, which is caught below. Result 1004 posts
                    // TOKEN_ERROR whatever the code, and other replies are ignored.
                    if (code == 200 && result == 2003) {
                        jsonArray = object.getJSONArray("info");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.optJSONObject(i);
                            gatewayBean = new GatewayBean();
                            gatewayBean.setGatewayName(item.optString("gatewayname"));
                            gatewayBean.setRole(item.optInt("role"));
                            gatewayBean.setGatewayId(item.optString("gatewayid"));
                            gatewayBean.setGatewayAccount(item.optString("sipaccount"));
                            gatewayBean.setSecurityPassword(item.optString("secret"));
                            gatewayBean.setGatewayOnline(item.optInt("online"));	// 在线状态
                            list.add(gatewayBean);
                        }
                        // The new list is fully built before totalList is replaced, so a parse
                        // error midway keeps the previous entries.
                        totalList.clear();
                        totalList.addAll(list);
                        // The list view is told how many entries arrived, and the same count is
                        // stored in Constants.GATEWAYLISTSIZE.
                        lv_all.setResultSize(list.size());
                        Constants.GATEWAYLISTSIZE = totalList.size();
                    } else if (result == 1004) {
                        handler.sendEmptyMessage(TOKEN_ERROR);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally{
                    // Runs after success, parse errors and ignored results alike, so the view
                    // always redraws from totalList.
                    gatewayListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // A failed request only hides the dialog; the old entries stay.
                dialog.cancel();
            }
        });
    } // ************* End of pullDate(boolean isLoadMore) ********************************************************************

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //按返回键退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Press twice to exit. A press more than 2000 ms after the last recorded one shows the
            // hint and records its time; a press within 2000 ms posts DESTROY. For example,
            // presses at t and t+1500 exit, but presses at t and t+2500 show the hint twice.
            if (System.currentTimeMillis() - firstTime > 2000) {
                Toast.makeText(getApplicationContext(), R.string.welcome_reClick_back, Toast.LENGTH_SHORT).show();
                firstTime = System.currentTimeMillis();
            } else {
                handler.sendEmptyMessage(DESTROY);
            }
            // Every back press is consumed, so back alone never finishes the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 将userid、appid、clientid数据提交到应用平台。
     */
    private void upUserInfo() {
        // appid comes from the PUSH_APPID meta-data entry and stays empty when it is absent or the
        // package info can't be read.
        String packageName = getApplicationContext().getPackageName();
        String appid = "";
        try {
            ApplicationInfo appInfo =getPackageManager().
                    getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (appInfo.metaData!=null){
                appid = appInfo.metaData.getString("PUSH_APPID");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 等待推送服务分配clientid
        String clientid = pManager.getClientid(getApplicationContext());
        // Without a client id nothing is reported on this call.
        if (!TextUtils.isEmpty(clientid)) {
            Log.e("will", "clientid:"+clientid);
        } else {
            Log.e("will", "clientid为空");
            // Asked again in 500 ms; the main thread is not held while the push service
            // registers.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    upUserInfo();
                }
            }, 500);
            return;
        }

        String userId = Constants.USERID;
        // clientid is non-empty by this point, so the condition always holds and the report is
        // always sent.
        if (!TextUtils.isEmpty(userId) || !TextUtils.isEmpty(appid) || !TextUtils.isEmpty(clientid)) {
            // The values are appended to the query string as they are, without URL encoding.
            String url = Constants.COMMON_HOST + "app/getui/reported/info?appid="+appid+"&userid="+userId+"&clientid="+clientid;
            Log.e("will", url);
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, org.apache.http.Header[] headers,
                                      byte[] responseBody) {
                    String str = new String(responseBody);
                    Log.e("will", "提交数据成功："+str);
                }

                @Override
                public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    // A failed report only shows a timeout toast and is not retried.
                    Toast.makeText(GatewayFinderActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only posts ON_REFRESH; the handler shows the dialog and reloads.
        handler.sendEmptyMessage(ON_REFRESH);
    }
}
