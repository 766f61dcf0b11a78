/*
 * Shows one smart socket, lets the user switch it on or off, and shows its last reported energy
 * reading. On creation it finds this device's switch control row in the local control database and
 * posts one HTTP request for the device's current values. Each value returned is queued to the
 * main-thread handler as UPDATE_DEVICE_STATE. While the screen is started, a broadcast receiver
 * forwards pushed messages to the same handler as HANDLE_MSG. The handler maps each message's
 * control id back to a control row and updates the switch icon or the energy text according to
 * that row's action id.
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
import android.widget.ImageView;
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
import com.calvemex.smarthome.util.JsonUtils;
import com.calvemex.smarthome.util.SipUtil;
import com.calvemex.smarthome.util.Utils;
import com.calvemex.smarthome.widget.WaitingDialog;
import com.calvemex.smarthome.widget.WhewView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能插座界面
 */
public class SocketActivity extends Activity
{
    private final static int UPDATE_DEVICE_STATE = 107;// 初始化拉取的设备状态
    /**
     * PULL_DATA_SUCCESS and PULL_DATA_FAILURE equal 1 and 2, so the handler's case 1 and case 2
     * receive these two pull results.
     */
    private final static int PULL_DATA_SUCCESS = 0x01;// 主动拉取数据成功
    private final static int PULL_DATA_FAILURE = 0x02;// 主动拉取数据失败
    /**
     * Carries a MsgBean that SocketReceiver forwards from a broadcast; the object may be null.
     */
    private static final int HANDLE_MSG = 106;

