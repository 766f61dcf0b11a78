/*
 * Shows a paged list of alert log entries that the user can refresh or extend. Each onResume picks
 * "en" or "cn" from the device locale and pulls the first page, dated with the current time, which
 * replaces totalList. A load-more pull sends the last held row's event time as the date instead
 * and appends what comes back. AutoListView refresh and load callbacks go through the handler,
 * which starts the matching pull. Response paths post message 0, which matches no case, so the
 * handler then only closes the waiting dialog.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.adapter.AlarmRecordAdapter;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.LogBean;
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

public class AlarmRecordActivity extends Activity implements
        AutoListView.OnLoadListener, AutoListView.OnRefreshListener {

    private LinearLayout llNavigation, llBack;
    private TextView tvTitle;
    private WaitingDialog waitingDialog;
    private AutoListView lv_log;
    private AlarmRecordAdapter adapter;
    /**
     * Shared with the adapter; a first-page pull clears it before adding rows, and a load-more
     * pull appends to it.
     */
    private ArrayList<LogBean> totalList = new ArrayList<LogBean>();
    private String language_type;
    private static final int ON_REFRESH = 100;
    private static final int ON_LOAD = 101;
    /**
     * The dialog is dismissed for every message first, so message 0 only closes it, while
     * ON_REFRESH and ON_LOAD reopen it for the new request.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (waitingDialog != null) {
                waitingDialog.cancel();
            }
            switch (msg.what) {
                case ON_REFRESH:
                    // The isFinishing check avoids showing a dialog on a screen that is already
                    // closing.
                    if (!AlarmRecordActivity.this.isFinishing()) {
                        waitingDialog.show();
                    }
                    // The first page replaces the list when the response arrives, so a refresh
                    // replaces the list rather than appending to it.
                    pullLogData(false);
                    // Called right after the request is started, not when its response arrives.
                    lv_log.onRefreshComplete();
                    break;
                case ON_LOAD: // 加载更多
                    if (!AlarmRecordActivity.this.isFinishing()) {
                        waitingDialog.show();
                    }
                    pullLogData(true);
                    lv_log.onLoadComplete();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_record);
        initNavigation();
        initView();
        initData();
    }

    private void initView() {
        waitingDialog = WaitingDialog.getInstance(this);
        adapter = new AlarmRecordAdapter(AlarmRecordActivity.this, totalList);
        lv_log = (AutoListView) findViewById(R.id.lv_alarm_record_log);
        lv_log.setOnLoadListener(this);
        lv_log.setOnRefreshListener(this);
        lv_log.setAdapter(adapter);
    }

    private void initNavigation() {
        llNavigation = (LinearLayout) findViewById(R.id.layout_navigation);
        llNavigation.setBackgroundColor(getResources().getColor(
                R.color.main_orange));
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvTitle.setText(getString(R.string.main_alarm_record));
        llBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlarmRecordActivity.this.finish();
            }
        });
    }

    /**
     * Only shows the dialog; the first pull starts in onResume, which always follows onCreate, and
     * its response dismisses the dialog.
     */
    private void initData() {
        waitingDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        Log.e("will", "language_type:" + language);
        // This uses endsWith rather than equals: "en" maps to "en", while any other language code,
        // such as "zh" or "fr", falls back to "cn".
        if (language.endsWith("en")) {
            language_type = "en";
        } else {
            language_type = "cn";
        }
        if (!TextUtils.isEmpty(language_type)) {
            // Runs on every resume, so coming back from another screen reloads the first page and
            // replaces the rows shown.
            pullLogData(false);
        } else {
            Toast.makeText(AlarmRecordActivity.this, R.string.pull_language_type_failure, Toast.LENGTH_SHORT).show();
        }
    }

    private void pullLogData(final boolean isReload) {
        String url = Constants.HOST + Constants.API_APP_ALERT_LOG_LIST;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        // A first-page pull is dated with the current time from Utils.getCurrentTime and sends a
        // pagecount of 10.
        params.put("date", Utils.getCurrentTime());
        params.put("pagecount", 10);
        params.put("lang", language_type);
        // For example, after a first page of 10 rows, load-more replaces date with the tenth row's
        // event time; with an empty list the current time is kept, so load-more fetches the first
        // page again and appends it.
        if (isReload && totalList.size() > 0) {
            params.put("date", totalList.get(totalList.size() - 1).getEventTime());
            url = Constants.HOST + Constants.API_APP_ALERT_LOG_LIST;
        }
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("AlarmRecordActivity", "object" + object.toString());
                    if (object.optInt("code") == 200) {
                        int result = object.optInt("result");
                        // Result 2003 carries rows. 1004 sets Constants.RESET, shows a toast,
                        // dismisses the dialog itself since no message is posted, and closes the
                        // screen. Other results only dismiss the dialog.
                        if (result == 2003) {
                            ArrayList<LogBean> tempList = new ArrayList<LogBean>();
                            // getJSONArray and getJSONObject throw when info or an entry is
                            // missing or of the wrong type, which lands in the catch and dismisses
                            // the dialog.
                            JSONArray jsonArray = object.getJSONArray("info");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject item = jsonArray.getJSONObject(j);
                                LogBean deviceBean = new LogBean();
                                // Each entry keeps only content as its value and date as its event
                                // time; that date later becomes the load-more cursor.
                                deviceBean.setValue(item.optString("content"));
                                deviceBean.setEventTime(item.optString("date"));
                                tempList.add(deviceBean);
                            }
                            if (!isReload) {
                                // The first page replaces the rows shown: it is pulled again on every resume.
                                totalList.clear();
                            }
                            totalList.addAll(tempList);
                            // Passes this page's row count to the list, for example 10 for a full
                            // page or 3 for a short last one.
                            lv_log.setResultSize(tempList.size());
                            adapter.notifyDataSetChanged();
                            handler.sendEmptyMessage(0);
                        } else if (result == 1004) {
                            Constants.RESET = 1;
                            Toast.makeText(AlarmRecordActivity.this,
                                    R.string.modify_login_update, Toast.LENGTH_SHORT)
                                    .show();
                            if (waitingDialog != null) {
                                waitingDialog.cancel();
                            }
                            AlarmRecordActivity.this.finish();
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // Any HTTP or network failure dismisses the dialog and shows the timeout toast
                // whatever the cause, and the rows already held are kept.
                handler.sendEmptyMessage(0);
                Toast.makeText(AlarmRecordActivity.this,
                        R.string.network_time_out, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onLoad() {
        handler.sendEmptyMessage(ON_LOAD);
    }

    @Override
    public void onRefresh() {
        handler.sendEmptyMessage(ON_REFRESH);
    }

}
