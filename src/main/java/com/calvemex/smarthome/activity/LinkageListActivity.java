/*
 * Shows the gateway's linkages in a list and lets the user add, edit, delete, start and stop them.
 * pullData loads the list with an HTTP POST into totalList, which the adapter reads. Deletes,
 * starts and stops go out as JSON text messages through SipUtil, and their outcomes come back as
 * broadcasts. LinkageListReceiver is registered between onStart and onStop and forwards each
 * broadcast MsgBean to handler, which shows a toast, patches a row, or clears the list and reloads
 * it. The waiting dialog is shown when a request goes out and cancelled when the HTTP reply or a
 * broadcast arrives.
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
import com.calvemex.smarthome.activity.adapter.LinkageListAdapter;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.LinkageBean;
import com.calvemex.smarthome.bean.MsgBean;
import com.calvemex.smarthome.util.JsonUtils;
import com.calvemex.smarthome.util.SipUtil;
import com.calvemex.smarthome.util.Utils;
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
 * 联动list
 * <ul>
 * <li>添加联动</li>
 * <li>选中联动执行</li>
 * <li>删除联动</li>
 * <li>联动内容设置</li>
 * </ul>
 */
public class LinkageListActivity extends Activity implements LinkageListAdapter.LinkageListAdapterListener {

    /**
     * Request code shared by the add screen and the edit screen, so onActivityResult handles both
     * results the same way.
     */
    private static final int REQUEST_CODE_LINKAGE_CREATE = 1;

    /**
     * Backing list handed to the adapter by reference in initData, so every change here must be
     * followed by adapter.notifyDataSetChanged before the list view shows it. Only pullData fills
     * it, and handler clears it before reloads.
     */
    private ArrayList<LinkageBean> totalList = new ArrayList<>();

    private LinkageListAdapter adapter;

    /**
     * Shared waiting dialog obtained in initView. It is shown when a request is sent and cancelled
     * in pullData's callbacks or at the start of handleMessage.
     */
    private WaitingDialog waitingDialog;

    private LinearLayout llBack;
    private ImageView imageViewMenu;
    private TextView tvTitle;
    private RelativeLayout llNavigation;
    private ListView listView;

    /**
     * Created in initView, which onCreate runs before onStart registers it, so registration never
     * receives null.
     */
    private LinkageListReceiver receiver;

    /**
     * The what code LinkageListReceiver uses to hand a MsgBean to handler; handleMessage acts only
     * on this value.
     */
    private static final int HANDLE_MSG = 106;

