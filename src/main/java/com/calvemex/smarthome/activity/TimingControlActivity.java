/*
 * Shows the timers of one device and lets the user add, edit, delete and switch them on or off.
 * The list comes from an HTTP POST and is parsed into timingShowBeans, which the adapter shares.
 * Add and edit open other pages. Delete and on/off commands go out as SIP text messages. Their
 * replies come back as "smarthome.intent.action.TIMING" broadcasts, and TimingControlReceiver
 * posts them to the handler. The handler shows a toast and then either pulls the list again or
 * updates the matching row. The receiver is live only between onStart and onStop.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.adapter.TimingSetAdapter;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.DeviceBean;
import com.calvemex.smarthome.bean.MsgBean;
import com.calvemex.smarthome.bean.TimingShowBean;
import com.calvemex.smarthome.util.JsonUtils;
import com.calvemex.smarthome.util.SipUtil;
import com.calvemex.smarthome.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 步骤：
 * 1、进入页面
 * 2、监听广播，处理返回信息，
 * 3、请求数据
 * 4、显示数据
 * 5、点击添加--->添加---成功--》返回-->提示成功-->再次拉取数据--》显示，失败--》返回显示失败
 * 6、长按删除--->提示再次确认--》删除--》请求返回--》显示成功--》返回数据--》显示，失败--》提示删除失败
 * 7、直接点击修改--跳转到修改页面--》监听回复--》显示修改
 * 8、点击上的按钮--》控制开启和关闭
 */

public class TimingControlActivity extends Activity implements TimingSetAdapter.TimingSetAdapterListener {

