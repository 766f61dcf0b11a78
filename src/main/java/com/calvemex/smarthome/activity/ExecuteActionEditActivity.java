/*
 * Lets the user choose what one device should do, then hands the edited EditRobotBean back to the
 * screen that opened this one. onCreate reads the bean from the launching Intent. initNavigation
 * then wires the back and Complete controls, and initView inflates one editor layout chosen by the
 * bean's device type. Each spinner or text listener looks up a control row through DBManager and
 * adds or rewrites a PositionBean in the bean's positionBeanList. It also refreshes the bean's
 * status text and the on-screen label. Editors with several controls share the oneState, twoState
 * and threeState fields to build one combined status string.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.bean.CtrlBean;
import com.calvemex.smarthome.bean.EditRobotBean;
import com.calvemex.smarthome.bean.PositionBean;
import com.calvemex.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.smarthome.database.DBManager;
import com.calvemex.smarthome.widget.nicespinner.NiceSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds one EditRobotBean for its whole life. Each selection or text listener changes that same
 * object in place, and Complete returns it through the result Intent. No separate copy is kept, so
 * every edit made on this screen is already in the bean by the time Complete runs.
 */
public class ExecuteActionEditActivity extends Activity {

    /**
     * Read once in onCreate from the extra named editRobotBean. initView and all listeners assume
     * it is non-null and that positionBeanList is a list they may read, add to and remove from
     * while the screen is open.
     */
    private EditRobotBean editRobotBean;

    private LinearLayout llMain;
    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvComplete;