    /**
     * Scratch holder written on each pass of pullData's parse loop. A new bean is created per row,
     * so rows in totalList never share an instance; after a parse it holds the last row.
     */
    private LinkageBean linkageBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_list);

        // initView must run before initData, because initData attaches the adapter to the listView
        // that initView looks up.
        initNavigation();
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listens only for the linkage action. The receiver is registered only while the activity
        // is started, so broadcasts sent while it is stopped are not seen.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("smarthome.intent.action.LINKAGE");
        Utils.registerAppReceiver(this, receiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart.
        unregisterReceiver(receiver);
    }

    private void initNavigation() {
        llNavigation = (RelativeLayout) findViewById(R.id.relativeLayout_navigation_has_menu);
        llBack = (LinearLayout) findViewById(R.id.linearLayout_navigation_has_menu_back);
        tvTitle = (TextView) findViewById(R.id.tv_navigation_has_menu_title);
        imageViewMenu = (ImageView) findViewById(R.id.imageView_navigation_has_menu_menu);
        tvTitle.setText(R.string.linkage_list);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Turns the menu icon into an add button that opens LinkageAddActivity; on RESULT_OK,
        // onActivityResult shows the waiting dialog until the outcome broadcast arrives.
        imageViewMenu.setImageResource(R.drawable.add);
        imageViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LinkageListActivity.this, LinkageAddActivity.class);
                startActivityForResult(intent, REQUEST_CODE_LINKAGE_CREATE);
            }
        });
    }

    private void initView() {
        receiver = new LinkageListReceiver();
        waitingDialog = WaitingDialog.getInstance(this);
        listView = (ListView) findViewById(R.id.lv_linkageList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LinkageListActivity.this, LinkageAddNewActivity.class);
                // Passes the tapped row's name, id and triggered value from totalList at the
                // clicked position so the edit screen can load that linkage.
                intent.putExtra(Constants.EXTRA_LINKAGE_NAME, totalList.get(position).getLinkageName());
                intent.putExtra(Constants.EXTRA_LINKAGE_ID, totalList.get(position).getLinkageId());
                intent.putExtra("triggered", totalList.get(position).getTriggered());
                startActivityForResult(intent, REQUEST_CODE_LINKAGE_CREATE);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the item click does not also open the
                // edit screen.
                showDeleteDialog(totalList.get(position).getLinkageId());
                return true;
            }
        });
    }

    /**
     * Binds the adapter to totalList with this activity as its listener, then starts the first
     * load.
     */
    private void initData() {
        adapter = new LinkageListAdapter(this, totalList, this);
        listView.setAdapter(adapter);
        pullData();
    }

    /**
     * 删除联动dialog提醒
     *
     * @param linkageId 联动id
     */
    private void showDeleteDialog(final String linkageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.confirm_delete_linkage);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletion is only requested here. The row stays in totalList until a broadcast
                // with value "5" clears the list and reloads it, or "6" reports failure.
                JSONObject jsonObject = JsonUtils.getInstance(LinkageListActivity.this).deleteLinkageJson(linkageId);
                SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
                // The dialog stays up until handleMessage cancels it on the next broadcast.
                waitingDialog.show();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned intent is not read. A RESULT_OK from add or edit only shows the waiting
        // dialog, and the list refreshes when a "1" or "3" broadcast triggers pullData.
        if (requestCode == REQUEST_CODE_LINKAGE_CREATE) {
            if (resultCode == RESULT_OK) {
                waitingDialog.show();
            }
        }
    }

    /**
     * Posts userid, accesstoken and gatewayid as a JSON body to the linkage list endpoint and
     * rebuilds totalList from the reply. Each call shows the waiting dialog, and both callbacks
     * cancel it.
     */
    private void pullData() {
        waitingDialog.show();
        String URL = Constants.HOST + Constants.APP_SEARCH_LINKAGE_LIST;
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(10);
        RequestParams requestParams = new RequestParams();
        requestParams.setElapsedFieldInJsonStreamer(null);
        requestParams.setUseJsonStreamer(true);
        requestParams.put("userid", Constants.USERID);
        requestParams.put("accesstoken", Constants.ACCESSTOKEN);
        requestParams.put("gatewayid", Constants.GATEWAY_ID);
        httpClient.post(URL, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject result = new JSONObject(new String(bytes));
                    Log.e("LinkageListActivity", "object:" + result.toString());
                    // Only code 200 is acted on. Result 2003 carries the rows in info, and 1004
                    // closes the screen; any other value leaves totalList as it was.
                    if (result.optInt("code") == 200) {
                        JSONArray info = null;
                        switch (result.optInt("result")) {
                            //成功
                            case 2003:
                                info = result.optJSONArray("info");
                                //封装list
                                ArrayList<LinkageBean> tempList = new ArrayList<>();
                                // Each info element maps one to one onto a LinkageBean. Missing
                                // fields become empty strings through optString, so a row without
                                // "end" gets "".
                                for (int j = 0; j < info.length(); j++) {
                                    JSONObject infoTemp = info.optJSONObject(j);
                                    linkageBean = new LinkageBean();
                                    linkageBean.setLinkageId(infoTemp.optString("linkageid"));
                                    linkageBean.setLinkageName(infoTemp.optString("linkagename"));
                                    linkageBean.setLength(infoTemp.optString("length"));
                                    linkageBean.setBegin(infoTemp.optString("begin"));
                                    linkageBean.setEnd(infoTemp.optString("end"));
                                    linkageBean.setCreateTime(infoTemp.optString("createtime"));
                                    linkageBean.setTriggered(infoTemp.optString("triggered"));
                                    linkageBean.setEnable(infoTemp.optString("enable"));
                                    tempList.add(linkageBean);
                                }
                                // The reply replaces the rows, so overlapping reloads never show a
                                // linkage twice.
                                totalList.clear();
                                totalList.addAll(tempList);
                                break;
                            case 1004:
                                // Sets the shared reset flag, tells the user to log in again and
                                // closes this screen.
                                Constants.RESET = 1;
                                Toast.makeText(LinkageListActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                                finish();
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success, unknown result codes and JSON errors alike, so the list
                    // view matches totalList and the dialog does not stay up after a reply.
                    adapter.notifyDataSetChanged();
                    waitingDialog.cancel();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On network failure totalList keeps its previous contents, and no message is
                // shown.
                waitingDialog.cancel();
            }
        });
    }

    /**
     * Called by the adapter when a row's toggle image is tapped. The image's selected state picks
     * the request: unselected sends a start command and selected sends a stop command for that
     * row's linkage id. The image state is not changed here; the outcome arrives as a broadcast
     * with value "7" to "10".
     */
    @Override
    public void callback(int position, ImageView imageView) {
        if (!imageView.isSelected()) {
            JSONObject jsonObject = JsonUtils.getInstance(LinkageListActivity.this).startLinkageJson(totalList.get(position).getLinkageId());
            SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
        } else {
            JSONObject jsonObject = JsonUtils.getInstance(LinkageListActivity.this).stopLinkageJson(totalList.get(position).getLinkageId());
            SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
        }
    }


    /**
     * Receives MsgBeans posted by LinkageListReceiver. Any message first cancels the waiting
     * dialog. Only beans of type 3 go on to the value switch, whose string codes "1" to "11" name
     * the outcome of create, modify, delete, start and stop requests.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (waitingDialog != null) {
                waitingDialog.cancel();
            }
            switch (msg.what) {
                case HANDLE_MSG:
                    MsgBean bean = (MsgBean) msg.obj;
                    if (bean != null && bean.getType() == 3) {
                        if (waitingDialog != null) {
                            waitingDialog.dismiss();
                        }
                        switch (bean.getValue()) {
                            case "1":
                                //创建联动成功
                                totalList.clear();
                                pullData();
                                Toast.makeText(LinkageListActivity.this, R.string.create_linkage_success, Toast.LENGTH_SHORT).show();
                                break;
                            case "2":
                                //创建联动失败
                                Toast.makeText(LinkageListActivity.this, R.string.create_linkage_failure, Toast.LENGTH_SHORT).show();
                                break;
                            case "3":
                                //修改成功
                                totalList.clear();
                                pullData();
                                Toast.makeText(LinkageListActivity.this, R.string.modify_linkage_success, Toast.LENGTH_SHORT).show();
                                break;
                            case "4":
                                //修改失败
                                Toast.makeText(LinkageListActivity.this, R.string.modify_linkage_failure, Toast.LENGTH_SHORT).show();
                                break;
                            case "5":
                                //删除成功
                                totalList.clear();
                                pullData();
                                Toast.makeText(LinkageListActivity.this, R.string.delete_linkage_success, Toast.LENGTH_SHORT).show();
                                break;
                            case "6":
                                //删除失败
                                Toast.makeText(LinkageListActivity.this, R.string.delete_linkage_failure, Toast.LENGTH_SHORT).show();
                                break;
                            case "7":
                                //执行联动
                                for (int i = 0; i < totalList.size(); i++) {
                                    if (totalList.get(i).getLinkageId().equals(bean.getCtrlId())) {
                                        totalList.get(i).setEnable(bean.getValue());
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                Toast.makeText(LinkageListActivity.this, R.string.execute_linkage_success, Toast.LENGTH_SHORT).show();
                                break;
                            case "8":
                                //执行联动失败
                                Toast.makeText(LinkageListActivity.this, R.string.execute_linkage_failure, Toast.LENGTH_SHORT).show();
                                // Same row update as case "7", storing "8" in the enable field.
                                for (int i = 0; i < totalList.size(); i++) {
                                    if (totalList.get(i).getLinkageId().equals(bean.getCtrlId())) {
                                        totalList.get(i).setEnable(bean.getValue());
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                break;
                            case "9":
                                //停用联动
                                for (int i = 0; i < totalList.size(); i++) {
                                    if (totalList.get(i).getLinkageId().equals(bean.getCtrlId())) {
                                        totalList.get(i).setEnable(bean.getValue());
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                Toast.makeText(LinkageListActivity.this, R.string.stop_linkage_success, Toast.LENGTH_SHORT).show();
                                break;
                            case "10":
                                //停用联动失败
                                Toast.makeText(LinkageListActivity.this, R.string.stop_linkage_failure, Toast.LENGTH_SHORT).show();
                                // Same row update, storing "10" in the enable field.
                                for (int i = 0; i < totalList.size(); i++) {
                                    if (totalList.get(i).getLinkageId().equals(bean.getCtrlId())) {
                                        totalList.get(i).setEnable(bean.getValue());
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                break;
                            case "11":
                                //触发条件相同
                                Toast.makeText(LinkageListActivity.this, R.string.repeat_setting_linkage_failure, Toast.LENGTH_SHORT).show();
                                break;
                            // Unknown codes are ignored, although the waiting dialog was already
                            // cancelled above.
                            default:
                                break;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Turns each linkage broadcast into a HANDLE_MSG message carrying the MsgBean stored under
     * Constants.EXTRA_MSG.
     */
    class LinkageListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MsgBean bean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Log.e("devlog", "linage list onReceive" + bean.toString());
            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = bean;
            // Handling is deferred to handler.handleMessage instead of running inside onReceive.
            handler.sendMessage(msg);
        }
    }
}