    private LinearLayout llBack; // 返回按钮
    private TextView tvTitle;// 标题栏
    /**
     * Its selected state stands for the socket's on/off state, and the click handler reads it to
     * choose the value to send.
     */
    private ImageView switchCheckBox; //switch 按钮
    private TextView tv_location; //插座位置
    private LinearLayout ll_time;
    private LinearLayout ll_log;
    private DeviceBean deviceBean;
    private TextView tv_power; //全局电量记录
    /**
     * Shows only the time part of the reading's timestamp, as cut in pullDeviceData.
     */
    private TextView tvPowerTime;
    /**
     * One timer serves every delayPost call; each tap schedules a new task on it.
     */
    private Timer mTimer;
    private TimerTask mTask;
    private SocketReceiver receiver;
    /**
     * Control row for this device's switch action, looked up once in onCreate; when it is null,
     * taps send no control message.
     */
    private CtrlBean ctrlBeanSwitch;
    private CtrlSQLiteHelp ctrlSQLiteHelp;
    private WaitingDialog waitingDialog; //加载进度提示框
    private WhewView wv_XiuXiu; // 控制时等待动画
    /**
     * Created on the main thread, so every case runs there and may touch views; the network
     * callback and the receiver only post messages to it.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // Case 1 and case 2 are the end of the pull, successful or failed, and either one
                // closes the waiting dialog.
                case 1:
                    waitingDialog.cancel();
                    break;
                case 2:
                    waitingDialog.cancel();
                    break;
                case HANDLE_MSG:
                    MsgBean mebBean = (MsgBean) msg.obj;
                    if (mebBean != null)
                    {
                        // The message only names a control id, so the control row is looked up to
                        // learn which device and action it belongs to.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", mebBean.getCtrlId());
                        // Broadcasts can concern any device; only those whose control row belongs
                        // to the device shown here change this screen.
                        if (ctrlBean != null && ctrlBean.getDevice_id().equals(deviceBean.getDeviceId()))
                        {
                            // Any message for this device stops the waiting animation started by a
                            // tap, whatever its action or value.
                            wv_XiuXiu.stop();
                            switch (ctrlBean.getAction_id())
                            {
                                case "c30da48a-a7b2-11e5-b360-b8975ab8b52a": //开关
                                    Log.e("will","开关："+mebBean.getValue());
                                    // Value "0" clears the selection and "1" sets it; for example
                                    // a report of "1" selects the icon. "255" and any other value
                                    // leave the icon as it is.
                                    if (mebBean.getValue().equals("0"))
                                    {
                                        switchCheckBox.setSelected(false);
                                    }
                                    else if (mebBean.getValue().equals("1"))
                                    {
                                        switchCheckBox.setSelected(true);
                                    }
                                    else if (mebBean.getValue().equals("255"))
                                    {
                                        //控制失败，待处理
                                    }
                                    break;
                                case "a1748f8e-a7b3-11e5-b360-b8975ab8b52a": //电量
                                    // Shows the raw value with the unit appended, so a value of
                                    // "3.2" becomes "3.2kw·h".
                                    tv_power.setText(mebBean.getValue() + "kw·h");
                                    tvPowerTime.setText(mebBean.getInitTime());
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                // Pulled values skip the device check used for HANDLE_MSG, since the request was
                // made for this device's id, and they do not stop the waiting animation.
                case UPDATE_DEVICE_STATE:
                    if (msg != null)
                    {
                        MsgBean bean = (MsgBean) msg.obj;
                        if (bean != null)
                        {
                            CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", bean.getCtrlId());
                            if (ctrlBean != null)
                            {
                                switch (ctrlBean.getAction_id())
                                {
                                    case "c30da48a-a7b2-11e5-b360-b8975ab8b52a": //开关
                                        if (bean.getValue().equals("0"))
                                        {
                                            switchCheckBox.setSelected(false);
                                        }
                                        else if (bean.getValue().equals("1"))
                                        {
                                            switchCheckBox.setSelected(true);
                                        }
                                        break;
                                    case "a1748f8e-a7b3-11e5-b360-b8975ab8b52a": //电量
                                        tv_power.setText(bean.getValue() + "kw·h");
                                        tvPowerTime.setText(bean.getInitTime());
                                        break;
                                    // For this third action only "0" is tested, and no branch
                                    // changes any view, so such entries leave the screen
                                    // unchanged.
                                    case "97e72359-a7b2-11e5-b360-b8975ab8b52a":
                                        if (bean.getValue().equals("0"))
                                        {
                                            //无新日志信息
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The starting intent must carry a DeviceBean under EXTRA_DEVICE_BEAN, because its id is used
     * at once. initView must run before set_time and set_log, which attach listeners to views it
     * finds, and before any handler message uses those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_socket);
        receiver = new SocketReceiver();
        mTimer = new Timer();
        waitingDialog = WaitingDialog.getInstance(this);
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        // Matches both this device id and the switch action id; clicks use the resulting row's id
        // as the control target.
        ctrlBeanSwitch = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id", "c30da48a-a7b2-11e5-b360-b8975ab8b52a");
        initView();
        initNavigation();
        pullDeviceData();
        set_time();
        set_log();
    }

    /**
     * Registering here and unregistering in onStop means pushed messages reach this screen only
     * while it is visible; the HTTP pull reaches the handler whether or not the screen is visible.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarthome.intent.action.BASIC_SET_ACK");//抄收到信息
        filter.addAction("smarthome.intent.action.AUTO_REPORT");//接收到自动上报信息
        filter.addAction("smarthome.intent.action.DEVICE_STATE");// 设备状态
        Utils.registerAppReceiver(this, receiver, filter);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Pairs with the registration in onStart, so each start has exactly one matching
        // unregister.
        unregisterReceiver(receiver);
    }
    /**
     * 初始化标题栏
     */
    public void initNavigation ()
    {
        llBack = (LinearLayout) this.findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) this.findViewById(R.id.tv_activity_title);
        tvTitle.setText(deviceBean.getName());
        llBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * 初始化插座界面
     */
    public void initView ()
    {
        wv_XiuXiu = (WhewView) this.findViewById(R.id.wv_switch_curtainDetail);
        ll_time = (LinearLayout) this.findViewById(R.id.sc_time);//定时栏目
        ll_log = (LinearLayout) this.findViewById(R.id.sc_log);//操作日志栏目
        tv_location = (TextView) this.findViewById(R.id.tv_socket_location);
        tv_location.setText(deviceBean.getLocation());
        tv_power = (TextView) this.findViewById(R.id.sc_power);
        tvPowerTime = (TextView) this.findViewById(R.id.tv_power_time);

        this.switchCheckBox = (ImageView) this.findViewById(R.id.cb_socket_switch);
        this.switchCheckBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps are blocked at once, and delayPost re-enables the icon three seconds later.
                switchCheckBox.setClickable(false);
                JSONObject json;
                // A selected icon sends "0" and an unselected one sends "1"; the icon itself
                // changes only when a reply comes back through the handler.
                if (switchCheckBox.isSelected())
                {
                    if (ctrlBeanSwitch != null)
                    {
                        wv_XiuXiu.start();
                        delayPost(switchCheckBox);
                        // Builds the control message from the switch control id, the target value
                        // and today's date in yyyy/MM/dd form, then hands it to the SIP layer to
                        // send.
                        json = JsonUtils.getInstance(SocketActivity.this).controlToJson(ctrlBeanSwitch.getId(), "0", Utils.getCurrentTime("yyyy/MM/dd"));
                        SipUtil.getSipUtilInstance().sendTextMessage(json);
                    }

                }
                else
                {
                    if (ctrlBeanSwitch != null)
                    {
                        wv_XiuXiu.start();
                        delayPost(switchCheckBox);
                        json = JsonUtils.getInstance(SocketActivity.this).controlToJson(ctrlBeanSwitch.getId(), "1", Utils.getCurrentTime("yyyy/MM/dd"));
                        SipUtil.getSipUtilInstance().sendTextMessage(json);
                    }
                }
            }
        });
    }
    // 点击定时栏目前往定时控制界面
    public void set_time ()
    {
        ll_time.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The same DeviceBean is passed on so the timing screen works on this socket.
                Intent intent = new Intent(SocketActivity.this, TimingControlActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent);
            }
        });

    }

    // 点击操作日志栏目前往操作日志界面
    public void set_log ()
    {
        ll_log.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent_log = new Intent(SocketActivity.this, OperationLogActivity.class);
                intent_log.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent_log);
            }
        });

    }

    /**
     * 主动拉取设备数据
     */
    private void pullDeviceData()
    {
        // Posts userid, accesstoken, gatewayid and deviceid as a JSON body; the reply arrives in
        // the callbacks below.
        String url = Constants.HOST + Constants.DEVICE_DETAIL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // A null elapsed field keeps the streamer from adding its own timing field, so the body
        // holds only the four fields put below.
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("deviceid", deviceBean.getDeviceId());
        client.post(url, params, new AsyncHttpResponseHandler()
        {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes)
            {
                try
                {
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("SocketActivity", "object:" + object.toString());
                    int result = object.optInt("result");
                    String msg = object.optString("msg");
                    // Result 2003 carries an info array of current values; each entry becomes its
                    // own message, so the handler updates one view per entry.
                    if (result == 2003)
                    {
                        JSONArray infos = object.optJSONArray("info");
                        for (int j = 0; infos != null && j < infos.length(); j++)
                        {
                            JSONObject MsgJsonObject = infos.optJSONObject(j);
                            final MsgBean msgBean = new MsgBean();
                            // Keeps only the part after the first space, so "D 14:30" is shown as
                            // "14:30"; a timestamp without a space, or an empty one, is kept
                            // whole.
                            String[] initTime = MsgJsonObject.optString("inittime").split(" ");
                            msgBean.setInitTime(initTime.length > 1 ? initTime[1] : initTime[0]);
                            msgBean.setValue(MsgJsonObject.optString("value"));
                            msgBean.setCtrlId(MsgJsonObject.optString("ctrlid"));

                            Message message = Message.obtain();
                            message.what = UPDATE_DEVICE_STATE;
                            message.obj = msgBean;
                            handler.sendMessage(message);
                        }
                    }
                    else if (result == 1004)
                    {
                        Constants.RESET = 1;
                        Toast.makeText(SocketActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                        SocketActivity.this.finish();
                    }
                    // Sent for every reply that parses, including 1004, so the handler's case 1
                    // closes the dialog; a reply that is not valid JSON skips this line.
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable)
            {
                // A network failure or timeout only closes the dialog; the views keep the values
                // they already show.
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });
    }

    /**
     * 3秒后恢复控件可点击
     */
    private void delayPost(final View view)
    {
        // A new task is made on each call and mTask keeps only the latest one; the task runs on
        // the timer thread.
        mTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // Views are changed on the main thread, not the timer's.
                view.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        view.setClickable(true);
                    }
                });
            }
        };
        mTimer.schedule(mTask, 3 * 1000);
    }



    /**
     * 接受服务器消息广播
     */
    class SocketReceiver extends BroadcastReceiver
    {
        /**
         * Forwards every broadcast without filtering, and the handler decides whether it concerns
         * this device.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.e("will","socket receive message");
            // Null if the intent lacks the extra; the HANDLE_MSG case ignores a null object.
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Message message = Message.obtain();
            message.what = HANDLE_MSG;
            message.obj = msgBean;
            handler.sendMessage(message);
        }
    }

}