    /**
     * The receiver stamps this code on every message it posts, and the handler ignores any other
     * what value.
     */
    private static final int HANDLE_MSG = 106;
    //整个导航条
    private RelativeLayout llNavigation;
    //导航条栏的返回控件
    private LinearLayout llBack;
    //title文字显示
    private TextView tvTitle;
    //增加按钮
    private ImageView imageViewMenu;
    //定时的ListView
    private ListView listViewSetTime;
    //接收到的设备对象
    private DeviceBean deviceBean;
    /**
     * Built once in onCreate and reused by each onStart/onStop pair, so the instance passed to
     * unregisterReceiver is the one that was registered.
     */
    private TimingControlReceiver receiver;
    //存储所有定时器信息
    private ArrayList<TimingShowBean> timingShowBeans = new ArrayList<>();
    //定时的适配器
    private TimingSetAdapter timingSetAdapter;
    //定义handler，监听消息，处理消息
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Acts only on a non-null MsgBean of type 4. The value string picks the case: "1"/"2"
            // is create success/failure, "3"/"4" is modify, "5"/"6" is delete, "7"/"8" is switch
            // on, "9"/"10" is switch off.
            switch (msg.what) {
                case HANDLE_MSG:
                    //得到信息，开始分类解析信息，并用Toast显示
                    final MsgBean msgBean = (MsgBean) msg.obj;
                    if (null != msgBean) {
                        if (msgBean.getType() == 4) {
                            //处理
                            switch (msgBean.getValue()) {
                                case "1":
                                    //成功建立定时器返回
                                    Toast.makeText(TimingControlActivity.this, R.string.create_time_success, Toast.LENGTH_LONG).show();
                                    // Emptying the list before the pull clears the rows right
                                    // away; they reappear only when pullTimingData's success
                                    // callback fills the list again.
                                    timingShowBeans.clear();
                                    pullTimingData();
                                    break;
                                case "2":
                                    Toast.makeText(TimingControlActivity.this, R.string.create_time_failure, Toast.LENGTH_LONG).show();
                                    break;
                                case "3":
                                    //修改定时返回成功
                                    Toast.makeText(TimingControlActivity.this, R.string.modify_time_success, Toast.LENGTH_LONG).show();
                                    timingShowBeans.clear();
                                    pullTimingData();
                                    break;
                                case "4":
                                    Toast.makeText(TimingControlActivity.this, R.string.modify_time_failure, Toast.LENGTH_LONG).show();
                                    break;
                                case "5":
                                    //删除定时返回成功返回
                                    Toast.makeText(TimingControlActivity.this, R.string.delete_time_success, Toast.LENGTH_LONG).show();
                                    timingShowBeans.clear();
                                    pullTimingData();
                                    break;
                                case "6":
                                    Toast.makeText(TimingControlActivity.this, R.string.delete_time_failure, Toast.LENGTH_LONG).show();
                                    break;
                                case "7":
                                    //控制定时
                                    for (int i = 0; i < timingShowBeans.size(); i++) {
                                        // Timer ids come from optString in pullTimingData, which
                                        // yields "" rather than null for a missing key, so equals
                                        // always has a non-null receiver. Every row whose id
                                        // matches the reply's ctrl id gets the reply's value as
                                        // its enable field, and the adapter redraws.
                                        if (timingShowBeans.get(i).getTimerId().equals(msgBean.getCtrlId())) {
                                            timingShowBeans.get(i).setEnable(msgBean.getValue());
                                            timingSetAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    Toast.makeText(TimingControlActivity.this, R.string.start_time_success, Toast.LENGTH_LONG).show();

                                    break;
                                // The failure replies for switching on ("8") and off ("10") also
                                // write the reply value into the matching rows, the same way their
                                // success cases do.
                                case "8":
                                    //控制定时
                                    Toast.makeText(TimingControlActivity.this, R.string.start_time_failure, Toast.LENGTH_LONG).show();
                                    for (int i = 0; i < timingShowBeans.size(); i++) {
                                        if (timingShowBeans.get(i).getTimerId().equals(msgBean.getCtrlId())) {
                                            timingShowBeans.get(i).setEnable(msgBean.getValue());
                                            timingSetAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    break;
                                case "9":
                                    //控制定时
                                    for (int i = 0; i < timingShowBeans.size(); i++) {
                                        if (timingShowBeans.get(i).getTimerId().equals(msgBean.getCtrlId())) {
                                            timingShowBeans.get(i).setEnable(msgBean.getValue());
                                            timingSetAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    Toast.makeText(TimingControlActivity.this, R.string.stop_time_success, Toast.LENGTH_LONG).show();

                                    break;
                                case "10":
                                    //控制定时
                                    Toast.makeText(TimingControlActivity.this, R.string.stop_time_failure, Toast.LENGTH_LONG).show();
                                    for (int i = 0; i < timingShowBeans.size(); i++) {
                                        if (timingShowBeans.get(i).getTimerId().equals(msgBean.getCtrlId())) {
                                            timingShowBeans.get(i).setEnable(msgBean.getValue());
                                            timingSetAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing_control);
        //获取设备对象
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);

        // Created here so it already exists when onStart registers it.
        receiver = new TimingControlReceiver();
        initNavigation();
        initView();
        // initView creates timingSetAdapter, which the pull's success callback notifies, so
        // initView runs before initData.
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //动态注册广播
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with exactly this action string reach the receiver.
        filter.addAction("smarthome.intent.action.TIMING");
        // Registered in onStart and removed in onStop, so replies that arrive while the page is
        // stopped are never received; the list is re-fetched in onRestart instead.
        Utils.registerAppReceiver(this, receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Also runs when the user comes back from the add or edit page, so changes made there show
        // up on return.
        pullTimingData();
    }

    private void initNavigation() {
        llNavigation = (RelativeLayout) findViewById(R.id.relativeLayout_navigation_has_menu);
        llBack = (LinearLayout) findViewById(R.id.linearLayout_navigation_has_menu_back);
        tvTitle = (TextView) findViewById(R.id.tv_navigation_has_menu_title);
        imageViewMenu = (ImageView) findViewById(R.id.imageView_navigation_has_menu_menu);
        tvTitle.setText(R.string.timing_control);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //召唤添加新的定时的按钮
        imageViewMenu.setImageResource(R.drawable.add);
        // Opens TimingSetActivity with the current device and waits for no result. The new timer
        // shows up either through the create reply (value "1"), which triggers a pull, or through
        // the pull in onRestart.
        imageViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到定时的页面
                Intent intent = new Intent();
                intent.setClass(TimingControlActivity.this, TimingSetActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent);
            }
        });
    }
    /**
     * 按顺序
     * 1、初始化组件
     * 2、设置监听事件
     * 3、UI处理
     */

    public void initView() {
        listViewSetTime = (ListView) findViewById(R.id.lv_set_time);
        //长按事件，删除
        listViewSetTime.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast assumes the adapter's items are TimingShowBean objects.
                TimingShowBean timingShowBean = (TimingShowBean) parent.getItemAtPosition(position);
                showDeleteTiming(timingShowBean.getTimerId());
                // Returning true consumes the long press, so the item click that opens the edit
                // page does not also fire.
                return true;
            }
        });
        //点击跳转到修改页面
        listViewSetTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TimingShowBean timingShowBean = (TimingShowBean) parent.getItemAtPosition(position);
                Intent intentTimingModify = new Intent(TimingControlActivity.this, TimingModifyActivity.class);
                intentTimingModify.putExtra(Constants.EXTRA_TIMING_SHOW_BEAN, timingShowBean);
                intentTimingModify.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intentTimingModify);
            }
        });
        //设置适配器
        timingSetAdapter = new TimingSetAdapter(timingShowBeans, this,this);
        listViewSetTime.setAdapter(timingSetAdapter);
    }

    private void initData() {
        //请求数据
        pullTimingData();
    }

