/*
 * Drives the notification settings screen against the Harness server and checks what the server
 * keeps. openSettings opens the screen from the home menu and waits on its device list and private
 * fields, popup opens the header menu, and turn drags a picker wheel by whole rows. The first test
 * sets each value in the popup, turns off one device's alerts, reads the stored settings from the
 * server, then opens a second screen to see the same values shown again. The second test presses
 * the time button without moving any wheel, so start and end are equal, and checks nothing was
 * stored.
 */
package com.calvemex.smarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.smarthome.Harness;
import com.calvemex.smarthome.R;
import com.calvemex.smarthome.widget.PickerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsActivityTest {

    /** Drags the wheel up by that many rows, as a finger would. */
    private static void turn(PickerView picker, int rows) {
        // One wheel row is taken as 36 dp turned into pixels by the screen density; at density 1.5
        // a row is 54 px, so turning 22 rows moves the finger up 1188 px.
        float row = 36 * picker.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Down, move and up are sent 10 ms apart at the same x. The release is at the point where
        // the move ended, so only the move shifts the wheel.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 400 - rows * row, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 400 - rows * row, 0));
    }

    private static CheckBox row(ListView list, int i) {
        // getChildAt counts the row views laid out on screen, not adapter positions, so this works
        // only once the rows have been drawn.
        return (CheckBox) list.getChildAt(i).findViewById(R.id.notification_item_switch);
    }

    private static Object field(Activity screen, String name) throws Exception {
        // The private field is read by reflection. getDeclaredField throws NoSuchFieldException if
        // the activity has no field of that name.
        Field f = NotificationSettingsActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(screen);
    }

    /** Opens the alert settings and waits until all four replies are shown (modes, range, list). */
    private static Activity openSettings(Activity main) {
        Activity screen = Harness.menu(main, R.string.notification_settings);
        final ListView list = (ListView) screen.findViewById(R.id.notification_settings_lv);
        // The screen counts as loaded when both device rows are laid out, mEndMin has been filled,
        // and both mode flags read true.
        assertTrue(Harness.waitFor(() -> list.getChildCount() == 2 && field(screen, "mEndMin") != null
                && (Boolean) field(screen, "defenseFlag") && (Boolean) field(screen, "disturbFlag")));
        return screen;
    }

    /** Home screen of a new user whose gateway has a smoke sensor and a door sensor. */
    private static Activity withDevices(String user) {
        Activity main = Harness.home(user);
        // The smoke sensor (type 10) is added before the door sensor (type 8), so it is the first
        // device and the first list row.
        Harness.server.addDevice(Harness.gatewayId, 10, "Smoke", "Kitchen");
        Harness.server.addDevice(Harness.gatewayId, 8, "Door", "Hall");
        return main;
    }

    private static View popup(Activity screen) {
        screen.findViewById(R.id.header_settings).performClick();
        // The popup is the latest popup window the application shadow recorded, so it must be read
        // right after the header click that opens it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void alertSettingsAreKeptAndReadBack() {
        Activity main = withDevices("13130000001");
        // This takes the first id as the smoke sensor's, which relies on deviceIds keeping the
        // order devices were added.
        String smoke = Harness.server.deviceIds(Harness.gatewayId).get(0);
        Activity screen = openSettings(main);
        ListView list = (ListView) screen.findViewById(R.id.notification_settings_lv);
        // The device list stays invisible until arming mode is switched on two lines below.
        assertEquals(View.INVISIBLE, list.getVisibility());
        View popup = popup(screen);
        popup.findViewById(R.id.defense_mode).performClick();
        assertTrue(Harness.waitFor(() -> ShadowToast.showedToast(screen.getString(R.string.arming_mode_open))));
        assertEquals(View.VISIBLE, list.getVisibility());
        popup.findViewById(R.id.undisturb_mode).performClick();
        assertTrue(Harness.waitFor(() -> ShadowToast.showedToast(screen.getString(R.string.no_disturb_mode_open))));
        // The start wheels go to 22 and 30 and the end hour to 7, leaving the end minutes alone.
        // The saved range is then 22:30 to 07:00.
        turn((PickerView) popup.findViewById(R.id.hour_pw), 22);
        turn((PickerView) popup.findViewById(R.id.min_pw), 30);
        turn((PickerView) popup.findViewById(R.id.hour_end_pw), 7);
        final TextView set = (TextView) popup.findViewById(R.id.notification_settime);
        assertEquals(screen.getString(R.string.set), set.getText().toString());
        set.performClick();
        // The button text changing from set to is_set shows the range was accepted.
        assertTrue(Harness.waitFor(() -> screen.getString(R.string.is_set).equals(set.getText().toString())));
        assertTrue(row(list, 0).isChecked());
        // Smoke starts checked, and one click turns its alerts off. The toast is the device name
        // followed by alarm_push_closed.
        row(list, 0).performClick();
        assertTrue(Harness.waitFor(() -> ShadowToast.showedToast("Smoke" + screen.getString(R.string.alarm_push_closed))));
        screen.finish();
        // The kept values are read straight from the server, not from the screen that was just
        // finished.
        JSONObject kept = Harness.server.alertSettings(Harness.gatewayId);
        assertEquals(1, kept.optInt("defence"));
        assertEquals(1, kept.optInt("disturb"));
        // Times are kept as seconds from midnight: 22 * 3600 + 30 * 60 = 81000 for 22:30, and 7 *
        // 3600 = 25200 for 07:00.
        assertEquals(22 * 3600 + 30 * 60, kept.optInt("start"));
        assertEquals(7 * 3600, kept.optInt("end"));
        // The push object is keyed by device id, and 0 marks the smoke sensor's alerts as off.
        assertEquals(0, kept.optJSONObject("push").optInt(smoke));

        // The second screen is opened from the same home screen, so every value it shows must come
        // back from the server.
        Activity again = openSettings(main);
        ListView list2 = (ListView) again.findViewById(R.id.notification_settings_lv);
        View popup2 = popup(again);
        assertEquals(again.getString(R.string.is_set), ((TextView) popup2.findViewById(R.id.notification_settime)).getText().toString());
        assertTrue(((CheckBox) popup2.findViewById(R.id.defense_mode)).isChecked());
        assertTrue(((CheckBox) popup2.findViewById(R.id.undisturb_mode)).isChecked());
        assertEquals(View.VISIBLE, list2.getVisibility());
        assertEquals(View.VISIBLE, popup2.findViewById(R.id.set_undisturb_time).getVisibility());
        // Only the smoke row was unchecked, so the door row below it stays checked.
        assertFalse(row(list2, 0).isChecked());
        assertTrue(row(list2, 1).isChecked());
    }

    @Test
    public void sameStartAndEndTimeIsNotSaved() {
        Activity screen = openSettings(withDevices("13130000002"));
        View popup = popup(screen);
        popup.findViewById(R.id.notification_settime).performClick();
        // The warning is read with no wait, so the screen refuses the save as soon as it is
        // clicked.
        assertEquals(screen.getString(R.string.same_time_warming), Harness.toast());
        JSONObject kept = Harness.server.alertSettings(Harness.gatewayId);
        assertEquals(0, kept.optInt("start"));
        assertEquals(0, kept.optInt("end"));
    }
}
