/*
 * Shows the gateway's robots in a list and reacts to results about robots that arrive as
 * broadcasts. Each onResume picks a language code and calls pullData, which posts to the
 * robot-list API and replaces totalList before the adapter is refreshed. Tapping a row opens the
 * edit screen, a long press offers deletion over SipUtil, and the menu icon opens the create
 * screen. RobotControlReceiver, registered only between onStart and onStop, passes each ROBOT or
 * ROBOT_TIME broadcast's MsgBean to the main-thread handler. The handler closes the waiting dialog
 * and shows a toast for the result code, reloading the list after a successful delete.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.adapter.RobotControlAdapter;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.MsgBean;
import com.calvemex.smarthome.bean.RobotControlBean;
import com.calvemex.smarthome.util.JsonUtils;
import com.calvemex.smarthome.util.SipUtil;
import com.calvemex.smarthome.util.Utils;
import com.calvemex.smarthome.widget.AutoListView;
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

public class RobotControlActivity extends Activity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    private LinearLayout llBack;
    private ImageView imMenu;
    private TextView tvTitle;
    private RelativeLayout rlNavigation;
    private ListView listView;
    /**
     * Backing list owned by the adapter; pullData clears and refills it in place so the adapter
     * keeps the same reference.
     */
    private ArrayList<RobotControlBean> totalList;
    private RobotControlAdapter adapter;
    private RobotControlReceiver robotControlReceiver;
    private PopupWindow popupWindow;
    /**
     * Either "en" or "cn"; set in onResume before pullData sends it as the "lang" parameter.
     */
    private String language_type;
    /**
     * The list's refresh and load callbacks post these two codes; handleMessage has no branch for
     * them.
     */
    private static final int ON_REFRESH = 1;
    private static final int ON_LOAD = 2;
    /**
     * Message codes for robot results and robot-timer results, kept apart from ON_REFRESH and
     * ON_LOAD.
     */
    private static final int HANDLE_MSG = 0X6a;
    private static final int TIME_MSG = 0X6b;
    private WaitingDialog waitingDialog;
    /**
     * Runs on the main thread, so broadcast results can show toasts and call pullData. Every
     * message, whatever its code, first cancels the waiting dialog that showDeleteDialog opens.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (waitingDialog != null) {
                waitingDialog.cancel();
            }
            switch (msg.what) {
                case HANDLE_MSG:
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if (msgBean != null) {
                        String value = msgBean.getValue();
                        int index = -1;
                        // Maps the broadcast value to a toast index. The mapping is not in order:
                        // "5" goes to 6 (delete success) and "7" goes to 4 (execute success). Any
                        // other value, or null, leaves index at -1, which matches no toast.
                        switch (value) {
                            case "1":
                                //创建成功
                                index = 0;
                                break;
                            case "2":
                                //创建失败
                                index = 1;
                                break;
                            case "3":
                                //修改成功
                                index = 2;
                                break;
                            case "4":
                                //修改失败
                                index = 3;
                                break;
                            case "5":
                                // Value "5" is delete success, and index 6 both toasts and reloads
                                // the list.
                                index = 6;
                                break;
                            case "6":
                                index = 7;
                                break;
                            // Values "7" and "8" are execute success and execute failure, placed
                            // at indexes 4 and 5.
                            case "7":
                                index = 4;
                                break;
                            case "8":
                                index = 5;
                                break;
                        }
                        switch (index) {
                            case 0:
                                Toast.makeText(RobotControlActivity.this, R.string.create_robot_success, Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                Toast.makeText(RobotControlActivity.this, R.string.create_robot_failure, Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                Toast.makeText(RobotControlActivity.this, R.string.modify_robot_success, Toast.LENGTH_SHORT).show();
                                break;
                            case 3:
                                Toast.makeText(RobotControlActivity.this, R.string.modify_robot_failure, Toast.LENGTH_SHORT).show();
                                break;
                            case 4:
                                Toast.makeText(RobotControlActivity.this, R.string.execute_robot_success, Toast.LENGTH_SHORT).show();
                                break;
                            case 5:
                                Toast.makeText(RobotControlActivity.this, R.string.execute_robot_failure, Toast.LENGTH_SHORT).show();
                                break;
                            case 6:
                                Toast.makeText(RobotControlActivity.this, R.string.delete_robot_success, Toast.LENGTH_SHORT).show();
                                // Only a successful delete reloads from the server, so the removed
                                // robot drops out of totalList.
                                pullData();
                                break;
                            case 7:
                                Toast.makeText(RobotControlActivity.this, R.string.delete_robot_failure, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                    break;
                // Timer results use their own value table: "1" to "6" map in order to indexes 0 to
                // 5, and each shows a long toast.
                case TIME_MSG:
                    MsgBean msgBean_time = (MsgBean) msg.obj;
                    if (msgBean_time != null) {
                        String value = msgBean_time.getValue();
                        int index = -1;
                        switch (value) {
                            case "1":
                                //创建成功
                                index = 0;
                                break;
                            case "2":
                                //创建失败
                                index = 1;
                                break;
                            case "3":
                                //修改成功
                                index = 2;
                                break;
                            case "4":
                                //修改失败
                                index = 3;
                                break;
                            case "5":
                                //删除成功
                                index = 4;
                                break;
                            case "6":
                                //删除失败
                                index = 5;
                                break;
                        }
                        switch (index) {
                            case 0:
                                Toast.makeText(RobotControlActivity.this, R.string.create_robot_time_success, Toast.LENGTH_LONG).show();
                                break;
                            case 1:
                                Toast.makeText(RobotControlActivity.this, R.string.create_robot_time_failure, Toast.LENGTH_LONG).show();
                                break;
                            case 2:
                                Toast.makeText(RobotControlActivity.this, R.string.modify_robot_time_success, Toast.LENGTH_LONG).show();
                                break;
                            case 3:
                                Toast.makeText(RobotControlActivity.this, R.string.modify_robot_time_failure, Toast.LENGTH_LONG).show();
                                break;
                            case 4:
                                Toast.makeText(RobotControlActivity.this, R.string.delete_robot_time_success, Toast.LENGTH_LONG).show();
                                break;
                            case 5:
                                Toast.makeText(RobotControlActivity.this, R.string.delete_robot_time_failure, Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before onStart, because it creates the receiver that onStart
        // registers.
        setContentView(R.layout.activity_robot_control);
        initNavigation();
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver listens to both robot actions, and onReceive tells them apart by action
        // string.
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarthome.intent.action.ROBOT");
        filter.addAction("smarthome.intent.action.ROBOT_TIME");
        Utils.registerAppReceiver(this, robotControlReceiver, filter);
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so broadcasts are handled only while the
        // activity is visible.
        unregisterReceiver(robotControlReceiver);
    }

    private void initNavigation() {
        rlNavigation = (RelativeLayout) findViewById(R.id.relativeLayout_navigation_has_menu);
        llBack = (LinearLayout) findViewById(R.id.linearLayout_navigation_has_menu_back);
        tvTitle = (TextView) findViewById(R.id.tv_navigation_has_menu_title);
        imMenu = (ImageView) findViewById(R.id.imageView_navigation_has_menu_menu);
        // The navigation menu icon is replaced with an add icon, which opens robot creation.
        imMenu.setImageResource(R.drawable.add);

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RobotControlActivity.this.finish();
            }
        });
        tvTitle.setText(R.string.robot_control_robot_control);
        imMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RobotControlActivity.this, CreateRobotActivity.class);
                RobotControlActivity.this.startActivity(intent);


                // Finishes this screen after starting creation, so backing out of creation does
                // not return here.
                RobotControlActivity.this.finish();


            }
        });
    }

    private void initView() {
        // The receiver is created once, here, and reused for every onStart and onStop pair.
        robotControlReceiver = new RobotControlReceiver();
        // The dialog is shown while a delete request is pending and is closed by the next handler
        // message.
        waitingDialog = WaitingDialog.getInstance(this);
        listView = (ListView) findViewById(R.id.lv_robotControl);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row straight from totalList by position, which lines up with the
                // adapter because both share the same list.
                RobotControlBean robotControlBean = totalList.get(position);
                showDeleteDialog(robotControlBean);
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selected bean goes to the edit screen as an extra. When the user comes back,
                // onResume reloads the list.
                RobotControlBean robotControlBean = (RobotControlBean) parent.getItemAtPosition(position);
                Intent intent = new Intent(RobotControlActivity.this, EditRobotNewActivity.class);
                intent.putExtra(Constants.EXTRA_ROBOT_BEAN, robotControlBean);
                startActivity(intent);
            }
        });
    }

    /**
     * Asks for confirmation before deleting. The result is not handled here: it comes back later
     * through the handler's HANDLE_MSG branch.
     */
    private void showDeleteDialog(final RobotControlBean robotControlBean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.make_sure_to_delete_this_robot);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // preinstalled robots (is_init 1-5) cannot be deleted
                if (!robotControlBean.getIsInit().equals("1") &&
                        !robotControlBean.getIsInit().equals("2") &&
                        !robotControlBean.getIsInit().equals("3") &&
                        !robotControlBean.getIsInit().equals("4") &&
                        !robotControlBean.getIsInit().equals("5")) {
                    // The dialog is shown before sending, and stays up until the handler receives
                    // a message.
                    waitingDialog.show();
                    // Builds the delete request for this robot id and sends it as a SIP text
                    // message, not over HTTP.
                    JSONObject jsonObject = JsonUtils.getInstance(RobotControlActivity.this).deleteRobotJson(robotControlBean.getRobotId());
                    SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
                } else {
                    // Refuses locally, so nothing is sent for preinstalled robots.
                    Toast.makeText(RobotControlActivity.this, R.string.preinstall_robot_can_not_delete, Toast.LENGTH_LONG).show();
                }
            }


        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only closes the dialog, and the robot is left untouched.
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void initData() {
        // The list starts empty, so the ListView shows nothing until the first pullData reply
        // arrives.
        totalList = new ArrayList<>();
        adapter = new RobotControlAdapter(totalList, this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Derives the language code from the current configuration locale each time the screen
        // resumes, so a language change takes effect on return.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        Log.e("trace", "language_type:" + language);
        // Any language code ending in "en" is sent as "en", and everything else as "cn". For
        // example, "en" gives "en" and "zh" gives "cn".
        if (language.endsWith("en")) {
            language_type = "en";
        } else {
            language_type = "cn";
        }
        // language_type was just set to "en" or "cn", so the list is fetched on every resume.
        if (!TextUtils.isEmpty(language_type)) {
            pullData();
        } else {
            Toast.makeText(this, R.string.pull_language_type_failure, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the full robot list for the current user and gateway, then replaces totalList. It is
     * called on every resume and after each successful delete. Requests are not cancelled or
     * deduplicated, so the last reply to arrive wins.
     */
    private void pullData() {
        String url = Constants.HOST + Constants.API_APP_ROBOT_LIST;
        // A new client is made on each call with a 10-second timeout. When the request fails or
        // times out, onFailure shows the timeout toast.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        // Parameters are sent as a JSON body. The elapsed field is switched off so only the listed
        // keys are posted.
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        // Start 0 and pageCount 0 are sent for every request, so the list is always loaded as one
        // page from the beginning.
        params.put("start", 0);
        params.put("pageCount", 0);
        params.put("lang", language_type);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("RobotControlActivity", "object:" + object.toString());
                    int result = object.optInt("result");
                    int code = object.optInt("code");
                    // Only code 200 together with result 2003 replaces the list. Result 1004 ends
                    // the session screen, and any other result leaves totalList unchanged.
                    if (code == 200) {
                        if (result == 2003) {
                            JSONArray array = object.optJSONArray("info");
                            // Parsed into a temporary list first, so totalList keeps its old
                            // contents if parsing throws partway.
                            ArrayList<RobotControlBean> temp_list = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.optJSONObject(i);
                                RobotControlBean robotControlBean = new RobotControlBean();
                                robotControlBean.setCreateTime(jsonObject.optString("createtime"));
                                robotControlBean.setRobotName(jsonObject.optString("robotname"));
                                robotControlBean.setEnable(jsonObject.optString("enable"));
                                robotControlBean.setLength(jsonObject.optString("length"));
                                robotControlBean.setRobotId(jsonObject.optString("robotid"));
                                robotControlBean.setUser(jsonObject.optString("user"));
                                robotControlBean.setEnd(jsonObject.optString("end"));
                                robotControlBean.setBegin(jsonObject.optString("begin"));
                                robotControlBean.setIsInit(jsonObject.optString("is_init"));
                                // is_set is read as an int. Missing or non-numeric values become
                                // 0, and then the timer fields below are skipped.
                                robotControlBean.setIs_set(jsonObject.optInt("is_set"));
                                //向bean里面插入机器人的定时相关信息
                                if (jsonObject.optInt("is_set") == 1) {
                                    robotControlBean.setAlarm_time(jsonObject.optString("alarm_time"));
                                    robotControlBean.setTimerid(jsonObject.optString("timerid"));

                                    JSONArray loop_arry = jsonObject.optJSONArray("loop");
                                    ArrayList<String> loop_temp = new ArrayList<>();
                                    // Copies each entry of the "loop" array as a string, keeping
                                    // the server's order.
                                    for (int j = 0; j < loop_arry.length(); j++) {
                                        loop_temp.add(loop_arry.optString(j));
                                    }
                                    robotControlBean.setLoop(loop_temp);
                                    robotControlBean.setTimer_createtime(jsonObject.optString("timer_createtime"));

                                }

                                temp_list.add(robotControlBean);
                            }
                            // Clearing and adding into the same list object keeps the adapter's
                            // reference valid.
                            totalList.clear();
                            totalList.addAll(temp_list);
                        } else if (result == 1004){
                            // Result 1004 sets the shared RESET flag to 1, tells the user to log
                            // in again, and closes this screen.
                            Constants.RESET = 1;
                            Toast.makeText(RobotControlActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success, after a JSON error and after a non-matching result
                    // alike. The adapter always redraws from whatever totalList holds.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any HTTP failure, including a timeout, shows the same long toast and leaves the
                // current list as it is.
                Toast.makeText(RobotControlActivity.this, R.string.connect_time_out, Toast.LENGTH_LONG).show();
            }
        });
    }



    @Override
    public void onRefresh() {
        // Posts ON_REFRESH right away. The handler only cancels the waiting dialog for it, and
        // nothing is reloaded.
        handler.sendEmptyMessage(ON_REFRESH);
    }

    @Override
    public void onLoad() {
        // Posts ON_LOAD after 2000 ms, with the same effect as onRefresh once it arrives.
        handler.sendEmptyMessageDelayed(ON_LOAD, 2000);
    }

    /**
     * Forwards broadcasts to the handler, where UI work is done. Each forwarded message carries
     * the intent's MsgBean, which may be null. A null bean just cancels the waiting dialog.
     */
    class RobotControlReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The constant is the receiver, so a broadcast with no action throws here rather than
            // being silently ignored.
            if (action.equals("smarthome.intent.action.ROBOT")) {
                // Robot results are tagged HANDLE_MSG. They cover create, modify, execute and
                // delete outcomes.
                MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
                Log.e("trace", "robot control onReceive" + msgBean);
                Message msg = Message.obtain();
                msg.what = HANDLE_MSG;
                msg.obj = msgBean;
                handler.sendMessage(msg);
            } else if (action.equals("smarthome.intent.action.ROBOT_TIME")){
                // Timer results are tagged TIME_MSG, so the handler reads their value with the
                // timer table.
                MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
                Log.e("trace", "robot time onReceive" + msgBean);
                Message msg = Message.obtain();
                msg.what = TIME_MSG;
                msg.obj = msgBean;
                handler.sendMessage(msg);
            }

        }
    }

}
