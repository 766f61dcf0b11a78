/*
 * Lets the user pick one command for a single device and returns it to the calling screen as an
 * activity result. onCreate reads the DeviceBean from the launching intent, sets up the title bar,
 * then builds one control panel whose spinners or text field depend on the device type. Each
 * selection listener writes into the same shared fields: the action identifier, the value, the
 * readable state and the rule. For multi-control devices, the oneState, twoState and threeState
 * pieces are joined into deviceState. The Complete button checks those fields and, when they are
 * all filled, returns them with the DeviceBean through setResult and closes.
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
import com.calvemex.smarthome.widget.nicespinner.NiceSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 执行动作选择页面
 */
public class ExecuteActionNewActivity extends Activity {

    private RelativeLayout llNavigation;
    private TextView tvTitle;
    private LinearLayout llMain;
    private LinearLayout llBack;
    private TextView tvComplete;
    /**
     * Identifier of the command to run, overwritten by whichever control fired last. While it is
     * null or empty, Complete shows a toast instead of returning a result.
     */
    private String actionID;
    /**
     * Readable text of the chosen state, either a plain label, a percentage such as "30%", or for
     * multi-control devices a newline-separated join of oneState, twoState and threeState.
     */
    private String deviceState;
    /**
     * Device being configured. It is read from the launching intent in onCreate and put back
     * unchanged into the result intent so the caller knows which device the action belongs to.
     */
    private DeviceBean deviceBean;
    /**
     * Text for the first control of a multi-control device. It starts as an empty string, not
     * null, so the concatenation that builds deviceState never prints "null" before this control
     * has been touched.
     */
    private String oneState = "";
    /**
     * Text for the second control, joined after oneState. Empty until the second spinner of a
     * multi-control panel reports a selection.
     */
    private String twoState = "";
    /**
     * Text for the third control, joined last. Only the air conditioner, fresh air and
     * three-switch panels ever write it.
     */
    private String threeState = "";
    /**
     * Set to "1" or "2" by the listeners depending on which control fired last. Complete passes it
     * through without checking it.
     */
    private String rule;
    /**
     * Command argument as text, such as "0" or "1" for on/off choices, "30" for a percentage, or
     * the typed temperature. Like actionID, it holds only the most recent selection, even when
     * deviceState describes several controls.
     */
    private String value;

