/*
 * Drives the home page, the device manage list, the add-device wizard, the device info and edit
 * screens and a device log under Robolectric, and checks each against messages that Harness.server
 * records. Each test starts from Harness.home with its own phone number and usually a device type,
 * then clicks views and follows the started screens with Harness.next. sent filters the server's
 * received messages down to this gateway and one message type, so a test can count and inspect
 * what a click sent. back hands a finished child's result to its parent, and chains of screens
 * unwind one level at a time. logOutElsewhere ends the session, so later requests are refused.
 */
package com.calvemex.smarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.smarthome.Harness;
import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.fragment.AddDeviceStep1Fragment;
import com.calvemex.smarthome.activity.fragment.AddDeviceStep2Fragment;
import com.calvemex.smarthome.activity.fragment.AddDeviceStep3Fragment;
import com.calvemex.smarthome.activity.fragment.AddDeviceStep4Fragment;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.DeviceBean;
import com.calvemex.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.smarthome.database.DBManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The home page, adding, editing and removing devices, and a device's log, from the start. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /** SIP messages my gateway received, oldest first, of that type. */
    static List<JSONObject> sent(int type) {
        // Keeps only messages whose gatewayid is Harness.gatewayId and whose type equals the
        // requested one, and adds each one's nested msg object; a message without a msg object
        // adds null. The order follows receivedMessages, so index 0 is the first matching message.
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : Harness.server.receivedMessages()) {
            if (m.optString("gatewayid").equals(Harness.gatewayId) && m.optInt("type") == type) {
                out.add(m.optJSONObject("msg"));
            }
        }
        return out;
    }

    /** A view on the wizard page of that class. */
    static View on(FragmentActivity wizard, Class<?> page, int id) {
        // Takes the first fragment the wizard's manager holds that is an instance of the page
        // class. That page must already have a view, since getView is used directly.
        for (Fragment f : wizard.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView().findViewById(id);
            }
        }
        // Reached only when no fragment of that class is attached; it fails the test with the
        // page's simple name.
        throw new AssertionError("no page " + page.getSimpleName());
    }

    /** The device manage screen, from the home page's menu. */
    static Activity deviceManage(MainActivity home) {
        return Harness.menu(home, R.string.device_device_manage);
    }

    /** Hands what `from` (started for a result) returned back to `to`. */
    static void back(Activity from, Activity to) {
        // The result is handed over only once the child is finishing, so the code and data passed
        // are the ones it set before it finished.
        assertTrue(Harness.waitFor(from::isFinishing));
        // The parent's shadow receives the child's starting intent, result code and result intent,
        // and the parent's result handling then runs.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The same account logs out on another phone, which ends the session this app holds. */
    static void logOutElsewhere() {
        try {
            // Posts the current Constants.USERID and ACCESSTOKEN to the server's logout endpoint,
            // as a second phone would, so the token the app holds is no longer accepted.
            HttpURLConnection c = (HttpURLConnection) new URL(Harness.server.baseUrl() + "api/app/user/logout").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("{\"userid\":\"" + Constants.USERID + "\",\"accesstoken\":\"" + Constants.ACCESSTOKEN + "\"}")
                    .getBytes("UTF-8"));
            assertEquals(200, c.getResponseCode());
        } catch (IOException e) {
            // Rethrown unchecked, so the tests that call this need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * True once the screen's text, as Harness.screen renders it, contains the text within
     * Harness.waitFor's wait, and false otherwise.
     */
    static boolean shows(Activity activity, String text) {
        return Harness.waitFor(() -> Harness.screen(activity).contains(text));
    }

    @Test
    public void homePageShowsWeatherRunsTheModesAndOpensTheTiles() {
        MainActivity home = (MainActivity) Harness.home("13808000001", 22);   // a CO2 sensor: 450 ppm, 24 C, 50 %
        assertTrue(shows(home, "450"));
        String screen = Harness.screen(home);
        // Screen items are separated by newlines, so "24\n50\n" checks that the temperature and
        // the humidity appear as consecutive items.
        assertTrue(screen, screen.contains("Shenzhen\n") && screen.contains("24\n50\n") && screen.contains("PM2.5:"));

        String[] modes = {"Go home", "Leave home", "Sleep", "Wake up", "Dinner"};
        int[] tiles = {R.id.layout_main_mode1, R.id.layout_main_mode2, R.id.layout_main_mode3, R.id.layout_main_mode4,
                R.id.layout_main_mode5};
        // Each mode tile must add exactly one type-2 message. n is copied into a final for the
        // lambda; the message at index i must carry value 4, and the toast must name that mode.
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            final int n = i + 1;
            assertTrue(Harness.waitFor(() -> sent(2).size() == n));
            assertEquals("4", sent(2).get(i).optString("value"));
            assertEquals(modes[i] + " " + home.getString(R.string.execution_succeed), Harness.toast());
        }

        int[] lists = {R.id.layout_main_robot, R.id.layout_main_light, R.id.layout_main_aircondition, R.id.layout_main_outlet,
                R.id.layout_main_curtain, R.id.layout_main_security, R.id.layout_main_environment, R.id.layout_main_add,
                R.id.layout_main_music, R.id.layout_main_newWind, R.id.layout_main_warm, R.id.layout_main_health};
        Class<?>[] screens = {RobotControlActivity.class, LightListActivity.class, AirConditionListActivity.class,
                EnergyListActivity.class, CurtainListActivity.class, SecurityActivity.class, EnvironmentListActivity.class,
                LinkageListActivity.class, BackgroundMusicActivity.class, FreshAirActivity.class, WarmListActivity.class,
                HealthActivity.class};
        // Each click only records the activity it starts. getNextStartedActivity takes them off
        // one at a time, so clicks and assertions have to stay in the same order.
        for (int i = 0; i < lists.length; i++) {
            home.findViewById(lists[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // the environment list binds its rows: "name.location"
        home.findViewById(R.id.layout_main_environment).performClick();
        // Clicked again and taken with Harness.next, so that the environment list really opens and
        // its bound rows can be read.
        Activity environment = Harness.next(home);
        assertTrue(shows(environment, "Dev22.Hall"));

        // logged out on another phone: the weather refresh is refused
        logOutElsewhere();
        home.findViewById(R.id.iv_fresh_weather).performClick();
        String refused = home.getString(R.string.pull_outdoor_weather_failure);
        // ShadowToast.showedToast looks at every toast shown, not only the latest one.
        assertTrue(Harness.waitFor(() -> ShadowToast.showedToast(refused)));
    }

    @Test
    public void addDeviceExcludesIncludesNamesAndLists() {
        MainActivity home = (MainActivity) Harness.home("13808000002");
        Activity manage = deviceManage(home);
        manage.findViewById(R.id.imageView_navigation_has_menu_menu).performClick();
        final AddDeviceStartActivity wizard = (AddDeviceStartActivity) Harness.next(manage);
        ViewPager pager = (ViewPager) wizard.findViewById(R.id.viewpage);

        // Step 1's next button sends a type-8 message with value 0 and toasts the exclusion start.
        // Step 2's next button stays disabled until a device is in range.
        on(wizard, AddDeviceStep1Fragment.class, R.id.btn_next).performClick();
        assertTrue(Harness.waitFor(() -> sent(8).size() == 1));
        assertEquals("0", sent(8).get(0).optString("value"));
        assertTrue(Harness.waitFor(() -> wizard.getString(R.string.exclusion_start).equals(Harness.toast())));
        final View next2 = on(wizard, AddDeviceStep2Fragment.class, R.id.btn_next);
        assertFalse(next2.isEnabled());
        // Only this in-range report enables step 2's next button; without it the wait below fails.
        Harness.server.deviceInRange(14);
        assertTrue(Harness.waitFor(next2::isEnabled));

        next2.performClick();
        // Step 2's next button sends a type-7 message with value 0. The wizard then holds a device
        // id, which must be the only device the server lists for this gateway.
        assertTrue(Harness.waitFor(() -> sent(7).size() == 1));
        assertEquals("0", sent(7).get(0).optString("value"));
        assertTrue(Harness.waitFor(() -> wizard.getDeviceID() != null));
        final String id = wizard.getDeviceID();
        assertEquals(Harness.server.deviceIds(Harness.gatewayId), Collections.singletonList(id));
        View next3 = on(wizard, AddDeviceStep3Fragment.class, R.id.btn_next);
        assertTrue(Harness.waitFor(next3::isEnabled));

        next3.performClick();
        // Step 3's next button moves the pager to index 3, the fourth page.
        assertTrue(Harness.waitFor(() -> pager.getCurrentItem() == 3));
        // the ctrl table is pulled again and now holds the new device's switch
        assertTrue(Harness.waitFor(() -> DBManager.getDBManager().selectData(new CtrlSQLiteHelp(wizard), "device_id", id,
                "action_id", "c30da48a-a7b2-11e5-b360-b8975ab8b52a") != null));
        // A location row is picked first, so on the first done click the nickname is the only
        // field missing.
        on(wizard, AddDeviceStep4Fragment.class, R.id.rl_kitchen_step4).performClick();
        View done = on(wizard, AddDeviceStep4Fragment.class, R.id.btn_add_success);
        done.performClick();   // no name yet
        assertEquals(wizard.getString(R.string.location_and_name_must_not_be_null), Harness.toast());
        ((EditText) on(wizard, AddDeviceStep4Fragment.class, R.id.edit_nickname)).setText("Desk lamp");
        done.performClick();
        // The wizard must finish with a result, and manage must receive it, before the inclusion
        // toast and the new row are checked.
        back(wizard, manage);
        assertEquals(wizard.getString(R.string.inclusion_success), Harness.toast());
        assertTrue(shows(manage, "Desk lamp"));
        // The chosen location is read from the step 4 page after the wizard finished, and it must
        // equal the location stored on the first list row.
        String kitchen = ((TextView) on(wizard, AddDeviceStep4Fragment.class, R.id.tv_kichen)).getText().toString();
        assertEquals(kitchen, ((DeviceBean) ((ListView) manage.findViewById(R.id.listView_device_manage)).getItemAtPosition(0)).getLocation());
    }

    @Test
    public void deviceInfoEditAndRemove() {
        MainActivity home = (MainActivity) Harness.home("13808000003", 14);
        String id = Harness.server.deviceIds(Harness.gatewayId).get(0);
        final Activity manage = deviceManage(home);
        final ListView list = (ListView) manage.findViewById(R.id.listView_device_manage);
        assertTrue(shows(manage, "Dev14"));

        // A click with a null view at position 0 opens the info screen for the first row.
        list.performItemClick(null, 0, 0);
        Activity info = Harness.next(manage);
        assertTrue(shows(info, info.getString(R.string.online)));
        // Name, location and version must appear as consecutive lines.
        assertTrue(Harness.screen(info).contains("Dev14\nHall\n1.0.0\n"));
        info.findViewById(R.id.imageView_navigation_has_menu_menu).performClick();
        Activity edit = Harness.next(info);
        EditText name = (EditText) edit.findViewById(R.id.edit_nickname_deviceEdit);
        assertEquals("Dev14", name.getText().toString());
        // With an empty name, OK refuses with a toast and the edit screen stays open.
        name.setText("");
        edit.findViewById(R.id.btn_ok_deviceEdit).performClick();
        assertEquals(edit.getString(R.string.none_location_or_name), Harness.toast());
        name.setText("Fan");
        edit.findViewById(R.id.rl_kitchen_deviceEdit).performClick();
        edit.findViewById(R.id.btn_ok_deviceEdit).performClick();
        // Results are passed back one level at a time: from edit to info, then from info to
        // manage.
        back(edit, info);
        back(info, manage);
        assertTrue(shows(manage, "Fan"));
        // A rename must not add a row, so the list still holds exactly one item.
        assertTrue(Harness.waitFor(() -> list.getAdapter().getCount() == 1));
        String kitchen = ((TextView) edit.findViewById(R.id.tv_kichen_deviceEdit)).getText().toString();
        assertEquals(kitchen, ((DeviceBean) list.getItemAtPosition(0)).getLocation());

        list.performItemClick(null, 0, 0);
        info = Harness.next(manage);
        info.findViewById(R.id.imageView_navigation_has_menu_menu).performClick();
        edit = Harness.next(info);
        // Remove asks for confirmation first. The positive button leads to one type-11 message
        // whose ctrlid is the device's id.
        edit.findViewById(R.id.btn_remove_deviceEdit).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Harness.waitFor(() -> sent(11).size() == 1));
        assertEquals(id, sent(11).get(0).optString("ctrlid"));
        back(edit, info);
        assertEquals(edit.getString(R.string.unbind_device_success), Harness.toast());
        back(info, manage);
        // After removal, both the list and the server's device list for the gateway must be empty.
        assertTrue(Harness.waitFor(() -> list.getAdapter().getCount() == 0));
        assertTrue(Harness.server.deviceIds(Harness.gatewayId).isEmpty());
    }

    @Test
    public void deviceLogPagesFromASwitchScreen() {
        MainActivity home = (MainActivity) Harness.home("13808000004", 14);
        String id = Harness.server.deviceIds(Harness.gatewayId).get(0);
        // Twelve reports are made, the first two with value 0 and the other ten with value 1. The
        // first page of ten therefore holds only value-1 rows.
        for (int i = 0; i < 12; i++) {
            Harness.server.report(id, "c30da48a-a7b2-11e5-b360-b8975ab8b52a", i < 2 ? "0" : "1");
        }
        home.findViewById(R.id.layout_main_light).performClick();
        final Activity lights = Harness.next(home);
        final ListView lightList = (ListView) lights.findViewById(R.id.listView_light_list);
        assertTrue(Harness.waitFor(() -> lightList.getAdapter().getCount() == 1));
        lightList.performItemClick(null, 0, 0);
        Activity device = Harness.next(lights);
        device.findViewById(R.id.single_log).performClick();
        Activity log = Harness.next(device);
        final ListView rows = (ListView) log.findViewById(R.id.lv_log);
        assertTrue(Harness.waitFor(() -> rows.getAdapter().getCount() == 12));   // header, 10 rows, footer
        String open = log.getString(R.string.device_open_operation);
        assertTrue(shows(log, open));
        // No value-0 row is on the first page, so no close operation text appears yet.
        assertFalse(Harness.screen(log).contains(log.getString(R.string.device_close_operation)));

        // Scrolling to the footer at position 11 loads the next page, which adds the two remaining
        // rows for 14 items.
        rows.smoothScrollToPosition(11);   // to the end: the next page loads
        assertTrue(Harness.waitFor(() -> rows.getAdapter().getCount() == 14));
        rows.smoothScrollToPosition(13);
        assertTrue(shows(log, log.getString(R.string.device_close_operation)));   // the two oldest

        // pulled down from the top: a fresh first page replaces the rows (a second later, as the
        // refresh asks from the current time and the stand-in takes a cursor equal to the last
        // row's time as "continue")
        Harness.settle(1100);
        pullDown(rows);
        assertTrue(Harness.waitFor(() -> rows.getAdapter().getCount() == 12));
        // After another 500 ms the count is checked again, to confirm the refresh replaced the
        // rows and loaded no further page.
        Harness.settle(500);
        assertEquals(12, rows.getAdapter().getCount());

        // logged out on another phone: the next pull is refused and the screen closes
        logOutElsewhere();
        pullDown(rows);
        // A refused pull closes the log screen and toasts the login-changed message.
        assertTrue(Harness.waitFor(log::isFinishing));
        assertEquals(log.getString(R.string.modify_login_update), Harness.toast());
    }

    /**
     * A pull-to-refresh gesture. The list must first show its first row; then a down at y 10, a
     * move to y 400 and an up at y 400 are sent with one timestamp, a drag of 390 pixels.
     */
    private static void pullDown(ListView rows) {
        rows.smoothScrollToPosition(0);
        assertTrue(Harness.waitFor(() -> rows.getFirstVisiblePosition() == 0));
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 400, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 400, 0));
    }
}
