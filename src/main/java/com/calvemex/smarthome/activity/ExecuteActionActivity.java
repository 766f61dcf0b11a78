/*
 * Lets the user pick one action for a single device and returns that choice to the calling
 * activity as a result. onCreate reads a DeviceBean from the launching intent, initNavigation
 * wires the back and Complete controls, and initView inflates one control panel chosen by the
 * device's integer type. Every spinner, button and slider listener in that panel writes the same
 * four fields (actionID, value, deviceState and rule), so whichever control fired last decides
 * what is returned. Complete sends those fields plus the same DeviceBean back with RESULT_OK, or
 * shows a toast if the selection is still incomplete.
 */
package com.calvemex.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.DeviceBean;
import com.calvemex.smarthome.widget.SeekBarPressure;
import com.calvemex.smarthome.widget.nicespinner.NiceSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Screen whose whole output is the result intent built in the Complete handler; a caller only
 * receives it if it launched this activity with startActivityForResult, since setResult has no
 * other effect.
 */
public class ExecuteActionActivity extends Activity{
    /**
     * Container for the device panel; initView adds at most one inflated panel to it, and none at
     * all when the device type matches no case.
     */
    private LinearLayout llMain;
    private RelativeLayout llNavigation;
    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvComplete;
    /**
     * Root view of the most recently opened "more choices" popup in the carbon (22) and PM (23)
     * panels; each press of the fourth button inflates a fresh view and overwrites this field.
     */
    private View contentView;

    /**
     * Identifier string of the chosen action, copied verbatim from the listener that fired last;
     * it stays null until some control fires, and Complete refuses to finish while it is null or
     * empty.
     */
    private String actionID;
    /**
     * Encoded value produced by Constants.isValue from two integers chosen by the listener;
     * Complete requires it to be non-null and non-empty before returning anything.
     */
    private String value;
    /**
     * Readable description of the chosen state, either a string resource such as the "opened" text
     * or a built range such as "[20-26]℃"; it is returned to the caller and must be non-empty for
     * Complete to succeed.
     */
    private String deviceState;
    /**
     * Single-digit string set alongside the other three fields by every listener; Complete never
     * checks it, so it is put into the result even when it is still null.
     */
    private String rule;

    /**
     * Device being configured, taken from the launching intent; it selects the panel in initView
     * and is handed back unchanged in the result intent.
     */
    private DeviceBean deviceBean;