    /**
     * Reads the device before building the views because initView switches on its type. The
     * launching intent must carry EXTRA_DEVICE_BEAN; without it deviceBean stays null and reading
     * the type in initView throws a NullPointerException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain both the navigation views looked up in initNavigation and the
        // ll_main_executeAction container that initView fills.
        setContentView(R.layout.activity_execute_action);
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        initNavigation();
        // Runs after deviceBean is assigned, since the switch in initView dereferences it
        // immediately.
        initView();
    }

    /**
     * Wires the shared title bar. Back leaves without a result, and Complete validates the shared
     * fields and returns them.
     */
    private void initNavigation() {
        llNavigation = (RelativeLayout) findViewById(R.id.rl_navigation_menuText);
        llBack = (LinearLayout) findViewById(R.id.linearLayout_back_menuText);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the default result, RESULT_CANCELED, so the
                // caller receives no action data.
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
        tvTitle.setText(getString(R.string.execute_action));
        tvComplete = (TextView) findViewById(R.id.tv_complete_menuText);
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Complete needs actionID, value and deviceState all non-null and non-empty. For
                // example, clearing the temperature field of an air conditioner leaves value as
                // "", so the toast appears and nothing is returned.
                if (actionID == null || actionID.equals("") || value == null || value.equals("") || deviceState == null || deviceState.equals("")) {
                    Toast.makeText(ExecuteActionNewActivity.this, R.string.choose_execute_action, Toast.LENGTH_LONG).show();
                } else {
                    // The intent has no target. It only carries extras back to the caller's
                    // onActivityResult.
                    Intent intent = new Intent();
                    intent.putExtra(Constants.EXTRA_ACTION_ID, actionID);
                    intent.putExtra(Constants.EXTRA_VALUE, value);
                    intent.putExtra(Constants.EXTRA_DEVICE_STATE, deviceState);
                    // rule is not part of the check above, so it is sent as whatever the last
                    // listener wrote.
                    intent.putExtra(Constants.EXTRA_RULE, rule);
                    intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                    // setResult has to come before finish so the result is attached when the
                    // activity closes.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Builds the control panel for the device type and adds it to llMain. There is no default
     * branch, so an unlisted type leaves the panel empty. In that case the shared fields stay null
     * and Complete always shows the toast. Only type 31 presets the fields; for the other types
     * they are set only when a listener runs.
     */
    private void initView() {
        llMain = (LinearLayout) findViewById(R.id.ll_main_executeAction);
        // The case numbers are device types carried by deviceBean. Several cases reuse the same
        // layout and differ only in their lists and value mappings.
        switch (deviceBean.getDeviceType()) {
            case 1:
                // Inflating with a null parent drops the layout_* attributes of the layout's root,
                // so addView below gives it default LinearLayout parameters.
                View viewOutlet = getLayoutInflater().inflate(R.layout.item_action_outlet, null);
                NiceSpinner spinnerOutlet = (NiceSpinner) viewOutlet.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusOutlet = (TextView) viewOutlet.findViewById(R.id.tv_state_itemAction);
                // Two labels, close then opened. The listener decides by comparing label text
                // rather than position, so reordering this list would not change which value each
                // label sends.
                final List<String> dataOutlet = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                spinnerOutlet.attachDataSource(dataOutlet);
                spinnerOutlet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Close maps to value "0" and opened to "1". Both branches use the same
                        // action identifier and rule "1", and deviceState is the label itself.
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
                        // Logs the chosen label at error level. This is diagnostic output only and
                        // has no effect on the result.
                        Log.e("will", "spinner:" + dataOutlet.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // The panel is added only after its listener is attached, so the spinner is wired
                // before it becomes visible.
                llMain.addView(viewOutlet);
                break;
            // Percentage device. It shares the item_action_curtain layout with cases 2, 5 and 7,
            // and all four build the same 0 to 100 list.
            case 6:
                View viewCurtain = getLayoutInflater().inflate(R.layout.item_action_curtain, null);
                NiceSpinner spinnerCurtain = (NiceSpinner) viewCurtain.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusCurtain = (TextView) viewCurtain.findViewById(R.id.tv_state_itemAction);

                final ArrayList<String> dataCurtain = new ArrayList<String>();
                // Steps by 10 from 0 up to and including 100, giving 11 entries "0", "10", …,
                // "100". The expression i + "" turns each int into its string form.
                for (int i = 0; i <= 100; i = i + 10) {
                    dataCurtain.add(i + "");
                }
                spinnerCurtain.attachDataSource(dataCurtain);
                spinnerCurtain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Traced example: position 3 gives "30", so deviceState becomes "30%",
                        // value "30" and the status view shows "30%". The action identifier is the
                        // same for every entry.
                        deviceState = dataCurtain.get(position) + "%";
                        rule = "1";
                        value = dataCurtain.get(position);
                        actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                        tvStatusCurtain.setText(dataCurtain.get(position) + "%");


                        Log.e("will", "spinner:" + dataCurtain.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewCurtain);
                break;
            // Handled exactly like case 6, with its own list and listener but the same layout,
            // action identifier and rule.
            case 2:
                View viewDimmer = getLayoutInflater().inflate(R.layout.item_action_curtain, null);
                NiceSpinner spinnerDimmer = (NiceSpinner) viewDimmer.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusDimmer = (TextView) viewDimmer.findViewById(R.id.tv_state_itemAction);
                final ArrayList<String> dataDimmer = new ArrayList<String>();
                // Same 11-entry list of tens from 0 to 100 as the curtain case.
                for (int i = 0; i <= 100; i = i + 10) {
                    dataDimmer.add(i + "");
                }
                spinnerDimmer.attachDataSource(dataDimmer);
                spinnerDimmer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The percent sign appears only in deviceState and on screen; value
                        // carries just the number, for example "70".
                        deviceState = dataDimmer.get(position) + "%";
                        rule = "1";
                        value = dataDimmer.get(position);
                        actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                        tvStatusDimmer.setText(dataDimmer.get(position) + "%");
                        Log.e("will", "spinner:" + dataDimmer.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewDimmer);
                break;
            // Another percentage device with the same list, action identifier and "N%" state text
            // as cases 6 and 2.
            case 5:
                View viewSunshade = getLayoutInflater().inflate(R.layout.item_action_curtain, null);
                NiceSpinner spinnerSunshade = (NiceSpinner) viewSunshade.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusSunshade = (TextView) viewSunshade.findViewById(R.id.tv_state_itemAction);
                final ArrayList<String> dataSunshade = new ArrayList<String>();
                for (int i = 0; i <= 100; i = i + 10) {
                    dataSunshade.add(i + "");
                }
                spinnerSunshade.attachDataSource(dataSunshade);
                spinnerSunshade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position 10 is the last entry, giving value "100" and deviceState
                        // "100%".
                        deviceState = dataSunshade.get(position) + "%";
                        rule = "1";
                        value = dataSunshade.get(position);
                        actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                        tvStatusSunshade.setText(dataSunshade.get(position) + "%");
                        Log.e("will", "spinner:" + dataSunshade.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewSunshade);
                break;
            // Same percentage handling as cases 6, 2 and 5. Its listener sets the same fields but
            // writes no log line.
            case 7:
                View viewVertical = getLayoutInflater().inflate(R.layout.item_action_curtain, null);
                NiceSpinner spinnerVertical = (NiceSpinner) viewVertical.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusVertical = (TextView) viewVertical.findViewById(R.id.tv_state_itemAction);
                final ArrayList<String> dataVertical = new ArrayList<String>();
                for (int i = 0; i <= 100; i = i + 10) {
                    dataVertical.add(i + "");
                }
                spinnerVertical.attachDataSource(dataVertical);
                spinnerVertical.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 gives value "0" and deviceState "0%". That is still a
                        // non-empty value, so Complete accepts it.
                        deviceState = dataVertical.get(position) + "%";
                        rule = "1";
                        value = dataVertical.get(position);
                        actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                        tvStatusVertical.setText(dataVertical.get(position) + "%");
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewVertical);
                break;
            // Music player with four commands on its own layout. deviceState is the chosen label,
            // and value is looked up from the label text.
            case 21:
                View viewBgMusic = getLayoutInflater().inflate(R.layout.item_action_bg_music, null);
                NiceSpinner spinnerBgMusic = (NiceSpinner) viewBgMusic.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusBgMusic = (TextView) viewBgMusic.findViewById(R.id.tv_state_itemAction);
                // Order: music_open, music_close, music_play, then pause_curtain_detail. The last
                // label is also reused as the pause entry of case 19.
                final List<String> dataBgMusic = new ArrayList<>(Arrays.asList(getString(R.string.music_open), getString(R.string.music_close), getString(R.string.music_play), getString(R.string.pause_curtain_detail)));
                spinnerBgMusic.attachDataSource(dataBgMusic);
                spinnerBgMusic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // actionID and rule are set before the branches so that all four labels
                        // share them. If none of the labels match, value keeps whatever it held
                        // before.
                        deviceState = dataBgMusic.get(position);
                        rule = "1";
                        actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53f";
                        if (deviceState.equals(getString(R.string.music_open))) {
                            tvStatusBgMusic.setText(getString(R.string.music_open));
                            // Open sends "255", close "0", play "1" and pause "2". All four use
                            // the same action identifier.
                            value = "255";
                        } else if (deviceState.equals(getString(R.string.music_close))) {
                            tvStatusBgMusic.setText(getString(R.string.music_close));
                            value = "0";
                        } else if (deviceState.equals(getString(R.string.music_play))) {
                            tvStatusBgMusic.setText(getString(R.string.music_play));
                            value = "1";
                        } else if (deviceState.equals(getString(R.string.pause_curtain_detail))) {
                            tvStatusBgMusic.setText(getString(R.string.pause_curtain_detail));
                            value = "2";
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewBgMusic);
                break;
            // Two-state device on the item_action_smoke layout. It has an extra state text view
            // and a spinner with a different id from the generic item layouts.
            case 31:
                View viewAudibleAlarm = getLayoutInflater().inflate(R.layout.item_action_smoke, null);
                final TextView tvAudibleAlarm = (TextView) viewAudibleAlarm.findViewById(R.id.tv_state_itemActionSmoke);
                final TextView tvStatusAudibleAlarm = (TextView) viewAudibleAlarm.findViewById(R.id.tv_state_itemAction);
                // The spinner id here is spinner_state_itemAction, not spinner_itemAction as in
                // the outlet-style layouts.
                NiceSpinner spinnerAudibleAlarm = (NiceSpinner) viewAudibleAlarm.findViewById(R.id.spinner_state_itemAction);
                final List<String> dataAudibleAlarm = new ArrayList<>(Arrays.asList(getString(R.string.device_safety), getString(R.string.device_alert)));
                spinnerAudibleAlarm.attachDataSource(dataAudibleAlarm);
                spinnerAudibleAlarm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Safety maps to value "0" and alert to "1". Both update the two text
                        // views and set deviceState to the label.
                        if (dataAudibleAlarm.get(position).equals(getString(R.string.device_safety))) {
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = "0";
                            tvStatusAudibleAlarm.setText(getString(R.string.device_safety));
                            tvAudibleAlarm.setText(getString(R.string.device_safety));
                            deviceState = getString(R.string.device_safety);
                            rule = "1";
                        } else if (dataAudibleAlarm.get(position).equals(getString(R.string.device_alert))) {
                            tvStatusAudibleAlarm.setText(getString(R.string.device_alert));
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = "1";
                            deviceState = getString(R.string.device_alert);
                            tvAudibleAlarm.setText(getString(R.string.device_alert));
                            rule = "1";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Presets the fields to the safety outcome, the first spinner entry, so Complete
                // can succeed even if the user never changes the spinner. These assignments run
                // after the listener is attached; a later selection overwrites them.
                actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                value = "0";
                deviceState = getString(R.string.device_safety);
                tvAudibleAlarm.setText(getString(R.string.device_safety));
                rule = "1";
                // Added after the presets, so the panel first appears already showing the safety
                // text.
                llMain.addView(viewAudibleAlarm);
                break;
            // Two-state device with its own layout. The list puts opened first, unlike the outlet,
            // and no fields are preset, so Complete needs a selection first.
            case 32:
                View viewManipulator = getLayoutInflater().inflate(R.layout.item_action_manipulator, null);
                final TextView tvManipulator = (TextView) viewManipulator.findViewById(R.id.tv_state_itemActionManipulator);
                final TextView tvStatusManipulator = (TextView) viewManipulator.findViewById(R.id.tv_state_itemAction);
                NiceSpinner spinnerManipulator = (NiceSpinner) viewManipulator.findViewById(R.id.spinner_state_itemActionManipulator);
                final List<String> dataManipulator = new ArrayList<>(Arrays.asList(getString(R.string.opened), getString(R.string.device_close)));
                spinnerManipulator.attachDataSource(dataManipulator);
                spinnerManipulator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Close sends "0" and opened sends "1" with the shared on/off action
                        // identifier. Both text views and deviceState get the label.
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
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                llMain.addView(viewManipulator);
                break;
            // Reuses the outlet layout, list order and mapping: close gives "0", opened gives "1",
            // and deviceState is the label.
            case 33:
                View viewLock = getLayoutInflater().inflate(R.layout.item_action_outlet, null);
                NiceSpinner spinnerLock = (NiceSpinner) viewLock.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusLock = (TextView) viewLock.findViewById(R.id.tv_state_itemAction);
                final List<String> dataLock = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                spinnerLock.attachDataSource(dataLock);
                spinnerLock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Same action identifier as the outlet and switch cases, so only value
                        // distinguishes close from open in the result.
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
                        Log.e("will", "spinner:" + dataLock.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewLock);
                break;
            // Three-way control on its own layout, whose spinner id is spinner_threeControl.
            case 19:
                View viewThreeControl = getLayoutInflater().inflate(R.layout.item_action_three_control, null);
                NiceSpinner spinnerThreeControl = (NiceSpinner) viewThreeControl.findViewById(R.id.spinner_threeControl);
                final TextView tvStatusThreeControl = (TextView) viewThreeControl.findViewById(R.id.tv_state_itemAction);
                //包括左转、暂停、右转
                final List<String> dataThreeControl = new ArrayList<>(Arrays.asList(getString(R.string.turn_left), getString(R.string.pause_curtain_detail), getString(R.string.turn_right)));
                // The list order is turn_left, pause, turn_right, and the listener matches each
                // entry by its text.
                spinnerThreeControl.attachDataSource(dataThreeControl);
                spinnerThreeControl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // deviceState is the chosen label. Pause uses the identifier of the
                        // percentage devices with value "-1", while turn left ("0") and turn right
                        // ("1") use the on/off identifier.
                        deviceState = dataThreeControl.get(position);
                        rule = "1";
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
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewThreeControl);
                break;
            // Air conditioner with three inputs: a temperature field, a mode spinner and a wind
            // spinner. Each input writes its own part of deviceState, but actionID, value and rule
            // come only from whichever input changed last.
            case 24:
                View viewAirCondition = getLayoutInflater().inflate(R.layout.item_action_air_condition, null);
                final TextView tvStateAirCondition = (TextView) viewAirCondition.findViewById(R.id.tv_state_itemActionAir);
                final TextView tvStatusAirConditionOne = (TextView) viewAirCondition.findViewById(R.id.tv_state_itemAction_one);
                final TextView tvStatusAirConditionTwo = (TextView) viewAirCondition.findViewById(R.id.tv_state_itemAction_two);
                final TextView tvStatusAirConditionThr = (TextView) viewAirCondition.findViewById(R.id.tv_state_itemAction_thr);
                // Typed text is taken as is, with no numeric check. Whatever is in the field
                // becomes value.
                EditText etTemperatureAirCondition = (EditText) viewAirCondition.findViewById(R.id.et_temperature_itemActionAir);
                etTemperatureAirCondition.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        tvStateAirCondition.setText(s.toString() + "℃");
                        tvStatusAirConditionOne.setText(s.toString() + "℃");
                        // The "℃" suffix and the trailing newline exist only in the state text;
                        // value holds the bare number.
                        oneState = s.toString() + "℃" + "\n";
                        rule = "2";
                        actionID = "1b036c3a-085e-11e6-920c-005056b543f6";
                        value = s.toString();
                        // Traced example: temperature "26" and mode heating give "\n26℃\n"
                        // followed by the heating label and "\n", then threeState, which is empty
                        // until the wind spinner fires.
                        deviceState = "\n" + oneState + twoState + threeState;
                    }
                });
                NiceSpinner spinnerMode = (NiceSpinner) viewAirCondition.findViewById(R.id.spinner_mode_itemAction);
                // The first mode entry reuses the music_close string as the "off" label.
                final List<String> dataMode = new ArrayList<>(Arrays.asList(getString(R.string.music_close), getString(R.string.heating),
                        getString(R.string.refrigeration), getString(R.string.fan)));
                spinnerMode.attachDataSource(dataMode);
                spinnerMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        tvStateAirCondition.setText(dataMode.get(position));
                        // Every mode pick also overwrites the main state view tvStateAirCondition,
                        // which therefore shows whichever input changed last.
                        twoState = dataMode.get(position) + "\n";
                        rule = "2";
                        tvStatusAirConditionTwo.setText(dataMode.get(position));
                        actionID = "26e4607b-0848-11e6-920c-005056b543f6";
                        // Off maps to "0", heating "1", refrigeration "2" and fan "4". All use the
                        // mode action identifier with rule "2".
                        if (dataMode.get(position).equals(getString(R.string.music_close))) {
                            value = "0";
                        } else if (dataMode.get(position).equals(getString(R.string.heating))) {
                            value = "1";
                        } else if (dataMode.get(position).equals(getString(R.string.refrigeration))) {
                            value = "2";
                        } else if (dataMode.get(position).equals(getString(R.string.fan))) {
                            value = "4";
                        }
                        deviceState = "\n" + oneState + twoState + threeState;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Low, medium and high wind map to "0", "1" and "2" under the wind action
                // identifier. Here rule becomes "1", while the temperature and mode inputs set
                // "2".
                NiceSpinner spinnerWind = (NiceSpinner) viewAirCondition.findViewById(R.id.spinner_wind_itemAction);
                final List<String> dataWind = new ArrayList<>(Arrays.asList(getString(R.string.low_wind), getString(R.string.medium_wind), getString(R.string.high_wind)));
                spinnerWind.attachDataSource(dataWind);
                spinnerWind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The trailing newline keeps the wind label on its own line when the three
                        // parts are joined.
                        threeState = dataWind.get(position) + "\n";
                        rule = "1";
                        actionID = "20050d96-085e-11e6-920c-005056b543f6";
                        tvStatusAirConditionThr.setText(dataWind.get(position));
                        tvStateAirCondition.setText(dataWind.get(position));
                        if (dataWind.get(position).equals(getString(R.string.low_wind))) {
                            value = "0";
                        } else if (dataWind.get(position).equals(getString(R.string.medium_wind))) {
                            value = "1";
                        } else if (dataWind.get(position).equals(getString(R.string.high_wind))) {
                            value = "2";
                        }
                        // Rebuilt from all three parts so the returned text reflects every input
                        // touched so far, even though value reflects only this one.
                        deviceState = "\n" + oneState + twoState + threeState;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewAirCondition);
                break;
            // Fresh-air unit with three spinners: power, mode and wind. Each writes its own slot
            // of the combined deviceState.
            case 27:
                View viewFreshAir = getLayoutInflater().inflate(R.layout.item_action_fresh_air, null);
                NiceSpinner spinnerFreshAir = (NiceSpinner) viewFreshAir.findViewById(R.id.spinner_itemActionFreshAir);
                final TextView tvStatusFreshAirOne = (TextView) viewFreshAir.findViewById(R.id.tv_state_itemAction_one);
                final TextView tvStatusFreshAirTwo = (TextView) viewFreshAir.findViewById(R.id.tv_state_itemAction_two);
                final TextView tvStatusFreshAirThr = (TextView) viewFreshAir.findViewById(R.id.tv_state_itemAction_thr);
                final TextView tvStateFreshAir = (TextView) viewFreshAir.findViewById(R.id.tv_state_itemActionFreshAir);
                final List<String> dataFreshAir = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                spinnerFreshAir.attachDataSource(dataFreshAir);
                spinnerFreshAir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Close gives "0" and opened gives "1" under the on/off identifier, and
                        // oneState takes the label plus a newline.
                        if (dataFreshAir.get(position).equals(getString(R.string.device_close))) {
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            tvStatusFreshAirOne.setText(getString(R.string.device_close));
                            value = "0";
                            oneState = getString(R.string.device_close) + "\n";
                            rule = "1";
                        } else if (dataFreshAir.get(position).equals(getString(R.string.opened))) {
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = "1";
                            tvStatusFreshAirOne.setText(getString(R.string.opened));
                            oneState = getString(R.string.opened) + "\n";
                            rule = "1";
                        }
                        deviceState = "\n" + oneState + twoState + threeState;
                        Log.e("will", "spinner:" + dataFreshAir.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // The mode spinner uses the same mode action identifier as the air conditioner,
                // but with its own values.
                NiceSpinner spinnerModeFreshAir = (NiceSpinner) viewFreshAir.findViewById(R.id.spinner_mode_itemActionFreshAir);
                final List<String> dataModeFreshAir = new ArrayList<>(Arrays.asList(getString(R.string.fresh_new_wind), getString(R.string.fresh_new_air)));
                spinnerModeFreshAir.attachDataSource(dataModeFreshAir);
                spinnerModeFreshAir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        tvStateFreshAir.setText(dataModeFreshAir.get(position));
                        twoState = dataModeFreshAir.get(position) + "\n";
                        rule = "2";
                        tvStatusFreshAirTwo.setText(dataModeFreshAir.get(position));
                        actionID = "26e4607b-0848-11e6-920c-005056b543f6";
                        // fresh_new_wind maps to "7" and fresh_new_air to "6", both with rule "2".
                        if (dataModeFreshAir.get(position).equals(getString(R.string.fresh_new_wind))) {
                            value = "7";
                        } else if (dataModeFreshAir.get(position).equals(getString(R.string.fresh_new_air))) {
                            value = "6";
                        }
                        deviceState = "\n" + oneState + twoState + threeState;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Wind levels mute, standard and strength map to "4", "5" and "6" under the wind
                // action identifier, with rule "1".
                final List<String> dataWindFreshAir = new ArrayList<>(Arrays.asList(getString(R.string.fresh_mute), getString(R.string.fresh_standard), getString(R.string.fresh_strength)));
                NiceSpinner spinnerWindFreshAir = (NiceSpinner) viewFreshAir.findViewById(R.id.spinner_wind_itemActionFreshAir);
                spinnerWindFreshAir.attachDataSource(dataWindFreshAir);
                spinnerWindFreshAir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        tvStatusFreshAirThr.setText(dataWindFreshAir.get(position));
                        threeState = dataWindFreshAir.get(position) + "\n";
                        rule = "1";
                        actionID = "20050d96-085e-11e6-920c-005056b543f6";
                        tvStateFreshAir.setText(dataWindFreshAir.get(position));
                        if (dataWindFreshAir.get(position).equals(getString(R.string.fresh_mute))) {
                            value = "4";
                        } else if (dataWindFreshAir.get(position).equals(getString(R.string.fresh_standard))) {
                            value = "5";
                        } else if (dataWindFreshAir.get(position).equals(getString(R.string.fresh_strength))) {
                            value = "6";
                        }
                        // Example: opened, then fresh_new_air, then fresh_strength gives value "6"
                        // and actionID for wind, while deviceState lists all three labels on
                        // separate lines.
                        deviceState = "\n" + oneState + twoState + threeState;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewFreshAir);
                break;
            // Heater panel with a temperature field and a mode spinner. Its deviceState joins only
            // oneState and twoState.
            case 25:
                View viewWarm = getLayoutInflater().inflate(R.layout.item_action_warm, null);
                final TextView tvStateWarm = (TextView) viewWarm.findViewById(R.id.tv_state_itemActionWarm);
                final TextView tvStatusWarmOne = (TextView) viewWarm.findViewById(R.id.tv_state_itemAction_one);
                final TextView tvStatusWarmTwo = (TextView) viewWarm.findViewById(R.id.tv_state_itemAction_two);
                EditText etTemperatureWarm = (EditText) viewWarm.findViewById(R.id.et_temperature_itemActionWarm);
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
                        oneState = s.toString() + "℃" + "\n";
                        rule = "2";
                        actionID = "1b036c3a-085e-11e6-920c-005056b543f6";
                        value = s.toString();
                        // threeState is left out here, so the result has two lines. For example,
                        // "22" with heating gives "\n22℃\n" followed by the heating label and
                        // "\n".
                        deviceState = "\n" + oneState + twoState;
                    }
                });
                NiceSpinner spinnerModeWarm = (NiceSpinner) viewWarm.findViewById(R.id.spinner_mode_itemActionWarm);
                final List<String> dataModeWarm = new ArrayList<>(Arrays.asList(getString(R.string.heating), getString(R.string.automatic)));
                spinnerModeWarm.attachDataSource(dataModeWarm);
                spinnerModeWarm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        tvStateWarm.setText(dataModeWarm.get(position));
                        tvStatusWarmTwo.setText(dataModeWarm.get(position));
                        twoState = dataModeWarm.get(position) + "\n";
                        rule = "2";
                        //mode
                        actionID = "26e4607b-0848-11e6-920c-005056b543f6";
                        // Heating maps to "1" and automatic to "3" under the mode identifier, so
                        // heating sends the same value as the air conditioner's heating mode.
                        if (dataModeWarm.get(position).equals(getString(R.string.heating))) {
                            value = "1";
                        } else if (dataModeWarm.get(position).equals(getString(R.string.automatic))) {
                            value = "3";
                        }
                        deviceState = "\n" + oneState + twoState;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewWarm);
                break;
            // Reuses the outlet layout and labels. The branches test opened first, but the mapping
            // is the same: opened gives "1" and close gives "0".
            case 14:
                View viewSingleFire = getLayoutInflater().inflate(R.layout.item_action_outlet, null);

                NiceSpinner spinnerSingleFire = (NiceSpinner) viewSingleFire.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusSingleFire = (TextView) viewSingleFire.findViewById(R.id.tv_state_itemAction);
                final List<String> dataSingleFire = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                spinnerSingleFire.attachDataSource(dataSingleFire);
                spinnerSingleFire.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Matching by text means the test order does not matter unless the two
                        // labels resolve to the same string, in which case the first branch wins.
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
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewSingleFire);
                break;
            // Two-circuit switch. Each spinner has its own action identifier, and the two results
            // build deviceState from oneState and twoState.
            case 15:
                View viewRoadSwitch = getLayoutInflater().inflate(R.layout.item_action_road_switch, null);
                final NiceSpinner spinnerRoadSwitchOne = (NiceSpinner) viewRoadSwitch.findViewById(R.id.spinner_one_RoadSwitch);
                final TextView tvStatusRoadSwitchOne = (TextView) viewRoadSwitch.findViewById(R.id.tv_state_itemAction_one);

                final TextView tvStatusRoadSwitchTwo = (TextView) viewRoadSwitch.findViewById(R.id.tv_state_itemAction_two);
                final List<String> dataRoadSwitchOne = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                spinnerRoadSwitchOne.attachDataSource(dataRoadSwitchOne);
                spinnerRoadSwitchOne.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // The status view shows close_one or open_one, while oneState stores
                        // close_one_new or open_one_new. This means the on-screen text and the
                        // returned text come from different resources.
                        if (dataRoadSwitchOne.get(position).equals(getString(R.string.device_close))) {
                            actionID = "026b01d5-2b81-11e6-920c-005056b543f6";
                            value = "0";
                            // No newline is appended here, so any line breaks between circuits
                            // depend on the content of the *_new strings.
                            oneState = getString(R.string.close_one_new);
                            tvStatusRoadSwitchOne.setText(getString(R.string.close_one));
                            rule = "1";
                        } else if (dataRoadSwitchOne.get(position).equals(getString(R.string.opened))) {
                            actionID = "026b01d5-2b81-11e6-920c-005056b543f6";
                            value = "1";
                            tvStatusRoadSwitchOne.setText(getString(R.string.open_one));
                            oneState = getString(R.string.open_one_new);
                            rule = "1";
                        }
                        // Rebuilt after each pick. Until the second spinner fires, twoState is "",
                        // so deviceState holds "\n" plus only the first circuit's text.
                        deviceState = "\n" + oneState + twoState;
                        Log.e("will", "spinner:" + dataRoadSwitchOne.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // The second circuit uses a different action identifier from the first. Its value
                // is still "0" or "1".
                final NiceSpinner spinnerRoadSwitchTwo = (NiceSpinner) viewRoadSwitch.findViewById(R.id.spinner_two_RoadSwitch);
                final List<String> dataRoadSwitchTwo = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                spinnerRoadSwitchTwo.attachDataSource(dataRoadSwitchTwo);
                spinnerRoadSwitchTwo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (dataRoadSwitchTwo.get(position).equals(getString(R.string.device_close))) {
                            actionID = "3d524b6c-2b81-11e6-920c-005056b543f6";
                            value = "0";
                            twoState = getString(R.string.close_two_new);
                            tvStatusRoadSwitchTwo.setText(getString(R.string.close_two));
                            rule = "1";
                        } else if (dataRoadSwitchTwo.get(position).equals(getString(R.string.opened))) {
                            actionID = "3d524b6c-2b81-11e6-920c-005056b543f6";
                            value = "1";
                            tvStatusRoadSwitchTwo.setText(getString(R.string.open_two));
                            twoState = getString(R.string.open_two_new);
                            rule = "1";
                        }
                        // Same two-part join as the first circuit's listener, so whichever circuit
                        // changes last, deviceState always describes both.
                        deviceState = "\n" + oneState + twoState;
                        Log.e("will", "spinner:" + dataRoadSwitchTwo.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewRoadSwitch);
                break;
            // Three-circuit switch. The first two spinners use the same action identifiers as the
            // two-circuit case, and the third has its own.
            case 16:
                View viewThreeSwitch = getLayoutInflater().inflate(R.layout.item_action_three_switch, null);
                final NiceSpinner spinnerThreeSwitchOne = (NiceSpinner) viewThreeSwitch.findViewById(R.id.spinner_one_ThreeSwitch);
                final TextView tvStatusThreeSwitchOne = (TextView) viewThreeSwitch.findViewById(R.id.tv_state_itemAction_one);
                final TextView tvStatusThreeSwitchTwo = (TextView) viewThreeSwitch.findViewById(R.id.tv_state_itemAction_two);
                final TextView tvStatusThreeSwitchThr = (TextView) viewThreeSwitch.findViewById(R.id.tv_state_itemAction_thr);

                final List<String> dataThreeSwitchOne = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                spinnerThreeSwitchOne.attachDataSource(dataThreeSwitchOne);
                spinnerThreeSwitchOne.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Same mapping as the two-circuit switch's first spinner: close gives "0",
                        // opened gives "1", and oneState takes the *_new text.
                        if (dataThreeSwitchOne.get(position).equals(getString(R.string.device_close))) {
                            actionID = "026b01d5-2b81-11e6-920c-005056b543f6";
                            value = "0";
                            oneState = getString(R.string.close_one_new);
                            tvStatusThreeSwitchOne.setText(getString(R.string.close_one));
                            rule = "1";
                        } else if (dataThreeSwitchOne.get(position).equals(getString(R.string.opened))) {
                            actionID = "026b01d5-2b81-11e6-920c-005056b543f6";
                            value = "1";
                            tvStatusThreeSwitchOne.setText(getString(R.string.open_one));
                            oneState = getString(R.string.open_one_new);
                            rule = "1";
                        }
                        // Joins all three parts. Slots not yet touched contribute "", so only
                        // circuits the user has picked appear in the text.
                        deviceState = "\n" + oneState + twoState + threeState;
                        Log.e("will", "spinner:" + dataThreeSwitchOne.get(position));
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
                        // The second circuit writes twoState and the second-circuit identifier.
                        if (dataThreeSwitchTwo.get(position).equals(getString(R.string.device_close))) {
                            actionID = "3d524b6c-2b81-11e6-920c-005056b543f6";
                            value = "0";
                            tvStatusThreeSwitchTwo.setText(getString(R.string.close_two));
                            twoState = getString(R.string.close_two_new);
                            rule = "1";
                        } else if (dataThreeSwitchTwo.get(position).equals(getString(R.string.opened))) {
                            actionID = "3d524b6c-2b81-11e6-920c-005056b543f6";
                            value = "1";
                            tvStatusThreeSwitchTwo.setText(getString(R.string.open_two));
                            twoState = getString(R.string.open_two_new);
                            rule = "1";
                        }
                        deviceState = "\n" + oneState + twoState + threeState;
                        Log.e("will", "spinner:" + dataThreeSwitchTwo.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // The third circuit writes threeState under a third action identifier, using the
                // close_thr and open_thr strings for display and the *_new variants for the
                // result.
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
                            threeState = getString(R.string.close_thr_new);
                            rule = "1";
                        } else if (dataThreeSwitchThree.get(position).equals(getString(R.string.opened))) {
                            actionID = "59c6fb42-2b81-11e6-920c-005056b543f6";
                            value = "1";
                            tvStatusThreeSwitchThr.setText(getString(R.string.open_thr));
                            threeState = getString(R.string.open_thr_new);
                            rule = "1";
                        }
                        // Example: picking opened on circuit one and then close on circuit three
                        // returns circuit three's identifier and value "0", while deviceState
                        // lists both circuits.
                        deviceState = "\n" + oneState + twoState + threeState;
                        Log.e("will", "spinner:" + dataThreeSwitchThree.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // The panel is added last, after all three listeners are wired.
                llMain.addView(viewThreeSwitch);
                break;
        }
    }
}
