/*
 * Drives the device screens opened from home page tiles. home() gives a new user a gateway holding
 * the listed devices on Harness.server, tile() opens a screen, and row() and open() reach list
 * rows and detail screens. Each control is clicked, then the test waits until the server holds the
 * expected value for that device and action id, and then until the view reflects it. Server
 * reports are checked the other way round, by waiting for the view to change. Device ids go into
 * the shared Harness.devices list in the order home() adds them, so in these tests ids.get(i) is
 * list row i.
 */
package com.calvemex.smarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.smarthome.Harness;
import com.calvemex.smarthome.R;

import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Device control screens from the home page: each lists its devices from the stand-in, controls
 * them over SIP and shows the state the stand-in's gateway answers with.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {
    /**
     * Action ids under which the server stores each device's values; which control sets which id
     * is shown by the tests' waitValue calls.
     */
    static final String STATUS = "97e72359-a7b2-11e5-b360-b8975ab8b52a";
    static final String SWITCH = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
    static final String LEVEL = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
    static final String CH1 = "026b01d5-2b81-11e6-920c-005056b543f6";
    static final String CH2 = "3d524b6c-2b81-11e6-920c-005056b543f6";
    static final String CH3 = "59c6fb42-2b81-11e6-920c-005056b543f6";
    static final String ENERGY = "a1748f8e-a7b3-11e5-b360-b8975ab8b52a";
    static final String MODE = "26e4607b-0848-11e6-920c-005056b543f6";
    static final String HEAT = "1b036c3a-085e-11e6-920c-005056b543f6";
    static final String WIND = "20050d96-085e-11e6-920c-005056b543f6";
    static final String TEMP = "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a";
    static final String IR_CODE = "69fd1f7d-4e20-11e6-a31f-005056b543f6";
    static final String MUSIC = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53f";

    /** Ids of the devices of the last home(), in order. */
    static final List<String> ids = Harness.devices;

    /** Home page of a new user whose gateway holds those devices (type, name, ...), with the ctrl table synced. */
    static Activity home(String user, Object... devices) {
        // The gateway is created first because addDevice needs Harness.gatewayId.
        Harness.gateway(user);
        // Arguments alternate between type number and name. Every device goes in room Hall, which
        // the lists show after the name, as in "Wall.Hall".
        for (int i = 0; i < devices.length; i += 2) {
            ids.add(Harness.server.addDevice(Harness.gatewayId, (Integer) devices[i], (String) devices[i + 1], "Hall"));
        }
        // The user enters only after the devices exist, so the synced table includes them.
        return Harness.enter(user);
    }

    static Activity tile(Activity home, int id) {
        home.findViewById(id).performClick();
        return Harness.next(home);
    }

    /** Row i of a list as its adapter shows it, once the list holds n rows (the screen may show fewer). */
    static View row(Activity a, int listId, int n, int i) {
        ListView list = (ListView) a.findViewById(listId);
        // Waits for at least n rows so that index i is in range; open() passes n = i + 1.
        assertTrue(Harness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= n));
        return list.getAdapter().getView(i, null, list);
    }

    /** Opens the detail screen of row i. */
    static Activity open(Activity a, int listId, int i) {
        ListView list = (ListView) a.findViewById(listId);
        // The clicked view is a row built by the adapter, and both position and id are i.
        list.performItemClick(row(a, listId, i + 1, i), i, i);
        return Harness.next(a);
    }

    static void waitValue(String device, String action, String value) {
        assertTrue(Harness.waitFor(() -> value.equals(Harness.server.value(device, action))));
    }

    /** Clicks the view and waits for the stand-in's value, then for the view to show it selected or not. */
    static void click(Activity a, int id, String device, String action, String value, boolean selected) {
        View v = a.findViewById(id);
        v.performClick();
        waitValue(device, action, value);
        // selected is the state the view must show once the server's value has arrived, for
        // example true for a switch turned on.
        assertTrue(Harness.waitFor(() -> v.isSelected() == selected));
    }

    @Test
    public void lights() {
        // Rows 0 to 3 hold the four devices. Row 0 opens the dimmer screen, row 1 the
        // single-switch screen, row 2 the two-gang screen and row 3 the three-gang screen, as the
        // view ids used below show.
        Activity home = home("13909000001", 2, "Lamp", 14, "Wall", 15, "Porch", 16, "Stair");
        Activity list = tile(home, R.id.layout_main_light);
        assertEquals("Wall.Hall", ((TextView) row(list, R.id.listView_light_list, 4, 1).findViewById(R.id.tv_name_lightList)).getText().toString());
        // the list's switch of the one-gang switch
        row(list, R.id.listView_light_list, 4, 1).findViewById(R.id.cb_state_lightList).performClick();
        waitValue(ids.get(1), SWITCH, "1");
        // The row is rebuilt on each check, so its selected state has to come from the adapter's
        // data, not from the view clicked earlier.
        assertTrue(Harness.waitFor(() -> row(list, R.id.listView_light_list, 4, 1).findViewById(R.id.cb_state_lightList).isSelected()));

        // the two-gang switch's row has a switch too, with no one command for both gangs
        int sent = Harness.server.receivedMessages().size();
        // sent is the message count before the click; after half a second the count must be
        // unchanged.
        row(list, R.id.listView_light_list, 4, 2).findViewById(R.id.cb_state_lightList).performClick();
        Harness.settle(500);
        assertEquals(sent, Harness.server.receivedMessages().size());

        Activity dimmer = open(list, R.id.listView_light_list, 0);
        click(dimmer, R.id.cb_dimmer_switch, ids.get(0), LEVEL, "100", true);
        // Reporting the dimmer offline while its screen is open must produce device_is_offline.
        Harness.server.reportOnline(ids.get(0), false);
        assertTrue(Harness.waitFor(() -> dimmer.getString(R.string.device_is_offline).equals(Harness.toast())));

        Activity single = open(list, R.id.listView_light_list, 1);
        // The single switch was turned on from the list above, so its screen opens selected, and
        // clicking it sends 0.
        assertTrue(Harness.waitFor(() -> single.findViewById(R.id.cb_single_switch).isSelected()));
        click(single, R.id.cb_single_switch, ids.get(1), SWITCH, "0", false);

        Activity road = open(list, R.id.listView_light_list, 2);
        click(road, R.id.cb_road_switch_two, ids.get(2), CH2, "1", true);

        Activity three = open(list, R.id.listView_light_list, 3);
        click(three, R.id.cb_three_switch_three, ids.get(3), CH3, "1", true);
        // Only channel three changes, and channel one stays "0".
        assertEquals("0", Harness.server.value(ids.get(3), CH1));
    }

    static int progress(Activity a, int id) {
        return ((DiscreteSeekBar) a.findViewById(id)).getProgress();
    }

    @Test
    public void curtains() {
        Activity home = home("13909000002", 5, "Shade", 7, "Skylight", 19, "Blind");
        Activity list = tile(home, R.id.layout_main_curtain);
        // The list's toggle on row 0 sets LEVEL to 100, so the shade's seek bar must then open at
        // 100.
        row(list, R.id.listView_curtain_list, 3, 0).findViewById(R.id.cb_state_curtainList).performClick();
        waitValue(ids.get(0), LEVEL, "100");
        assertTrue(Harness.waitFor(() -> row(list, R.id.listView_curtain_list, 3, 0).findViewById(R.id.cb_state_curtainList).isSelected()));

        Activity shade = open(list, R.id.listView_curtain_list, 0);
        assertTrue(Harness.waitFor(() -> progress(shade, R.id.discreteSeekBar_sunshadeDetail) == 100));
        shade.findViewById(R.id.btn_full_close_sunshade).performClick();
        waitValue(ids.get(0), LEVEL, "0");
        assertTrue(Harness.waitFor(() -> progress(shade, R.id.discreteSeekBar_sunshadeDetail) == 0));

        // Unlike the shade and the window, row 2 is driven through SWITCH rather than LEVEL.
        Activity blind = open(list, R.id.listView_curtain_list, 2);
        blind.findViewById(R.id.btn_full_open_threeControl).performClick();
        waitValue(ids.get(2), SWITCH, "1");

        Activity window = open(list, R.id.listView_curtain_list, 1);
        window.findViewById(R.id.btn_full_open_verticalWindow).performClick();
        waitValue(ids.get(1), LEVEL, "100");
        assertTrue(Harness.waitFor(() -> progress(window, R.id.discreteSeekBar_verticalWindowDetail) == 100));
        // the shade's and the window's screens tell of their own device going offline only
        String offline = window.getString(R.string.device_is_offline);
        // Blind is not the device of either open screen, so no offline toast may appear within a
        // second; Skylight's report must then produce one.
        Harness.server.reportOnline(ids.get(2), false);
        Harness.settle(1000);
        assertFalse(ShadowToast.showedToast(offline));
        Harness.server.reportOnline(ids.get(1), false);
        assertTrue(Harness.waitFor(() -> ShadowToast.showedToast(offline)));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void waitText(Activity a, int id, String shown) {
        assertTrue(Harness.waitFor(() -> shown.equals(text(a, id))));
    }

    @Test
    public void socketsAndEnergy() {
        // Heater is reported offline before the list opens, so row 1 shows not_online.
        Activity home = home("13909000003", 1, "Plug", 1, "Heater");
        Harness.server.reportOnline(ids.get(1), false);
        Activity list = tile(home, R.id.layout_main_outlet);
        View offline = row(list, R.id.lv_energy_list, 2, 1);
        assertEquals(list.getString(R.string.not_online), ((TextView) offline.findViewById(R.id.tv_state_energyList)).getText().toString());
        ((ListView) list.findViewById(R.id.lv_energy_list)).performItemClick(offline, 1, 1);
        // Tapping the offline row warns with device_is_offline_warming.
        assertEquals(list.getString(R.string.device_is_offline_warming), Harness.toast());

        row(list, R.id.lv_energy_list, 2, 0).findViewById(R.id.sc_state_energyList).performClick();
        waitValue(ids.get(0), SWITCH, "1");
        assertTrue(Harness.waitFor(() -> list.getString(R.string.has_opened).equals(
                ((TextView) row(list, R.id.lv_energy_list, 2, 0).findViewById(R.id.tv_state_energyList)).getText().toString())));

        Activity socket = open(list, R.id.lv_energy_list, 0);
        assertTrue(Harness.waitFor(() -> socket.findViewById(R.id.cb_socket_switch).isSelected()));
        click(socket, R.id.cb_socket_switch, ids.get(0), SWITCH, "0", false);
        // An energy report of "1.5" must be shown as "1.5kw·h".
        Harness.server.report(ids.get(0), ENERGY, "1.5");
        waitText(socket, R.id.sc_power, "1.5kw\u00b7h");
    }

    @Test
    public void heating() {
        Activity home = home("13909000004", 25, "Floor");
        Activity list = tile(home, R.id.layout_main_warm);
        assertEquals("Floor.Hall", ((TextView) row(list, R.id.lv_warm_list, 1, 0).findViewById(R.id.tv_name)).getText().toString());
        Activity warm = open(list, R.id.lv_warm_list, 0);
        // The set temperature starts at 26. Choosing heat mode must also leave the power switch
        // selected.
        waitText(warm, R.id.tv_warm_setTem, "26");
        click(warm, R.id.rb_warm_heat, ids.get(0), MODE, "1", true);
        assertTrue(warm.findViewById(R.id.cb_warm_switch).isSelected());
        warm.findViewById(R.id.ib_warm_temAdd).performClick();
        // One press of plus sends 270 and the screen shows 27, so this screen sends the set point
        // in tenths of a degree.
        waitValue(ids.get(0), HEAT, "270");
        waitText(warm, R.id.tv_warm_setTem, "27");
        Harness.server.report(ids.get(0), TEMP, "21");
        waitText(warm, R.id.tv_warm_showTem, "21");
    }

    /** A tap on the picker one row below its selected one. */
    static void pickNext(View picker) {
        // Half the picker's height is the centre of the selected row, and 36 dp below it is taken
        // as the next row. For example, density 1.0 and height 200 give y = 136.
        float y = picker.getHeight() / 2f + 36 * picker.getResources().getDisplayMetrics().density;
        // A down and an up at the same point make a tap, not a drag.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void airConditioning() {
        Activity home = home("13909000005", 13, "Split", 24, "Central");
        Activity list = tile(home, R.id.layout_main_aircondition);
        Activity central = open(list, R.id.lv_airConditionList, 1);
        waitText(central, R.id.tv_airCondition_setTem, "26");
        click(central, R.id.rb_airCondition_refrigeration, ids.get(1), MODE, "2", true);
        // cooling locks the set point; heating lets it be lowered
        assertFalse(central.findViewById(R.id.ib_airCondition_temSub).isEnabled());
        click(central, R.id.rb_airCondition_heat, ids.get(1), MODE, "1", true);
        // a report of cooling then heating leaves only heating shown, with the set point free
        View cooling = central.findViewById(R.id.rb_airCondition_refrigeration);
        // Cooling is reported first and must show selected. The heating report after it must clear
        // that selection and re-enable the minus button.
        Harness.server.report(ids.get(1), MODE, "2");
        assertTrue(Harness.waitFor(() -> cooling.isSelected()));
        Harness.server.report(ids.get(1), MODE, "1");
        assertTrue(Harness.waitFor(() -> !cooling.isSelected() && central.findViewById(R.id.ib_airCondition_temSub).isEnabled()));
        central.findViewById(R.id.ib_airCondition_temSub).performClick();
        // Lowering the set point from 26 to 25 sends 250.
        waitValue(ids.get(1), HEAT, "250");
        waitText(central, R.id.tv_airCondition_setTem, "25");
        Harness.server.report(ids.get(1), TEMP, "23");
        waitText(central, R.id.tv_airCondition_showTem, "23");

        Activity split = open(list, R.id.lv_airConditionList, 0);
        waitText(split, R.id.tv_airConditionControl_showTem, "25");
        split.findViewById(R.id.rl_airConditionControl_speedAuto).performClick();
        // The auto speed sends WIND 7.
        waitValue(ids.get(0), WIND, "7");
        assertTrue(split.findViewById(R.id.iv_airConditionControl_speedAuto).isSelected());
        // the heating set point shown is the stand-in's 26; the next one is 27
        pickNext(split.findViewById(R.id.pv_air_condition_control_normal));
        waitValue(ids.get(0), HEAT, "27");

        split.findViewById(R.id.imageView_navigation_has_menu_menu).performClick();
        Activity ir = Harness.next(split);
        View save = ir.findViewById(R.id.tv_complete_menuText);
        ListView brands = (ListView) ir.findViewById(R.id.listView);
        ListView models = (ListView) ir.findViewById(R.id.subListView);
        // Model 2 of brand 0 is picked first. Picking brand 1 then leaves no model chosen, so
        // saving is refused with num_irCode_warming.
        brands.performItemClick(null, 0, 0);
        models.performItemClick(null, 2, 2);
        // another brand chosen: its model is still to be chosen
        brands.performItemClick(null, 1, 1);
        save.performClick();
        assertEquals(ir.getString(R.string.num_irCode_warming), Harness.toast());
        // Picking model 0 of brand 1 lets the save go through; the screen closes and the server
        // then holds IR_CODE "9".
        models.performItemClick(null, 0, 0);
        save.performClick();
        assertEquals(ir.getString(R.string.irCode_set_success), Harness.toast());
        assertTrue(ir.isFinishing());
        waitValue(ids.get(0), IR_CODE, "9");
    }

    @Test
    public void freshAir() {
        Activity home = home("13909000006", 27, "Vent");
        Activity fresh = tile(home, R.id.layout_main_newWind);
        waitText(fresh, R.id.tv_activity_title, "Vent");
        // The fresh-air screen must open muted and in main mode.
        assertTrue(Harness.waitFor(() -> fresh.findViewById(R.id.iv_fresh_air_mute).isSelected()));
        assertTrue(fresh.findViewById(R.id.rb_fresh_air_main).isSelected());
        click(fresh, R.id.cb_fresh_air_switch, ids.get(0), SWITCH, "1", true);
        click(fresh, R.id.ll_fresh_air_strength, ids.get(0), WIND, "6", true);
        click(fresh, R.id.rb_fresh_air_clean, ids.get(0), MODE, "6", true);
        // the unit is switched off at the unit itself
        Harness.server.report(ids.get(0), SWITCH, "0");
        assertTrue(Harness.waitFor(() -> !fresh.findViewById(R.id.cb_fresh_air_switch).isSelected()));
    }

    @Test
    public void backgroundMusic() {
        Activity home = home("13909000007", 21, "Speaker");
        Activity music = tile(home, R.id.layout_main_music);
        waitText(music, R.id.tv_activity_title, "Speaker");
        waitText(music, R.id.tv_backgroundMusic_location, "Hall");
        // power is a CheckBox, so its state is read with isChecked, not isSelected as for the
        // other screens.
        CheckBox power = (CheckBox) music.findViewById(R.id.cb_backgroundMusic_switch);
        power.performClick();
        // Power on, play and volume up all write to the same MUSIC action id, with the values 255,
        // 1 and 5.
        waitValue(ids.get(0), MUSIC, "255");
        assertTrue(power.isChecked());
        music.findViewById(R.id.cb_backgroundMusic_play).performClick();
        waitValue(ids.get(0), MUSIC, "1");
        music.findViewById(R.id.ib_backgroundMusic_soundIncrease).performClick();
        waitValue(ids.get(0), MUSIC, "5");
    }
}
