/*
 * Loads an existing linkage rule from the server, lets the user revise its trigger conditions and
 * its actions on two child screens, and sends the revised rule as a text message through SipUtil.
 * onCreate reads the linkage id, name and triggered value from the intent, then posts a JSON
 * request. Its result-2003 reply fills triggerList and deviceList for the condition step and
 * positionList and actionList for the action step, resolving control ids against the local
 * CtrlSQLiteHelp table. onActivityResult merges what each child screen returns, keeping one entry
 * per device id, and the menu item saves once the name and both lists are non-empty.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.CtrlBean;
import com.calvemex.smarthome.bean.DeviceBean;
import com.calvemex.smarthome.bean.EditRobotBean;
import com.calvemex.smarthome.bean.PositionBean;
import com.calvemex.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.smarthome.database.DBManager;
import com.calvemex.smarthome.util.JsonUtils;
import com.calvemex.smarthome.util.SipUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the whole edit session in its own fields. The four lists are filled once from the server
 * reply, then merged or replaced by child-screen results, and are read again when the menu item
 * builds the save message.
 */
public class LinkageEditActivity extends Activity {

    private TextView tvMenu, tvTitle;
    /**
     * llStep1 and llStep2 are the tappable step rows that open the child screens; llStep1Show and
     * llStep2Show hold one inflated summary row per condition device and per action device.
     */
    private LinearLayout llBack, llStep1, llStep2, llStep1Show, llStep2Show;
    private RelativeLayout rlNavigation;
    /**
     * All three are read from the launching intent in initNavigation. linkageId and triggered are
     * sent with the fetch request, and linkageId and linkageName go into the save message.
     */
    private String linkageName, linkageId, triggered;
    /**
     * Opened once per activity and passed to DBManager.selectData for every control id found in
     * the server reply.
     */
    private CtrlSQLiteHelp ctrlSQLiteHelp;

    /**
     * Display beans for the condition step, one per trigger entry, each carrying a device id, a
     * name and a state text built from the device type and value.
     */
    private ArrayList<DeviceBean> deviceList;
    /**
     * One bean per action device; each bean carries its own positionBeanList, the settings from
     * positionList that belong to that device.
     */
    private ArrayList<EditRobotBean> actionList;
    /**
     * Filled only while parsing the fetch reply. It tells the first entry for a device, which
     * creates a bean in actionList, apart from later entries, which attach to that bean.
     */
    private List<String> actionDeviceIdList;
    /**
     * positionList is the flat list of action settings and triggerList the list of trigger
     * conditions. Both must be non-empty to save, and both are passed to the child screens and to
     * JsonUtils.
     */
    private ArrayList<PositionBean> positionList, triggerList;