    /**
     * 确认是否删除
     *
     */
    private void showDeleteTiming(final String timeID) {
        // No only dismisses the dialog. Yes sends the delete command, and the list changes only
        // when a "5" reply triggers a new pull.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.make_sure_to_delete_this_timing);
        builder.setTitle(R.string.tips);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //取消删除，关闭对话框
                dialog.dismiss();
            }
        });
        // The delete JSON carries the timer id, the current time and the device id, and it is sent
        // over SIP as a text message.
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //进行删除
                JSONObject object = JsonUtils.getInstance(TimingControlActivity.this).deleteTimeJson(timeID, Utils.getCurrentTime(),deviceBean.getDeviceId());
                SipUtil.getSipUtilInstance().sendTextMessage(object);
            }
        });
        builder.create().show();
    }

    /**
     * 拉取定时的数据
     * 1、建立客户端
     * 2、设置基本信息
     * 3、post
     * 4、处理返回结果
     */
    private void pullTimingData() {
        //1、基本地址
        String url = Constants.HOST + Constants.APP_SEARCH_TIMER;
        // A new client is created for each pull, and nothing is stored between calls.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // With the JSON streamer on, loopj sends the params as a JSON body. A null elapsed-field
        // name leaves out the elapsed-time entry it would otherwise add.
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        //参数部分
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("deviceid", deviceBean.getDeviceId());
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("TimingControlActivity", "object:" + object.toString());
                    // optInt returns 0 for a missing key, so a body without code or result changes
                    // nothing except the redraw in finally.
                    int code = object.optInt("code");
                    int result = object.optInt("result");
                    // Only code 200 with result 2003 replaces the list. Result 1004 sets
                    // Constants.RESET, shows a toast and closes the page. Any other result leaves
                    // the list as it is.
                    if (code == 200) {
                        if (result == 2003) {
                            JSONArray info = object.optJSONArray("info");
                            ArrayList<TimingShowBean> list = new ArrayList<TimingShowBean>();
                            // Example: info [{"timerid":"a","loop":["1","7"],"enable":"1"}] gives
                            // one bean with timer id "a", loop ["1","7"] and enable "1". Keys that
                            // are missing become "".
                            for (int j = 0; j < info.length(); j++) {
                                JSONObject jsonObject = info.getJSONObject(j);
                                TimingShowBean timingShowBean = new TimingShowBean();
                                timingShowBean.setDeviceId(jsonObject.optString("deviceid"));
                                timingShowBean.setCreateTime(jsonObject.optString("createtime"));
                                timingShowBean.setTimerId(jsonObject.optString("timerid"));
                                JSONArray loop = jsonObject.optJSONArray("loop");
                                ArrayList<String> loops = new ArrayList<>();
                                for (int k = 0; k < loop.length(); k++) {
                                    // Day codes stay as strings; TimingModifyActivity reads "1" to
                                    // "6" as Monday to Saturday and "7" as Sunday.
                                    loops.add(loop.optString(k));
                                }
                                timingShowBean.setLoop(loops);
                                timingShowBean.setValue(jsonObject.optString("value"));
                                timingShowBean.setCtrlId(jsonObject.optString("ctrlid"));
                                timingShowBean.setEnable(jsonObject.optString("enable"));
                                // The alarm time is stored as the whole string;
                                // TimingModifyActivity later cuts the hour and minute out of it at
                                // fixed offsets.
                                timingShowBean.setAlarmTime(jsonObject.optString("alarmtime"));
                                list.add(timingShowBean);
                            }
                            // Entries are built in a local list and replace the contents only after
                            // the whole info array parses, so a JSONException partway through adds
                            // none of them.
                            timingShowBeans.clear();
                            timingShowBeans.addAll(list);
                        } else if (result == 1004) {
                            //重新登陆
                            Constants.RESET = 1;
                            Toast.makeText(TimingControlActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after a success, a JSONException or an unmatched result alike, so the
                    // adapter always redraws. loopj delivers this callback on the looper of the
                    // thread that created the handler, and pullTimingData is called from the main
                    // thread.
                    timingSetAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });

    }

    /**
     * 实现适配器回调接口的方法，控制定时的开启和关闭
     *
     * @param position
     * @param imageView 控制按钮
     */
    @Override
    public void callback(int position, ImageView imageView) {
        // The button's selected state decides the command. When it is unselected, control code "4"
        // is sent for that row's timer; when it is selected, code "5" is sent. Example: tapping
        // the unselected button in row 2 sends controlTimeJson(id of row 2, "4"). The row changes
        // only when a reply with value "7" to "10" arrives.
        if (!imageView.isSelected()) {
            JSONObject object = JsonUtils.getInstance(this).controlTimeJson(timingShowBeans.get(position).getTimerId(), "4");
            SipUtil.getSipUtilInstance().sendTextMessage(object);
        } else {
            JSONObject object = JsonUtils.getInstance(this).controlTimeJson(timingShowBeans.get(position).getTimerId(), "5");
            SipUtil.getSipUtilInstance().sendTextMessage(object);

        }
    }

    /**
     * 定时控制的广播接收器
     */
    class TimingControlReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra may be missing, in which case msgBean is null; the handler checks for null
            // before using it.
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Log.e("will", "timing control onReceive" + msgBean);
            // Message.obtain takes a pooled message. Posting it moves handling to the handler's
            // thread, where toasts and adapter changes can run.
            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = msgBean;
            handler.sendMessage(msg);
        }
    }
}
