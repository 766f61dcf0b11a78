/*
 * Builds a screen where the user picks one or more actions for a single device, then returns them
 * to the activity that started it. onCreate reads a DeviceBean from the launching Intent and wires
 * the title bar. It then inflates one control panel, chosen by the bean's numeric device type.
 * Each spinner or temperature listener overwrites four shared fields (actionID, value,
 * deviceState, rule), and then either updates a PositionBean already in listPositionExecute or
 * appends a new one. Pressing Complete checks three of those fields and, if they are set, sends
 * them back together with the list and the original bean.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.DeviceBean;
import com.calvemex.smarthome.bean.PositionBean;
import com.calvemex.smarthome.widget.nicespinner.NiceSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An activity whose result is built only from in-memory fields. onCreate ignores
 * savedInstanceState, so if the activity is recreated, the selections and listPositionExecute
 * start over from the presets for the device type.
 */
public class RobotExecuteActivity extends Activity {
    /**
     * Views from the title-bar layout and the body container. They are looked up in initNavigation
     * and initView only after setContentView has run, so that findViewById can find them.
     */
    private LinearLayout llMain;
    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvComplete;

    /**
     * Hold the latest selection. Whichever listener ran last writes them, and only the Complete
     * handler reads them. For several device types more than one control writes here, so the
     * top-level result extras describe the last action chosen, while listPositionExecute also
     * holds the earlier ones. They start as null, and only the preset device types fill them
     * during initView.
     */
    private String actionID;
    private String value;
    private String deviceState;
    private String rule;
    /**
     * The device being configured. It is taken from the launch Intent and sent back unchanged in
     * the result, and its getDeviceType value selects the panel in initView.
     */
    private DeviceBean deviceBean;
    /**
     * Apart from the single temperature entry, this class only appends to the list; it never
     * deduplicates entries. Choosing the same option twice therefore gives two entries, in
     * selection order. The whole list is
     * returned under the literal "listPositionExecute" key, so the caller must read that same key.
     */
    private ArrayList<PositionBean> listPositionExecute = new ArrayList<PositionBean>();
    private RelativeLayout llNavigation;