    /**
     * Request codes that let onActivityResult tell the condition screen's result apart from the
     * action screen's.
     */
    private static final int REQUEST_LINKAGE_CONDITION = 1;
    private static final int REQUEST_LINKAGE_EXECUTE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_create);
        // Created before initData because the reply handler looks up control ids through this
        // helper.
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        // Must run before initData: it reads linkageId and triggered from the intent, and
        // pullDataInfo sends both with the request.
        initNavigation();
        // Starts the fetch before initView binds the summary containers. The reply handler adds
        // rows to those containers, which works because the library delivers the callback on the
        // main thread, after onCreate has returned.
        initData();
        initView();
        linkageName = getIntent().getStringExtra(Constants.EXTRA_LINKAGE_NAME);
    }

    private void initNavigation() {
        rlNavigation = (RelativeLayout) findViewById(R.id.rl_navigation_menuText);
        rlNavigation.setBackgroundColor(getResources().getColor(R.color.trans_black));
        llBack = (LinearLayout) findViewById(R.id.linearLayout_back_menuText);
        // Back closes the screen without sending anything or setting a result, so changes made on
        // the child screens are dropped.
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
        tvTitle.setText(R.string.linkage_edit);
        tvMenu = (TextView) findViewById(R.id.tv_complete_menuText);

        Intent intent = getIntent();
        linkageId = intent.getStringExtra(Constants.EXTRA_LINKAGE_ID);
        linkageName = intent.getStringExtra(Constants.EXTRA_LINKAGE_NAME);
        // triggered is not examined on this screen; it is only forwarded to the server in
        // pullDataInfo.
        triggered = intent.getStringExtra("triggered");


        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs a name, at least one action and at least one trigger. Otherwise
                // only a toast is shown and the screen stays open.
                if (linkageName.equals("")||positionList.size()==0||triggerList.size()==0){
                    Toast.makeText(LinkageEditActivity.this,R.string.improve_information,Toast.LENGTH_LONG).show();
                }else {
                    // Besides the full lists, the message carries the first and last control ids
                    // of positionList and its size as a string. With three actions whose control
                    // ids are c1, c2 and c3, it gets c1, "3" and c3.
                    JSONObject object = JsonUtils.getInstance(LinkageEditActivity.this)
                            .editLinkageJson(linkageId,linkageName,positionList,
                                    positionList.get(0).getCtrlId(),positionList.size()+"",
                                    positionList.get(positionList.size()-1).getCtrlId(),
                                    triggerList);
                    // The result is set and the screen is closed as soon as the send call returns.
                    // Nothing here waits for a reply to the message.
                    SipUtil.getSipUtilInstance().sendTextMessage(object);
                    // RESULT_OK is set only on this path. Leaving by back keeps the default
                    // cancelled result.
                    LinkageEditActivity.this.setResult(RESULT_OK);
                    LinkageEditActivity.this.finish();
                }
            }
        });

    }

    private void initView() {
        llStep1 = (LinearLayout) findViewById(R.id.ll_step1_linkage);
        llStep1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The condition screen gets the current display and trigger lists plus the mode
                // text "edit". Its changes come back only through onActivityResult under
                // REQUEST_LINKAGE_CONDITION.
                Intent intent = new Intent(LinkageEditActivity.this, LinkageSetConditionActivity.class);
                intent.putExtra("deviceList_condition", deviceList);
                intent.putExtra("triggerList_condition", triggerList);
                intent.putExtra("long_delete", "edit");
                startActivityForResult(intent, REQUEST_LINKAGE_CONDITION);
            }
        });
        llStep2 = (LinearLayout) findViewById(R.id.ll_step2_linkage);
        llStep2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action screen gets the action beans and the flat position list in the same
                // way. Its changes come back under REQUEST_LINKAGE_EXECUTE.
                Intent intent = new Intent(LinkageEditActivity.this, LinkageExecuteActivity.class);
                intent.putExtra("deviceList_execute", actionList);
                intent.putExtra("positionList_execute", positionList);
                intent.putExtra("long_delete", "edit");
                startActivityForResult(intent, REQUEST_LINKAGE_EXECUTE);
            }
        });

        // These containers start empty. initCondition and initExecute fill them from the reply,
        // and onActivityResult clears and refills them.
        llStep1Show = (LinearLayout) findViewById(R.id.ll_step1Show_linkage);
        llStep2Show = (LinearLayout) findViewById(R.id.ll_step2Show_linkage);
    }

    private void initData() {
        // The lists must exist before the request is sent, because the reply handler appends to
        // them.
        positionList = new ArrayList<>();
        triggerList = new ArrayList<>();
        deviceList = new ArrayList<>();
        actionList = new ArrayList<>();
        actionDeviceIdList = new ArrayList<>();

        pullDataInfo();
    }

    private void initExecute() {
        // Appends one row per action device, such as a nickname followed by "-" and the is_set
        // text, without clearing the container first. It is called once, after the whole
        // linkagelist has been parsed.
        for (int i = 0; i < actionList.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.item_linkage_create, null);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name_itemLinkageCreate);
            tvName.setText(actionList.get(i).getNickname() + "-" + getString(R.string.is_set));
            llStep2Show.addView(view);
        }
    }

    private void initCondition() {

        // Same row building for the condition step, using each display bean's name. It is called
        // once, after triggeredlist has been parsed.
        for (int i = 0; i < deviceList.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.item_linkage_create, null);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name_itemLinkageCreate);
            tvName.setText(deviceList.get(i).getName() + "-" + getString(R.string.is_set));
            llStep1Show.addView(view);
        }

    }

    /**
     * Reused for every triggeredlist entry, so after parsing it refers to the last trigger added.
     * Each bean it points to is also stored in triggerList.
     */
    private PositionBean linkageExecuteBean;

    private void pullDataInfo() {
        // The request goes to HOST plus the search-info path. With the JSON streamer on, the
        // parameters below are sent as a JSON body rather than as form fields.
        String url = Constants.HOST+ Constants.APP_SEARCH_LINKAGE_INFO;

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // Passing null leaves out the elapsed-time field that the streamer would otherwise add to
        // the body.
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        // User id, token and gateway come from the static Constants; linkageId and triggered come
        // from the intent.
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid",Constants.GATEWAY_ID);
        params.put("linkageid", linkageId);
        params.put("triggered", triggered);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // The whole body is parsed as one JSON object. A malformed body ends in the
                    // JSONException catch, and nothing is shown to the user.
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("LinkageEditActivity", "object:" + object.toString());
                    int code = object.optInt("code");
                    // Only code 200 with result 2003 is handled. Any other code or result leaves
                    // every list and both summaries empty.
                    if (code == 200) {
                        int result = object.optInt("result");
                        JSONObject info = object.optJSONObject("info");
                        switch (result) {
                            case 2003:
                                // Each linkagelist entry is one control setting of one action
                                // device. For example, the entries (d1,c1), (d1,c2) and (d2,c3)
                                // give two beans: d1 holds c1 and c2, d2 holds c3, and
                                // positionList becomes c1, c2, c3 in that order.
                                JSONArray actionArray = info.optJSONArray("linkagelist");
                                for (int j = 0; j < actionArray.length(); j++) {
                                    JSONObject resultObject = actionArray.optJSONObject(j);
                                    // A device id is already in this list exactly when a bean for
                                    // it was added to actionList in the else branch below.
                                    if (actionDeviceIdList.contains(resultObject.optString("deviceid"))) {
                                        CtrlBean ctrlBean = DBManager.getDBManager()
                                                .selectData(ctrlSQLiteHelp,"id",resultObject.optString("ctrlid"));
                                        // An entry whose control id has no local row is dropped.
                                        // It goes into neither positionList nor the device's bean.
                                        if (ctrlBean != null) {
                                            PositionBean positionBean = new PositionBean();
                                            positionBean.setCtrlId(resultObject.optString("ctrlid"));
                                            positionBean.setValue(resultObject.optString("value"));
                                            // The device and action ids come from the local
                                            // control row, not from the reply entry.
                                            positionBean.setDeviceId(ctrlBean.getDevice_id());
                                            positionBean.setActionId(ctrlBean.getAction_id());
                                            positionList.add(positionBean);

                                            // Attaches the setting to the bean with the same
                                            // device id. At this point actionList holds one bean
                                            // per id, because beans are added only in the else
                                            // branch, together with their id.
                                            for (int k=0;k<actionList.size();k++){
                                                if (actionList.get(k).getDeviceId().equals(resultObject.optString("deviceid"))){
                                                    actionList.get(k).positionBeanList.add(positionBean);
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        EditRobotBean robotBean = new EditRobotBean();
                                        robotBean.setDeviceType(resultObject.optInt("devicetype"));
                                        robotBean.setNickname(resultObject.optString("nickname"));
                                        robotBean.setDeviceId(resultObject.optString("deviceid"));
                                        robotBean.setEnable(resultObject.optString("enable"));
                                        robotBean.setPosition(resultObject.optString("position"));
                                        // Every bean built from the reply gets the is_set status.
                                        // Because of this, the summary redraw after an
                                        // action-screen result, which skips empty statuses, still
                                        // lists it.
                                        robotBean.setDeviceStatus(getString(R.string.is_set));

                                        // The id is recorded before the control lookup. A device
                                        // whose first entry has no local row still gets its bean,
                                        // and later entries for it still attach to that bean.
                                        actionDeviceIdList.add(resultObject.optString("deviceid"));
                                        CtrlBean ctrlBean = DBManager.getDBManager()
                                                .selectData(ctrlSQLiteHelp,"id",resultObject.optString("ctrlid"));
                                        if (ctrlBean!=null) {
                                            PositionBean positionBean = new PositionBean();
                                            positionBean.setCtrlId(resultObject.optString("ctrlid"));
                                            positionBean.setValue(resultObject.optString("value"));
                                            positionBean.setDeviceId(ctrlBean.getDevice_id());
                                            positionBean.setActionId(ctrlBean.getAction_id());
                                            robotBean.positionBeanList.add(positionBean);
                                            positionList.add(positionBean);
                                        }
                                        // The bean is added even when its first control was
                                        // dropped, so its positionBeanList can be empty.
                                        actionList.add(robotBean);
                                    }
                                }
                                initExecute();

                                // Each triggeredlist entry yields two objects: a PositionBean kept
                                // in triggerList for saving, and a DeviceBean kept in deviceList
                                // for display.
                                JSONArray triggerArray = info.optJSONArray("triggeredlist");
                                for (int j = 0; j < triggerArray.length(); j++) {
                                    JSONObject resultObject = triggerArray.optJSONObject(j);
                                    linkageExecuteBean = new PositionBean();
                                    DeviceBean deviceBean = new DeviceBean();
                                    linkageExecuteBean.setDeviceId(resultObject.optString("deviceid"));
                                    linkageExecuteBean.setCtrlId(resultObject.optString("ctrlid"));
                                    linkageExecuteBean.setDeviceType(resultObject.optInt("devicetype"));
                                    // valueArray is stored as its string form, such as "[1,1]".
                                    // The state checks below compare that exact text.
                                    linkageExecuteBean.setValue(resultObject.optString("valueArray"));
                                    linkageExecuteBean.setEnable(resultObject.optString("enable"));
                                    linkageExecuteBean.setNickname(resultObject.optString("nickname"));
                                    linkageExecuteBean.setRule(resultObject.optString("rule"));
                                    linkageExecuteBean.setTriggeredid(resultObject.optString("triggeredid"));

                                    // Added before the lookup, so every trigger entry is kept
                                    // whether or not its control id is known locally.
                                    triggerList.add(linkageExecuteBean);
                                    CtrlBean ctrlBean = DBManager.getDBManager()
                                            .selectData(ctrlSQLiteHelp,"id",linkageExecuteBean.getCtrlId());
                                    // Without a local control row, the display bean keeps the
                                    // trigger's device id and gets no action id.
                                    deviceBean.setDeviceId(linkageExecuteBean.getDeviceId());
                                    deviceBean.setActionId("");
                                    if (ctrlBean != null) {
                                        // When the control row exists, its device and action ids
                                        // replace the reply's. Several state checks below depend
                                        // on this action id.
                                        deviceBean.setDeviceId(ctrlBean.getDevice_id());
                                        deviceBean.setActionId(ctrlBean.getAction_id());
                                    }
                                    deviceBean.setName(resultObject.optString("nickname"));
                                    deviceBean.setLocation(resultObject.optString("position"));
                                    deviceBean.setValue(resultObject.optString("valueArray"));
                                    deviceBean.setDeviceType(resultObject.optInt("devicetype"));

                                    // Picks the state text from the device type and, for some
                                    // types, from the action id. Types not listed here and values
                                    // not matched leave the state unset by this code.
                                    switch (deviceBean.getDeviceType()) {
                                        case 8:
                                            // For types 8, 33 and 37, the exact text "[1,1]" shows
                                            // as opened and every other value as closed.
                                            if (deviceBean.getValue().equals("[1,1]")) { // 开
                                                deviceBean.setDeviceState(getString(R.string.opened));
                                            } else {
                                                deviceBean.setDeviceState(getString(R.string.device_close));
                                            }
                                            break;
                                        case 9:
                                            // The two action ids are told apart only for "[0,0]"
                                            // and "[1,1]". "[2,2]" and "[3,3]" map to levels 3 and
                                            // 4 for any action id, and anything else shows the raw
                                            // text with ℃: "[5,5]" becomes "[5,5]℃".
                                            if (deviceBean.getValue().equals("[0,0]") && deviceBean.getActionId().equals("b6899590-a7b3-11e5-b360-b8975ab8b52a")) {
                                                deviceBean.setDeviceState(getString(R.string.device_no_person));
                                            } else if (deviceBean.getValue().equals("[1,1]") && deviceBean.getActionId().equals("b6899590-a7b3-11e5-b360-b8975ab8b52a")) {
                                                deviceBean.setDeviceState(getString(R.string.device_has_person));
                                            } else if (deviceBean.getValue().equals("[0,0]") && deviceBean.getActionId().equals("bc39ae07-a7b3-11e5-b360-b8975ab8b52a")) {
                                                deviceBean.setDeviceState(getString(R.string.device_light_level1));
                                            } else if (deviceBean.getValue().equals("[1,1]") && deviceBean.getActionId().equals("bc39ae07-a7b3-11e5-b360-b8975ab8b52a")) {
                                                deviceBean.setDeviceState(getString(R.string.device_light_level2));
                                            } else if (deviceBean.getValue().equals("[2,2]")) {
                                                deviceBean.setDeviceState(getString(R.string.device_light_level3));
                                            } else if (deviceBean.getValue().equals("[3,3]")) {
                                                deviceBean.setDeviceState(getString(R.string.device_light_level4));
                                            } else {
                                                deviceBean.setDeviceState(deviceBean.getValue() + "℃");
                                            }
                                            break;
                                        case 10:
                                            // Types 10, 11 and 12 set a state only for "[1,1]".
                                            // Any other value keeps whatever state the new bean
                                            // already had.
                                            if (deviceBean.getValue().equals("[1,1]")) {
                                                deviceBean.setDeviceState(getString(R.string.device_alert));
                                            }
                                            break;
                                        case 11:
                                            if (deviceBean.getValue().equals("[1,1]")) {
                                                deviceBean.setDeviceState(getString(R.string.device_alert));
                                            }
                                            break;
                                        case 12:
                                            if (deviceBean.getValue().equals("[1,1]")) {
                                                deviceBean.setDeviceState(getString(R.string.device_alert));
                                            }
                                            break;
                                        case 20:
                                            if (deviceBean.getActionId().equals("b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a")) { // 温度
                                                // Keeps the lower bound of the range text. "[18,30]"
                                                // splits at the comma into "[18", and substring(1)
                                                // drops the bracket, giving "18" and the state
                                                // "18℃".
                                                String wd = deviceBean.getValue().split("\\,")[0].substring(1);
                                                deviceBean.setDeviceState(wd + "℃");
                                            } else if (deviceBean.getActionId().equals("f9d0ce27-a7b2-11e5-b360-b8975ab8b53a")) { // 风力
                                                // Only these exact range strings are recognised. Any
                                                // other value leaves the state unset.
                                                if (deviceBean.getValue().equals("[0,3]")) {deviceBean.setDeviceState(getString(R.string.wind_0));
                                                } else if (deviceBean.getValue().equals("[3,16]")) { deviceBean.setDeviceState(getString(R.string.wind_1));
                                                } else if (deviceBean.getValue().equals("[16,34]")) { deviceBean.setDeviceState(getString(R.string.wind_2));
                                                } else if (deviceBean.getValue().equals("[34,55]")) { deviceBean.setDeviceState(getString(R.string.wind_3));
                                                } else if (deviceBean.getValue().equals("[55,80]")) { deviceBean.setDeviceState(getString(R.string.wind_4));
                                                } else if (deviceBean.getValue().equals("[80,108]")) { deviceBean.setDeviceState(getString(R.string.wind_5));
                                                } else if (deviceBean.getValue().equals("[108,139]")) { deviceBean.setDeviceState(getString(R.string.wind_6));
                                                } else if (deviceBean.getValue().equals("[139,172]")) { deviceBean.setDeviceState(getString(R.string.wind_7));
                                                } else if (deviceBean.getValue().equals("[172,208]")) { deviceBean.setDeviceState(getString(R.string.wind_8));
                                                } else if (deviceBean.getValue().equals("[208,245]")) { deviceBean.setDeviceState(getString(R.string.wind_9));
                                                } else if (deviceBean.getValue().equals("[245,285]")) { deviceBean.setDeviceState(getString(R.string.wind_10));
                                                } else if (deviceBean.getValue().equals("[285,327]")) { deviceBean.setDeviceState(getString(R.string.wind_11));
                                                } else if (deviceBean.getValue().equals("[327,370]")) { deviceBean.setDeviceState(getString(R.string.wind_12));
                                                } else if (deviceBean.getValue().equals("[370,370]")) { deviceBean.setDeviceState(getString(R.string.wind_13));
                                                }
                                            } else if (deviceBean.getActionId().equals("f9d0ce27-a7b2-11e5-b360-b8975ab8b53b")) { // 光照
                                                // Exact range strings again; an unmatched value sets
                                                // no state.
                                                if (deviceBean.getValue().equals("[0,1000]")) { deviceBean.setDeviceState(getString(R.string.device_light_level1));
                                                } else if (deviceBean.getValue().equals("[1000,5000]")) { deviceBean.setDeviceState(getString(R.string.device_light_level3));
                                                } else if (deviceBean.getValue().equals("[5000,10000]")) {deviceBean.setDeviceState(getString(R.string.device_light_level4));
                                                } else if (deviceBean.getValue().equals("[10000,10000]")) {deviceBean.setDeviceState(getString(R.string.device_light_level5));
                                                }
                                            } else if (deviceBean.getActionId().equals("f9d0ce27-a7b2-11e5-b360-b8975ab8b53c")) {
                                                if (deviceBean.getValue().equals("[0,10]")) { deviceBean.setDeviceState(getString(R.string.rain_1));
                                                } else if (deviceBean.getValue().equals("[10,25]")) { deviceBean.setDeviceState(getString(R.string.rain_2));
                                                } else if (deviceBean.getValue().equals("[25,50]")) {deviceBean.setDeviceState(getString(R.string.rain_3));
                                                } else if (deviceBean.getValue().equals("[50,100]")) {deviceBean.setDeviceState(getString(R.string.rain_4));
                                                } else if (deviceBean.getValue().equals("[100,250]")) {deviceBean.setDeviceState(getString(R.string.rain_5));
                                                } else if (deviceBean.getValue().equals("[250,250]")) {deviceBean.setDeviceState(getString(R.string.rain_6));
                                                }   //降水量
                                            } else if (deviceBean.getActionId().equals("f9d0ce27-a7b2-11e5-b360-b8975ab8b53d")) {//湿度
                                                // Same lower-bound cut as the first branch of this
                                                // type, followed by % here and by "le" in the next
                                                // branch.
                                                String wd = deviceBean.getValue().split("\\,")[0].substring(1);
                                                deviceBean.setDeviceState(wd + "%");
                                            } else if (deviceBean.getActionId().equals("f9d0ce27-a7b2-11e5-b360-b8975ab8b53e")) {
                                                String wd = deviceBean.getValue().split("\\,")[0].substring(1);
                                                deviceBean.setDeviceState(wd + "le");
                                            }
                                            break;
                                        case 22:
                                            // The fixed ranges are checked before the action id,
                                            // so a matching range wins. The action-id fallbacks
                                            // append the raw value text, for example "[22,22]℃".
                                            if (deviceBean.getValue().equals("[0,450]")) { deviceBean.setDeviceState(getString(R.string.carbon_fresh));
                                            } else if (deviceBean.getValue().equals("[450,700]")) {deviceBean.setDeviceState(getString(R.string.carbon_fine));
                                            } else if (deviceBean.getValue().equals("[700,1000]")) {deviceBean.setDeviceState(getString(R.string.carbon_good));
                                            } else if (deviceBean.getValue().equals("[1000,1500]")) {deviceBean.setDeviceState(getString(R.string.carbon_turbid));
                                            } else if (deviceBean.getValue().equals("[1500,2000]")) {deviceBean.setDeviceState(getString(R.string.carbon_dirty));
                                            } else if (deviceBean.getValue().equals("[2000,2000]")) {deviceBean.setDeviceState(getString(R.string.carbon_hypoxia));
                                            } else if (deviceBean.getActionId().equals("b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a")) { // 温度
                                                deviceBean.setDeviceState(deviceBean.getValue() + "℃");
                                            } else if (deviceBean.getActionId().equals("f9d0ce27-a7b2-11e5-b360-b8975ab8b53d")) { //湿度
                                                deviceBean.setDeviceState(deviceBean.getValue() + "%");
                                            }
                                            break;
                                        case 23://PM
                                            // Same pattern as type 22, using the pm_* texts and
                                            // the same two action-id fallbacks.
                                            if (deviceBean.getValue().equals("[0,35]")) { deviceBean.setDeviceState(getString(R.string.pm_fine));
                                            } else if (deviceBean.getValue().equals("[35,75]")) {deviceBean.setDeviceState(getString(R.string.pm_good));
                                            } else if (deviceBean.getValue().equals("[75,115]")) {deviceBean.setDeviceState(getString(R.string.pm_mild));
                                            } else if (deviceBean.getValue().equals("[115,150]")) {deviceBean.setDeviceState(getString(R.string.pm_moderately));
                                            } else if (deviceBean.getValue().equals("[150,250]")) {deviceBean.setDeviceState(getString(R.string.pm_heavy));
                                            } else if (deviceBean.getValue().equals("[250,250]")) {deviceBean.setDeviceState(getString(R.string.pm_serious));
                                            } else if (deviceBean.getActionId().equals("b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a")) {
                                                deviceBean.setDeviceState(deviceBean.getValue() + "℃");
                                            } else if (deviceBean.getActionId().equals("f9d0ce27-a7b2-11e5-b360-b8975ab8b53d")) {
                                                deviceBean.setDeviceState(deviceBean.getValue() + "%");
                                            }
                                            break;
                                        case 24:
                                            // Types 24 and 25 always show the raw value text
                                            // followed by ℃, brackets included.
                                            deviceBean.setDeviceState(deviceBean.getValue() + "℃");
                                            break;
                                        case 25:
                                            deviceBean.setDeviceState(deviceBean.getValue() + "℃");
                                            break;
                                        case 33:
                                            if (deviceBean.getValue().equals("[1,1]")) {
                                                deviceBean.setDeviceState(getString(R.string.opened));
                                            } else {
                                                deviceBean.setDeviceState(getString(R.string.device_close));
                                            }
                                            break;
                                        case 34:
                                            // Compares against the same action id as the wind_*
                                            // branch of type 20. Any other action id gives the
                                            // light-alarm text, including the empty one set when
                                            // no control row was found.
                                            if (deviceBean.getActionId().equals("f9d0ce27-a7b2-11e5-b360-b8975ab8b53a")) { // 风雨报警
                                                deviceBean.setDeviceState(getString(R.string.device_wind_rain_alarm));
                                            } else {
                                                deviceBean.setDeviceState(getString(R.string.device_light_alarm));
                                            }
                                            break;
                                        case 35:
                                            // Here "[1,1]" means has_person and every other value
                                            // no_person, with no action-id check.
                                            if (deviceBean.getValue().equals("[1,1]")) {
                                                deviceBean.setDeviceState(getString(R.string.device_has_person));
                                            } else {
                                                deviceBean.setDeviceState(getString(R.string.device_no_person));
                                            }
                                            break;
                                        case 37:
                                            if (deviceBean.getValue().equals("[1,1]")) {
                                                deviceBean.setDeviceState(getString(R.string.opened));
                                            } else {
                                                deviceBean.setDeviceState(getString(R.string.device_close));
                                            }
                                            break;
                                    }
                                    // deviceList and triggerList grow together, one entry each per
                                    // triggeredlist entry, until the first condition result
                                    // dedupes them.
                                    deviceList.add(deviceBean);
                                }
                                // Condition rows are drawn last, after both arrays have been
                                // parsed.
                                initCondition();
                                break;
                        }
                    }
                } catch (JSONException e) {
                    // Parsing stops at the first JSONException. Entries already added stay in the
                    // lists, but summary rows not yet drawn are skipped.
                    e.printStackTrace();
                }
            }

            // A failed request leaves all lists empty and shows nothing. Saving is then refused by
            // the empty-list check unless the child screens add entries.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });

    }

    //去除重复数据 触发条件
    public void reChecking_triggerList() {
        // Keeps the last entry for each device id. On a match, the earlier entry at i is removed
        // and j is reset to i, so after j++ the scan resumes right after the element that slid
        // into slot i. For example, [A,B,A] becomes [B,A]. Because onActivityResult appends the
        // returned entries before calling this, a returned trigger replaces the older one.
        for (int i=0;i<triggerList.size()-1;i++){
            for (int j=i+1;j<triggerList.size();j++){
                if (triggerList.get(i).getDeviceId().equals(triggerList.get(j).getDeviceId())){
                    j=i;
                    triggerList.remove(i);
                }
            }
        }
    }

    //去除重复数据 设备列表
    public void reChecking_deviceList(){
        // Same last-one-wins pass over deviceList, so a display bean returned by the condition
        // screen replaces an older bean with the same device id.
        for (int i=0;i<deviceList.size()-1;i++){
            for (int j=i+1;j<deviceList.size();j++){
                if (deviceList.get(i).getDeviceId().equals(deviceList.get(j).getDeviceId())){
                    j=i;
                    deviceList.remove(i);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen, or any result other than RESULT_OK, changes nothing.
        if ((requestCode == REQUEST_LINKAGE_CONDITION) && (resultCode == RESULT_OK)) {

            // Holds the device ids touched on the condition screen. Alongside it come the new
            // trigger list and its display beans.
            ArrayList<String> idList = data.getStringArrayListExtra("deviceId");
            ArrayList<PositionBean> newTriggerList = (ArrayList<PositionBean>)
                    data.getSerializableExtra(Constants.EXTRA_TRIGGER_LIST);
            ArrayList<DeviceBean> newDeviceList = (ArrayList<DeviceBean>)
                    data.getSerializableExtra(Constants.EXTRA_DEVICE_STATE_LIST);

            // idList names the devices set or reset on the condition screen. Those still holding a
            // trigger in the returned list were set there and stay; the others were reset.
            for (PositionBean kept : newTriggerList) {
                // remove(Object) drops one equal string for each kept trigger. For example, idList
                // [A,B,C] with triggers for A and C leaves [B], the devices to drop.
                idList.remove(kept.getDeviceId());
            }
            // New display beans are appended first and then deduped, so each device keeps its
            // newest bean.
            deviceList.addAll(newDeviceList);
            reChecking_deviceList();
            // Rows are rebuilt from scratch so that dropped or replaced devices disappear from the
            // summary.
            llStep1Show.removeAllViews();
            for (int i = 0; i < deviceList.size(); i++) {
                // idList now holds the reset devices to drop. Both the display list and the
                // trigger list are filtered by it.
                for (int j=0;j<idList.size();j++){
                    if (deviceList.get(i).getDeviceId().equals(idList.get(j))){
                        // The i-- after a removal makes the next pass check the element that moved
                        // into slot i. The break stops comparing an element that is already gone.
                        deviceList.remove(i);
                        i--;
                        break;
                    }
                }
            }

            for (int i = 0; i < deviceList.size(); i++) {
                View view = getLayoutInflater().inflate(R.layout.item_linkage_create, null);
                TextView tvName = (TextView) view.findViewById(R.id.tv_name_itemLinkageCreate);
                tvName.setText(deviceList.get(i).getName() + "-" + getString(R.string.is_set));
                llStep1Show.addView(view);
            }

            // Triggers get the same append, dedupe and filter steps. Afterwards at most one
            // trigger per device id remains, the newest one.
            triggerList.addAll(newTriggerList);
            reChecking_triggerList();

            for (int i = 0; i < triggerList.size(); i++) {
                for (int j=0;j<idList.size();j++){
                    if (triggerList.get(i).getDeviceId().equals(idList.get(j))){
                        triggerList.remove(i);
                        i--;
                        break;
                    }
                }
            }

        }else if ((requestCode == REQUEST_LINKAGE_EXECUTE) && (resultCode == RESULT_OK)) {

            // The action screen returns the full position list and the device beans it produced.
            ArrayList<PositionBean> newPositionList = (ArrayList<PositionBean>)
                    data.getSerializableExtra(Constants.EXTRA_POSITION_LIST);
            ArrayList<EditRobotBean> newDeviceList = (ArrayList<EditRobotBean>)
                    data.getSerializableExtra(Constants.EXTRA_DEVICE_STATE_LIST);

            // Merged with the same last-one-wins scan as reChecking_triggerList, written inline,
            // so a returned bean replaces an older one with the same device id.
            actionList.addAll(newDeviceList);
            for(int i=0;i<actionList.size()-1;i++){
                for (int j=i+1;j<actionList.size();j++){
                    if (actionList.get(i).getDeviceId().equals(actionList.get(j).getDeviceId())){
                        j=i;
                        actionList.remove(i);
                    }
                }
            }

            llStep2Show.removeAllViews();
            for (int i = 0; i < actionList.size(); i++) {
                // Only beans with a non-empty status get a row. Beans from the server always carry
                // is_set, so only beans returned by the action screen can be hidden here.
                if (!actionList.get(i).getDeviceStatus().equals("")) {
                    View view = getLayoutInflater().inflate(R.layout.item_linkage_create, null);
                    TextView tvName = (TextView) view.findViewById(R.id.tv_name_itemLinkageCreate);
                    tvName.setText(actionList.get(i).getNickname() + "-" + getString(R.string.is_set));
                    llStep2Show.addView(view);
                }
            }

            // Unlike the other lists, positionList is replaced whole by the returned list instead
            // of merged, so the action screen's list is the one the save message uses.
            positionList.clear();
            positionList.addAll(newPositionList);
        }
    }
}