    /**
     * Held in a field rather than a local so the popup's own button listeners can dismiss it;
     * because each open replaces it, dismiss calls always act on the newest popup.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass call must come first, as Android requires, before the layout and views
        // are touched.
        super.onCreate(savedInstanceState);
        // The layout has to be set before initNavigation and initView, because both look up views
        // by id and findViewById returns null on an activity with no content.
        setContentView(R.layout.activity_execute_action);
        // Must run before initView, which dereferences deviceBean without a null check; if the
        // intent carries no such extra, getSerializableExtra returns null and initView throws a
        // NullPointerException.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);

        initNavigation();
        initView();
    }


    /**
     * Wires the top bar: back closes the screen with no result, and Complete validates the four
     * selection fields and returns them.
     */
    private void initNavigation(){
        llNavigation = (RelativeLayout) findViewById(R.id.rl_navigation_menuText);

        llBack = (LinearLayout) findViewById(R.id.linearLayout_back_menuText);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without calling setResult leaves the result at Android's default
                // RESULT_CANCELED, so the caller can tell a back press from a completed choice.
                finish();
            }
        });

        tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
        tvTitle.setText(R.string.execute_action);

        tvComplete = (TextView) findViewById(R.id.tv_complete_menuText);
        // The Complete handler reads the fields at the moment of the click, so it returns whatever
        // the last listener to fire wrote, regardless of which control on the panel the user
        // touched first.
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only actionID, value and deviceState are checked, each against both null and the
                // empty string; rule is not checked. Example: after picking "30" on the dimmer,
                // all three are set and the result is sent, while on a sensor panel whose buttons
                // were never pressed all three are still null and the toast is shown instead.
                if(actionID != null && !actionID.equals("") && value != null && !value.equals("")
                        && deviceState != null && !deviceState.equals("")){
                    Intent intent = new Intent();
                    // The extra keys come from Constants, so the caller must read them with the
                    // same constants to get these strings back.
                    intent.putExtra(Constants.EXTRA_ACTION_ID,actionID);
                    intent.putExtra(Constants.EXTRA_VALUE,value);
                    intent.putExtra(Constants.EXTRA_DEVICE_STATE,deviceState);
                    intent.putExtra(Constants.EXTRA_RULE,rule);
                    // The DeviceBean is sent back as the same Serializable extra it arrived under,
                    // so the caller knows which device the returned action belongs to.
                    intent.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);

                    // The result has to be set before finish; setting it afterwards would be too
                    // late for the caller to receive it.
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                } else {
                    // Shown when any of the three checked fields is missing, which is the state
                    // right after opening the screen and also for device types that get no panel.
                    Toast.makeText(ExecuteActionActivity.this,R.string.choose_execute_action,Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Builds the single panel for the device type; each case inflates a layout, attaches listeners
     * that write the shared selection fields, then adds the view to llMain.
     */
    private void initView(){
        // Looked up after setContentView in onCreate, so the container exists before any case
        // calls addView on it.
        llMain = (LinearLayout) findViewById(R.id.ll_main_executeAction);

        // Each device type gets its own set of selectable actions
        switch (deviceBean.getDeviceType()){
            // Outlet: a two-entry spinner whose close entry encodes 0,0 and whose open entry
            // encodes 1,1, both under the same action ID with rule "1".
            case 1:{
                View viewOutlet = getLayoutInflater().inflate(R.layout.item_action_outlet,null);
                final NiceSpinner spinnerOutlet = (NiceSpinner) viewOutlet.findViewById(R.id.spinner_itemAction);
                // Wrapping Arrays.asList in an ArrayList gives the spinner a list that supports
                // add and remove, which the fixed-size list from Arrays.asList does not.
                final List<String> dataOutlet = new ArrayList<>(Arrays.asList(getString(R.string.device_close),getString(R.string.opened)));
                spinnerOutlet.attachDataSource(dataOutlet);
                spinnerOutlet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Matches the selected entry by its text rather than its position, so the
                        // entries can be reordered without changing which branch runs; text that
                        // matches neither branch leaves the fields untouched.
                        if(dataOutlet.get(position).equals(getString(R.string.device_close))){
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = Constants.isValue(0,0);
                            deviceState = getString(R.string.device_close);
                            rule = "1";
                        }else if(dataOutlet.get(position).equals(getString(R.string.opened))){
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = Constants.isValue(1,1);
                            deviceState = getString(R.string.opened);
                            rule = "1";
                        }
                        // Logs the chosen text at error level under the tag "will"; it has no
                        // effect on the selection.
                        Log.e("will", "spinner:" + dataOutlet.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                llMain.addView(viewOutlet);
                break;
            }

            // Same choices and encodings as the outlet in case 1 with the branches tested in the
            // opposite order; since each entry text matches exactly one branch, the outcome is
            // identical.
            case 14:{
                View viewSingleFire = getLayoutInflater().inflate(R.layout.item_action_outlet,null);
                NiceSpinner spinnerSingleFire = (NiceSpinner) viewSingleFire.findViewById(R.id.spinner_itemAction);
                final List<String> dataSingleFire = new ArrayList<>(Arrays.asList(getString(R.string.device_close),getString(R.string.opened)));
                spinnerSingleFire.attachDataSource(dataSingleFire);
                spinnerSingleFire.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if(dataSingleFire.get(position).equals(getString(R.string.opened))){
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = Constants.isValue(1,1);
                            deviceState = getString(R.string.opened);
                            rule = "1";
                        }else if(dataSingleFire.get(position).equals(getString(R.string.device_close))){
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = Constants.isValue(0,0);
                            deviceState = getString(R.string.device_close);
                            rule = "1";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                llMain.addView(viewSingleFire);
                break;
            }

            // Dimmer: a spinner of brightness percentages where the selected number is encoded as
            // both bounds of the value.
            case 2:{
                View viewDimmer = getLayoutInflater().inflate(R.layout.item_action_curtain,null);
                NiceSpinner spinnerDimmer = (NiceSpinner) viewDimmer.findViewById(R.id.spinner_itemAction);
                final ArrayList<String> dataDimmer = new ArrayList<>();
                // Steps by 10 from 0 through 100 inclusive, giving eleven entries "0", "10", …
                // "100".
                for(int i = 0; i <= 100; i = i+10){
                    dataDimmer.add(i+"");
                }

                spinnerDimmer.attachDataSource(dataDimmer);
                spinnerDimmer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // The percent sign is only added to the readable state; the number itself
                        // is parsed back from the entry text. Example: selecting "30" gives
                        // deviceState "30%", value_new 30 and value Constants.isValue(30,30).
                        deviceState = dataDimmer.get(position)+"%";
                        rule = "1";
                        actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                        // Cannot throw NumberFormatException here because every entry was built
                        // from an int in the loop above.
                        int value_new = Integer.parseInt(dataDimmer.get(position));

                        value = Constants.isValue(value_new,value_new);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                llMain.addView(viewDimmer);
                break;
            }

            // Curtain: two spinner entries, fully open and fully closed, each with its own rule
            // and value pair under one shared action ID.
            case 6:{
                View viewCurtain = getLayoutInflater().inflate(R.layout.item_action_curtain,null);
                NiceSpinner spinnerCurtain = (NiceSpinner) viewCurtain.findViewById(R.id.spinner_itemAction);
                final ArrayList<String> dataCurtain = new ArrayList<>(Arrays.asList(getString(R.string.full_open_curtain_detail),getString(R.string.full_close_curtain_detail)));
                spinnerCurtain.attachDataSource(dataCurtain);
                spinnerCurtain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if(dataCurtain.get(position).equals(getString(R.string.full_open_curtain_detail))){
                            deviceState = getString(R.string.full_open_curtain_detail);
                            // Open uses rule "5" with the pair 95,100, while close below uses rule
                            // "4" with 0,5; the two pairs sit at opposite ends of a 0 to 100
                            // scale.
                            rule = "5";
                            actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                            // The pair is a band, not a single point: open is encoded from 95 up
                            // to 100 rather than as 100,100.
                            value =  Constants.isValue(95,100);
                        }else if(dataCurtain.get(position).equals(getString(R.string.full_close_curtain_detail))){
                            deviceState = getString(R.string.full_close_curtain_detail);
                            rule = "4";
                            actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                            // Close is the band 0 to 5, mirroring the open band at the other end
                            // of the scale.
                            value =  Constants.isValue(0,5);
                        }
                        Log.e("will", "spinner:" + dataCurtain.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                llMain.addView(viewCurtain);
                break;
            }

            // Vertical blind: same entries, rules, action ID and value bands as the curtain in
            // case 6, differing only in the missing log call.
            case 7:{
                View viewVertical = getLayoutInflater().inflate(R.layout.item_action_curtain,null);
                NiceSpinner spinnerVertical = (NiceSpinner) viewVertical.findViewById(R.id.spinner_itemAction);
                final ArrayList<String> dataVertical = new ArrayList<>(Arrays.asList(getString(R.string.full_open_curtain_detail),getString(R.string.full_close_curtain_detail)));
                spinnerVertical.attachDataSource(dataVertical);
                spinnerVertical.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if(dataVertical.get(position).equals(getString(R.string.full_open_curtain_detail))){
                            deviceState = getString(R.string.full_open_curtain_detail);
                            rule = "5";
                            actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                            value =  Constants.isValue(95,100);
                        }else if(dataVertical.get(position).equals(getString(R.string.full_close_curtain_detail))){
                            deviceState = getString(R.string.full_close_curtain_detail);
                            rule = "4";
                            actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                            value =  Constants.isValue(0,5);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                llMain.addView(viewVertical);
                break;
            }

            // Sunshade: repeats the curtain logic of case 6 exactly, including its logging.
            case 5: {
                View viewSunshade = getLayoutInflater().inflate(R.layout.item_action_curtain,null);
                NiceSpinner spinnerSunshade = (NiceSpinner) viewSunshade.findViewById(R.id.spinner_itemAction);
                final ArrayList<String> dataSunshade = new ArrayList<>(Arrays.asList(getString(R.string.full_open_curtain_detail),getString(R.string.full_close_curtain_detail)));
                spinnerSunshade.attachDataSource(dataSunshade);
                spinnerSunshade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if(dataSunshade.get(position).equals(getString(R.string.full_open_curtain_detail))){
                            deviceState = getString(R.string.full_open_curtain_detail);
                            rule = "5";
                            actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                            value =  Constants.isValue(95,100);
                        }else if(dataSunshade.get(position).equals(getString(R.string.full_close_curtain_detail))){
                            deviceState = getString(R.string.full_close_curtain_detail);
                            rule = "4";
                            actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                            value =  Constants.isValue(0,5);
                        }
                        Log.e("will", "spinner:" + dataSunshade.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                llMain.addView(viewSunshade);
                break;
            }

            // Multi-sensor panel with three independent controls (a temperature range slider, two
            // motion buttons and four light-level buttons), all writing the same fields, so only
            // the control touched last is returned.
            case 9: {
                final View viewTriangle = getLayoutInflater().inflate(R.layout.item_action_triangle_new, null);
                final TextView tvTemTriangle = (TextView) viewTriangle.findViewById(R.id.tv_state_temperature_triangle);
                SeekBarPressure spTriangle = (SeekBarPressure) viewTriangle.findViewById(R.id.sp_triangle);
                spTriangle.setmType(1);
                final TextView tvMoveTriangle = (TextView) viewTriangle.findViewById(R.id.tv_state_move_triangle);
                final Button btnMoveOne = (Button) viewTriangle.findViewById(R.id.btn_move_one_triangle);
                final Button btnMoveTwo = (Button) viewTriangle.findViewById(R.id.btn_move_two_triangle);
                final TextView tvLightTriangle = (TextView) viewTriangle.findViewById(R.id.tv_state_light_triangle);
                final Button btnLightOne = (Button) viewTriangle.findViewById(R.id.btn_light_one_triangle);
                final Button btnLightTwo = (Button) viewTriangle.findViewById(R.id.btn_light_two_triangle);
                final Button btnLightThr = (Button) viewTriangle.findViewById(R.id.btn_light_three_triangle);
                final Button btnLightFour = (Button) viewTriangle.findViewById(R.id.btn_light_four_triangle);

                // The before and after callbacks are left empty; all work happens in
                // onProgressChanged.
                spTriangle.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressBefore() {

                    }

                    @Override
                    public void onProgressChanged(SeekBarPressure seekBar, double progress_low, double progress_high) {
                        // The doubles are truncated by the int cast, not rounded. Example:
                        // progress 22.7 to 28.4 shows "22~28℃".
                        tvTemTriangle.setText("" + (int) progress_low + "~" + (int) progress_high + "℃");

                        // The readable state uses square brackets and a dash while the on-screen
                        // label uses a tilde; with the same example it becomes "[22-28]℃".
                        deviceState = "["+(int) progress_low + "-" + (int) progress_high+"]℃";
                        rule = "6";
                        actionID = "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a";

                        // Both bounds go into the value with the same truncation, so 22.7 and 28.4
                        // yield Constants.isValue(22,28).
                        int value_one = (int) progress_low;
                        int value_two = (int) progress_high;
                        value = Constants.isValue(value_one,value_two);

                    }

                    @Override
                    public void onProgressAfter() {

                    }
                });

                // The two motion buttons act as a radio pair: each paints itself orange and the
                // other normal, then writes the state, so the colors show which one was pressed
                // last.
                btnMoveOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnMoveOne.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnMoveTwo.setBackgroundColor(getResources().getColor(R.color.btn_normal));

                        deviceState = getString(R.string.device_has_person);
                        rule = "1";
                        actionID = "b6899590-a7b3-11e5-b360-b8975ab8b52a";

                        tvMoveTriangle.setText(getString(R.string.device_has_person));

                        // Presence encodes as 1,1 and absence, in the other button, as 0,0, both
                        // under rule "1".
                        value = Constants.isValue(1,1);
                    }
                });
                btnMoveTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnMoveOne.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnMoveTwo.setBackgroundColor(getResources().getColor(R.color.main_orange));

                        deviceState = getString(R.string.device_no_person);
                        rule = "1";
                        actionID = "b6899590-a7b3-11e5-b360-b8975ab8b52a";

                        tvMoveTriangle.setText(getString(R.string.device_no_person));

                        value = Constants.isValue(0,0);
                    }
                });

                // The four light buttons also act as a radio group: each one paints itself orange
                // and the other three normal before writing its band.
                btnLightOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnLightOne.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnLightTwo.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnLightThr.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnLightFour.setBackgroundColor(getResources().getColor(R.color.btn_normal));

                        deviceState = getString(R.string.device_light_level1);
                        // All four light levels use rule "2" and one shared action ID; only the
                        // value band differs.
                        rule = "2";
                        actionID = "bc39ae07-a7b3-11e5-b360-b8975ab8b52a";

                        tvLightTriangle.setText(getString(R.string.device_light_level1));

                        // Levels one to three are adjacent bands 0–300, 300–600 and 600–900, so
                        // each upper bound is the next level's lower bound.
                        value = Constants.isValue(0,300);
                    }
                });
                btnLightTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnLightOne.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnLightTwo.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnLightThr.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnLightFour.setBackgroundColor(getResources().getColor(R.color.btn_normal));

                        deviceState = getString(R.string.device_light_level2);
                        rule = "2";
                        actionID = "bc39ae07-a7b3-11e5-b360-b8975ab8b52a";

                        tvLightTriangle.setText(getString(R.string.device_light_level2));

                        value = Constants.isValue(300,600);
                    }
                });
                btnLightThr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnLightOne.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnLightTwo.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnLightThr.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnLightFour.setBackgroundColor(getResources().getColor(R.color.btn_normal));

                        deviceState = getString(R.string.device_light_level3);
                        rule = "2";
                        actionID = "bc39ae07-a7b3-11e5-b360-b8975ab8b52a";

                        tvLightTriangle.setText(getString(R.string.device_light_level3));

                        value = Constants.isValue(600,900);
                    }
                });
                btnLightFour.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnLightOne.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnLightTwo.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnLightThr.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnLightFour.setBackgroundColor(getResources().getColor(R.color.main_orange));

                        deviceState = getString(R.string.device_light_level4);
                        rule = "2";
                        actionID = "bc39ae07-a7b3-11e5-b360-b8975ab8b52a";

                        tvLightTriangle.setText(getString(R.string.device_light_level4));

                        // The top level has no upper band and encodes 900 as both bounds.
                        value = Constants.isValue(900,900);
                    }
                });

                llMain.addView(viewTriangle);
                break;
            }

            // Smoke alarm: a single button with no off counterpart; pressing it highlights it and
            // selects the alarm state 1,1 under rule "1".
            case 10: {
                final View viewSmoke = getLayoutInflater().inflate(R.layout.item_action_smoke_new, null);
                final TextView tvStateSmoke = (TextView) viewSmoke.findViewById(R.id.tv_state_itemActionSmoke);
                TextView tvNameSmoke = (TextView) viewSmoke.findViewById(R.id.tv_name_itemActionSmoke);
                tvNameSmoke.setText(getString(R.string.alarm_smoker));
                final Button btnAlarmSmoke = (Button) viewSmoke.findViewById(R.id.btn_alarm_smoke);
                btnAlarmSmoke.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing resets this color, so once pressed the button stays highlighted
                        // for the life of the screen.
                        btnAlarmSmoke.setBackgroundColor(getResources().getColor(R.color.main_orange));

                        tvStateSmoke.setText(getString(R.string.main_alarm));

                        actionID = "c7bc1ed2-a7b3-11e5-b360-b8975ab8b52a";
                        value = Constants.isValue(1,1);

                        deviceState = getString(R.string.main_alarm);
                        rule = "1";
                    }
                });

                llMain.addView(viewSmoke);
                break;
            }

            // Gas alarm reuses the smoke layout and logic; only the name text and the action ID
            // differ.
            case 11: {
                View viewGas = getLayoutInflater().inflate(R.layout.item_action_smoke_new,null);
                final TextView tvStateGas = (TextView) viewGas.findViewById(R.id.tv_state_itemActionSmoke);
                TextView tvNameGas = (TextView) viewGas.findViewById(R.id.tv_name_itemActionSmoke);
                tvNameGas.setText(getString(R.string.alarm_gas));
                final Button btnAlarmGas = (Button) viewGas.findViewById(R.id.btn_alarm_smoke);
                btnAlarmGas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnAlarmGas.setBackgroundColor(getResources().getColor(R.color.main_orange));

                        tvStateGas.setText(getString(R.string.main_alarm));

                        actionID = "b2eab897-0cda-11e6-920c-005056b543f6";
                        value = Constants.isValue(1,1);

                        deviceState = getString(R.string.main_alarm);
                        rule = "1";
                    }
                });

                llMain.addView(viewGas);
                break;
            }

            // Water alarm, again the smoke layout with its own name and action ID; the selection
            // is identical otherwise.
            case 12: {
                View viewWater = getLayoutInflater().inflate(R.layout.item_action_smoke_new,null);
                final TextView tvStateWater = (TextView) viewWater.findViewById(R.id.tv_state_itemActionSmoke);
                TextView tvNameWater = (TextView) viewWater.findViewById(R.id.tv_name_itemActionSmoke);
                tvNameWater.setText(getString(R.string.alarm_water));
                final Button btnAlarmWater = (Button) viewWater.findViewById(R.id.btn_alarm_smoke);
                btnAlarmWater.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnAlarmWater.setBackgroundColor(getResources().getColor(R.color.main_orange));

                        tvStateWater.setText(getString(R.string.main_alarm));

                        actionID = "c0563f30-0cda-11e6-920c-005056b543f6";
                        value = Constants.isValue(1,1);

                        deviceState = getString(R.string.main_alarm);
                        rule = "1";
                    }
                });

                llMain.addView(viewWater);
                break;
            }

            // Two-button sensor panel: the button texts are set in code, and open encodes 1,1
            // while close encodes 0,0, both under rule "1".
            case 8: {
                final View viewSensor = getLayoutInflater().inflate(R.layout.item_action_sensor_new,null);
                final TextView tvStateSensor = (TextView) viewSensor.findViewById(R.id.tv_state_itemActionSensor);
                TextView tvNameSensor = (TextView) viewSensor.findViewById(R.id.tv_name_itemActionSensor);
                tvNameSensor.setText(getString(R.string.device_sensor));
                final Button btnOpenSensor = (Button) viewSensor.findViewById(R.id.btn_open_sensor);
                btnOpenSensor.setText(getString(R.string.opened));
                final Button btnCloseSensor = (Button) viewSensor.findViewById(R.id.btn_close_sensor);
                btnCloseSensor.setText(getString(R.string.device_close));
                // The pair acts as a radio group: each button highlights itself and resets the
                // other, so both colors and the state label track the last press.
                btnOpenSensor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnOpenSensor.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnCloseSensor.setBackgroundColor(getResources().getColor(R.color.btn_normal));

                        tvStateSensor.setText(getString(R.string.opened));

                        actionID = "c0d677e8-a7b3-11e5-b360-b8975ab8b52a";
                        value = Constants.isValue(1,1);

                        deviceState = getString(R.string.opened);
                        rule = "1";
                    }
                });
                btnCloseSensor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnCloseSensor.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnOpenSensor.setBackgroundColor(getResources().getColor(R.color.btn_normal));

                        tvStateSensor.setText(getString(R.string.device_close));

                        actionID = "c0d677e8-a7b3-11e5-b360-b8975ab8b52a";
                        value = Constants.isValue(0,0);

                        deviceState = getString(R.string.device_close);
                        rule = "1";
                    }
                });

                llMain.addView(viewSensor);
                break;
            }

            // Uses the same layout, labels, action ID and encodings as the sensor in case 8.
            case 37: {
                View viewHYMAN = getLayoutInflater().inflate(R.layout.item_action_sensor_new,null);
                final TextView tvStateHYMAN = (TextView) viewHYMAN.findViewById(R.id.tv_state_itemActionSensor);
                TextView tvNameHYMAN = (TextView) viewHYMAN.findViewById(R.id.tv_name_itemActionSensor);
                tvNameHYMAN.setText(getString(R.string.device_sensor));
                final Button btnOpenHYMAN = (Button) viewHYMAN.findViewById(R.id.btn_open_sensor);
                btnOpenHYMAN.setText(getString(R.string.opened));
                final Button btnCloseHYMAN = (Button) viewHYMAN.findViewById(R.id.btn_close_sensor);
                btnCloseHYMAN.setText(getString(R.string.device_close));
                btnOpenHYMAN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnOpenHYMAN.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnCloseHYMAN.setBackgroundColor(getResources().getColor(R.color.btn_normal));

                        tvStateHYMAN.setText(getString(R.string.opened));

                        actionID = "c0d677e8-a7b3-11e5-b360-b8975ab8b52a";
                        value = Constants.isValue(1,1);

                        deviceState = getString(R.string.opened);
                        rule = "1";
                    }
                });
                btnCloseHYMAN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnCloseHYMAN.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnOpenHYMAN.setBackgroundColor(getResources().getColor(R.color.btn_normal));

                        tvStateHYMAN.setText(getString(R.string.device_close));

                        actionID = "c0d677e8-a7b3-11e5-b360-b8975ab8b52a";
                        value = Constants.isValue(0,0);

                        deviceState = getString(R.string.device_close);
                        rule = "1";
                    }
                });

                llMain.addView(viewHYMAN);
                break;
            }

            // Lock: the sensor layout with the lock name and the same open/close encoding, but
            // with the action ID also used by the outlet in case 1.
            case 33: {
                View viewLock = getLayoutInflater().inflate(R.layout.item_action_sensor_new,null);
                final TextView tvStateLock = (TextView) viewLock.findViewById(R.id.tv_state_itemActionSensor);
                TextView tvNameLock = (TextView) viewLock.findViewById(R.id.tv_name_itemActionSensor);
                tvNameLock.setText(getString(R.string.device_lock));
                final Button btnOpenLock = (Button) viewLock.findViewById(R.id.btn_open_sensor);
                btnOpenLock.setText(getString(R.string.opened));
                final Button btnCloseLock = (Button) viewLock.findViewById(R.id.btn_close_sensor);
                btnCloseLock.setText(getString(R.string.device_close));
                btnOpenLock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnOpenLock.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnCloseLock.setBackgroundColor(getResources().getColor(R.color.btn_normal));

                        tvStateLock.setText(getString(R.string.opened));

                        actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                        value = Constants.isValue(1,1);

                        deviceState = getString(R.string.opened);
                        rule = "1";
                    }
                });
                btnCloseLock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnCloseLock.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnOpenLock.setBackgroundColor(getResources().getColor(R.color.btn_normal));

                        tvStateLock.setText(getString(R.string.device_close));

                        actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                        value = Constants.isValue(0,0);

                        deviceState = getString(R.string.device_close);
                        rule = "1";
                    }
                });

                llMain.addView(viewLock);
                break;
            }

            // Motion sensor: the sensor layout with its buttons relabelled to presence and
            // absence, encoding 1,1 and 0,0 under the action ID also used by the motion buttons of
            // case 9.
            case 35: {
                View viewHuman = getLayoutInflater().inflate(R.layout.item_action_sensor_new, null);
                final TextView tvStateHuman = (TextView) viewHuman.findViewById(R.id.tv_state_itemActionSensor);
                TextView tvNameHuman = (TextView) viewHuman.findViewById(R.id.tv_name_itemActionSensor);
                tvNameHuman.setText(getString(R.string.device_move));
                final Button btnOpenHuman = (Button) viewHuman.findViewById(R.id.btn_open_sensor);
                btnOpenHuman.setText(getString(R.string.device_has_person));
                final Button btnCloseHuman = (Button) viewHuman.findViewById(R.id.btn_close_sensor);
                btnCloseHuman.setText(getString(R.string.device_no_person));
                btnOpenHuman.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnOpenHuman.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnCloseHuman.setBackgroundColor(getResources().getColor(R.color.btn_normal));

                        tvStateHuman.setText(getString(R.string.device_has_person));

                        actionID = "b6899590-a7b3-11e5-b360-b8975ab8b52a";
                        value = Constants.isValue(1,1);

                        deviceState = getString(R.string.device_has_person);
                        rule = "1";
                    }
                });
                btnCloseHuman.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnCloseHuman.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnOpenHuman.setBackgroundColor(getResources().getColor(R.color.btn_normal));

                        tvStateHuman.setText(getString(R.string.device_no_person));

                        actionID = "b6899590-a7b3-11e5-b360-b8975ab8b52a";
                        value = Constants.isValue(0,0);

                        deviceState = getString(R.string.device_no_person);
                        rule = "1";
                    }
                });

                llMain.addView(viewHuman);
                break;
            }

            // Three-gang switch: one open/close spinner per channel, each channel with its own
            // action ID and its own channel-specific state text.
            case 16:{
                View viewThreeSwitch = getLayoutInflater().inflate(R.layout.item_action_three_switch, null);
                NiceSpinner spinnerThreeSwitchOne = (NiceSpinner) viewThreeSwitch.findViewById(R.id.spinner_one_ThreeSwitch);
                final List<String> dataThreeSwitchOne = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                spinnerThreeSwitchOne.attachDataSource(dataThreeSwitchOne);
                spinnerThreeSwitchOne.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (dataThreeSwitchOne.get(position).equals(getString(R.string.device_close))) {
                            actionID = "026b01d5-2b81-11e6-920c-005056b543f6";
                            value = Constants.isValue(0, 0);
                            // The readable state names the channel (close_one rather than the
                            // generic close text) so the caller can tell which gang was chosen,
                            // even though the value is the same 0,0 for every channel.
                            deviceState = getString(R.string.close_one);
                            rule = "1";
                        } else if (dataThreeSwitchOne.get(position).equals(getString(R.string.opened))) {
                            actionID = "026b01d5-2b81-11e6-920c-005056b543f6";
                            value = Constants.isValue(1, 1);
                            deviceState = getString(R.string.open_one);
                            rule = "1";
                        }

                        Log.e("will", "spinner:" + dataThreeSwitchOne.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // The second channel follows the same pattern with its own action ID and the
                // close_two/open_two texts.
                NiceSpinner spinnerThreeSwitchTwo = (NiceSpinner) viewThreeSwitch.findViewById(R.id.spinner_two_ThreeSwitch);
                final List<String> dataThreeSwitchTwo = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                spinnerThreeSwitchTwo.attachDataSource(dataThreeSwitchTwo);
                spinnerThreeSwitchTwo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (dataThreeSwitchTwo.get(position).equals(getString(R.string.device_close))) {
                            actionID = "3d524b6c-2b81-11e6-920c-005056b543f6";
                            value = Constants.isValue(0, 0);
                            deviceState = getString(R.string.close_two);
                            rule = "1";
                        } else if (dataThreeSwitchTwo.get(position).equals(getString(R.string.opened))) {
                            actionID = "3d524b6c-2b81-11e6-920c-005056b543f6";
                            value = Constants.isValue(1, 1);
                            deviceState = getString(R.string.open_two);
                            rule = "1";
                        }

                        Log.e("will", "spinner:" + dataThreeSwitchTwo.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // The third channel, with its own action ID and the close_thr/open_thr texts.
                NiceSpinner spinnerThreeSwitchThree = (NiceSpinner) viewThreeSwitch.findViewById(R.id.spinner_three_ThreeSwitch);
                final List<String> dataThreeSwitchThree = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                spinnerThreeSwitchThree.attachDataSource(dataThreeSwitchThree);
                spinnerThreeSwitchThree.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (dataThreeSwitchThree.get(position).equals(getString(R.string.device_close))) {
                            actionID = "59c6fb42-2b81-11e6-920c-005056b543f6";
                            value = Constants.isValue(0, 0);
                            deviceState = getString(R.string.close_thr);
                            rule = "1";
                        } else if (dataThreeSwitchThree.get(position).equals(getString(R.string.opened))) {
                            actionID = "59c6fb42-2b81-11e6-920c-005056b543f6";
                            value = Constants.isValue(1, 1);
                            deviceState = getString(R.string.open_thr);
                            rule = "1";
                        }
                        Log.e("will", "spinner:" + dataThreeSwitchThree.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // All three spinners share one set of fields, so the result covers only the
                // channel whose spinner fired last.
                llMain.addView(viewThreeSwitch);
                break;
            }

            // Two-gang switch: the same per-channel spinners as case 16, and the two channels use
            // the same action IDs as the first two channels there.
            case 15:{
                View viewRoadSwitch = getLayoutInflater().inflate(R.layout.item_action_road_switch, null);
                NiceSpinner spinnerRoadSwitchOne = (NiceSpinner) viewRoadSwitch.findViewById(R.id.spinner_one_RoadSwitch);
                final List<String> dataRoadSwitchOne = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                spinnerRoadSwitchOne.attachDataSource(dataRoadSwitchOne);
                spinnerRoadSwitchOne.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (dataRoadSwitchOne.get(position).equals(getString(R.string.device_close))) {
                            actionID = "026b01d5-2b81-11e6-920c-005056b543f6";
                            value = Constants.isValue(0, 0);
                            deviceState = getString(R.string.close_one);
                            rule = "1";
                        } else if (dataRoadSwitchOne.get(position).equals(getString(R.string.opened))) {
                            actionID = "026b01d5-2b81-11e6-920c-005056b543f6";
                            value = Constants.isValue(1, 1);
                            deviceState = getString(R.string.open_one);
                            rule = "1";
                        }

                        Log.e("will", "spinner:" + dataRoadSwitchOne.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                NiceSpinner spinnerRoadSwitchTwo = (NiceSpinner) viewRoadSwitch.findViewById(R.id.spinner_two_RoadSwitch);
                final List<String> dataRoadSwitchTwo = new ArrayList<>(Arrays.asList(getString(R.string.device_close), getString(R.string.opened)));
                spinnerRoadSwitchTwo.attachDataSource(dataRoadSwitchTwo);
                spinnerRoadSwitchTwo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (dataRoadSwitchTwo.get(position).equals(getString(R.string.device_close))) {
                            actionID = "3d524b6c-2b81-11e6-920c-005056b543f6";
                            value = Constants.isValue(0, 0);
                            deviceState = getString(R.string.close_two);
                            rule = "1";
                        } else if (dataRoadSwitchTwo.get(position).equals(getString(R.string.opened))) {
                            actionID = "3d524b6c-2b81-11e6-920c-005056b543f6";
                            value = Constants.isValue(1, 1);
                            deviceState = getString(R.string.open_two);
                            rule = "1";
                        }
                        Log.e("will", "spinner:" + dataRoadSwitchTwo.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                llMain.addView(viewRoadSwitch);
                break;
            }

            // Outdoor sensor panel with three spinners (wind, light and rain) that all write the
            // shared fields and the one shared state label, so both show the spinner used last.
            case 20:{
                View viewOutdoorTriangle = getLayoutInflater().inflate(R.layout.item_action_outdoor_triangle, null);
                final TextView tvStateOutdoorTriangle = (TextView) viewOutdoorTriangle.findViewById(R.id.tv_state_itemActionOutdoorTriangle);
                NiceSpinner spinnerThreeSwitchWind = (NiceSpinner) viewOutdoorTriangle.findViewById(R.id.spinner_wind_ThreeSwitch);
                // Fourteen wind grades, wind_0 through wind_13, each mapped below to a band of
                // integers.
                final List<String> dataThreeSwitchWind = new ArrayList<>(Arrays.asList(getString(R.string.wind_0), getString(R.string.wind_1), getString(R.string.wind_2), getString(R.string.wind_3), getString(R.string.wind_4),
                        getString(R.string.wind_5), getString(R.string.wind_6), getString(R.string.wind_7), getString(R.string.wind_8), getString(R.string.wind_9),
                        getString(R.string.wind_10), getString(R.string.wind_11), getString(R.string.wind_12), getString(R.string.wind_13)));
                spinnerThreeSwitchWind.attachDataSource(dataThreeSwitchWind);
                spinnerThreeSwitchWind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Each branch sets the label, the readable state, a value band and the
                        // wind action ID. The bands are contiguous: 0–3, 3–16, 16–34 and so on up
                        // to 327–370, each starting where the previous one ended.
                        if (dataThreeSwitchWind.get(position).equals(getString(R.string.wind_0))) {
                            tvStateOutdoorTriangle.setText(getString(R.string.wind_0));

                            deviceState = getString(R.string.wind_0);
                            // Every wind grade except the last uses rule "4".
                            rule = "4";
                            value = Constants.isValue(0,3);
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                        } else if (dataThreeSwitchWind.get(position).equals(getString(R.string.wind_1))) {
                            tvStateOutdoorTriangle.setText(getString(R.string.wind_1));

                            value = Constants.isValue(3,16);
                            deviceState = getString(R.string.wind_1);
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                            rule = "4";
                        } else if (dataThreeSwitchWind.get(position).equals(getString(R.string.wind_2))) {
                            tvStateOutdoorTriangle.setText(getString(R.string.wind_2));

                            value = Constants.isValue(16,34);
                            deviceState = getString(R.string.wind_2);
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                            rule = "4";
                        } else if (dataThreeSwitchWind.get(position).equals(getString(R.string.wind_3))) {
                            tvStateOutdoorTriangle.setText(getString(R.string.wind_3));

                            value = Constants.isValue(34,55);
                            deviceState = getString(R.string.wind_3);
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                            rule = "4";
                        } else if (dataThreeSwitchWind.get(position).equals(getString(R.string.wind_4))) {
                            tvStateOutdoorTriangle.setText(getString(R.string.wind_4));

                            value = Constants.isValue(55,80);
                            deviceState = getString(R.string.wind_4);
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                            rule = "4";
                        } else if (dataThreeSwitchWind.get(position).equals(getString(R.string.wind_5))) {
                            tvStateOutdoorTriangle.setText(getString(R.string.wind_5));

                            value = Constants.isValue(80,108);
                            deviceState = getString(R.string.wind_5);
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                            rule = "4";
                        } else if (dataThreeSwitchWind.get(position).equals(getString(R.string.wind_6))) {
                            tvStateOutdoorTriangle.setText(getString(R.string.wind_6));

                            value = Constants.isValue(108,139);
                            deviceState = getString(R.string.wind_6);
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                            rule = "4";
                        } else if (dataThreeSwitchWind.get(position).equals(getString(R.string.wind_7))) {
                            tvStateOutdoorTriangle.setText(getString(R.string.wind_7));

                            value = Constants.isValue(139,172);
                            deviceState = getString(R.string.wind_7);
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                            rule = "4";
                        } else if (dataThreeSwitchWind.get(position).equals(getString(R.string.wind_8))) {
                            tvStateOutdoorTriangle.setText(getString(R.string.wind_8));

                            value = Constants.isValue(172,208);
                            deviceState = getString(R.string.wind_8);
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                            rule = "4";
                        } else if (dataThreeSwitchWind.get(position).equals(getString(R.string.wind_9))) {
                            tvStateOutdoorTriangle.setText(getString(R.string.wind_9));

                            value = Constants.isValue(208,245);
                            deviceState = getString(R.string.wind_9);
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                            rule = "4";
                        } else if (dataThreeSwitchWind.get(position).equals(getString(R.string.wind_10))) {
                            tvStateOutdoorTriangle.setText(getString(R.string.wind_10));

                            value = Constants.isValue(245,285);
                            deviceState = getString(R.string.wind_10);
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                            rule = "4";
                        } else if (dataThreeSwitchWind.get(position).equals(getString(R.string.wind_11))) {
                            tvStateOutdoorTriangle.setText(getString(R.string.wind_11));

                            value = Constants.isValue(285,327);
                            deviceState = getString(R.string.wind_11);
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                            rule = "4";
                        }else if (dataThreeSwitchWind.get(position).equals(getString(R.string.wind_12))) {
                            tvStateOutdoorTriangle.setText(getString(R.string.wind_12));

                            value = Constants.isValue(327,370);
                            deviceState = getString(R.string.wind_12);
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                            rule = "4";
                        } else if (dataThreeSwitchWind.get(position).equals(getString(R.string.wind_13))) {
                            tvStateOutdoorTriangle.setText(getString(R.string.wind_13));

                            // The highest grade has no upper limit, so it encodes 370 as both
                            // bounds and switches to rule "2", the same way the other top bands in
                            // this class are encoded.
                            value = Constants.isValue(370,370);
                            deviceState = getString(R.string.wind_13);
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                            rule = "2";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // Four outdoor light levels under a second action ID, in bands 0–1000, 1000–5000
                // and 5000–10000, with the top level as 10000,10000.
                NiceSpinner spinnerThreeSwitchLight = (NiceSpinner) viewOutdoorTriangle.findViewById(R.id.spinner_light_ThreeSwitch);
                final List<String> dataThreeSwitchLight = new ArrayList<>(Arrays.asList(getString(R.string.light_out_1), getString(R.string.light_out_2), getString(R.string.light_out_3), getString(R.string.light_out_4)));
                spinnerThreeSwitchLight.attachDataSource(dataThreeSwitchLight);
                spinnerThreeSwitchLight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (dataThreeSwitchLight.get(position).equals(getString(R.string.light_out_1))) {
                            tvStateOutdoorTriangle.setText(getString(R.string.light_out_1));
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53b";
                            value = Constants.isValue(0,1000);
                            deviceState = getString(R.string.light_out_1);
                            rule = "4";
                        } else if (dataThreeSwitchLight.get(position).equals(getString(R.string.light_out_2))) {
                            tvStateOutdoorTriangle.setText(getString(R.string.light_out_2));
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53b";
                            value = Constants.isValue(1000,5000);
                            deviceState = getString(R.string.light_out_2);
                            rule = "4";
                        } else if (dataThreeSwitchLight.get(position).equals(getString(R.string.light_out_3))) {
                            tvStateOutdoorTriangle.setText(getString(R.string.light_out_3));
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53b";
                            value = Constants.isValue(5000,10000);
                            deviceState = getString(R.string.light_out_3);
                            rule = "4";
                        } else if (dataThreeSwitchLight.get(position).equals(getString(R.string.light_out_4))) {
                            tvStateOutdoorTriangle.setText(getString(R.string.light_out_4));
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53b";
                            // Top light level: equal bounds with rule "2", following the wind
                            // spinner's top-band pattern.
                            value = Constants.isValue(10000,10000);
                            deviceState = getString(R.string.light_out_4);
                            rule = "2";
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // Six rain levels under a third action ID, in bands 0–10, 10–25, 25–50, 50–100 and
                // 100–250, with the last level as 250,250.
                NiceSpinner spinnerThreeSwitchRain = (NiceSpinner) viewOutdoorTriangle.findViewById(R.id.spinner_rain_ThreeSwitch);
                final List<String> dataThreeSwitchRain = new ArrayList<>(Arrays.asList(getString(R.string.rain_1), getString(R.string.rain_2), getString(R.string.rain_3), getString(R.string.rain_4),
                        getString(R.string.rain_5), getString(R.string.rain_6)));
                spinnerThreeSwitchRain.attachDataSource(dataThreeSwitchRain);
                spinnerThreeSwitchRain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (dataThreeSwitchRain.get(position).equals(getString(R.string.rain_1))) {
                            tvStateOutdoorTriangle.setText(getString(R.string.rain_1));
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53c";
                            value = Constants.isValue(0,10);
                            deviceState = getString(R.string.rain_1);
                            rule = "4";
                        } else if (dataThreeSwitchRain.get(position).equals(getString(R.string.rain_2))) {
                            tvStateOutdoorTriangle.setText(getString(R.string.rain_2));
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53c";
                            value = Constants.isValue(10, 25);
                            deviceState = getString(R.string.rain_2);
                            rule = "4";
                        } else if (dataThreeSwitchRain.get(position).equals(getString(R.string.rain_3))) {
                            tvStateOutdoorTriangle.setText(getString(R.string.rain_3));
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53c";
                            value = Constants.isValue(25, 50);
                            deviceState = getString(R.string.rain_3);
                            rule = "4";
                        } else if (dataThreeSwitchRain.get(position).equals(getString(R.string.rain_4))) {
                            tvStateOutdoorTriangle.setText(getString(R.string.rain_4));
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53c";
                            value = Constants.isValue(50, 100);
                            deviceState = getString(R.string.rain_4);
                            rule = "4";
                        } else if (dataThreeSwitchRain.get(position).equals(getString(R.string.rain_5))) {
                            tvStateOutdoorTriangle.setText(getString(R.string.rain_5));
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53c";
                            value = Constants.isValue(100, 250);
                            deviceState = getString(R.string.rain_5);
                            rule = "4";
                        } else if (dataThreeSwitchRain.get(position).equals(getString(R.string.rain_6))) {
                            tvStateOutdoorTriangle.setText(getString(R.string.rain_6));
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53c";
                            value = Constants.isValue(250, 250);
                            deviceState = getString(R.string.rain_6);
                            // The top rain level again uses equal bounds and rule "2", unlike the
                            // rule "4" of the lower bands.
                            rule = "2";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // Only the single inflated outdoor panel is added; its three spinners have no
                // separate containers.
                llMain.addView(viewOutdoorTriangle);
                break;
            }

            // Outdoor alarm switch: two buttons, wind/rain alarm and light alarm, each selecting
            // 1,1 under rule "1" with the wind or light action ID used by case 20.
            case 34:{
                View viewOutdoorSwitch = getLayoutInflater().inflate(R.layout.item_action_outdoor_switch, null);
                final TextView tvStateWind = (TextView) viewOutdoorSwitch.findViewById(R.id.tv_state_OutdoorSwitch_wind);
                final Button btnAlarmWind = (Button) viewOutdoorSwitch.findViewById(R.id.btn_alarm_wind);
                final TextView tvStateLight = (TextView) viewOutdoorSwitch.findViewById(R.id.tv_state_OutdoorSwitch_light);
                final Button btnAlarmLight = (Button) viewOutdoorSwitch.findViewById(R.id.btn_alarm_light);

                btnAlarmWind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnAlarmWind.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnAlarmLight.setBackgroundColor(getResources().getColor(R.color.btn_normal));

                        tvStateWind.setText(getString(R.string.device_wind_rain_alarm));
                        // Clearing the other label to a single space keeps only one alarm shown,
                        // matching the single selection the fields can hold.
                        tvStateLight.setText(" ");

                        actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                        value = Constants.isValue(1,1);

                        deviceState = getString(R.string.device_wind_rain_alarm);
                        rule = "1";
                    }
                });

                btnAlarmLight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnAlarmWind.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnAlarmLight.setBackgroundColor(getResources().getColor(R.color.main_orange));

                        tvStateWind.setText(" ");
                        tvStateLight.setText(getString(R.string.device_light_alarm));

                        actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53b";
                        value = Constants.isValue(1,1);

                        deviceState = getString(R.string.device_light_alarm);
                        rule = "1";
                    }
                });

                llMain.addView(viewOutdoorSwitch);
                break;
            }

            // Air-quality panel: four CO2 buttons, where the fourth opens a popup with three more
            // bands, plus a temperature slider and a humidity slider, all writing the shared
            // fields.
            case 22: {
                View viewCarbon = getLayoutInflater().inflate(R.layout.item_action_carbon_new, null);
                TextView tvNameCarbon = (TextView) viewCarbon.findViewById(R.id.tv_name_num_carbon);
                tvNameCarbon.setText(getString(R.string.co2_concentration));
                final TextView tvStateCarbon = (TextView) viewCarbon.findViewById(R.id.tv_state_num_carbon);
                final Button btnCarbonOne = (Button) viewCarbon.findViewById(R.id.btn_one_carbon);
                btnCarbonOne.setText(getString(R.string.carbon_fresh));
                final Button btnCarbonTwo = (Button) viewCarbon.findViewById(R.id.btn_two_carbon);
                btnCarbonTwo.setText(getString(R.string.carbon_fine));
                final Button btnCarbonThr = (Button) viewCarbon.findViewById(R.id.btn_three_carbon);
                btnCarbonThr.setText(getString(R.string.carbon_good));
                final Button btnCarbonFour = (Button) viewCarbon.findViewById(R.id.btn_four_carbon);
                final TextView tvStateTemCarbon = (TextView) viewCarbon.findViewById(R.id.tv_state_temperature_carbon);
                SeekBarPressure spTem = (SeekBarPressure) viewCarbon.findViewById(R.id.sp_carbon_temperature);
                spTem.setmType(1);
                final TextView tvStateHumCarbon = (TextView) viewCarbon.findViewById(R.id.tv_state_humidity_carbon);
                SeekBarPressure spHum = (SeekBarPressure) viewCarbon.findViewById(R.id.sp_carbon_humidity);

                // The first three CO2 buttons form a radio group over the fourth as well: each
                // highlights itself and resets the other three.
                btnCarbonOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnCarbonOne.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnCarbonTwo.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnCarbonThr.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnCarbonFour.setBackgroundColor(getResources().getColor(R.color.btn_normal));

                        tvStateCarbon.setText(getString(R.string.carbon_fresh));

                        deviceState = getString(R.string.carbon_fresh);
                        rule = "4";
                        // CO2 bands are adjacent: 0–450 here, 450–700 and 700–1000 on the next two
                        // buttons, continuing in the popup.
                        value = Constants.isValue(0,450);
                        actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b540";
                    }
                });

                btnCarbonTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnCarbonOne.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnCarbonTwo.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnCarbonThr.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnCarbonFour.setBackgroundColor(getResources().getColor(R.color.btn_normal));

                        tvStateCarbon.setText(getString(R.string.carbon_fine));

                        deviceState = getString(R.string.carbon_fine);
                        rule = "4";
                        value = Constants.isValue(450,700);
                        actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b540";
                    }
                });

                btnCarbonThr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnCarbonOne.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnCarbonTwo.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnCarbonThr.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnCarbonFour.setBackgroundColor(getResources().getColor(R.color.btn_normal));

                        tvStateCarbon.setText(getString(R.string.carbon_good));

                        deviceState = getString(R.string.carbon_good);
                        rule = "4";
                        value = Constants.isValue(700,1000);
                        actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b540";
                    }
                });

                // The fourth button has no band of its own; it opens a bottom popup whose three
                // buttons supply the higher bands.
                btnCarbonFour.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Inflating a new view each time means the popup buttons below are fresh
                        // views, so their listeners are attached once per opening rather than
                        // piling up on one view.
                        contentView = LayoutInflater.from(ExecuteActionActivity.this).inflate(R.layout.item_choose_more, null);
                        // Full width and content height; together with showAtLocation at the
                        // bottom of the window below, this shows the popup as a bottom sheet.
                        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        popupWindow.setTouchable(true);
                        // Focusable lets the popup take input focus and keeps the activity beneath
                        // from receiving touches while it is open.
                        popupWindow.setFocusable(true);
                        popupWindow.setOutsideTouchable(true);
                        popupWindow.setContentView(contentView);
                        popupWindow.setAnimationStyle(R.style.login);
                        // A ColorDrawable with color 0 is fully transparent, so only the inflated
                        // content is visible.
                        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                        // Placed relative to the whole window that holds btnCarbonFour, at the
                        // bottom with a one-pixel offset on each axis, rather than anchored below
                        // the button itself.
                        popupWindow.showAtLocation(btnCarbonFour, Gravity.BOTTOM, 1, 1);

                        Button btnChooseOne = (Button) contentView.findViewById(R.id.btn_choose_one);
                        btnChooseOne.setText(getString(R.string.carbon_turbid));
                        Button btnChooseTwo = (Button) contentView.findViewById(R.id.btn_choose_two);
                        btnChooseTwo.setText(getString(R.string.carbon_dirty));
                        Button btnChooseThr = (Button) contentView.findViewById(R.id.btn_choose_thr);
                        btnChooseThr.setText(getString(R.string.carbon_hypoxia));

                        // Each popup choice resets the first three buttons, writes its band and
                        // closes the popup through the popupWindow field, which at this point
                        // holds the window just created.
                        btnChooseOne.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                btnCarbonOne.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                btnCarbonTwo.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                btnCarbonThr.setBackgroundColor(getResources().getColor(R.color.btn_normal));

                                tvStateCarbon.setText(getString(R.string.carbon_turbid));

                                deviceState = getString(R.string.carbon_turbid);
                                rule = "4";
                                // Continues the CO2 bands after 700–1000: 1000–1500 here and
                                // 1500–2000 on the next choice.
                                value = Constants.isValue(1000,1500);
                                actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b540";
                                popupWindow.dismiss();
                            }
                        });

                        btnChooseTwo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                btnCarbonOne.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                btnCarbonTwo.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                btnCarbonThr.setBackgroundColor(getResources().getColor(R.color.btn_normal));

                                tvStateCarbon.setText(getString(R.string.carbon_dirty));

                                deviceState = getString(R.string.carbon_dirty);
                                rule = "4";
                                value = Constants.isValue(1500,2000);
                                actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b540";
                                popupWindow.dismiss();
                            }
                        });

                        btnChooseThr.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                btnCarbonOne.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                btnCarbonTwo.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                btnCarbonThr.setBackgroundColor(getResources().getColor(R.color.btn_normal));

                                tvStateCarbon.setText(getString(R.string.carbon_hypoxia));

                                deviceState = getString(R.string.carbon_hypoxia);
                                // The last CO2 band is open-ended, so it encodes 2000 as both
                                // bounds and uses rule "2".
                                rule = "2";
                                value = Constants.isValue(2000,2000);
                                actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b540";
                                popupWindow.dismiss();
                            }
                        });

                        // Cancel only closes the popup and leaves the previous selection in the
                        // fields unchanged.
                        contentView.findViewById(R.id.btn_choose_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                            }
                        });
                    }
                });

                // Temperature range slider: same truncation and formatting as case 9, and the same
                // action ID. Example: 18.9 to 25.2 gives "18~25℃", "[18-25]℃" and
                // Constants.isValue(18,25).
                spTem.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressBefore() {

                    }

                    @Override
                    public void onProgressChanged(SeekBarPressure seekBar, double progress_low, double progress_high) {
                        tvStateTemCarbon.setText("" + (int) progress_low + "~" + (int) progress_high + "℃");

                        deviceState = "[" + (int) progress_low + "-" + (int) progress_high + "]℃";
                        rule = "6";
                        actionID = "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a";
                        int value_one = (int) progress_low;
                        int value_two = (int) progress_high;
                        value = Constants.isValue(value_one, value_two);
                    }

                    @Override
                    public void onProgressAfter() {

                    }
                });
                // Humidity range slider with its own action ID and a percent unit. Example: 40.5
                // to 60.0 gives "[40-60]%" and Constants.isValue(40,60).
                spHum.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressBefore() {

                    }

                    @Override
                    public void onProgressChanged(SeekBarPressure seekBar, double progress_low, double progress_high) {
                        tvStateHumCarbon.setText("" + (int) progress_low + "~" + (int) progress_high + "%");

                        deviceState = "[" + (int) progress_low + "-" + (int) progress_high + "]%";
                        rule = "6";
                        actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53d";
                        int value_one = (int) progress_low;
                        int value_two = (int) progress_high;
                        value = Constants.isValue(value_one, value_two);
                    }

                    @Override
                    public void onProgressAfter() {

                    }
                });

                llMain.addView(viewCarbon);
                break;
            }

            // PM2.5 panel: reuses the carbon layout with PM texts and a PM action ID; the button,
            // popup and slider wiring matches case 22.
            case 23: {
                View viewPM = getLayoutInflater().inflate(R.layout.item_action_carbon_new,null);
                TextView tvNamePM = (TextView) viewPM.findViewById(R.id.tv_name_num_carbon);
                tvNamePM.setText(getString(R.string.pm25_concentration));
                final TextView tvStatePM = (TextView) viewPM.findViewById(R.id.tv_state_num_carbon);
                final Button btnPMOne = (Button) viewPM.findViewById(R.id.btn_one_carbon);
                btnPMOne.setText(getString(R.string.pm_fine));
                final Button btnPMTwo = (Button) viewPM.findViewById(R.id.btn_two_carbon);
                btnPMTwo.setText(getString(R.string.pm_good));
                final Button btnPMThr = (Button) viewPM.findViewById(R.id.btn_three_carbon);
                btnPMThr.setText(getString(R.string.pm_mild));
                final Button btnPMFour = (Button) viewPM.findViewById(R.id.btn_four_carbon);
                final TextView tvStateTemPM = (TextView) viewPM.findViewById(R.id.tv_state_temperature_carbon);
                SeekBarPressure spTemPM = (SeekBarPressure) viewPM.findViewById(R.id.sp_carbon_temperature);
                spTemPM.setmType(1);
                final TextView tvStateHumPM = (TextView) viewPM.findViewById(R.id.tv_state_humidity_carbon);
                SeekBarPressure spHumPM = (SeekBarPressure) viewPM.findViewById(R.id.sp_carbon_humidity);

                btnPMOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnPMOne.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnPMTwo.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnPMThr.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnPMFour.setBackgroundColor(getResources().getColor(R.color.btn_normal));

                        tvStatePM.setText(getString(R.string.pm_fine));

                        deviceState = getString(R.string.pm_fine);
                        // The first PM band, 0–35, uses rule "6"; the following bands 35–75 and
                        // 75–115 use rule "5".
                        rule = "6";
                        value = Constants.isValue(0,35);
                        actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b541";
                    }
                });

                btnPMTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnPMOne.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnPMTwo.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnPMThr.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnPMFour.setBackgroundColor(getResources().getColor(R.color.btn_normal));

                        tvStatePM.setText(getString(R.string.pm_good));

                        deviceState = getString(R.string.pm_good);
                        rule = "5";
                        value = Constants.isValue(35,75);
                        actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b541";
                    }
                });

                btnPMThr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnPMOne.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnPMTwo.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnPMThr.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnPMFour.setBackgroundColor(getResources().getColor(R.color.btn_normal));

                        tvStatePM.setText(getString(R.string.pm_mild));

                        deviceState = getString(R.string.pm_mild);
                        rule = "5";
                        value = Constants.isValue(75,115);
                        actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b541";
                    }
                });

                // Opens the same kind of bottom popup as case 22, labelled with the three upper PM
                // levels.
                btnPMFour.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contentView = LayoutInflater.from(ExecuteActionActivity.this).inflate(R.layout.item_choose_more, null);
                        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        popupWindow.setTouchable(true);
                        popupWindow.setFocusable(true);
                        popupWindow.setOutsideTouchable(true);
                        popupWindow.setContentView(contentView);
                        popupWindow.setAnimationStyle(R.style.login);
                        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                        popupWindow.showAtLocation(btnPMFour, Gravity.BOTTOM,1,1);

                        Button btnChooseOne = (Button) contentView.findViewById(R.id.btn_choose_one);
                        btnChooseOne.setText(getString(R.string.pm_moderately));
                        Button btnChooseTwo = (Button) contentView.findViewById(R.id.btn_choose_two);
                        btnChooseTwo.setText(getString(R.string.pm_heavy));
                        Button btnChooseThr = (Button) contentView.findViewById(R.id.btn_choose_thr);
                        btnChooseThr.setText(getString(R.string.pm_serious));

                        btnChooseOne.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                btnPMOne.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                btnPMTwo.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                btnPMThr.setBackgroundColor(getResources().getColor(R.color.btn_normal));

                                tvStatePM.setText(getString(R.string.pm_moderately));

                                deviceState = getString(R.string.pm_moderately);
                                rule = "5";
                                // The popup continues the PM bands: 115–150 here, then 150–250 on
                                // the next choice.
                                value = Constants.isValue(115,150);
                                actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b541";
                                popupWindow.dismiss();
                            }
                        });

                        btnChooseTwo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                btnPMOne.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                btnPMTwo.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                btnPMThr.setBackgroundColor(getResources().getColor(R.color.btn_normal));

                                tvStatePM.setText(getString(R.string.pm_heavy));

                                deviceState = getString(R.string.pm_heavy);
                                rule = "5";
                                value = Constants.isValue(150,250);
                                actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b541";
                                popupWindow.dismiss();
                            }
                        });

                        btnChooseThr.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                btnPMOne.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                btnPMTwo.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                btnPMThr.setBackgroundColor(getResources().getColor(R.color.btn_normal));

                                tvStatePM.setText(getString(R.string.pm_serious));

                                deviceState = getString(R.string.pm_serious);
                                // The top PM level is open-ended: 250 as both bounds with rule
                                // "2".
                                rule = "2";
                                value = Constants.isValue(250,250);
                                actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b541";
                                popupWindow.dismiss();
                            }
                        });

                        contentView.findViewById(R.id.btn_choose_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                            }
                        });
                    }
                });

                // Temperature slider for the PM panel, identical in formatting, truncation and
                // action ID to the one in case 22.
                spTemPM.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressBefore() {

                    }

                    @Override
                    public void onProgressChanged(SeekBarPressure seekBar, double progress_low, double progress_high) {
                        tvStateTemPM.setText("" + (int) progress_low + "~" + (int) progress_high + "℃");

                        deviceState = "[" + (int) progress_low + "-" + (int) progress_high + "]℃";
                        rule = "6";
                        actionID = "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a";
                        int value_one = (int) progress_low;
                        int value_two = (int) progress_high;
                        value = Constants.isValue(value_one, value_two);
                    }

                    @Override
                    public void onProgressAfter() {

                    }
                });
                // Humidity slider for the PM panel, sharing the humidity action ID with case 22.
                spHumPM.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressBefore() {

                    }

                    @Override
                    public void onProgressChanged(SeekBarPressure seekBar, double progress_low, double progress_high) {
                        tvStateHumPM.setText("" + (int) progress_low + "~" + (int) progress_high + "%");

                        deviceState = "[" + (int) progress_low + "-" + (int) progress_high + "]%";
                        rule = "6";
                        actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53d";

                        int value_one = (int) progress_low;
                        int value_two = (int) progress_high;
                        value = Constants.isValue(value_one, value_two);
                    }

                    @Override
                    public void onProgressAfter() {

                    }
                });

                llMain.addView(viewPM);
                break;
            }

            // Air conditioner: a single temperature range slider that returns the truncated bounds
            // under rule "6" and the temperature action ID also used in cases 9, 22 and 23.
            case 24: {
                View viewAirCondition = getLayoutInflater().inflate(R.layout.item_action_warm_new, null);
                final TextView tvAirCondition = (TextView) viewAirCondition.findViewById(R.id.tv_state_temperature_warm);
                SeekBarPressure spAirCondition = (SeekBarPressure) viewAirCondition.findViewById(R.id.sp_warm);
                spAirCondition.setmType(1);

                spAirCondition.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressBefore() {

                    }

                    @Override
                    public void onProgressChanged(SeekBarPressure seekBar, double progress_low, double progress_high) {
                        tvAirCondition.setText("" + (int) progress_low + "~" + (int) progress_high + "℃");

                        deviceState = "[" + (int) progress_low + "-" + (int) progress_high + "]℃";
                        rule = "6";
                        actionID = "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a";

                        int value_one = (int) progress_low;
                        int value_two = (int) progress_high;
                        value = Constants.isValue(value_one, value_two);
                    }

                    @Override
                    public void onProgressAfter() {

                    }
                });

                llMain.addView(viewAirCondition);
                break;
            }

            // Heater: the same single-slider layout and logic as the air conditioner in case 24.
            case 25: {
                View viewWarm = getLayoutInflater().inflate(R.layout.item_action_warm_new, null);
                final TextView tvWarm = (TextView) viewWarm.findViewById(R.id.tv_state_temperature_warm);
                SeekBarPressure spWarm = (SeekBarPressure) viewWarm.findViewById(R.id.sp_warm);
                spWarm.setmType(1);

                spWarm.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressBefore() {

                    }

                    @Override
                    public void onProgressChanged(SeekBarPressure seekBar, double progress_low, double progress_high) {
                        tvWarm.setText("" + (int) progress_low + "~" + (int) progress_high + "℃");

                        deviceState = "[" + (int) progress_low + "-" + (int) progress_high + "]℃";
                        rule = "6";
                        actionID = "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a";

                        int value_one = (int) progress_low;
                        int value_two = (int) progress_high;
                        value = Constants.isValue(value_one, value_two);
                    }

                    @Override
                    public void onProgressAfter() {

                    }
                });

                llMain.addView(viewWarm);
                break;
            }

            // Background music: a four-entry spinner whose chosen text becomes the state directly,
            // with the value picked by matching that text.
            case 21:{
                View viewBgMusic = getLayoutInflater().inflate(R.layout.item_action_bg_music, null);
                NiceSpinner spinnerBgMusic = (NiceSpinner) viewBgMusic.findViewById(R.id.spinner_itemAction);
                final List<String> dataBgMusic = new ArrayList<>(Arrays.asList(getString(R.string.music_open), getString(R.string.music_close), getString(R.string.music_play), getString(R.string.music_pause)));
                spinnerBgMusic.attachDataSource(dataBgMusic);
                spinnerBgMusic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The state is assigned before the comparisons below because they test
                        // deviceState itself rather than the list entry.
                        deviceState = dataBgMusic.get(position);
                        rule = "1";
                        actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53f";

                        // Open encodes 255,255, close 0,0, play 1,1 and pause 2,2; all share one
                        // action ID and rule "1".
                        if (deviceState.equals(getString(R.string.music_open))) {
                            value = Constants.isValue(255, 255);
                        } else if (deviceState.equals(getString(R.string.music_close))) {
                            value = Constants.isValue(0, 0);
                        } else if (deviceState.equals(getString(R.string.music_play))) {
                            value = Constants.isValue(1, 1);
                        } else if (deviceState.equals(getString(R.string.music_pause))) {
                            value = Constants.isValue(2, 2);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                llMain.addView(viewBgMusic);
                break;
            }

            // Audible alarm: uses the older smoke layout that contains a spinner, offering a safe
            // state (0,0) and an alarm state (1,1) under the action ID also used by the outlet.
            case 31: {
                View viewAudibleAlarm = getLayoutInflater().inflate(R.layout.item_action_smoke,null);
                final TextView tvAudibleAlarm = (TextView) viewAudibleAlarm.findViewById(R.id.tv_state_itemActionSmoke);
                NiceSpinner spinnerAudibleAlarm =(NiceSpinner) viewAudibleAlarm.findViewById(R.id.spinner_state_itemAction);
                final List<String> dataAudibleAlarm = new ArrayList<>(Arrays.asList(getString(R.string.device_safety), getString(R.string.main_alarm)));
                spinnerAudibleAlarm.attachDataSource(dataAudibleAlarm);
                spinnerAudibleAlarm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if(dataAudibleAlarm.get(position).equals(getString(R.string.device_safety))){
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = Constants.isValue(0,0);
                            tvAudibleAlarm.setText(getString(R.string.device_safety));
                            deviceState = getString(R.string.device_safety);
                            rule = "1";
                        }else if(dataAudibleAlarm.get(position).equals(getString(R.string.main_alarm))){
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = Constants.isValue(1,1);
                            deviceState = getString(R.string.main_alarm);
                            tvAudibleAlarm.setText(getString(R.string.main_alarm));
                            rule = "1";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                llMain.addView(viewAudibleAlarm);
                break;
            }

            // Device types with no case add no panel, so no listener can set the fields and
            // Complete can only show the toast.
            default:
                break;
        }
    }
}