    private String rule;
    private String actionID;
    /**
     * In the single-control editors this holds the label last echoed or chosen. In the
     * multi-control editors it is rebuilt as a newline followed by the joined slot states, and is
     * then copied into the bean with setDeviceStatus.
     */
    private String deviceState;
    /**
     * Scratch holder for the value of the first saved PositionBean while a single-control editor
     * restores its selection; it is compared as a string, for example against 0, or parsed as an
     * integer for the percent editors.
     */
    private String value;
    /**
     * Values of saved entries found during echo in the multi-control editors, one per slot. Each
     * is set only when an entry with that slot's action id exists in positionBeanList; otherwise
     * it stays null and is never compared.
     */
    String oneValue;
    String twoValue;
    String threeValue;
    /**
     * These start as empty strings, not null, so joining them into the combined status adds
     * nothing for a slot that was never echoed or chosen. For example, if only slot one is set,
     * the result is a newline plus slot one's text. A null field would instead be appended as the
     * literal text null.
     */
    String oneState = "";
    String twoState = "";
    String threeState = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_execute_action);
        // This must run before initNavigation and initView, because both read editRobotBean. The
        // cast assumes the caller put an EditRobotBean under this exact key; the same key is used
        // again when the result is returned.
        editRobotBean = (EditRobotBean) getIntent().getSerializableExtra("editRobotBean");
        initNavigation();
        initView();
    }

    /**
     * Sets up the title bar. The back area closes the screen without a result, the title shows the
     * execute-action string, and the Complete text returns the edited bean only when at least one
     * action has been chosen or restored.
     */
    private void initNavigation() {
        llBack = (LinearLayout) findViewById(R.id.linearLayout_back_menuText);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here sets no result, so the caller receives no Intent carrying this
                // bean. Whatever the listeners changed on the bean object is simply not handed
                // back through the activity result.
                finish();
            }
        });

        tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
        tvTitle.setText(getString(R.string.execute_action));

        tvComplete = (TextView) findViewById(R.id.tv_complete_menuText);
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty action list counts as a finished edit. For example, a percent
                // editor whose control lookup returned null adds no entry. The list then stays
                // empty, so pressing Complete shows the toast and the screen stays open.
                if (editRobotBean.positionBeanList.size() > 0) {
                    Intent intent = new Intent();
                    // The edited bean goes back as a Serializable extra under the same key it
                    // arrived with, so the caller can read it the same way it passed it in.
                    // RESULT_OK marks this as a confirmed edit.
                    intent.putExtra("editRobotBean", editRobotBean);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(ExecuteActionEditActivity.this, R.string.choose_execute_action, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Adds one editor view to llMain, picked by getDeviceType(). Device types with no case here
     * add nothing, which leaves an empty screen whose Complete button works only if the bean
     * already held actions. Every listed branch follows the same order: inflate, fill the
     * spinners, restore saved values, attach listeners, then add the view. Restoring before
     * listeners are attached means the restore step cannot run the handlers that write entries.
     */
    private void initView() {
        llMain = (LinearLayout) findViewById(R.id.ll_main_executeAction);
        switch (editRobotBean.getDeviceType()) {
            //开关
            case 1:
                //开关状态两个：打开，关闭
                View viewOutlet = getLayoutInflater().inflate(R.layout.item_action_outlet, null);
                final NiceSpinner spinnerOutlet = (NiceSpinner) viewOutlet.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusOutlet = (TextView) viewOutlet.findViewById(R.id.tv_state_itemAction);
                // Index 0 is the close label and index 1 is the open label. The listener maps them
                // back to the stored values 0 and 1 by comparing the chosen label text, not by
                // using the index.
                final List<String> dataOutlet = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                spinnerOutlet.attachDataSource(dataOutlet);
                actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                rule = "1";
                //回显已保存的状态
                if (editRobotBean.positionBeanList.size() > 0) {
                    value = editRobotBean.positionBeanList.get(0).getValue();
                    //关闭
                    if (value.equals("0")) {
                        deviceState = getString(R.string.device_close);
                        tvStatusOutlet.setText(getString(R.string.device_close));
                        spinnerOutlet.setSelectedIndex(0);
                        //打开
                    } else {
                        deviceState = getString(R.string.opened);
                        tvStatusOutlet.setText(getString(R.string.opened));
                        spinnerOutlet.setSelectedIndex(1);
                    }
                }
                // The listener is attached after the restore step, so setting the index above
                // cannot reach this handler. Each selection replaces this control's entry and
                // updates both the bean's status and the row label.
                spinnerOutlet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Finds the control row for this device and this action id. Its id becomes
                        // the ctrlId that the loop below uses to find and replace the previous
                        // entry for the same control.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(ExecuteActionEditActivity.this), "device_id", editRobotBean.getDeviceId(), "action_id", "c30da48a-a7b2-11e5-b360-b8975ab8b52a");
                        PositionBean positionBean = new PositionBean();
                        positionBean.setDeviceId(editRobotBean.getDeviceId());
                        positionBean.setActionId("c30da48a-a7b2-11e5-b360-b8975ab8b52a");
                        positionBean.setCtrlId(ctrlBean.getId());
                        //关闭
                        if (dataOutlet.get(position).equals(getString(R.string.device_close))) {
                            positionBean.setValue("0");
                            editRobotBean.setDeviceStatus(getString(R.string.device_close));
                            tvStatusOutlet.setText(getString(R.string.device_close));
                            //打开
                        } else if (dataOutlet.get(position).equals(getString(R.string.opened))) {
                            positionBean.setValue("1");
                            editRobotBean.setDeviceStatus(getString(R.string.opened));
                            tvStatusOutlet.setText(getString(R.string.opened));
                        }
                        // Removes the first entry with the same ctrlId, stops, and then appends
                        // the new entry at the end. For example, with [ctrl 7 value 0], choosing
                        // open removes index 0 and leaves [ctrl 7 value 1]. Repeated choices
                        // therefore do not grow the list for one control.
                        for (int i = 0; i < editRobotBean.positionBeanList.size(); i++) {
                            if (editRobotBean.positionBeanList.get(i).getCtrlId().equals(ctrlBean.getId())) {
                                editRobotBean.positionBeanList.remove(i);
                                break;
                            }
                        }
                        editRobotBean.positionBeanList.add(positionBean);
                        Log.e("will", "spinner:" + dataOutlet.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // The row is attached only after its spinner is filled, restored and wired, so it
                // appears already showing the saved state.
                llMain.addView(viewOutlet);
                break;
            case 6:
                //窗帘百分比显示0-100%
                View viewCurtain = getLayoutInflater().inflate(R.layout.item_action_curtain, null);
                final NiceSpinner spinnerCurtain = (NiceSpinner) viewCurtain.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusCurtain = (TextView) viewCurtain.findViewById(R.id.tv_state_itemAction);
                // Builds eleven labels: 0, 10, 20 and so on up to 100. The position of each label
                // equals its value divided by 10, and the restore step below relies on this to
                // turn a saved value into an index.
                final ArrayList<String> dataCurtain = new ArrayList<>();
                for (int i = 0; i <= 100; i += 10) {
                    dataCurtain.add(i + "");
                }
                spinnerCurtain.attachDataSource(dataCurtain);
                actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                rule = "1";
                //回显已保存的状态
                if (editRobotBean.positionBeanList.size() > 0) {
                    value = editRobotBean.positionBeanList.get(0).getValue();
                    tvStatusCurtain.setText(value + "%");
                    spinnerCurtain.setSelectedIndex(Integer.valueOf(value) / 10);
                }
                spinnerCurtain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // With nothing saved yet, a new entry is built from the control row,
                        // copying its id, action id and device id. If the lookup returns null
                        // nothing is added, and Complete will keep showing the toast.
                        if (editRobotBean.positionBeanList.size() <= 0) {
                            CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(ExecuteActionEditActivity.this), "device_id", editRobotBean.getDeviceId(), "action_id", "8321dc5c-a7b3-11e5-b360-b8975ab8b52a");
                            if (ctrlBean != null) {
                                PositionBean positionBean = new PositionBean();
                                positionBean.setCtrlId(ctrlBean.getId());
                                positionBean.setActionId(ctrlBean.getAction_id());
                                positionBean.setDeviceId(ctrlBean.getDevice_id());
                                positionBean.setValue(dataCurtain.get(position));
                                editRobotBean.positionBeanList.add(positionBean);
                            }
                        } else {
                            // When an entry already exists, only entry 0 is rewritten in place.
                            // Its action id is set again and its value changes, while its ctrlId
                            // and device id stay the same. So this editor keeps at most the one
                            // entry it created.
                            editRobotBean.positionBeanList.get(0).setActionId("8321dc5c-a7b3-11e5-b360-b8975ab8b52a");
                            editRobotBean.positionBeanList.get(0).setValue(dataCurtain.get(position));
                        }
                        // The bean's status and the row label use the chosen label plus a percent
                        // sign. For example, position 3 gives 30%. Both are set whether or not a
                        // new entry was actually added above.
                        editRobotBean.setDeviceStatus(dataCurtain.get(position) + "%");
                        tvStatusCurtain.setText(dataCurtain.get(position) + "%");
                        Log.e("will", "spinner:" + dataCurtain.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewCurtain);
                break;
            // Uses the same close/open layout, the same action id and the same 0/1 values as
            // device type 1. In the listener, the open label is checked before the close label.
            case 14:
                //开关状态两个：打开，关闭
                View viewSingleFire = getLayoutInflater().inflate(R.layout.item_action_outlet, null);
                final NiceSpinner spinnerSingleFire = (NiceSpinner) viewSingleFire.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusSingleFire = (TextView) viewSingleFire.findViewById(R.id.tv_state_itemAction);
                final List<String> dataSingleFire = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                spinnerSingleFire.attachDataSource(dataSingleFire);
                actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                rule = "1";
                //回显已保存的状态
                if (editRobotBean.positionBeanList.size() > 0) {
                    value = editRobotBean.positionBeanList.get(0).getValue();
                    //关闭
                    if (value.equals("0")) {
                        deviceState = getString(R.string.device_close);
                        tvStatusSingleFire.setText(getString(R.string.device_close));
                        spinnerSingleFire.setSelectedIndex(0);
                        //打开
                    } else {
                        deviceState = getString(R.string.opened);
                        tvStatusSingleFire.setText(getString(R.string.opened));
                        spinnerSingleFire.setSelectedIndex(1);
                    }
                }
                spinnerSingleFire.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Looks up this device's control row for the single action id this editor
                        // uses. Its id decides which existing entry the loop below replaces.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(ExecuteActionEditActivity.this), "device_id", editRobotBean.getDeviceId(), "action_id", "c30da48a-a7b2-11e5-b360-b8975ab8b52a");
                        PositionBean positionBean = new PositionBean();
                        positionBean.setDeviceId(editRobotBean.getDeviceId());
                        positionBean.setActionId("c30da48a-a7b2-11e5-b360-b8975ab8b52a");
                        positionBean.setCtrlId(ctrlBean.getId());
                        //打开
                        if (dataSingleFire.get(position).equals(getString(R.string.opened))) {
                            positionBean.setValue("1");
                            editRobotBean.setDeviceStatus(getString(R.string.opened));
                            tvStatusSingleFire.setText(getString(R.string.opened));
                            //关闭
                        } else if (dataSingleFire.get(position).equals(getString(R.string.device_close))) {
                            positionBean.setValue("0");
                            editRobotBean.setDeviceStatus(getString(R.string.device_close));
                            tvStatusSingleFire.setText(getString(R.string.device_close));
                        }
                        // Replaces the earlier entry for the same control and appends the new one.
                        // The bean's status was already set to the chosen label above, so unlike
                        // the two-way switch there is no combined string here.
                        for (int i = 0; i < editRobotBean.positionBeanList.size(); i++) {
                            if (editRobotBean.positionBeanList.get(i).getCtrlId().equals(ctrlBean.getId())) {
                                editRobotBean.positionBeanList.remove(i);
                                break;
                            }
                        }
                        editRobotBean.positionBeanList.add(positionBean);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewSingleFire);
                break;
            // Two independent close/open spinners, one per channel. Each writes its own entry
            // under its own action id, and both feed the shared slot states that make up the
            // combined status.
            case 15:
                //两路开关第1路=026b01d5-2b81-11e6-920c-005056b543f6第2路=3d524b6c-2b81-11e6-920c-005056b543f6
                //开关状态两个：打开，关闭
                View viewRoadSwitch = getLayoutInflater().inflate(R.layout.item_action_road_switch, null);
                //两个状态
                final TextView tvStatusRoadSwitchOne = (TextView) viewRoadSwitch.findViewById(R.id.tv_state_itemAction_one);
                final TextView tvStatusRoadSwitchTwo = (TextView) viewRoadSwitch.findViewById(R.id.tv_state_itemAction_two);
                //两个spinner
                final NiceSpinner spinnerRoadSwitchOne = (NiceSpinner) viewRoadSwitch.findViewById(R.id.spinner_one_RoadSwitch);
                final NiceSpinner spinnerRoadSwitchTwo = (NiceSpinner) viewRoadSwitch.findViewById(R.id.spinner_two_RoadSwitch);
                //两个data
                final List<String> dataRoadSwitchOne = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                final List<String> dataRoadSwitchTwo = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                spinnerRoadSwitchOne.attachDataSource(dataRoadSwitchOne);
                spinnerRoadSwitchTwo.attachDataSource(dataRoadSwitchTwo);
                //回显已保存的状态
                List<PositionBean> listTwo = editRobotBean.positionBeanList;
                for (int i = 0; i < listTwo.size(); i++) {
                    if (listTwo.get(i).getActionId().equals("026b01d5-2b81-11e6-920c-005056b543f6")) {
                        oneValue = listTwo.get(i).getValue();
                        // Each slot keeps two forms of text: the _new string goes into the slot
                        // state that builds the combined status, and the plain string is shown in
                        // the row label. Value 0 means close; any other value means open.
                        if (oneValue.equals("0")) {
                            oneState = getString(R.string.close_one_new);
                            tvStatusRoadSwitchOne.setText(getString(R.string.close_one));
                            spinnerRoadSwitchOne.setSelectedIndex(0);
                        } else {
                            oneState = getString(R.string.open_one_new);
                            tvStatusRoadSwitchOne.setText(getString(R.string.open_one));
                            spinnerRoadSwitchOne.setSelectedIndex(1);
                        }
                    } else if (listTwo.get(i).getActionId().equals("3d524b6c-2b81-11e6-920c-005056b543f6")) {
                        twoValue = listTwo.get(i).getValue();
                        if (twoValue.equals("0")) {
                            twoState = getString(R.string.close_two_new);
                            tvStatusRoadSwitchTwo.setText(getString(R.string.close_two));
                            spinnerRoadSwitchTwo.setSelectedIndex(0);
                        } else {
                            twoState = getString(R.string.open_two_new);
                            tvStatusRoadSwitchTwo.setText(getString(R.string.open_two));
                            spinnerRoadSwitchTwo.setSelectedIndex(1);
                        }
                    }
                }
                spinnerRoadSwitchOne.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Handler for channel one. It looks up the control row for the first
                        // channel's action id, builds a fresh entry, then replaces the earlier
                        // entry for that control.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(ExecuteActionEditActivity.this), "device_id", editRobotBean.getDeviceId(), "action_id", "026b01d5-2b81-11e6-920c-005056b543f6");
                        PositionBean positionBean = new PositionBean();
                        positionBean.setDeviceId(editRobotBean.getDeviceId());
                        positionBean.setActionId("026b01d5-2b81-11e6-920c-005056b543f6");
                        positionBean.setCtrlId(ctrlBean.getId());
                        //关闭
                        if (dataRoadSwitchOne.get(position).equals(getString(R.string.device_close))) {
                            positionBean.setValue("0");
                            tvStatusRoadSwitchOne.setText(getString(R.string.close_one));
                            oneState = getString(R.string.close_one_new);
                            //打开
                        } else if (dataRoadSwitchOne.get(position).equals(getString(R.string.opened))) {
                            positionBean.setValue("1");
                            tvStatusRoadSwitchOne.setText(getString(R.string.open_one));
                            oneState = getString(R.string.open_one_new);
                        }
                        // Replacement is keyed by ctrlId, not action id, so the channel-two entry,
                        // which has a different control row, is left untouched when channel one
                        // changes.
                        for (int i = 0; i < editRobotBean.positionBeanList.size(); i++) {
                            if (editRobotBean.positionBeanList.get(i).getCtrlId().equals(ctrlBean.getId())) {
                                editRobotBean.positionBeanList.remove(i);
                                break;
                            }
                        }
                        editRobotBean.positionBeanList.add(positionBean);
                        // The combined status is a newline, then slot one, then slot two. For
                        // example, if channel two was never restored or chosen, twoState is still
                        // empty and only channel one's text follows the newline.
                        deviceState = "\n" + oneState + twoState;
                        editRobotBean.setDeviceStatus(deviceState);
                        Log.e("will", "spinner:" + dataRoadSwitchOne.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                spinnerRoadSwitchTwo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Handler for channel two, the mirror of channel one. It updates twoState
                        // and reuses whatever oneState holds from the restore step or from the
                        // other spinner's last choice.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(ExecuteActionEditActivity.this), "device_id", editRobotBean.getDeviceId(), "action_id", "3d524b6c-2b81-11e6-920c-005056b543f6");
                        PositionBean positionBean = new PositionBean();
                        positionBean.setDeviceId(editRobotBean.getDeviceId());
                        positionBean.setActionId("3d524b6c-2b81-11e6-920c-005056b543f6");
                        positionBean.setCtrlId(ctrlBean.getId());
                        //关闭
                        if (dataRoadSwitchTwo.get(position).equals(getString(R.string.device_close))) {
                            positionBean.setValue("0");
                            tvStatusRoadSwitchTwo.setText(getString(R.string.close_two));
                            twoState = getString(R.string.close_two_new);
                            //打开
                        } else if (dataRoadSwitchTwo.get(position).equals(getString(R.string.opened))) {
                            positionBean.setValue("1");
                            tvStatusRoadSwitchTwo.setText(getString(R.string.open_two));
                            twoState = getString(R.string.open_two_new);
                        }
                        for (int i = 0; i < editRobotBean.positionBeanList.size(); i++) {
                            if (editRobotBean.positionBeanList.get(i).getCtrlId().equals(ctrlBean.getId())) {
                                editRobotBean.positionBeanList.remove(i);
                                break;
                            }
                        }
                        editRobotBean.positionBeanList.add(positionBean);
                        // This is rebuilt from both shared fields on every change, so the order of
                        // the parts never depends on which spinner was used last.
                        deviceState = "\n" + oneState + twoState;
                        editRobotBean.setDeviceStatus(deviceState);
                        Log.e("will", "spinner:" + dataRoadSwitchTwo.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewRoadSwitch);
                break;
            // Three independent close/open spinners, one per channel, each with its own action id
            // and entry. All three handlers rebuild the same combined status from the three shared
            // slot states.
            case 16:
                //三路开关第1路=026b01d5-2b81-11e6-920c-005056b543f6第2路=3d524b6c-2b81-11e6-920c-005056b543f6第3路=59c6fb42-2b81-11e6-920c-005056b543f6
                //开关状态两个：打开，关闭
                View viewThreeSwitch = getLayoutInflater().inflate(R.layout.item_action_three_switch, null);
                //三个状态
                final TextView tvStatusThreeSwitchOne = (TextView) viewThreeSwitch.findViewById(R.id.tv_state_itemAction_one);
                final TextView tvStatusThreeSwitchTwo = (TextView) viewThreeSwitch.findViewById(R.id.tv_state_itemAction_two);
                final TextView tvStatusThreeSwitchThr = (TextView) viewThreeSwitch.findViewById(R.id.tv_state_itemAction_thr);
                //三个spinner
                final NiceSpinner spinnerThreeSwitchOne = (NiceSpinner) viewThreeSwitch.findViewById(R.id.spinner_one_ThreeSwitch);
                final NiceSpinner spinnerThreeSwitchTwo = (NiceSpinner) viewThreeSwitch.findViewById(R.id.spinner_two_ThreeSwitch);
                final NiceSpinner spinnerThreeSwitchThr = (NiceSpinner) viewThreeSwitch.findViewById(R.id.spinner_three_ThreeSwitch);
                //三个data
                final List<String> dataThreeSwitchOne = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                final List<String> dataThreeSwitchTwo = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                final List<String> dataThreeSwitchThr = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                spinnerThreeSwitchOne.attachDataSource(dataThreeSwitchOne);
                spinnerThreeSwitchTwo.attachDataSource(dataThreeSwitchTwo);
                spinnerThreeSwitchThr.attachDataSource(dataThreeSwitchThr);
                //回显已保存的状态
                List<PositionBean> listThree = editRobotBean.positionBeanList;
                // Routes each saved entry to slot one, two or three by action id and ignores the
                // rest. For example, a list holding only a channel-three entry restores spinner
                // three and leaves the first two slots empty.
                for (int i = 0; i < listThree.size(); i++) {
                    if (listThree.get(i).getActionId().equals("026b01d5-2b81-11e6-920c-005056b543f6")) {
                        oneValue = listThree.get(i).getValue();
                        if (oneValue.equals("0")) {
                            oneState = getString(R.string.close_one_new);
                            tvStatusThreeSwitchOne.setText(getString(R.string.close_one));
                            spinnerThreeSwitchOne.setSelectedIndex(0);
                        } else {
                            oneState = getString(R.string.open_one_new);
                            tvStatusThreeSwitchOne.setText(getString(R.string.open_one));
                            spinnerThreeSwitchOne.setSelectedIndex(1);
                        }
                    } else if (listThree.get(i).getActionId().equals("3d524b6c-2b81-11e6-920c-005056b543f6")) {
                        twoValue = listThree.get(i).getValue();
                        if (twoValue.equals("0")) {
                            twoState = getString(R.string.close_two_new);
                            tvStatusThreeSwitchTwo.setText(getString(R.string.close_two));
                            spinnerThreeSwitchTwo.setSelectedIndex(0);
                        } else {
                            twoState = getString(R.string.open_two_new);
                            tvStatusThreeSwitchTwo.setText(getString(R.string.open_two));
                            spinnerThreeSwitchTwo.setSelectedIndex(1);
                        }
                    } else if (listThree.get(i).getActionId().equals("59c6fb42-2b81-11e6-920c-005056b543f6")) {
                        // Value 0 restores the close state for channel three; any other value
                        // restores open and selects index 1.
                        threeValue = listThree.get(i).getValue();
                        if (threeValue.equals("0")) {
                            threeState = getString(R.string.close_thr_new);
                            tvStatusThreeSwitchThr.setText(getString(R.string.close_thr));
                            spinnerThreeSwitchThr.setSelectedIndex(0);
                        } else {
                            threeState = getString(R.string.open_thr_new);
                            tvStatusThreeSwitchThr.setText(getString(R.string.open_thr));
                            spinnerThreeSwitchThr.setSelectedIndex(1);
                        }
                    }
                }
                spinnerThreeSwitchOne.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Handler for channel one of three. It finds the control row, builds an
                        // entry with value 0 or 1 from the chosen label, and replaces the earlier
                        // entry for that control.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(ExecuteActionEditActivity.this), "device_id", editRobotBean.getDeviceId(), "action_id", "026b01d5-2b81-11e6-920c-005056b543f6");
                        PositionBean positionBean = new PositionBean();
                        positionBean.setDeviceId(editRobotBean.getDeviceId());
                        positionBean.setActionId("026b01d5-2b81-11e6-920c-005056b543f6");
                        positionBean.setCtrlId(ctrlBean.getId());
                        //关闭
                        if (dataThreeSwitchOne.get(position).equals(getString(R.string.device_close))) {
                            positionBean.setValue("0");
                            tvStatusThreeSwitchOne.setText(getString(R.string.close_one));
                            oneState = getString(R.string.close_one_new);
                            //打开
                        } else if (dataThreeSwitchOne.get(position).equals(getString(R.string.opened))) {
                            positionBean.setValue("1");
                            tvStatusThreeSwitchOne.setText(getString(R.string.open_one));
                            oneState = getString(R.string.open_one_new);
                        }
                        for (int i = 0; i < editRobotBean.positionBeanList.size(); i++) {
                            if (editRobotBean.positionBeanList.get(i).getCtrlId().equals(ctrlBean.getId())) {
                                editRobotBean.positionBeanList.remove(i);
                                break;
                            }
                        }
                        editRobotBean.positionBeanList.add(positionBean);
                        // The combined status joins all three slots after one newline. For
                        // example, with slot one set to the open form and the others empty, only
                        // slot one's text appears.
                        deviceState = "\n" + oneState + twoState + threeState;
                        editRobotBean.setDeviceStatus(deviceState);
                        Log.e("will", "spinner:" + dataThreeSwitchOne.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                spinnerThreeSwitchTwo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Handler for channel two of three. It updates only twoState and leaves
                        // the other channels' entries in the list unchanged, because replacement
                        // matches on this control's id.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(ExecuteActionEditActivity.this), "device_id", editRobotBean.getDeviceId(), "action_id", "3d524b6c-2b81-11e6-920c-005056b543f6");
                        PositionBean positionBean = new PositionBean();
                        positionBean.setDeviceId(editRobotBean.getDeviceId());
                        positionBean.setActionId("3d524b6c-2b81-11e6-920c-005056b543f6");
                        positionBean.setCtrlId(ctrlBean.getId());
                        //关闭
                        if (dataThreeSwitchTwo.get(position).equals(getString(R.string.device_close))) {
                            positionBean.setValue("0");
                            tvStatusThreeSwitchTwo.setText(getString(R.string.close_two));
                            twoState = getString(R.string.close_two_new);
                            //打开
                        } else if (dataThreeSwitchTwo.get(position).equals(getString(R.string.opened))) {
                            positionBean.setValue("1");
                            tvStatusThreeSwitchTwo.setText(getString(R.string.open_two));
                            twoState = getString(R.string.open_two_new);
                        }
                        for (int i = 0; i < editRobotBean.positionBeanList.size(); i++) {
                            if (editRobotBean.positionBeanList.get(i).getCtrlId().equals(ctrlBean.getId())) {
                                editRobotBean.positionBeanList.remove(i);
                                break;
                            }
                        }
                        editRobotBean.positionBeanList.add(positionBean);
                        deviceState = "\n" + oneState + twoState + threeState;
                        editRobotBean.setDeviceStatus(deviceState);
                        Log.e("will", "spinner:" + dataThreeSwitchTwo.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                spinnerThreeSwitchThr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Handler for channel three of three. It follows the same pattern with
                        // threeState and the third action id.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(ExecuteActionEditActivity.this), "device_id", editRobotBean.getDeviceId(), "action_id", "59c6fb42-2b81-11e6-920c-005056b543f6");
                        PositionBean positionBean = new PositionBean();
                        positionBean.setDeviceId(editRobotBean.getDeviceId());
                        positionBean.setActionId("59c6fb42-2b81-11e6-920c-005056b543f6");
                        positionBean.setCtrlId(ctrlBean.getId());
                        //关闭
                        if (dataThreeSwitchThr.get(position).equals(getString(R.string.device_close))) {
                            positionBean.setValue("0");
                            tvStatusThreeSwitchThr.setText(getString(R.string.close_thr));
                            threeState = getString(R.string.close_thr_new);
                            //打开
                        } else if (dataThreeSwitchThr.get(position).equals(getString(R.string.opened))) {
                            positionBean.setValue("1");
                            tvStatusThreeSwitchThr.setText(getString(R.string.open_thr));
                            threeState = getString(R.string.open_thr_new);
                        }
                        for (int i = 0; i < editRobotBean.positionBeanList.size(); i++) {
                            if (editRobotBean.positionBeanList.get(i).getCtrlId().equals(ctrlBean.getId())) {
                                editRobotBean.positionBeanList.remove(i);
                                break;
                            }
                        }
                        editRobotBean.positionBeanList.add(positionBean);
                        deviceState = "\n" + oneState + twoState + threeState;
                        editRobotBean.setDeviceStatus(deviceState);
                        Log.e("will", "spinner:" + dataThreeSwitchThr.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewThreeSwitch);
                break;
            case 7:
                //窗帘百分比显示0-100%
                View viewVertical = getLayoutInflater().inflate(R.layout.item_action_curtain, null);
                final NiceSpinner spinnerVertical = (NiceSpinner) viewVertical.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusVertical = (TextView) viewVertical.findViewById(R.id.tv_state_itemAction);
                // Same 0 to 100 list in steps of 10 as device type 6, so the position of a label
                // is its value divided by 10.
                final ArrayList<String> dataVertical = new ArrayList<>();
                for (int i = 0; i <= 100; i += 10) {
                    dataVertical.add(i + "");
                }
                spinnerVertical.attachDataSource(dataVertical);
                actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                rule = "1";
                //回显已保存的状态
                if (editRobotBean.positionBeanList.size() > 0) {
                    // Restore example: a saved first entry of 40 shows 40% and selects index 4.
                    // Integer division means a value of 45 would also select index 4.
                    value = editRobotBean.positionBeanList.get(0).getValue();
                    tvStatusVertical.setText(value + "%");
                    spinnerVertical.setSelectedIndex(Integer.valueOf(value) / 10);
                }
                spinnerVertical.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The first choice adds one entry built from the looked-up control row, if
                        // one is found. Later choices overwrite entry 0 in place instead of
                        // adding, so its ctrlId stays fixed.
                        if (editRobotBean.positionBeanList.size() <= 0) {
                            CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(ExecuteActionEditActivity.this), "device_id", editRobotBean.getDeviceId(), "action_id", "8321dc5c-a7b3-11e5-b360-b8975ab8b52a");
                            if (ctrlBean != null) {
                                PositionBean positionBean = new PositionBean();
                                positionBean.setCtrlId(ctrlBean.getId());
                                positionBean.setActionId(ctrlBean.getAction_id());
                                positionBean.setDeviceId(ctrlBean.getDevice_id());
                                positionBean.setValue(dataVertical.get(position));
                                editRobotBean.positionBeanList.add(positionBean);
                            }
                        } else {
                            editRobotBean.positionBeanList.get(0).setActionId("8321dc5c-a7b3-11e5-b360-b8975ab8b52a");
                            editRobotBean.positionBeanList.get(0).setValue(dataVertical.get(position));
                        }
                        // This handler sets the status and label but writes no log line, unlike
                        // the other percent editors.
                        editRobotBean.setDeviceStatus(dataVertical.get(position) + "%");
                        tvStatusVertical.setText(dataVertical.get(position) + "%");
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewVertical);
                break;
            //遮阳伞
            case 5:
                //百分比显示0-100%
                View viewSunshade = getLayoutInflater().inflate(R.layout.item_action_curtain, null);
                final NiceSpinner spinnerSunshade = (NiceSpinner) viewSunshade.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusSunshade = (TextView) viewSunshade.findViewById(R.id.tv_state_itemAction);
                // Percent editor built the same way as device types 6 and 7: eleven labels from 0
                // to 100, restored by dividing the saved value by 10.
                final ArrayList<String> dataSunshade = new ArrayList<>();
                for (int i = 0; i <= 100; i += 10) {
                    dataSunshade.add(i + "");
                }
                spinnerSunshade.attachDataSource(dataSunshade);
                actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                rule = "1";
                //回显已保存的状态
                if (editRobotBean.positionBeanList.size() > 0) {
                    // Restores from the first entry only. A saved value of 100 shows 100% and
                    // selects the last index, 10.
                    value = editRobotBean.positionBeanList.get(0).getValue();
                    tvStatusSunshade.setText(value + "%");
                    spinnerSunshade.setSelectedIndex(Integer.valueOf(value) / 10);
                }
                spinnerSunshade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // An empty list gets one new entry, or none if the control lookup fails. A
                        // non-empty list has entry 0 rewritten with the chosen value and this
                        // action id.
                        if (editRobotBean.positionBeanList.size() <= 0) {
                            CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(ExecuteActionEditActivity.this), "device_id", editRobotBean.getDeviceId(), "action_id", "8321dc5c-a7b3-11e5-b360-b8975ab8b52a");
                            if (ctrlBean != null) {
                                PositionBean positionBean = new PositionBean();
                                positionBean.setCtrlId(ctrlBean.getId());
                                positionBean.setActionId(ctrlBean.getAction_id());
                                positionBean.setDeviceId(ctrlBean.getDevice_id());
                                positionBean.setValue(dataSunshade.get(position));
                                editRobotBean.positionBeanList.add(positionBean);
                            }
                        } else {
                            editRobotBean.positionBeanList.get(0).setActionId("8321dc5c-a7b3-11e5-b360-b8975ab8b52a");
                            editRobotBean.positionBeanList.get(0).setValue(dataSunshade.get(position));
                        }
                        editRobotBean.setDeviceStatus(dataSunshade.get(position) + "%");
                        tvStatusSunshade.setText(dataSunshade.get(position) + "%");
                        Log.e("will", "spinner:" + dataSunshade.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewSunshade);
                break;
            //调光
            case 2:
                //百分比显示0-100%
                View viewDimmer = getLayoutInflater().inflate(R.layout.item_action_curtain, null);
                final NiceSpinner spinnerDimmer = (NiceSpinner) viewDimmer.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusDimmer = (TextView) viewDimmer.findViewById(R.id.tv_state_itemAction);
                // Another percent editor on the same layout, with the same eleven labels and the
                // same action id as the other percent branches.
                final ArrayList<String> dataDimmer = new ArrayList<>();
                for (int i = 0; i <= 100; i += 10) {
                    dataDimmer.add(i + "");
                }
                spinnerDimmer.attachDataSource(dataDimmer);
                actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                rule = "1";
                //回显已保存的状态
                if (editRobotBean.positionBeanList.size() > 0) {
                    // Example: a saved value of 0 shows 0% and selects index 0. Because of integer
                    // division, 30 selects index 3.
                    value = editRobotBean.positionBeanList.get(0).getValue();
                    tvStatusDimmer.setText(value + "%");
                    spinnerDimmer.setSelectedIndex(Integer.valueOf(value) / 10);
                }
                spinnerDimmer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Same add-or-overwrite rule as the other percent editors. The value
                        // stored is the label text itself, such as 60, not a converted number.
                        if (editRobotBean.positionBeanList.size() <= 0) {
                            CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(ExecuteActionEditActivity.this), "device_id", editRobotBean.getDeviceId(), "action_id", "8321dc5c-a7b3-11e5-b360-b8975ab8b52a");
                            if (ctrlBean != null) {
                                PositionBean positionBean = new PositionBean();
                                positionBean.setCtrlId(ctrlBean.getId());
                                positionBean.setActionId(ctrlBean.getAction_id());
                                positionBean.setDeviceId(ctrlBean.getDevice_id());
                                positionBean.setValue(dataDimmer.get(position));
                                editRobotBean.positionBeanList.add(positionBean);
                            }
                        } else {
                            editRobotBean.positionBeanList.get(0).setActionId("8321dc5c-a7b3-11e5-b360-b8975ab8b52a");
                            editRobotBean.positionBeanList.get(0).setValue(dataDimmer.get(position));
                        }
                        editRobotBean.setDeviceStatus(dataDimmer.get(position) + "%");
                        tvStatusDimmer.setText(dataDimmer.get(position) + "%");
                        Log.e("will", "spinner:" + dataDimmer.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewDimmer);
                break;
            //三路控制
            case 19:
                View viewThreeControl = getLayoutInflater().inflate(R.layout.item_action_three_control, null);
                final NiceSpinner spinnerThreeControl = (NiceSpinner) viewThreeControl.findViewById(R.id.spinner_threeControl);
                final TextView tvStatusThreeControl = (TextView) viewThreeControl.findViewById(R.id.tv_state_itemAction);
                // Three labels at indexes 0, 1 and 2, stored as 0, -1 and 1. Because index and
                // stored value differ, the restore step and the handler map them explicitly.
                final List<String> dataThreeControl = new ArrayList<>(Arrays.asList(getString(R.string.turn_left), getString(R.string.pause_curtain_detail), getString(R.string.turn_right)));
                spinnerThreeControl.attachDataSource(dataThreeControl);
                //回显已保存的状态
                if (editRobotBean.positionBeanList.size() > 0) {
                    value = editRobotBean.positionBeanList.get(0).getValue();
                    if (value.equals("-1")) {
                        tvStatusThreeControl.setText(getString(R.string.pause_curtain_detail));
                        spinnerThreeControl.setSelectedIndex(1);
                    } else if (value.equals("0")) {
                        tvStatusThreeControl.setText(getString(R.string.turn_left));
                        spinnerThreeControl.setSelectedIndex(0);
                    } else if (value.equals("1")) {
                        tvStatusThreeControl.setText(getString(R.string.turn_right));
                        spinnerThreeControl.setSelectedIndex(2);
                    }
                }
                spinnerThreeControl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The branch is picked by comparing the chosen label text. The pause
                        // choice stores under one action id, while both turn choices store under a
                        // second, shared action id.
                        deviceState = dataThreeControl.get(position);
                        rule = "1";
                        //暂停
                        if (deviceState.equals(getString(R.string.pause_curtain_detail))) {
                            // With no saved entry, the pause branch looks up the control row for
                            // its own action id, and the new entry gets value -1. If no row is
                            // found, only the status and label change.
                            if (editRobotBean.positionBeanList.size() <= 0) {
                                CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(ExecuteActionEditActivity.this), "device_id", editRobotBean.getDeviceId(), "action_id", "8321dc5c-a7b3-11e5-b360-b8975ab8b52a");
                                if (ctrlBean != null) {
                                    PositionBean positionBean = new PositionBean();
                                    positionBean.setCtrlId(ctrlBean.getId());
                                    positionBean.setActionId("8321dc5c-a7b3-11e5-b360-b8975ab8b52a");
                                    positionBean.setDeviceId(ctrlBean.getDevice_id());
                                    positionBean.setValue("-1");
                                    editRobotBean.positionBeanList.add(positionBean);
                                }
                            } else {
                                // With a saved entry, entry 0 keeps its ctrlId and only its action
                                // id and value are switched. For example, a saved turn-left entry
                                // becomes a pause entry with value -1 and the pause action id.
                                editRobotBean.positionBeanList.get(0).setActionId("8321dc5c-a7b3-11e5-b360-b8975ab8b52a");
                                editRobotBean.positionBeanList.get(0).setValue("-1");
                            }
                            editRobotBean.setDeviceStatus(getString(R.string.pause_curtain_detail));
                            tvStatusThreeControl.setText(getString(R.string.pause_curtain_detail));
                            //左转
                        } else if (deviceState.equals(getString(R.string.turn_left))) {
                            // With no saved entry, the turn branches look up the control row for
                            // the turn action id, so the ctrlId differs from the one the pause
                            // branch would use.
                            if (editRobotBean.positionBeanList.size() <= 0) {
                                CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(ExecuteActionEditActivity.this), "device_id", editRobotBean.getDeviceId(), "action_id", "c30da48a-a7b2-11e5-b360-b8975ab8b52a");
                                if (ctrlBean != null) {
                                    PositionBean positionBean = new PositionBean();
                                    positionBean.setCtrlId(ctrlBean.getId());
                                    positionBean.setActionId("c30da48a-a7b2-11e5-b360-b8975ab8b52a");
                                    positionBean.setDeviceId(ctrlBean.getDevice_id());
                                    positionBean.setValue("0");
                                    editRobotBean.positionBeanList.add(positionBean);
                                }
                            } else {
                                // Overwrites entry 0 in place with the turn action id and value 0,
                                // whichever of the three choices created that entry.
                                editRobotBean.positionBeanList.get(0).setActionId("c30da48a-a7b2-11e5-b360-b8975ab8b52a");
                                editRobotBean.positionBeanList.get(0).setValue("0");
                            }
                            editRobotBean.setDeviceStatus(getString(R.string.turn_left));
                            tvStatusThreeControl.setText(getString(R.string.turn_left));
                            //右转
                        } else if (deviceState.equals(getString(R.string.turn_right))) {
                            if (editRobotBean.positionBeanList.size() <= 0) {
                                CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(ExecuteActionEditActivity.this), "device_id", editRobotBean.getDeviceId(), "action_id", "c30da48a-a7b2-11e5-b360-b8975ab8b52a");
                                if (ctrlBean != null) {
                                    PositionBean positionBean = new PositionBean();
                                    positionBean.setCtrlId(ctrlBean.getId());
                                    positionBean.setActionId("c30da48a-a7b2-11e5-b360-b8975ab8b52a");
                                    positionBean.setDeviceId(ctrlBean.getDevice_id());
                                    positionBean.setValue("1");
                                    editRobotBean.positionBeanList.add(positionBean);
                                }
                            } else {
                                // Same in-place overwrite as turning left, but with value 1. The
                                // list length never changes after the first entry exists.
                                editRobotBean.positionBeanList.get(0).setActionId("c30da48a-a7b2-11e5-b360-b8975ab8b52a");
                                editRobotBean.positionBeanList.get(0).setValue("1");
                            }
                            editRobotBean.setDeviceStatus(getString(R.string.turn_right));
                            tvStatusThreeControl.setText(getString(R.string.turn_right));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewThreeControl);
                break;
            //背景音乐
            case 21:
                View viewBgMusic = getLayoutInflater().inflate(R.layout.item_action_bg_music, null);
                final NiceSpinner spinnerBgMusic = (NiceSpinner) viewBgMusic.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusBgMusic = (TextView) viewBgMusic.findViewById(R.id.tv_state_itemAction);
                // Four labels at indexes 0 to 3, stored as 255, 0, 1 and 2. The handler and the
                // restore step both translate between label and value explicitly.
                final List<String> dataBgMusic = new ArrayList<>(Arrays.asList(getString(R.string.music_open), getString(R.string.music_close), getString(R.string.music_play), getString(R.string.pause_curtain_detail)));
                spinnerBgMusic.attachDataSource(dataBgMusic);
                //回显已保存的状态
                if (editRobotBean.positionBeanList.size() > 0) {
                    // Restore example: a first entry of 255 selects index 0, and 2 selects index
                    // 3. A value not in this set, such as 3, leaves the spinner and label
                    // unchanged.
                    value = editRobotBean.positionBeanList.get(0).getValue();
                    if (value.equals("255")) {
                        deviceState = getString(R.string.music_open);
                        tvStatusBgMusic.setText(getString(R.string.music_open));
                        spinnerBgMusic.setSelectedIndex(0);
                    } else if (value.equals("0")) {
                        deviceState = getString(R.string.music_close);
                        tvStatusBgMusic.setText(getString(R.string.music_close));
                        spinnerBgMusic.setSelectedIndex(1);
                    } else if (value.equals("1")) {
                        deviceState = getString(R.string.music_play);
                        tvStatusBgMusic.setText(getString(R.string.music_play));
                        spinnerBgMusic.setSelectedIndex(2);
                    } else if (value.equals("2")) {
                        deviceState = getString(R.string.pause_curtain_detail);
                        tvStatusBgMusic.setText(getString(R.string.pause_curtain_detail));
                        spinnerBgMusic.setSelectedIndex(3);
                    }
                }
                spinnerBgMusic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        deviceState = dataBgMusic.get(position);
                        rule = "1";
                        actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53f";
                        // Every choice in this editor writes under one action id, so the lookup
                        // always targets the same control row and each choice replaces the single
                        // previous entry.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(ExecuteActionEditActivity.this), "device_id", editRobotBean.getDeviceId(), "action_id", "f9d0ce27-a7b2-11e5-b360-b8975ab8b53f");
                        PositionBean positionBean = new PositionBean();
                        positionBean.setDeviceId(editRobotBean.getDeviceId());
                        positionBean.setActionId("f9d0ce27-a7b2-11e5-b360-b8975ab8b53f");
                        positionBean.setCtrlId(ctrlBean.getId());
                        //开
                        if (deviceState.equals(getString(R.string.music_open))) {
                            positionBean.setValue("255");
                            editRobotBean.setDeviceStatus(getString(R.string.music_open));
                            tvStatusBgMusic.setText(getString(R.string.music_open));
                            //关
                        } else if (deviceState.equals(getString(R.string.music_close))) {
                            positionBean.setValue("0");
                            editRobotBean.setDeviceStatus(getString(R.string.music_close));
                            tvStatusBgMusic.setText(getString(R.string.music_close));
                            //播放
                        } else if (deviceState.equals(getString(R.string.music_play))) {
                            positionBean.setValue("1");
                            editRobotBean.setDeviceStatus(getString(R.string.music_play));
                            tvStatusBgMusic.setText(getString(R.string.music_play));
                            //暂停
                        } else if (deviceState.equals(getString(R.string.pause_curtain_detail))) {
                            positionBean.setValue("2");
                            editRobotBean.setDeviceStatus(getString(R.string.pause_curtain_detail));
                            tvStatusBgMusic.setText(getString(R.string.pause_curtain_detail));
                        }
                        //删掉同一控制项已有的动作，加入新的
                        for (int i = 0; i < editRobotBean.positionBeanList.size(); i++) {
                            if (editRobotBean.positionBeanList.get(i).getCtrlId().equals(ctrlBean.getId())) {
                                editRobotBean.positionBeanList.remove(i);
                                break;
                            }
                        }
                        editRobotBean.positionBeanList.add(positionBean);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewBgMusic);
                break;
            //空调
            case 24:
                View viewAirCondition = getLayoutInflater().inflate(R.layout.item_action_air_condition, null);
                final TextView tvStateItemActionAir = (TextView) viewAirCondition.findViewById(R.id.tv_state_itemActionAir);
                //三个状态
                final TextView tvStatusAirConditionOne = (TextView) viewAirCondition.findViewById(R.id.tv_state_itemAction_one);
                final TextView tvStatusAirConditionTwo = (TextView) viewAirCondition.findViewById(R.id.tv_state_itemAction_two);
                final TextView tvStatusAirConditionThr = (TextView) viewAirCondition.findViewById(R.id.tv_state_itemAction_thr);
                //温度输入框
                final EditText etTemperatureAirCondition = (EditText) viewAirCondition.findViewById(R.id.et_temperature_itemActionAir);
                final NiceSpinner spinnerMode = (NiceSpinner) viewAirCondition.findViewById(R.id.spinner_mode_itemAction);
                // Mode labels at indexes 0 to 3, stored as 0, 1, 2 and 4. Index 3 does not store
                // 3, which is why both the restore step and the handler map label to value
                // explicitly.
                final List<String> dataMode = new ArrayList<>(Arrays.asList(getString(R.string.music_close), getString(R.string.heating), getString(R.string.refrigeration), getString(R.string.fan)));
                spinnerMode.attachDataSource(dataMode);
                final NiceSpinner spinnerWind = (NiceSpinner) viewAirCondition.findViewById(R.id.spinner_wind_itemAction);
                // Wind labels at indexes 0 to 2, stored as 0, 1 and 2, so here the index and the
                // stored value match.
                final List<String> dataWind = new ArrayList<>(Arrays.asList(getString(R.string.low_wind), getString(R.string.medium_wind), getString(R.string.high_wind)));
                spinnerWind.attachDataSource(dataWind);
                //回显已保存的状态
                List<PositionBean> listAirCondition = editRobotBean.positionBeanList;
                // Scans all saved entries and routes each one by action id to temperature, mode or
                // wind. A mode or wind value outside the listed set leaves that slot's state,
                // label and spinner untouched.
                for (int i = 0; i < listAirCondition.size(); i++) {
                    if (listAirCondition.get(i).getActionId().equals("1b036c3a-085e-11e6-920c-005056b543f6")) {
                        oneValue = listAirCondition.get(i).getValue();
                        // The temperature slot stores the raw text followed by a newline, so it
                        // sits on its own line in the combined status. For example, a saved 26
                        // gives 26 and then a line break.
                        oneState = oneValue + "\n";
                        tvStatusAirConditionOne.setText(oneValue);
                        // The text is set before the watcher below is attached, so restoring the
                        // saved temperature does not create or replace an entry.
                        etTemperatureAirCondition.setText(oneValue);
                    } else if (listAirCondition.get(i).getActionId().equals("26e4607b-0848-11e6-920c-005056b543f6")) {
                        twoValue = listAirCondition.get(i).getValue();
                        if (twoValue.equals(String.valueOf(0))) {
                            twoState = getString(R.string.music_close_new);
                            tvStatusAirConditionTwo.setText(getString(R.string.music_close));
                            spinnerMode.setSelectedIndex(0);
                        } else if (twoValue.equals(String.valueOf(1))) {
                            twoState = getString(R.string.heating_new);
                            tvStatusAirConditionTwo.setText(getString(R.string.heating));
                            spinnerMode.setSelectedIndex(1);
                        } else if (twoValue.equals(String.valueOf(2))) {
                            twoState = getString(R.string.refrigeration_new);
                            tvStatusAirConditionTwo.setText(getString(R.string.refrigeration));
                            spinnerMode.setSelectedIndex(2);
                        } else if (twoValue.equals(String.valueOf(4))) {
                            twoState = getString(R.string.fan_new);
                            tvStatusAirConditionTwo.setText(getString(R.string.fan));
                            spinnerMode.setSelectedIndex(3);
                        }
                    } else if (listAirCondition.get(i).getActionId().equals("20050d96-085e-11e6-920c-005056b543f6")) {
                        threeValue = listAirCondition.get(i).getValue();
                        if (threeValue.equals(String.valueOf(0))) {
                            threeState = getString(R.string.low_wind_new);
                            tvStatusAirConditionThr.setText(getString(R.string.low_wind));
                            spinnerWind.setSelectedIndex(0);
                        } else if (threeValue.equals(String.valueOf(1))) {
                            threeState = getString(R.string.medium_wind_new);
                            tvStatusAirConditionThr.setText(getString(R.string.medium_wind));
                            spinnerWind.setSelectedIndex(1);
                        } else if (threeValue.equals(String.valueOf(2))) {
                            threeState = getString(R.string.high_wind_new);
                            tvStatusAirConditionThr.setText(getString(R.string.high_wind));
                            spinnerWind.setSelectedIndex(2);
                        }
                    }
                }
                // Runs on each edit of the temperature field. Typing 2 and then 6 replaces the
                // entry twice and leaves the value 26. Clearing the field leaves an entry with an
                // empty value, because the text is stored as typed and is never parsed.
                etTemperatureAirCondition.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(ExecuteActionEditActivity.this), "device_id", editRobotBean.getDeviceId(), "action_id", "1b036c3a-085e-11e6-920c-005056b543f6");
                        PositionBean positionBean = new PositionBean();
                        positionBean.setDeviceId(editRobotBean.getDeviceId());
                        positionBean.setActionId("1b036c3a-085e-11e6-920c-005056b543f6");
                        positionBean.setCtrlId(ctrlBean.getId());
                        positionBean.setValue(s.toString());
                        tvStatusAirConditionOne.setText(s.toString());
                        oneState = s.toString() + "\n";
                        // Keyed by ctrlId, so a new temperature replaces only the previous
                        // temperature entry and leaves the mode and wind entries in place.
                        for (int i = 0; i < editRobotBean.positionBeanList.size(); i++) {
                            if (editRobotBean.positionBeanList.get(i).getCtrlId().equals(ctrlBean.getId())) {
                                editRobotBean.positionBeanList.remove(i);
                                break;
                            }
                        }
                        editRobotBean.positionBeanList.add(positionBean);
                        // Example of the combined status: a newline, then 26 with its own newline,
                        // then the heating _new text, then the low-wind _new text. A slot never
                        // set contributes nothing.
                        deviceState = "\n" + oneState + twoState + threeState;
                        editRobotBean.setDeviceStatus(deviceState);
                    }
                });
                spinnerMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The mode handler looks up the control row for the mode action id, builds
                        // the entry, and stores 0, 1, 2 or 4 depending on the chosen label.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(ExecuteActionEditActivity.this), "device_id", editRobotBean.getDeviceId(), "action_id", "26e4607b-0848-11e6-920c-005056b543f6");
                        PositionBean positionBean = new PositionBean();
                        positionBean.setDeviceId(editRobotBean.getDeviceId());
                        positionBean.setActionId("26e4607b-0848-11e6-920c-005056b543f6");
                        positionBean.setCtrlId(ctrlBean.getId());
                        //关闭
                        if (dataMode.get(position).equals(getString(R.string.music_close))) {
                            positionBean.setValue("0");
                            tvStatusAirConditionTwo.setText(getString(R.string.music_close));
                            twoState = getString(R.string.music_close_new);
                            //制热
                        } else if (dataMode.get(position).equals(getString(R.string.heating))) {
                            positionBean.setValue("1");
                            tvStatusAirConditionTwo.setText(getString(R.string.heating));
                            twoState = getString(R.string.heating_new);
                            //制冷
                        } else if (dataMode.get(position).equals(getString(R.string.refrigeration))) {
                            positionBean.setValue("2");
                            tvStatusAirConditionTwo.setText(getString(R.string.refrigeration));
                            twoState = getString(R.string.refrigeration_new);
                            //风扇
                        } else if (dataMode.get(position).equals(getString(R.string.fan))) {
                            positionBean.setValue("4");
                            tvStatusAirConditionTwo.setText(getString(R.string.fan));
                            twoState = getString(R.string.fan_new);
                        }
                        for (int i = 0; i < editRobotBean.positionBeanList.size(); i++) {
                            if (editRobotBean.positionBeanList.get(i).getCtrlId().equals(ctrlBean.getId())) {
                                editRobotBean.positionBeanList.remove(i);
                                break;
                            }
                        }
                        editRobotBean.positionBeanList.add(positionBean);
                        // Rebuilt from all three shared slots, so the temperature typed earlier
                        // and the wind chosen earlier stay in the combined status after a mode
                        // change.
                        deviceState = "\n" + oneState + twoState + threeState;
                        editRobotBean.setDeviceStatus(deviceState);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                spinnerWind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The wind handler follows the same replace pattern with the wind action
                        // id, storing 0, 1 or 2 and updating threeState.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(ExecuteActionEditActivity.this), "device_id", editRobotBean.getDeviceId(), "action_id", "20050d96-085e-11e6-920c-005056b543f6");
                        PositionBean positionBean = new PositionBean();
                        positionBean.setDeviceId(editRobotBean.getDeviceId());
                        positionBean.setActionId("20050d96-085e-11e6-920c-005056b543f6");
                        positionBean.setCtrlId(ctrlBean.getId());
                        //低风
                        if (dataWind.get(position).equals(getString(R.string.low_wind))) {
                            positionBean.setValue("0");
                            tvStatusAirConditionThr.setText(getString(R.string.low_wind));
                            threeState = getString(R.string.low_wind_new);
                            //中风
                        } else if (dataWind.get(position).equals(getString(R.string.medium_wind))) {
                            positionBean.setValue("1");
                            tvStatusAirConditionThr.setText(getString(R.string.medium_wind));
                            threeState = getString(R.string.medium_wind_new);
                            //高风
                        } else if (dataWind.get(position).equals(getString(R.string.high_wind))) {
                            positionBean.setValue("2");
                            tvStatusAirConditionThr.setText(getString(R.string.high_wind));
                            threeState = getString(R.string.high_wind_new);
                        }
                        for (int i = 0; i < editRobotBean.positionBeanList.size(); i++) {
                            if (editRobotBean.positionBeanList.get(i).getCtrlId().equals(ctrlBean.getId())) {
                                editRobotBean.positionBeanList.remove(i);
                                break;
                            }
                        }
                        editRobotBean.positionBeanList.add(positionBean);
                        deviceState = "\n" + oneState + twoState + threeState;
                        editRobotBean.setDeviceStatus(deviceState);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewAirCondition);
                break;
            //地暖
            case 25:
                View viewWarm = getLayoutInflater().inflate(R.layout.item_action_warm, null);
                final TextView tvStateItemActionWarm = (TextView) viewWarm.findViewById(R.id.tv_state_itemActionWarm);
                //两个状态
                final TextView tvStatusWarmOne = (TextView) viewWarm.findViewById(R.id.tv_state_itemAction_one);
                final TextView tvStatusWarmTwo = (TextView) viewWarm.findViewById(R.id.tv_state_itemAction_two);
                //温度输入框
                final EditText etTemperatureWarm = (EditText) viewWarm.findViewById(R.id.et_temperature_itemActionWarm);
                final NiceSpinner spinnerModeWarm = (NiceSpinner) viewWarm.findViewById(R.id.spinner_mode_itemActionWarm);
                // Two mode labels: heating at index 0, stored as 1, and automatic at index 1,
                // stored as 3. These values are not the indexes.
                final List<String> dataModeWarm = new ArrayList<>(Arrays.asList(getString(R.string.heating), getString(R.string.automatic)));
                spinnerModeWarm.attachDataSource(dataModeWarm);
                //回显已保存的状态
                List<PositionBean> listWarm = editRobotBean.positionBeanList;
                // Routes saved entries to the temperature or mode slot by action id. A mode value
                // other than 1 or 3 is ignored by this step.
                for (int i = 0; i < listWarm.size(); i++) {
                    if (listWarm.get(i).getActionId().equals("1b036c3a-085e-11e6-920c-005056b543f6")) {
                        oneValue = listWarm.get(i).getValue();
                        oneState = oneValue + "\n";
                        tvStatusWarmOne.setText(oneValue);
                        // This runs before the watcher is attached, so restoring the temperature
                        // text does not write an entry back into the list.
                        etTemperatureWarm.setText(oneValue);
                    } else if (listWarm.get(i).getActionId().equals("26e4607b-0848-11e6-920c-005056b543f6")) {
                        twoValue = listWarm.get(i).getValue();
                        if (twoValue.equals(String.valueOf(1))) {
                            twoState = getString(R.string.heating_new);
                            tvStatusWarmTwo.setText(getString(R.string.heating));
                            spinnerModeWarm.setSelectedIndex(0);
                        } else if (twoValue.equals(String.valueOf(3))) {
                            twoState = getString(R.string.automatic_new);
                            tvStatusWarmTwo.setText(getString(R.string.automatic));
                            spinnerModeWarm.setSelectedIndex(1);
                        }
                    }
                }
                etTemperatureWarm.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each edit replaces the temperature entry with the current text and
                        // updates oneState, which carries a trailing newline for the combined
                        // status.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(ExecuteActionEditActivity.this), "device_id", editRobotBean.getDeviceId(), "action_id", "1b036c3a-085e-11e6-920c-005056b543f6");
                        PositionBean positionBean = new PositionBean();
                        positionBean.setDeviceId(editRobotBean.getDeviceId());
                        positionBean.setActionId("1b036c3a-085e-11e6-920c-005056b543f6");
                        positionBean.setCtrlId(ctrlBean.getId());
                        positionBean.setValue(s.toString());
                        tvStatusWarmOne.setText(s.toString());
                        oneState = s.toString() + "\n";
                        for (int i = 0; i < editRobotBean.positionBeanList.size(); i++) {
                            if (editRobotBean.positionBeanList.get(i).getCtrlId().equals(ctrlBean.getId())) {
                                editRobotBean.positionBeanList.remove(i);
                                break;
                            }
                        }
                        editRobotBean.positionBeanList.add(positionBean);
                        // threeState is never assigned in this branch, so it stays empty and the
                        // combined status has only the temperature and mode parts.
                        deviceState = "\n" + oneState + twoState + threeState;
                        editRobotBean.setDeviceStatus(deviceState);
                    }
                });
                spinnerModeWarm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The mode handler stores 1 or 3 under the mode action id, replacing the
                        // earlier mode entry for the same control.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(ExecuteActionEditActivity.this), "device_id", editRobotBean.getDeviceId(), "action_id", "26e4607b-0848-11e6-920c-005056b543f6");
                        PositionBean positionBean = new PositionBean();
                        positionBean.setDeviceId(editRobotBean.getDeviceId());
                        positionBean.setActionId("26e4607b-0848-11e6-920c-005056b543f6");
                        positionBean.setCtrlId(ctrlBean.getId());
                        //制热
                        if (dataModeWarm.get(position).equals(getString(R.string.heating))) {
                            positionBean.setValue("1");
                            tvStatusWarmTwo.setText(getString(R.string.heating));
                            twoState = getString(R.string.heating_new);
                            //自动
                        } else if (dataModeWarm.get(position).equals(getString(R.string.automatic))) {
                            positionBean.setValue("3");
                            tvStatusWarmTwo.setText(getString(R.string.automatic));
                            twoState = getString(R.string.automatic_new);
                        }
                        for (int i = 0; i < editRobotBean.positionBeanList.size(); i++) {
                            if (editRobotBean.positionBeanList.get(i).getCtrlId().equals(ctrlBean.getId())) {
                                editRobotBean.positionBeanList.remove(i);
                                break;
                            }
                        }
                        editRobotBean.positionBeanList.add(positionBean);
                        deviceState = "\n" + oneState + twoState + threeState;
                        editRobotBean.setDeviceStatus(deviceState);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewWarm);
                break;
            //新风
            case 27:
                View viewFreshAir = getLayoutInflater().inflate(R.layout.item_action_fresh_air, null);
                NiceSpinner spinnerFreshAir = (NiceSpinner) viewFreshAir.findViewById(R.id.spinner_itemActionFreshAir);
                final TextView tvStatusFreshAirOne = (TextView) viewFreshAir.findViewById(R.id.tv_state_itemAction_one);
                final TextView tvStatusFreshAirTwo = (TextView) viewFreshAir.findViewById(R.id.tv_state_itemAction_two);
                final TextView tvStatusFreshAirThr = (TextView) viewFreshAir.findViewById(R.id.tv_state_itemAction_thr);
                final TextView tvStateFreshAir = (TextView) viewFreshAir.findViewById(R.id.tv_state_itemActionFreshAir);
                // On/off labels stored as 0 and 1. The mode labels are stored as 7 at index 0 and
                // 6 at index 1. The wind labels are stored as 4, 5 and 6.
                final List<String> dataFreshAir = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                spinnerFreshAir.attachDataSource(dataFreshAir);
                NiceSpinner spinnerModeFreshAir = (NiceSpinner) viewFreshAir.findViewById(R.id.spinner_mode_itemActionFreshAir);
                final List<String> dataModeFreshAir = new ArrayList<>(Arrays.asList(getString(R.string.fresh_new_wind), getString(R.string.fresh_new_air)));
                spinnerModeFreshAir.attachDataSource(dataModeFreshAir);
                NiceSpinner spinnerWindFreshAir = (NiceSpinner) viewFreshAir.findViewById(R.id.spinner_wind_itemActionFreshAir);
                final List<String> dataWindFreshAir = new ArrayList<>(Arrays.asList(getString(R.string.fresh_mute), getString(R.string.fresh_standard), getString(R.string.fresh_strength)));
                spinnerWindFreshAir.attachDataSource(dataWindFreshAir);
                //回显已保存的状态
                List<PositionBean> listFreshAir = editRobotBean.positionBeanList;
                // Routes saved entries by action id, which keeps the slots apart even though mode
                // and wind can both store 6. For example, a wind entry of 6 selects the third wind
                // label, while a mode entry of 6 selects the second mode label.
                for (int i = 0; i < listFreshAir.size(); i++) {
                    if (listFreshAir.get(i).getActionId().equals("c30da48a-a7b2-11e5-b360-b8975ab8b52a")) {
                        oneValue = listFreshAir.get(i).getValue();
                        // Value 0 restores the close state; any other value in the on/off slot
                        // restores open.
                        if (oneValue.equals("0")) {
                            oneState = getString(R.string.device_close_new);
                            tvStatusFreshAirOne.setText(getString(R.string.device_close));
                            spinnerFreshAir.setSelectedIndex(0);
                        } else {
                            oneState = getString(R.string.opened_new);
                            tvStatusFreshAirOne.setText(getString(R.string.opened));
                            spinnerFreshAir.setSelectedIndex(1);
                        }
                    } else if (listFreshAir.get(i).getActionId().equals("26e4607b-0848-11e6-920c-005056b543f6")) {
                        twoValue = listFreshAir.get(i).getValue();
                        if (twoValue.equals(String.valueOf(7))) {
                            twoState = getString(R.string.fresh_new_wind_new);
                            tvStatusFreshAirTwo.setText(getString(R.string.fresh_new_wind));
                            spinnerModeFreshAir.setSelectedIndex(0);
                        } else if (twoValue.equals(String.valueOf(6))) {
                            twoState = getString(R.string.fresh_new_air_new);
                            tvStatusFreshAirTwo.setText(getString(R.string.fresh_new_air));
                            spinnerModeFreshAir.setSelectedIndex(1);
                        }
                    } else if (listFreshAir.get(i).getActionId().equals("20050d96-085e-11e6-920c-005056b543f6")) {
                        threeValue = listFreshAir.get(i).getValue();
                        if (threeValue.equals(String.valueOf(4))) {
                            threeState = getString(R.string.fresh_mute_new);
                            tvStatusFreshAirThr.setText(getString(R.string.fresh_mute));
                            spinnerWindFreshAir.setSelectedIndex(0);
                        } else if (threeValue.equals(String.valueOf(5))) {
                            threeState = getString(R.string.fresh_standard_new);
                            tvStatusFreshAirThr.setText(getString(R.string.fresh_standard));
                            spinnerWindFreshAir.setSelectedIndex(1);
                        } else if (threeValue.equals(String.valueOf(6))) {
                            threeState = getString(R.string.fresh_strength_new);
                            tvStatusFreshAirThr.setText(getString(R.string.fresh_strength));
                            spinnerWindFreshAir.setSelectedIndex(2);
                        }
                    }
                }
                spinnerFreshAir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The on/off handler uses the same action id as the single switch editors,
                        // but also feeds oneState so the combined status includes the mode and
                        // wind slots.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(ExecuteActionEditActivity.this), "device_id", editRobotBean.getDeviceId(), "action_id", "c30da48a-a7b2-11e5-b360-b8975ab8b52a");
                        PositionBean positionBean = new PositionBean();
                        positionBean.setDeviceId(editRobotBean.getDeviceId());
                        positionBean.setActionId("c30da48a-a7b2-11e5-b360-b8975ab8b52a");
                        positionBean.setCtrlId(ctrlBean.getId());
                        //关闭
                        if (dataFreshAir.get(position).equals(getString(R.string.device_close))) {
                            positionBean.setValue("0");
                            tvStatusFreshAirOne.setText(getString(R.string.device_close));
                            oneState = getString(R.string.device_close_new);
                            //打开
                        } else if (dataFreshAir.get(position).equals(getString(R.string.opened))) {
                            positionBean.setValue("1");
                            tvStatusFreshAirOne.setText(getString(R.string.opened));
                            oneState = getString(R.string.opened_new);
                        }
                        for (int i = 0; i < editRobotBean.positionBeanList.size(); i++) {
                            if (editRobotBean.positionBeanList.get(i).getCtrlId().equals(ctrlBean.getId())) {
                                editRobotBean.positionBeanList.remove(i);
                                break;
                            }
                        }
                        editRobotBean.positionBeanList.add(positionBean);
                        // Combined status example: a newline, then the opened _new text, then
                        // whatever mode and wind text the shared fields hold from the restore step
                        // or earlier choices.
                        deviceState = "\n" + oneState + twoState + threeState;
                        editRobotBean.setDeviceStatus(deviceState);
                        Log.e("will", "spinner:" + dataFreshAir.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                spinnerModeFreshAir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The mode handler stores 7 or 6 depending on the chosen label, under the
                        // mode action id.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(ExecuteActionEditActivity.this), "device_id", editRobotBean.getDeviceId(), "action_id", "26e4607b-0848-11e6-920c-005056b543f6");
                        PositionBean positionBean = new PositionBean();
                        positionBean.setDeviceId(editRobotBean.getDeviceId());
                        positionBean.setActionId("26e4607b-0848-11e6-920c-005056b543f6");
                        positionBean.setCtrlId(ctrlBean.getId());
                        if (dataModeFreshAir.get(position).equals(getString(R.string.fresh_new_wind))) {
                            positionBean.setValue("7");
                            tvStatusFreshAirTwo.setText(getString(R.string.fresh_new_wind));
                            twoState = getString(R.string.fresh_new_wind_new);
                        } else if (dataModeFreshAir.get(position).equals(getString(R.string.fresh_new_air))) {
                            positionBean.setValue("6");
                            tvStatusFreshAirTwo.setText(getString(R.string.fresh_new_air));
                            twoState = getString(R.string.fresh_new_air_new);
                        }
                        for (int i = 0; i < editRobotBean.positionBeanList.size(); i++) {
                            if (editRobotBean.positionBeanList.get(i).getCtrlId().equals(ctrlBean.getId())) {
                                editRobotBean.positionBeanList.remove(i);
                                break;
                            }
                        }
                        editRobotBean.positionBeanList.add(positionBean);
                        deviceState = "\n" + oneState + twoState + threeState;
                        editRobotBean.setDeviceStatus(deviceState);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                spinnerWindFreshAir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The wind handler stores 4, 5 or 6 under the wind action id, replacing
                        // the earlier wind entry for that control.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(ExecuteActionEditActivity.this), "device_id", editRobotBean.getDeviceId(), "action_id", "20050d96-085e-11e6-920c-005056b543f6");
                        PositionBean positionBean = new PositionBean();
                        positionBean.setDeviceId(editRobotBean.getDeviceId());
                        positionBean.setActionId("20050d96-085e-11e6-920c-005056b543f6");
                        positionBean.setCtrlId(ctrlBean.getId());
                        //静音
                        if (dataWindFreshAir.get(position).equals(getString(R.string.fresh_mute))) {
                            positionBean.setValue("4");
                            tvStatusFreshAirThr.setText(getString(R.string.fresh_mute));
                            threeState = getString(R.string.fresh_mute_new);
                            //正常
                        } else if (dataWindFreshAir.get(position).equals(getString(R.string.fresh_standard))) {
                            positionBean.setValue("5");
                            tvStatusFreshAirThr.setText(getString(R.string.fresh_standard));
                            threeState = getString(R.string.fresh_standard_new);
                            //强劲
                        } else if (dataWindFreshAir.get(position).equals(getString(R.string.fresh_strength))) {
                            positionBean.setValue("6");
                            tvStatusFreshAirThr.setText(getString(R.string.fresh_strength));
                            threeState = getString(R.string.fresh_strength_new);
                        }
                        for (int i = 0; i < editRobotBean.positionBeanList.size(); i++) {
                            if (editRobotBean.positionBeanList.get(i).getCtrlId().equals(ctrlBean.getId())) {
                                editRobotBean.positionBeanList.remove(i);
                                break;
                            }
                        }
                        editRobotBean.positionBeanList.add(positionBean);
                        deviceState = "\n" + oneState + twoState + threeState;
                        editRobotBean.setDeviceStatus(deviceState);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewFreshAir);
                break;
            //开关状态两个：打开，关闭
            case 33:
                //开关状态两个：打开，关闭
                View viewLock = getLayoutInflater().inflate(R.layout.item_action_outlet, null);
                final NiceSpinner spinnerLock = (NiceSpinner) viewLock.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusLock = (TextView) viewLock.findViewById(R.id.tv_state_itemAction);
                // Same close/open editor as device type 1: index 0 is close, stored as 0, and
                // index 1 is open, stored as 1, with a single action id.
                final List<String> dataLock = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                spinnerLock.attachDataSource(dataLock);
                actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                rule = "1";
                //回显已保存的状态
                if (editRobotBean.positionBeanList.size() > 0) {
                    // Restore from the first entry: 0 selects close, and any other value selects
                    // open.
                    value = editRobotBean.positionBeanList.get(0).getValue();
                    //关闭
                    if (value.equals("0")) {
                        deviceState = getString(R.string.device_close);
                        tvStatusLock.setText(getString(R.string.device_close));
                        spinnerLock.setSelectedIndex(0);
                        //打开
                    } else {
                        deviceState = getString(R.string.opened);
                        tvStatusLock.setText(getString(R.string.opened));
                        spinnerLock.setSelectedIndex(1);
                    }
                }

                spinnerLock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(ExecuteActionEditActivity.this), "device_id", editRobotBean.getDeviceId(), "action_id", "c30da48a-a7b2-11e5-b360-b8975ab8b52a");
                        PositionBean positionBean = new PositionBean();
                        positionBean.setDeviceId(editRobotBean.getDeviceId());
                        positionBean.setActionId("c30da48a-a7b2-11e5-b360-b8975ab8b52a");
                        positionBean.setCtrlId(ctrlBean.getId());
                        //关闭
                        if (dataLock.get(position).equals(getString(R.string.device_close))) {
                            positionBean.setValue("0");
                            editRobotBean.setDeviceStatus(getString(R.string.device_close));
                            tvStatusLock.setText(getString(R.string.device_close));
                            //打开
                        } else if (dataLock.get(position).equals(getString(R.string.opened))) {
                            positionBean.setValue("1");
                            editRobotBean.setDeviceStatus(getString(R.string.opened));
                            tvStatusLock.setText(getString(R.string.opened));
                        }
                        // Replaces this control's earlier entry so the list holds one entry for
                        // it; the bean's status is set directly to the chosen label.
                        for (int i = 0; i < editRobotBean.positionBeanList.size(); i++) {
                            if (editRobotBean.positionBeanList.get(i).getCtrlId().equals(ctrlBean.getId())) {
                                editRobotBean.positionBeanList.remove(i);
                                break;
                            }
                        }
                        editRobotBean.positionBeanList.add(positionBean);
                        Log.e("will", "spinner:" + dataLock.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewLock);
                break;

            //报警的界面
            case 31:
                //状态两个：安全，警报
                View viewAudibleAlarm = getLayoutInflater().inflate(R.layout.item_action_smoke, null);
                final TextView tvAudibleAlarm = (TextView) viewAudibleAlarm.findViewById(R.id.tv_state_itemActionSmoke);
                final TextView tvStatusAudibleAlarm = (TextView) viewAudibleAlarm.findViewById(R.id.tv_state_itemAction);
                final NiceSpinner spinnerAudibleAlarm = (NiceSpinner) viewAudibleAlarm.findViewById(R.id.spinner_state_itemAction);
                // Two labels: safety at index 0, stored as 0, and alert at index 1, stored as 1.
                final List<String> dataAudibleAlarm = new ArrayList<>(Arrays.asList(getString(R.string.device_safety), getString(R.string.device_alert)));
                spinnerAudibleAlarm.attachDataSource(dataAudibleAlarm);
                actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                rule = "1";
                // Restore from the first entry writes its label into the view found by
                // tv_state_itemActionSmoke, the same view the handler updates. Value 0 selects
                // safety; any other value selects alert.
                if (editRobotBean.positionBeanList.size() > 0) {
                    value = editRobotBean.positionBeanList.get(0).getValue();
                    if (value.equals("0")) {
                        deviceState = getString(R.string.device_safety);
                        tvAudibleAlarm.setText(getString(R.string.device_safety));
                        spinnerAudibleAlarm.setSelectedIndex(0);
                    } else {
                        deviceState = getString(R.string.device_alert);
                        tvAudibleAlarm.setText(getString(R.string.device_alert));
                        spinnerAudibleAlarm.setSelectedIndex(1);
                    }
                }
                spinnerAudibleAlarm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Looks up the control row for the single action id, stores 0 or 1 by
                        // label, and replaces the earlier entry for that control.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(ExecuteActionEditActivity.this), "device_id", editRobotBean.getDeviceId(), "action_id", "c30da48a-a7b2-11e5-b360-b8975ab8b52a");
                        PositionBean positionBean = new PositionBean();
                        positionBean.setDeviceId(editRobotBean.getDeviceId());
                        positionBean.setActionId("c30da48a-a7b2-11e5-b360-b8975ab8b52a");
                        positionBean.setCtrlId(ctrlBean.getId());
                        //安全
                        if (dataAudibleAlarm.get(position).equals(getString(R.string.device_safety))) {
                            positionBean.setValue("0");
                            editRobotBean.setDeviceStatus(getString(R.string.device_safety));
                            tvAudibleAlarm.setText(getString(R.string.device_safety));
                            //警报
                        } else if (dataAudibleAlarm.get(position).equals(getString(R.string.device_alert))) {
                            positionBean.setValue("1");
                            editRobotBean.setDeviceStatus(getString(R.string.device_alert));
                            tvAudibleAlarm.setText(getString(R.string.device_alert));
                        }
                        for (int i = 0; i < editRobotBean.positionBeanList.size(); i++) {
                            if (editRobotBean.positionBeanList.get(i).getCtrlId().equals(ctrlBean.getId())) {
                                editRobotBean.positionBeanList.remove(i);
                                break;
                            }
                        }
                        editRobotBean.positionBeanList.add(positionBean);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewAudibleAlarm);
                break;
            //机械手
            case 32:
                View viewManipulator = getLayoutInflater().inflate(R.layout.item_action_manipulator, null);
                final TextView tvManipulator = (TextView) viewManipulator.findViewById(R.id.tv_state_itemActionManipulator);
                final TextView tvStatusManipulator = (TextView) viewManipulator.findViewById(R.id.tv_state_itemAction);
                final NiceSpinner spinnerManipulator = (NiceSpinner) viewManipulator.findViewById(R.id.spinner_state_itemActionManipulator);
                // The order is reversed from the other close/open editors: index 0 is open and
                // index 1 is close. The stored values stay 1 for open and 0 for close.
                final List<String> dataManipulator = new ArrayList<>(Arrays.asList(getString(R.string.opened), getString(R.string.device_close)));
                spinnerManipulator.attachDataSource(dataManipulator);
                actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                rule = "1";
                //回显已保存的状态
                if (editRobotBean.positionBeanList.size() > 0) {
                    // Because of the reversed order, a saved 0 selects index 1 and a saved 1
                    // selects index 0. Any value other than 0 is treated as open.
                    value = editRobotBean.positionBeanList.get(0).getValue();
                    if (value.equals("0")) {
                        deviceState = getString(R.string.device_close);
                        tvStatusManipulator.setText(getString(R.string.device_close));
                        spinnerManipulator.setSelectedIndex(1);
                    } else {
                        deviceState = getString(R.string.opened);
                        tvStatusManipulator.setText(getString(R.string.opened));
                        spinnerManipulator.setSelectedIndex(0);
                    }
                }
                spinnerManipulator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Looks up the control row for the single action id, then maps the chosen
                        // label, not its index, to 0 or 1, so the reversed order does not change
                        // the stored values.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(ExecuteActionEditActivity.this), "device_id", editRobotBean.getDeviceId(), "action_id", "c30da48a-a7b2-11e5-b360-b8975ab8b52a");
                        PositionBean positionBean = new PositionBean();
                        positionBean.setDeviceId(editRobotBean.getDeviceId());
                        positionBean.setActionId("c30da48a-a7b2-11e5-b360-b8975ab8b52a");
                        positionBean.setCtrlId(ctrlBean.getId());
                        //关闭
                        if (dataManipulator.get(position).equals(getString(R.string.device_close))) {
                            positionBean.setValue("0");
                            editRobotBean.setDeviceStatus(getString(R.string.device_close));
                            tvStatusManipulator.setText(getString(R.string.device_close));
                            rule = "1";
                            //打开
                        } else if (dataManipulator.get(position).equals(getString(R.string.opened))) {
                            positionBean.setValue("1");
                            editRobotBean.setDeviceStatus(getString(R.string.opened));
                            tvStatusManipulator.setText(getString(R.string.opened));
                        }
                        // Replaces this control's earlier entry with the new one at the end of the
                        // list, matching on ctrlId as the other editors do.
                        for (int i = 0; i < editRobotBean.positionBeanList.size(); i++) {
                            if (editRobotBean.positionBeanList.get(i).getCtrlId().equals(ctrlBean.getId())) {
                                editRobotBean.positionBeanList.remove(i);
                                break;
                            }
                        }
                        editRobotBean.positionBeanList.add(positionBean);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewManipulator);
                break;
        }
    }

}
