/*
 * Lists the gateway's log records in a list with pull-to-refresh and load-more. pullData runs on
 * create and on each refresh; it posts to the search endpoint and replaces the whole list.
 * reloadData runs on each load and posts the eventtime of the last record held, and its page is
 * appended. Both parse "info" into LogRecordBeans and pass the page to the handler as ON_REFRESH
 * or ON_LOAD. A failed check, a JSON error or a network failure sends ON_TIME_OUT, which only ends
 * the refresh and load indicators. totalList is the list the adapter was given; the handler alone
 * changes it, each time followed by notifyDataSetChanged.
 */
package com.calvemex.smarthome.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.adapter.LogRecordAdapter;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.LogRecordBean;
import com.calvemex.smarthome.widget.AutoListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志记录
 */
public class LogRecordActivity extends Activity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

    private LinearLayout layout_back;
    private TextView txt_title;
    private LinearLayout layout_navigation;

    /**
     * Shown in each request's onStart and cancelled in its onSuccess or onFailure.
     */
    private Dialog dialog;

    /**
     * The adapter receives this same object through setList, so it is cleared and refilled in
     * place and never reassigned.
     */
    private ArrayList<LogRecordBean> totalList = new ArrayList<LogRecordBean>();
    private LogRecordAdapter adapter;
    private AutoListView listView;

    private static final int ON_REFRESH = 1;
    private static final int ON_LOAD = 2;
    private static final int ON_TIME_OUT = 3;
    /**
     * Runs on the main thread, so list changes and adapter notifications never race the HTTP
     * callbacks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ON_REFRESH:
                    listView.onRefreshComplete();
                    ArrayList<LogRecordBean> refreshList = (ArrayList<LogRecordBean>) msg.obj;
                    // A refresh replaces everything: 20 old records and a 15-record response leave
                    // 15.
                    totalList.clear();
                    totalList.addAll(refreshList);
                    // The list view gets the size of this page, not of totalList.
                    listView.setResultSize(refreshList.size());
                    adapter.notifyDataSetChanged();
                    break;
                case ON_LOAD:
                    listView.onLoadComplete();
                    ArrayList<LogRecordBean> list = (ArrayList<LogRecordBean>) msg.obj;
                    // A load appends: 20 held plus a 10-record page gives 30, in server order.
                    totalList.addAll(list);
                    listView.setResultSize(list.size());
                    adapter.notifyDataSetChanged();
                    break;
                // The handler does not know which request failed, so both indicators are ended.
                case ON_TIME_OUT:
                    listView.onRefreshComplete();
                    listView.onLoadComplete();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_record);
        setNavigation();
        initView();
        initDialog();
        // Runs last because pullData's onStart shows the dialog built by initDialog and the
        // handler uses the list view and adapter set up in initView.
        pullData();
    }

    private void setNavigation() {
        layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
        layout_navigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
        layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
        layout_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        txt_title = (TextView) findViewById(R.id.tv_activity_title);
        txt_title.setText("日志管理");
    }

    private void initView() {
        listView = (AutoListView) findViewById(R.id.autoListView_logRecord);
        listView.setOnLoadListener(this);
        listView.setOnRefreshListener(this);
        // The adapter holds totalList from the start, so an empty list is shown until the first
        // ON_REFRESH.
        adapter = new LogRecordAdapter(this);
        adapter.setList(totalList);
        listView.setAdapter(adapter);
    }

    /**
     * 加载动画
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initDialog() {
        // The dialog content is an image running the loading animation; it is shown and cancelled
        // around each request.
        dialog = new Dialog(this, R.style.loadingDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_wait, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.img_waiting_anim);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        imageView.setAnimation(animation);

        dialog.setContentView(view);
    }

    /**
     * 拉取数据
     */
    private void pullData()
    {
        String url = Constants.HOST+Constants.SEARCH_GATEWAY_LOG;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                dialog.show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // Cancelled before parsing, so the dialog closes even if the body turns out to
                    // be invalid JSON.
                    dialog.cancel();
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("will","log record object:"+object.toString());
                    int code = object.optInt("code");
                    int result = object.optInt("result");
                    // Both fields must match: code 200 with any result other than 2003 counts as a
                    // failure.
                    if(code == 200&&result == 2003)
                    {
                        ArrayList<LogRecordBean> list = new ArrayList<LogRecordBean>();
                        // getJSONArray throws when "info" is missing; the catch below turns that
                        // into ON_TIME_OUT.
                        JSONArray info = object.getJSONArray("info");
                        for(int j = 0;j<info.length();j++)
                        {
                            LogRecordBean bean = new LogRecordBean();
                            JSONObject item = info.getJSONObject(j);
                            bean.setDevicetype(item.optInt("devicetype"));
                            bean.setDevicename(item.optString("devicename"));
                            bean.setCmdcode(item.optInt("cmdcode"));
                            bean.setNickname(item.optString("nickname"));
                            bean.setStatus(item.optString("status"));
                            bean.setUser(item.optString("user"));
                            bean.setEndpoint(item.optInt("endpoint"));
                            bean.setEventtime(item.optString("eventtime"));
                            list.add(bean);
                        }
                        // The whole page goes over in one message, so the list changes once per
                        // response.
                        Message msg = Message.obtain();
                        msg.obj = list;
                        msg.what = ON_REFRESH;
                        handler.sendMessage(msg);
                    }
                    else
                    {
                        // The spinner stops but totalList keeps its previous contents.
                        handler.sendEmptyMessage(ON_TIME_OUT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(ON_TIME_OUT);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                dialog.cancel();
                handler.sendEmptyMessage(ON_TIME_OUT);
            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh repeats the first-page request, so its result replaces the list.
        pullData();
    }

    @Override
    public void onLoad() {
        // Each load asks for records after the last one currently held.
        reloadData();
    }
    /**
     * 加载更多
     */
    private void reloadData()
    {
        String url = Constants.HOST+Constants.RELOAD_GATEWAY_LOG;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        // The last record's eventtime marks where the next page starts. totalList must be
        // non-empty: on an empty list, get(-1) throws IndexOutOfBoundsException before any request
        // is made.
        params.put("eventtime",totalList.get(totalList.size()-1).getEventtime());
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                dialog.show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    dialog.cancel();
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("will","log record object:"+object.toString());
                    int code = object.optInt("code");
                    int result = object.optInt("result");
                    // Same success rule as pullData: code 200 and result 2003.
                    if(code == 200&&result == 2003)
                    {
                        ArrayList<LogRecordBean> list = new ArrayList<LogRecordBean>();
                        JSONArray info = object.getJSONArray("info");
                        for(int j = 0;j<info.length();j++)
                        {
                            LogRecordBean bean = new LogRecordBean();
                            JSONObject item = info.getJSONObject(j);
                            bean.setDevicetype(item.optInt("devicetype"));
                            bean.setDevicename(item.optString("devicename"));
                            bean.setCmdcode(item.optInt("cmdcode"));
                            bean.setNickname(item.optString("nickname"));
                            bean.setStatus(item.optString("status"));
                            bean.setUser(item.optString("user"));
                            bean.setEndpoint(item.optInt("endpoint"));
                            bean.setEventtime(item.optString("eventtime"));
                            list.add(bean);
                        }
                        Message msg = Message.obtain();
                        // ON_LOAD makes the handler append this page instead of replacing the
                        // list.
                        msg.what = ON_LOAD;
                        msg.obj = list;
                        handler.sendMessage(msg);
                    }
                    else
                    {
                        handler.sendEmptyMessage(ON_TIME_OUT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(ON_TIME_OUT);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                dialog.cancel();
                handler.sendEmptyMessage(ON_TIME_OUT);
            }
        });
    }
}