    /**
     * Order matters here. The layout must be set before either init method looks up views, and
     * deviceBean must be read before initView, which switches on its type.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity_execute_action must contain the title-bar IDs and ll_main_executeAction that
        // are looked up below, because each panel is added into that container.
        setContentView(R.layout.activity_execute_action);
        // Cast from the Serializable extra. initView requires this bean to be non-null, because it
        // calls getDeviceType on it straight away.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        initNavigation();
        initView();
    }

    /**
     * Sets up the title bar. Back closes the screen, the title shows the execute-action string,
     * and Complete validates the current selection and returns it to the caller.
     */
    private void initNavigation() {
        llNavigation = (RelativeLayout) findViewById(R.id.rl_navigation_menuText);
        llBack = (LinearLayout) findViewById(R.id.linearLayout_back_menuText);
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED and no data.
        // Any selections made on this screen are dropped.
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RobotExecuteActivity.this.finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
        tvTitle.setText(getString(R.string.execute_action));
        tvComplete = (TextView) findViewById(R.id.tv_complete_menuText);
        // Complete is the only path that delivers a result. It reads the shared fields at click
        // time, so what it returns depends on which control the user touched last, not on the
        // order of the controls on screen.
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // actionID, value and deviceState must each be non-null and non-empty. Example: on
                // a type 24 screen where nothing has set them, all three are null, so the toast
                // shows. After typing 26 they become the temperature action, "26" and "26℃", and
                // the check passes. Clearing the box again sets value to "", which fails the
                // check.
                if (actionID != null && !actionID.equals("") && value != null && !value.equals("")
                        && deviceState != null && !deviceState.equals("")) {
                    Intent intent = new Intent();
                    intent.putExtra(Constants.EXTRA_ACTION_ID, actionID);
                    intent.putExtra(Constants.EXTRA_VALUE, value);
                    intent.putExtra(Constants.EXTRA_DEVICE_STATE, deviceState);
                    // rule is not part of the check above, so it is sent as it stands. Each
                    // listener that sets the other three fields also sets rule, to "1" or "2", in
                    // the same run.
                    intent.putExtra(Constants.EXTRA_RULE, rule);
                    // Passed whole through the Serializable overload of putExtra. It therefore
                    // also carries entries for earlier choices that the top-level extras no longer
                    // show.
                    intent.putExtra("listPositionExecute", listPositionExecute);
                    // The DeviceBean read in onCreate is returned as is, alongside the chosen
                    // actions.
                    intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                    // setResult must be called before finish so that the result is attached when
                    // the activity closes. RESULT_OK tells the caller that the extras above are
                    // present.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // On failure nothing is returned and the screen stays open, so the user can
                    // still pick an action and press Complete again.
                    Toast.makeText(RobotExecuteActivity.this, R.string.choose_execute_action, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Inflates one panel into llMain (none for unlisted types) and wires its listeners. Cases
     * follow two styles. Types 1, 2, 5, 6, 7 and 14 preset the shared fields and keep a single
     * PositionBean that their listener edits in place. The other listed types preset nothing and
     * append a new PositionBean on every spinner selection; the temperature boxes of types 24 and
     * 25 are the exception, each keeping one entry.
     */
    private void initView() {
        llMain = (LinearLayout) findViewById(R.id.ll_main_executeAction);
        // A type that is not listed reaches default, which adds no view and leaves every field
        // null. On that screen Complete can only show the toast.
        switch (deviceBean.getDeviceType()) {
            // Type 2 uses the curtain item layout with eleven percentage options, one shared
            // action ID and rule "1". Types 5, 6 and 7 repeat this block almost line for line, so
            // the four stay in step only if they are edited together.
            case 2:
                //大小灯
                View viewDimmer = this.getLayoutInflater().inflate(R.layout.item_action_curtain, null);
                // Declared final because the anonymous listener below reads these views after
                // initView has returned.
                final NiceSpinner spinnerDimmer = (NiceSpinner) viewDimmer.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusDimmer = (TextView) viewDimmer.findViewById(R.id.tv_state_itemAction);
                // Presetting these four fields means Complete succeeds even if the user never
                // touches the spinner. In that case it returns deviceState "0%" with value "0".
                deviceState = "0%";
                rule = "1";
                value = "0";
                actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                tvStatusDimmer.setText("0%");
                // Builds the labels "0", "10", … "100". i runs through 0, 10, …, 100 inclusive,
                // giving eleven entries, so spinner position p maps to the string for p*10.
                // Example: position 3 gives "30", which the listener turns into value "30" and
                // deviceState "30%".
                final ArrayList<String> dataDimmer = new ArrayList<>();
                for (int i = 0; i <= 100; i += 10) {
                    dataDimmer.add(i + "");
                }
                spinnerDimmer.attachDataSource(dataDimmer);
                final PositionBean dimmerPositionBean = new PositionBean();
                // Refreshes the shared fields and the status text from the chosen label, then
                // copies value and deviceState into the bean already in the list. actionID and
                // rule are reassigned but not copied, since they never change for this type.
                spinnerDimmer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Adds nothing to listPositionExecute; it keeps the single entry built
                        // below at the chosen level.
                        deviceState = dataDimmer.get(position) + "%";
                        rule = "1";
                        value = dataDimmer.get(position);
                        actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                        tvStatusDimmer.setText(dataDimmer.get(position) + "%");
                        dimmerPositionBean.setValue(value);
                        dimmerPositionBean.setDeviceState(deviceState);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Starts from the preset fields ("0", "0%", rule "1"); the listener above keeps it
                // at the chosen level.
                dimmerPositionBean.setActionId(actionID);
                dimmerPositionBean.setRule(rule);
                dimmerPositionBean.setDeviceState(deviceState);
                dimmerPositionBean.setValue(value);
                listPositionExecute.add(dimmerPositionBean);
                // Inflated with a null parent, so any layout parameters on the item's root element
                // are not applied when it is added here. The same holds for every panel below.
                llMain.addView(viewDimmer);
                break;
            // Type 1 offers two options, the close and opened strings, which map to value "0" and
            // "1" under one action ID with rule "1". Like type 2, it keeps a single bean.
            case 1:
                //插座
                View viewOutlet = this.getLayoutInflater().inflate(R.layout.item_action_outlet, null);
                final NiceSpinner spinnerOutlet = (NiceSpinner) viewOutlet.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusOutlet = (TextView) viewOutlet.findViewById(R.id.tv_state_itemAction);
                actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                value = "0";
                // Preset to closed so that Complete works without a selection. deviceState holds
                // the localised string, not the numeric value, and that string is what goes back
                // as EXTRA_DEVICE_STATE.
                deviceState = getString(R.string.device_close);
                rule = "1";
                tvStatusOutlet.setText(getString(R.string.device_close));
                // Position 0 is closed and position 1 is opened. The listener matches by text
                // rather than by position, so reordering this list would not change the value
                // mapping.
                final List<String> dataOutlet = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                spinnerOutlet.attachDataSource(dataOutlet);
                final PositionBean outletPositionBean = new PositionBean();
                spinnerOutlet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The two branches compare the chosen label with freshly loaded strings.
                        // If a label matched neither, the fields would keep their previous values,
                        // and the bean below would still be rewritten with those values.
                        if (dataOutlet.get(position).equals(getString(R.string.device_close))) {
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = "0";
                            deviceState = getString(R.string.device_close);
                            rule = "1";
                            tvStatusOutlet.setText(getString(R.string.device_close));
                        } else if (dataOutlet.get(position).equals(getString(R.string.opened))) {
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = "1";
                            deviceState = getString(R.string.opened);
                            tvStatusOutlet.setText(getString(R.string.opened));
                            rule = "1";
                        }
                        // Only value and deviceState are copied to the bean. Its actionID and rule
                        // were set once at setup, and both branches use the same ones.
                        outletPositionBean.setValue(value);
                        outletPositionBean.setDeviceState(deviceState);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Same pattern as type 2: this entry starts at the preset closed state, and the
                // outlet listener keeps it at the chosen one without adding entries.
                outletPositionBean.setActionId(actionID);
                outletPositionBean.setRule(rule);
                outletPositionBean.setDeviceState(deviceState);
                outletPositionBean.setValue(value);
                listPositionExecute.add(outletPositionBean);
                llMain.addView(viewOutlet);
                break;
            // Type 6 differs from type 2 only in that it also logs each chosen label. The list
            // entry, the presets and the option labels are built the same way.
            case 6:
                //窗帘
                View viewCurtain = this.getLayoutInflater().inflate(R.layout.item_action_curtain, null);
                final NiceSpinner spinnerCurtain = (NiceSpinner) viewCurtain.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusCurtain = (TextView) viewCurtain.findViewById(R.id.tv_state_itemAction);
                // Same 0–100 presets as type 2. Like type 2, a single bean is added at setup and
                // kept at the chosen level.
                deviceState = "0%";
                rule = "1";
                value = "0";
                actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                tvStatusCurtain.setText("0%");
                final ArrayList<String> dataCurtain = new ArrayList<>();
                for (int i = 0; i <= 100; i += 10) {
                    dataCurtain.add(i + "");
                }
                spinnerCurtain.attachDataSource(dataCurtain);
                final PositionBean curtainPositionBean = new PositionBean();
                spinnerCurtain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        deviceState = dataCurtain.get(position) + "%";
                        rule = "1";
                        value = dataCurtain.get(position);
                        actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                        tvStatusCurtain.setText(dataCurtain.get(position) + "%");
                        // Updates the single entry, so moving through 10, 20 and 30 leaves one
                        // entry at 30.
                        curtainPositionBean.setValue(value);
                        curtainPositionBean.setDeviceState(deviceState);
                        // Logs the raw label at error level on every selection. This has no effect
                        // on the fields or on the list.
                        Log.e("nemo", "spinner:" + dataCurtain.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                curtainPositionBean.setActionId(actionID);
                curtainPositionBean.setRule(rule);
                curtainPositionBean.setDeviceState(deviceState);
                curtainPositionBean.setValue(value);
                listPositionExecute.add(curtainPositionBean);
                llMain.addView(viewCurtain);
                break;
            // Type 5 copies the type 6 block, including the log call, with its own local views,
            // option list and bean.
            case 5:
                //遮阳器
                View viewSunshade = this.getLayoutInflater().inflate(R.layout.item_action_curtain, null);
                final NiceSpinner spinnerSunshade = (NiceSpinner) viewSunshade.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusSunshade = (TextView) viewSunshade.findViewById(R.id.tv_state_itemAction);
                // Same behaviour as type 6: fields are preset to 0%, and a single bean is added
                // at setup and kept at the chosen level.
                deviceState = "0%";
                rule = "1";
                value = "0";
                actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                tvStatusSunshade.setText("0%");
                final ArrayList<String> dataSunshade = new ArrayList<>();
                for (int i = 0; i <= 100; i += 10) {
                    dataSunshade.add(i + "");
                }
                spinnerSunshade.attachDataSource(dataSunshade);
                final PositionBean sunshadePositionBean = new PositionBean();
                spinnerSunshade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        deviceState = dataSunshade.get(position) + "%";
                        rule = "1";
                        value = dataSunshade.get(position);
                        actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                        tvStatusSunshade.setText(dataSunshade.get(position) + "%");
                        sunshadePositionBean.setValue(value);
                        sunshadePositionBean.setDeviceState(deviceState);
                        Log.e("nemo", "spinner:" + dataSunshade.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                sunshadePositionBean.setActionId(actionID);
                sunshadePositionBean.setRule(rule);
                sunshadePositionBean.setDeviceState(deviceState);
                sunshadePositionBean.setValue(value);
                listPositionExecute.add(sunshadePositionBean);
                llMain.addView(viewSunshade);
                break;
            // Type 7 matches type 5, except that its listener does not log the chosen label.
            case 7:
                //垂直窗帘
                View viewVertical = this.getLayoutInflater().inflate(R.layout.item_action_curtain, null);
                final NiceSpinner spinnerVertical = (NiceSpinner) viewVertical.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusVertical = (TextView) viewVertical.findViewById(R.id.tv_state_itemAction);
                // Same behaviour as type 5. The percentage options again run from "0" to "100" in
                // steps of 10.
                deviceState = "0%";
                rule = "1";
                value = "0";
                actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                tvStatusVertical.setText("0%");
                final ArrayList<String> dataVertical = new ArrayList<>();
                for (int i = 0; i <= 100; i += 10) {
                    dataVertical.add(i + "");
                }
                spinnerVertical.attachDataSource(dataVertical);
                final PositionBean verticalPositionBean = new PositionBean();
                spinnerVertical.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        deviceState = dataVertical.get(position) + "%";
                        rule = "1";
                        value = dataVertical.get(position);
                        actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                        tvStatusVertical.setText(dataVertical.get(position) + "%");
                        verticalPositionBean.setValue(value);
                        verticalPositionBean.setDeviceState(deviceState);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                verticalPositionBean.setActionId(actionID);
                verticalPositionBean.setRule(rule);
                verticalPositionBean.setDeviceState(deviceState);
                verticalPositionBean.setValue(value);
                listPositionExecute.add(verticalPositionBean);
                llMain.addView(viewVertical);
                break;
            // Type 14 uses the outlet layout, with the same closed/opened mapping and action ID as
            // type 1. It keeps a single bean that starts closed.
            case 14:
                //单路火线
                View viewSingleFire = this.getLayoutInflater().inflate(R.layout.item_action_outlet, null);
                final NiceSpinner spinnerSingleFire = (NiceSpinner) viewSingleFire.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusSingleFire = (TextView) viewSingleFire.findViewById(R.id.tv_state_itemAction);
                actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                value = "0";
                deviceState = getString(R.string.device_close);
                tvStatusSingleFire.setText(getString(R.string.device_close));
                rule = "1";
                final List<String> dataSingleFire = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                spinnerSingleFire.attachDataSource(dataSingleFire);
                final PositionBean singleFirePositionBean = new PositionBean();
                spinnerSingleFire.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Checks opened before closed, the reverse of type 1's order. The first
                        // branch whose string equals the label wins: opened gives value "1" and
                        // closed gives "0".
                        if (dataSingleFire.get(position).equals(getString(R.string.opened))) {
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = "1";
                            deviceState = getString(R.string.opened);
                            tvStatusSingleFire.setText(getString(R.string.opened));
                            rule = "1";
                        } else if (dataSingleFire.get(position).equals(getString(R.string.device_close))) {
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = "0";
                            deviceState = getString(R.string.device_close);
                            tvStatusSingleFire.setText(getString(R.string.device_close));
                            rule = "1";
                        }
                        singleFirePositionBean.setValue(value);
                        singleFirePositionBean.setDeviceState(deviceState);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // This entry is the only one for this type; the listener above keeps it at the
                // chosen action.
                singleFirePositionBean.setActionId(actionID);
                singleFirePositionBean.setRule(rule);
                singleFirePositionBean.setDeviceState(deviceState);
                singleFirePositionBean.setValue(value);
                listPositionExecute.add(singleFirePositionBean);
                llMain.addView(viewSingleFire);
                break;
            // Type 15 shows two independent spinners, one per switch channel, each with its own
            // action ID. Nothing is preset, so the shared fields stay null until a listener runs,
            // and each selection appends a new entry instead of editing an existing one.
            case 15:
                //二路开关
                View viewRoadSwitch = this.getLayoutInflater().inflate(R.layout.item_action_road_switch, null);
                final NiceSpinner spinnerRoadSwitchOne = (NiceSpinner) viewRoadSwitch.findViewById(R.id.spinner_one_RoadSwitch);
                final TextView tvStatusRoadSwitchOne = (TextView) viewRoadSwitch.findViewById(R.id.tv_state_itemAction_one);
                final TextView tvStatusRoadSwitchTwo = (TextView) viewRoadSwitch.findViewById(R.id.tv_state_itemAction_two);
                final List<String> dataRoadSwitchOne = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                spinnerRoadSwitchOne.attachDataSource(dataRoadSwitchOne);
                spinnerRoadSwitchOne.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (dataRoadSwitchOne.get(position).equals(getString(R.string.device_close))) {
                            // Channel one's action ID. The status text and deviceState use
                            // channel-specific strings (close_one, open_one) rather than the plain
                            // option labels shown in the spinner.
                            actionID = "026b01d5-2b81-11e6-920c-005056b543f6";
                            value = "0";
                            deviceState = getString(R.string.close_one);
                            tvStatusRoadSwitchOne.setText(getString(R.string.close_one));
                            rule = "1";
                        } else if (dataRoadSwitchOne.get(position).equals(getString(R.string.opened))) {
                            actionID = "026b01d5-2b81-11e6-920c-005056b543f6";
                            value = "1";
                            tvStatusRoadSwitchOne.setText(getString(R.string.open_one));
                            deviceState = getString(R.string.open_one);
                            rule = "1";
                        }
                        // A new bean is created per selection. Example: choosing closed then
                        // opened on channel one, and then opened on channel two, leaves three
                        // entries in that order, while the top-level fields describe only the
                        // channel-two choice.
                        PositionBean positionBean = new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);
                        listPositionExecute.add(positionBean);
                        Log.e("nemo", "spinner:" + dataRoadSwitchOne.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Channel two has a separate but identical option list. Its listener writes the
                // same shared fields, so whichever channel changed last decides the top-level
                // extras.
                final NiceSpinner spinnerRoadSwitchTwo = (NiceSpinner) viewRoadSwitch.findViewById(R.id.spinner_two_RoadSwitch);
                final List<String> dataRoadSwitchTwo = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                spinnerRoadSwitchTwo.attachDataSource(dataRoadSwitchTwo);
                spinnerRoadSwitchTwo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (dataRoadSwitchTwo.get(position).equals(getString(R.string.device_close))) {
                            actionID = "3d524b6c-2b81-11e6-920c-005056b543f6";
                            value = "0";
                            deviceState = getString(R.string.close_two);
                            tvStatusRoadSwitchTwo.setText(getString(R.string.close_two));
                            rule = "1";
                        } else if (dataRoadSwitchTwo.get(position).equals(getString(R.string.opened))) {
                            actionID = "3d524b6c-2b81-11e6-920c-005056b543f6";
                            value = "1";
                            tvStatusRoadSwitchTwo.setText(getString(R.string.open_two));
                            deviceState = getString(R.string.open_two);
                            rule = "1";
                        }
                        PositionBean positionBean = new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);
                        listPositionExecute.add(positionBean);
                        Log.e("nemo", "spinner:" + dataRoadSwitchTwo.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewRoadSwitch);
                break;
            // Type 16 extends the type 15 pattern to three spinners. Channels one and two reuse
            // type 15's two action IDs, channel three has a third, and every selection appends a
            // bean.
            case 16:
                //三路开关
                View viewThreeSwitch = this.getLayoutInflater().inflate(R.layout.item_action_three_switch, null);
                final NiceSpinner spinnerThreeSwitchOne = (NiceSpinner) viewThreeSwitch.findViewById(R.id.spinner_one_ThreeSwitch);
                // Three status views, one per channel. Each listener writes only its own view, so
                // each view shows the latest choice for its channel, while the shared fields show
                // only the latest choice overall.
                final TextView tvStatusThreeSwitchOne = (TextView) viewThreeSwitch.findViewById(R.id.tv_state_itemAction_one);
                final TextView tvStatusThreeSwitchTwo = (TextView) viewThreeSwitch.findViewById(R.id.tv_state_itemAction_two);
                final TextView tvStatusThreeSwitchThr = (TextView) viewThreeSwitch.findViewById(R.id.tv_state_itemAction_thr);
                final List<String> dataThreeSwitchOne = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                spinnerThreeSwitchOne.attachDataSource(dataThreeSwitchOne);
                spinnerThreeSwitchOne.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (dataThreeSwitchOne.get(position).equals(getString(R.string.device_close))) {
                            actionID = "026b01d5-2b81-11e6-920c-005056b543f6";
                            value = "0";
                            deviceState = getString(R.string.close_one);
                            tvStatusThreeSwitchOne.setText(getString(R.string.close_one));
                            rule = "1";
                        } else if (dataThreeSwitchOne.get(position).equals(getString(R.string.opened))) {
                            actionID = "026b01d5-2b81-11e6-920c-005056b543f6";
                            value = "1";
                            tvStatusThreeSwitchOne.setText(getString(R.string.open_one));
                            deviceState = getString(R.string.open_one);
                            rule = "1";
                        }
                        PositionBean positionBean = new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);
                        listPositionExecute.add(positionBean);
                        Log.e("nemo", "spinner:" + dataThreeSwitchOne.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                final NiceSpinner spinnerThreeSwitchTwo = (NiceSpinner) viewThreeSwitch.findViewById(R.id.spinner_two_ThreeSwitch);
                final List<String> dataThreeSwitchTwo = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                spinnerThreeSwitchTwo.attachDataSource(dataThreeSwitchTwo);
                spinnerThreeSwitchTwo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (dataThreeSwitchTwo.get(position).equals(getString(R.string.device_close))) {
                            actionID = "3d524b6c-2b81-11e6-920c-005056b543f6";
                            value = "0";
                            tvStatusThreeSwitchTwo.setText(getString(R.string.close_two));
                            deviceState = getString(R.string.close_two);
                            rule = "1";
                        } else if (dataThreeSwitchTwo.get(position).equals(getString(R.string.opened))) {
                            actionID = "3d524b6c-2b81-11e6-920c-005056b543f6";
                            value = "1";
                            tvStatusThreeSwitchTwo.setText(getString(R.string.open_two));
                            deviceState = getString(R.string.open_two);
                            rule = "1";
                        }
                        // Channel two's bean carries the second action ID. Across channels, rule
                        // and value alone can be identical, so only actionID and deviceState tell
                        // the entries apart.
                        PositionBean positionBean = new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);
                        listPositionExecute.add(positionBean);
                        Log.e("nemo", "spinner:" + dataThreeSwitchTwo.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Channel three uses the close_thr and open_thr strings for its state, plus a
                // third action ID. Otherwise it mirrors the first two channels.
                final NiceSpinner spinnerThreeSwitchThree = (NiceSpinner) viewThreeSwitch.findViewById(R.id.spinner_three_ThreeSwitch);
                final List<String> dataThreeSwitchThree = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                spinnerThreeSwitchThree.attachDataSource(dataThreeSwitchThree);
                spinnerThreeSwitchThree.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (dataThreeSwitchThree.get(position).equals(getString(R.string.device_close))) {
                            actionID = "59c6fb42-2b81-11e6-920c-005056b543f6";
                            value = "0";
                            tvStatusThreeSwitchThr.setText(getString(R.string.close_thr));
                            deviceState = getString(R.string.close_thr);
                            rule = "1";
                        } else if (dataThreeSwitchThree.get(position).equals(getString(R.string.opened))) {
                            actionID = "59c6fb42-2b81-11e6-920c-005056b543f6";
                            value = "1";
                            tvStatusThreeSwitchThr.setText(getString(R.string.open_thr));
                            deviceState = getString(R.string.open_thr);
                            rule = "1";
                        }
                        PositionBean positionBean = new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);
                        listPositionExecute.add(positionBean);
                        Log.e("nemo", "spinner:" + dataThreeSwitchThree.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewThreeSwitch);
                break;
            // Type 19 maps three labels onto two different actions. Pause uses the same action ID
            // as the percentage devices, with value "-1". Turn left and turn right use the on/off
            // action ID, with "0" and "1". deviceState is the chosen label itself, and nothing is
            // preset.
            case 19:
                //三档控制
                View viewThreeControl = this.getLayoutInflater().inflate(R.layout.item_action_three_control, null);
                final NiceSpinner spinnerThreeControl = (NiceSpinner) viewThreeControl.findViewById(R.id.spinner_threeControl);
                final TextView tvStatusThreeControl = (TextView) viewThreeControl.findViewById(R.id.tv_state_itemAction);
                final List<String> dataThreeControl = new ArrayList<>(Arrays.asList(getString(R.string.turn_left), getString(R.string.pause_curtain_detail), getString(R.string.turn_right)));
                spinnerThreeControl.attachDataSource(dataThreeControl);
                spinnerThreeControl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        deviceState = dataThreeControl.get(position);
                        rule = "1";
                        // deviceState is assigned before these checks and then compared against
                        // each label. The first matching branch sets actionID and value.
                        if (deviceState.equals(getString(R.string.pause_curtain_detail))) {
                            tvStatusThreeControl.setText(getString(R.string.pause_curtain_detail));
                            actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                            value = "-1";
                        } else if (deviceState.equals(getString(R.string.turn_left))) {
                            tvStatusThreeControl.setText(getString(R.string.turn_left));
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = "0";
                        } else if (deviceState.equals(getString(R.string.turn_right))) {
                            tvStatusThreeControl.setText(getString(R.string.turn_right));
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = "1";
                        }
                        // Appends on every selection. Switching to left, then pause, then right
                        // yields three beans, and the middle one carries value "-1" under the
                        // percentage action ID.
                        PositionBean positionBean = new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);
                        listPositionExecute.add(positionBean);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewThreeControl);
                break;
            // Type 21 uses a single action ID for all four commands and tells them apart only by
            // value: open 255, close 0, play 1, pause 2. The pause label is the same string
            // resource that type 19 uses.
            case 21:
                //背景音乐
                View viewBgMusic = this.getLayoutInflater().inflate(R.layout.item_action_bg_music, null);
                final NiceSpinner spinnerBgMusic = (NiceSpinner) viewBgMusic.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusBgMusic = (TextView) viewBgMusic.findViewById(R.id.tv_state_itemAction);
                final List<String> dataBgMusic = new ArrayList<>(Arrays.asList(getString(R.string.music_open), getString(R.string.music_close), getString(R.string.music_play), getString(R.string.pause_curtain_detail)));
                spinnerBgMusic.attachDataSource(dataBgMusic);
                spinnerBgMusic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // deviceState, rule and actionID are set before the branches, so they
                        // change even when no branch below matches. In that case value keeps its
                        // previous content.
                        deviceState = dataBgMusic.get(position);
                        rule = "1";
                        actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53f";
                        if (deviceState.equals(getString(R.string.music_open))) {
                            //打开背景音乐
                            tvStatusBgMusic.setText(getString(R.string.music_open));
                            value = "255";
                        } else if (deviceState.equals(getString(R.string.music_close))) {
                            //关闭背景音乐
                            tvStatusBgMusic.setText(getString(R.string.music_close));
                            value = "0";
                        } else if (deviceState.equals(getString(R.string.music_play))) {
                            //播放背景音乐
                            tvStatusBgMusic.setText(getString(R.string.music_play));
                            value = "1";
                        } else if (deviceState.equals(getString(R.string.pause_curtain_detail))) {
                            //暂停背景音乐
                            tvStatusBgMusic.setText(getString(R.string.pause_curtain_detail));
                            value = "2";
                        }
                        // Each command adds a separate bean. Choosing play then pause gives two
                        // entries, with values "1" then "2".
                        PositionBean positionBean = new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);
                        listPositionExecute.add(positionBean);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewBgMusic);
                break;
            // Type 24 combines a free-text temperature with mode and fan spinners. Temperature and
            // mode use rule "2", the fan uses rule "1", and each control has its own action ID.
            // The summary view tvStateAirCondition shows whichever of the three changed last,
            // while each numbered view tracks one control.
            case 24://空调
                View viewAirCondition = this.getLayoutInflater().inflate(R.layout.item_action_air_condition, null);
                final TextView tvStateAirCondition = (TextView) viewAirCondition.findViewById(R.id.tv_state_itemActionAir);
                final TextView tvStatusAirConditionOne = (TextView) viewAirCondition.findViewById(R.id.tv_state_itemAction_one);
                final TextView tvStatusAirConditionTwo = (TextView) viewAirCondition.findViewById(R.id.tv_state_itemAction_two);
                final TextView tvStatusAirConditionThr = (TextView) viewAirCondition.findViewById(R.id.tv_state_itemAction_thr);
                // Not declared final, since it is used only to attach the watcher. The bean beside
                // it is final because the watcher captures it.
                EditText etTemperatureAirCondition = (EditText) viewAirCondition.findViewById(R.id.et_temperature_itemActionAir);
                final PositionBean temperatureAirPositionBean = new PositionBean();
                etTemperatureAirCondition.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Runs after every edit; the single temperature bean follows the latest
                        // text and is kept out of the list while the box is empty. Deleting to
                        // empty sets value "" and deviceState "℃".
                        tvStateAirCondition.setText(s.toString() + "℃");
                        tvStatusAirConditionOne.setText(s.toString() + "℃");
                        // Every edit overwrites the shared fields with the temperature action,
                        // even if a mode or fan choice was made more recently. The top-level
                        // result therefore follows the last control touched.
                        deviceState = s.toString() + "℃";
                        rule = "2";
                        actionID = "1b036c3a-085e-11e6-920c-005056b543f6";
                        value = s.toString();
                        temperatureAirPositionBean.setActionId(actionID);
                        temperatureAirPositionBean.setRule(rule);
                        temperatureAirPositionBean.setDeviceState(deviceState);
                        temperatureAirPositionBean.setValue(value);
                        // remove takes out the first element equal to the bean, and re-adding puts
                        // it at the end. Example: after typing 2 then 6, the list holds one
                        // temperature entry with value "26", now placed after any mode or fan
                        // entries added earlier.
                        listPositionExecute.remove(temperatureAirPositionBean);
                        // Only an empty string keeps the bean out of the list. The code applies no
                        // numeric check here; any other text becomes the value.
                        if (!value.equals("")) {
                            listPositionExecute.add(temperatureAirPositionBean);
                        }
                    }
                });
                // Mode labels map to values: music_close 0, heating 1, refrigeration 2, fan 4. The
                // close option reuses the background-music close string.
                final NiceSpinner spinnerMode = (NiceSpinner) viewAirCondition.findViewById(R.id.spinner_mode_itemAction);
                final List<String> dataMode = new ArrayList<>(Arrays.asList(getString(R.string.music_close), getString(R.string.heating), getString(R.string.refrigeration), getString(R.string.fan)));
                spinnerMode.attachDataSource(dataMode);
                spinnerMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        tvStateAirCondition.setText(dataMode.get(position));
                        deviceState = dataMode.get(position);
                        rule = "2";
                        tvStatusAirConditionTwo.setText(dataMode.get(position));
                        actionID = "26e4607b-0848-11e6-920c-005056b543f6";
                        if (dataMode.get(position).equals(getString(R.string.music_close))) {
                            //关闭
                            value = "0";
                        } else if (dataMode.get(position).equals(getString(R.string.heating))) {
                            //制热
                            value = "1";
                        } else if (dataMode.get(position).equals(getString(R.string.refrigeration))) {
                            //制冷
                            value = "2";
                        } else if (dataMode.get(position).equals(getString(R.string.fan))) {
                            //送风
                            value = "4";
                        }
                        // Unlike the temperature, each mode choice appends a new bean. Switching
                        // modes several times leaves every choice in the list, alongside the
                        // single temperature entry.
                        PositionBean positionBean = new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);
                        listPositionExecute.add(positionBean);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Wind options low, medium and high map to values 0, 1 and 2 under their own
                // action ID. They use rule "1", unlike the temperature and mode controls.
                final NiceSpinner spinnerWind = (NiceSpinner) viewAirCondition.findViewById(R.id.spinner_wind_itemAction);
                final List<String> dataWind = new ArrayList<>(Arrays.asList(getString(R.string.low_wind), getString(R.string.medium_wind), getString(R.string.high_wind)));
                spinnerWind.attachDataSource(dataWind);
                spinnerWind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        deviceState = dataWind.get(position);
                        rule = "1";
                        actionID = "20050d96-085e-11e6-920c-005056b543f6";
                        tvStatusAirConditionThr.setText(dataWind.get(position));
                        // Writes the summary view as well as its own numbered view, so it replaces
                        // any temperature or mode text shown there.
                        tvStateAirCondition.setText(dataWind.get(position));
                        if (dataWind.get(position).equals(getString(R.string.low_wind))) {
                            //低风
                            value = "0";
                        } else if (dataWind.get(position).equals(getString(R.string.medium_wind))) {
                            //中风
                            value = "1";
                        } else if (dataWind.get(position).equals(getString(R.string.high_wind))) {
                            //高风
                            value = "2";
                        }
                        PositionBean positionBean = new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);
                        listPositionExecute.add(positionBean);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewAirCondition);
                break;
            // Type 25 has a temperature box and a mode spinner, but no fan spinner. The summary
            // view tvStateWarm again shows whichever control changed last.
            case 25://地暖
                View viewWarm = this.getLayoutInflater().inflate(R.layout.item_action_warm, null);
                final TextView tvStateWarm = (TextView) viewWarm.findViewById(R.id.tv_state_itemActionWarm);
                final TextView tvStatusWarmOne = (TextView) viewWarm.findViewById(R.id.tv_state_itemAction_one);
                final TextView tvStatusWarmTwo = (TextView) viewWarm.findViewById(R.id.tv_state_itemAction_two);
                // Shares the temperature actionID and rule "2" with type 24. It keeps a single
                // temperature bean in the same way.
                EditText etTemperatureWarm = (EditText) viewWarm.findViewById(R.id.et_temperature_itemActionWarm);
                final PositionBean temperatureWarmPositionBean = new PositionBean();
                etTemperatureWarm.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        tvStatusWarmOne.setText(s.toString() + "℃");
                        tvStateWarm.setText(s.toString() + "℃");
                        // Same overwrite as in type 24: an edit here replaces whatever the mode
                        // spinner last wrote into the shared fields.
                        deviceState = s.toString() + "℃";
                        rule = "2";
                        actionID = "1b036c3a-085e-11e6-920c-005056b543f6";
                        value = s.toString();
                        temperatureWarmPositionBean.setActionId(actionID);
                        temperatureWarmPositionBean.setRule(rule);
                        temperatureWarmPositionBean.setDeviceState(deviceState);
                        temperatureWarmPositionBean.setValue(value);
                        // Removing the bean first stops a second copy of the same bean from being
                        // added on each keystroke.
                        listPositionExecute.remove(temperatureWarmPositionBean);
                        if (!value.equals("")) {
                            listPositionExecute.add(temperatureWarmPositionBean);
                        }
                    }
                });
                final NiceSpinner spinnerModeWarm = (NiceSpinner) viewWarm.findViewById(R.id.spinner_mode_itemActionWarm);
                // Two modes only. heating maps to 1, as in type 24, and automatic maps to 3, a
                // value that type 24's mode list does not offer.
                final List<String> dataModeWarm = new ArrayList<>(Arrays.asList(getString(R.string.heating), getString(R.string.automatic)));
                spinnerModeWarm.attachDataSource(dataModeWarm);
                spinnerModeWarm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        tvStateWarm.setText(dataModeWarm.get(position));
                        tvStatusWarmTwo.setText(dataModeWarm.get(position));
                        deviceState = dataModeWarm.get(position);
                        rule = "2";
                        actionID = "26e4607b-0848-11e6-920c-005056b543f6";
                        if (dataModeWarm.get(position).equals(getString(R.string.heating))) {
                            //制热
                            value = "1";
                        } else if (dataModeWarm.get(position).equals(getString(R.string.automatic))) {
                            //自动
                            value = "3";
                        }
                        // Appends a bean per mode choice, while the temperature keeps its single
                        // entry as in type 24.
                        PositionBean positionBean = new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);
                        listPositionExecute.add(positionBean);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewWarm);
                break;
            // Type 27 has three spinners: power, mode and wind speed. Power uses the on/off action
            // ID with 0/1 and rule "1". Mode and wind reuse the mode and wind action IDs from type
            // 24, but with their own values. Every choice appends a bean.
            case 27://新风
                View viewFreshAir = this.getLayoutInflater().inflate(R.layout.item_action_fresh_air, null);
                final NiceSpinner spinnerFreshAir = (NiceSpinner) viewFreshAir.findViewById(R.id.spinner_itemActionFreshAir);
                final TextView tvStatusFreshAirOne = (TextView) viewFreshAir.findViewById(R.id.tv_state_itemAction_one);
                final TextView tvStatusFreshAirTwo = (TextView) viewFreshAir.findViewById(R.id.tv_state_itemAction_two);
                final TextView tvStatusFreshAirThr = (TextView) viewFreshAir.findViewById(R.id.tv_state_itemAction_thr);
                final TextView tvStateFreshAir = (TextView) viewFreshAir.findViewById(R.id.tv_state_itemActionFreshAir);
                final List<String> dataFreshAir = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                spinnerFreshAir.attachDataSource(dataFreshAir);
                spinnerFreshAir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Power choices update only the first numbered status view. The summary
                        // view tvStateFreshAir is written by the mode and wind spinners, not by
                        // this one.
                        if (dataFreshAir.get(position).equals(getString(R.string.device_close))) {
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            tvStatusFreshAirOne.setText(getString(R.string.device_close));
                            value = "0";
                            deviceState = getString(R.string.device_close);
                            rule = "1";
                        } else if (dataFreshAir.get(position).equals(getString(R.string.opened))) {
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = "1";
                            tvStatusFreshAirOne.setText(getString(R.string.opened));
                            deviceState = getString(R.string.opened);
                            rule = "1";
                        }
                        PositionBean positionBean = new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);
                        listPositionExecute.add(positionBean);
                        Log.e("nemo", "spinner:" + dataFreshAir.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                final NiceSpinner spinnerModeFreshAir = (NiceSpinner) viewFreshAir.findViewById(R.id.spinner_mode_itemActionFreshAir);
                final List<String> dataModeFreshAir = new ArrayList<>(Arrays.asList(getString(R.string.fresh_new_wind), getString(R.string.fresh_new_air)));
                spinnerModeFreshAir.attachDataSource(dataModeFreshAir);
                spinnerModeFreshAir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        tvStateFreshAir.setText(dataModeFreshAir.get(position));
                        deviceState = dataModeFreshAir.get(position);
                        rule = "2";
                        tvStatusFreshAirTwo.setText(dataModeFreshAir.get(position));
                        actionID = "26e4607b-0848-11e6-920c-005056b543f6";
                        // Mode uses rule "2", like the type 24 and type 25 modes. Its labels map
                        // by text, not by position: fresh_new_wind gives 7 and fresh_new_air gives
                        // 6.
                        if (dataModeFreshAir.get(position).equals(getString(R.string.fresh_new_wind))) {
                            //新风
                            value = "7";
                        } else if (dataModeFreshAir.get(position).equals(getString(R.string.fresh_new_air))) {
                            //换气
                            value = "6";
                        }
                        PositionBean positionBean = new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);
                        listPositionExecute.add(positionBean);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                final NiceSpinner spinnerWindFreshAir = (NiceSpinner) viewFreshAir.findViewById(R.id.spinner_wind_itemActionFreshAir);
                final List<String> dataWindFreshAir = new ArrayList<>(Arrays.asList(getString(R.string.fresh_mute), getString(R.string.fresh_standard), getString(R.string.fresh_strength)));
                spinnerWindFreshAir.attachDataSource(dataWindFreshAir);
                spinnerWindFreshAir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        tvStatusFreshAirThr.setText(dataWindFreshAir.get(position));
                        deviceState = dataWindFreshAir.get(position);
                        rule = "1";
                        actionID = "20050d96-085e-11e6-920c-005056b543f6";
                        tvStateFreshAir.setText(dataWindFreshAir.get(position));
                        // Wind labels fresh_mute, fresh_standard and fresh_strength map to 4, 5
                        // and 6. These do not overlap type 24's 0 to 2, although both use one
                        // action ID.
                        if (dataWindFreshAir.get(position).equals(getString(R.string.fresh_mute))) {
                            //静音
                            value = "4";
                        } else if (dataWindFreshAir.get(position).equals(getString(R.string.fresh_standard))) {
                            //标准
                            value = "5";
                        } else if (dataWindFreshAir.get(position).equals(getString(R.string.fresh_strength))) {
                            //强力
                            value = "6";
                        }
                        PositionBean positionBean = new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);
                        listPositionExecute.add(positionBean);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewFreshAir);
                break;
            // Type 31 offers two states, device_safety and device_alert, sent as 0 and 1 under the
            // on/off action ID with rule "1". Every choice appends a bean and updates both status
            // views.
            case 31:
                View viewSmoke = this.getLayoutInflater().inflate(R.layout.item_action_smoke, null);
                final TextView tvSmoke = (TextView) viewSmoke.findViewById(R.id.tv_state_itemActionSmoke);
                final TextView tvStatusSmoke = (TextView) viewSmoke.findViewById(R.id.tv_state_itemAction);
                final NiceSpinner spinnerSmoke = (NiceSpinner) viewSmoke.findViewById(R.id.spinner_state_itemAction);
                final List<String> dataSmoke = new ArrayList<>(Arrays.asList(getString(R.string.device_safety), getString(R.string.device_alert)));
                spinnerSmoke.attachDataSource(dataSmoke);
                spinnerSmoke.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (dataSmoke.get(position).equals(getString(R.string.device_safety))) {
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = "0";
                            tvStatusSmoke.setText(getString(R.string.device_safety));
                            tvSmoke.setText(getString(R.string.device_safety));
                            deviceState = getString(R.string.device_safety);
                            rule = "1";
                        } else if (dataSmoke.get(position).equals(getString(R.string.device_alert))) {
                            tvStatusSmoke.setText(getString(R.string.device_alert));
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = "1";
                            deviceState = getString(R.string.device_alert);
                            tvSmoke.setText(getString(R.string.device_alert));
                            rule = "1";
                        }
                        PositionBean positionBean = new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);
                        listPositionExecute.add(positionBean);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewSmoke);
                break;
            // Type 32 follows the same two-state on/off pattern, with both of its status views
            // updated on each choice.
            case 32://窗型机械手
                View viewManipulator = this.getLayoutInflater().inflate(R.layout.item_action_manipulator, null);
                final TextView tvManipulator = (TextView) viewManipulator.findViewById(R.id.tv_state_itemActionManipulator);
                final TextView tvStatusManipulator = (TextView) viewManipulator.findViewById(R.id.tv_state_itemAction);
                final NiceSpinner spinnerManipulator = (NiceSpinner) viewManipulator.findViewById(R.id.spinner_state_itemActionManipulator);
                // Lists opened before closed, the reverse of the other on/off devices, so position
                // 0 here means opened. The listener compares labels, so opened still maps to value
                // "1" and closed to "0".
                final List<String> dataManipulator = new ArrayList<>(Arrays.asList(getString(R.string.opened), getString(R.string.device_close)));
                spinnerManipulator.attachDataSource(dataManipulator);
                spinnerManipulator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (dataManipulator.get(position).equals(getString(R.string.device_close))) {
                            tvStatusManipulator.setText(getString(R.string.device_close));
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = "0";
                            tvManipulator.setText(getString(R.string.device_close));
                            deviceState = getString(R.string.device_close);
                            rule = "1";
                        } else if (dataManipulator.get(position).equals(getString(R.string.opened))) {
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = "1";
                            tvStatusManipulator.setText(getString(R.string.opened));
                            deviceState = getString(R.string.opened);
                            tvManipulator.setText(getString(R.string.opened));
                            rule = "1";
                        }
                        PositionBean positionBean = new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);
                        listPositionExecute.add(positionBean);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewManipulator);
                break;
            // Type 33 reuses the outlet layout and type 1's closed/opened mapping. Unlike type 1,
            // it presets nothing, appends a bean on each choice and logs the label.
            case 33://门锁
                View viewLock = this.getLayoutInflater().inflate(R.layout.item_action_outlet, null);
                final NiceSpinner spinnerLock = (NiceSpinner) viewLock.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusLock = (TextView) viewLock.findViewById(R.id.tv_state_itemAction);
                final List<String> dataLock = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                spinnerLock.attachDataSource(dataLock);
                spinnerLock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (dataLock.get(position).equals(getString(R.string.device_close))) {
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = "0";
                            tvStatusLock.setText(getString(R.string.device_close));
                            deviceState = getString(R.string.device_close);
                            rule = "1";
                        } else if (dataLock.get(position).equals(getString(R.string.opened))) {
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = "1";
                            tvStatusLock.setText(getString(R.string.opened));
                            deviceState = getString(R.string.opened);
                            rule = "1";
                        }
                        PositionBean positionBean = new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);
                        listPositionExecute.add(positionBean);
                        Log.e("nemo", "spinner:" + dataLock.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewLock);
                break;
            // Any other device type ends here, with no panel and no presets. The shared fields
            // stay null, so the Complete check always fails.
            default:
                break;
        }
    }

}
