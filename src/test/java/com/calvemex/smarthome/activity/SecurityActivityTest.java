/*
 * Opens the security list and each device's screen against the Harness server. row taps a list
 * entry once the adapter has it and returns the activity that started. sent counts the commands
 * sent for one device control. shows waits for a string to appear on a screen. The tests check
 * that each sensor's label follows a report, and that an offline device does not open. They check
 * that a motion sensor warns only when its own device goes offline, and that a siren or
 * manipulator sends one command per tap and none when it follows a report. They also check that a
 * lock switches only after the right security password.
 */
package com.calvemex.smarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.calvemex.smarthome.Harness;
import com.calvemex.smarthome.R;
import com.calvemex.smarthome.widget.gridPassword.GridPasswordView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The security list and the screens of its devices, with the stand-in's gateway behind them. */
@RunWith(RobolectricTestRunner.class)
public class SecurityActivityTest {
    /**
     * These action ids are passed to report, value and ctrlId. They name which control of a device
     * a value or message belongs to.
     */
    static final String SWITCH = "c30da48a-a7b2-11e5-b360-b8975ab8b52a",
            DOOR = "c0d677e8-a7b3-11e5-b360-b8975ab8b52a", MOTION = "b6899590-a7b3-11e5-b360-b8975ab8b52a",
            SMOKE = "c7bc1ed2-a7b3-11e5-b360-b8975ab8b52a", GAS = "b2eab897-0cda-11e6-920c-005056b543f6",
            FLOOD = "c0563f30-0cda-11e6-920c-005056b543f6";

    /** Opens the screen that a tap on that row of the list starts, once the list has it. */
    static Activity row(Activity screen, int listId, int position) {
        final AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
        // The wait needs more entries than the position, so position 3 needs at least four rows
        // before the tap.
        assertTrue(Harness.waitFor(() -> list.getAdapter().getCount() > position));
        // The click passes a null view and uses the position as the item id too.
        list.performItemClick(null, position, position);
        return Harness.next(screen);
    }

    /** How many commands for that device control reached the gateway. */
    static int sent(String deviceId, String actionId) {
        String ctrlId = Harness.server.ctrlId(deviceId, actionId);
        int count = 0;
        for (JSONObject message : Harness.server.receivedMessages()) {
            JSONObject msg = message.optJSONObject("msg");
            // Only type-1 messages that have a msg object with this ctrlid count. Other messages
            // and messages without a msg are skipped.
            if (message.optInt("type") == 1 && msg != null && ctrlId.equals(msg.optString("ctrlid"))) {
                count++;
            }
        }
        return count;
    }

    static boolean shows(final Activity screen, int text) {
        return Harness.waitFor(() -> Harness.screen(screen).contains(screen.getString(text)));
    }

    static Activity securityList(Activity home) {
        home.findViewById(R.id.layout_main_security).performClick();
        return Harness.next(home);
    }

    @Test
    public void sensorsShowTheirStateAndWhatTheyReport() {
        // The loop relies on Harness.devices and the list rows both following this order of device
        // types. The eighth device, type 8 again at index 7, is reported offline before the list
        // opens.
        Harness.gateway("13910000001", 8, 9, 10, 11, 12, 35, 37, 8);
        // actions, before and after are parallel arrays over the first seven devices. For example,
        // index 2 reports SMOKE as "1", and its label changes from device_safety to device_alert.
        String[] actions = {DOOR, MOTION, SMOKE, GAS, FLOOD, MOTION, DOOR};
        int[] before = {R.string.device_close, R.string.device_no_person, R.string.device_safety, R.string.device_safety,
                R.string.device_safety, R.string.device_no_person, R.string.device_close};
        int[] after = {R.string.device_open, R.string.device_has_person, R.string.device_alert, R.string.device_alert,
                R.string.device_alert, R.string.device_has_person, R.string.device_open};
        Harness.server.reportOnline(Harness.devices.get(7), false);
        Activity list = securityList(Harness.enter("13910000001"));
        for (int i = 0; i < actions.length; i++) {
            Activity device = row(list, R.id.lv_security, i);
            String name = device.getClass().getSimpleName();
            // The activity's class name is the assertion message, so a failure names the screen
            // that broke.
            assertTrue(name, Harness.screen(device).contains("Hall"));
            assertTrue(name, shows(device, before[i]));
            Harness.server.report(Harness.devices.get(i), actions[i], "1");
            assertTrue(name, shows(device, after[i]));
        }
        // an offline device does not open
        ((AdapterView<?>) list.findViewById(R.id.lv_security)).performItemClick(null, 7, 7);
        // The offline toast is checked at once, and no activity may have been started by the tap.
        assertEquals(list.getString(R.string.device_is_offline_warming), Harness.toast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void motionSensorTellsOfItsOwnDeviceGoingOffline() {
        Harness.gateway("13910000004", 35, 8);
        Activity motion = row(securityList(Harness.enter("13910000004")), R.id.lv_security, 0);
        assertTrue(shows(motion, R.string.device_no_person));
        final String offline = motion.getString(R.string.device_is_offline);
        // Reporting the other device offline and waiting 1000 ms must give no toast, so the
        // warning is tied to the motion sensor's own id.
        Harness.server.reportOnline(Harness.devices.get(1), false);
        Harness.settle(1000);
        assertFalse(ShadowToast.showedToast(offline));
        Harness.server.reportOnline(Harness.devices.get(0), false);
        assertTrue(Harness.waitFor(() -> ShadowToast.showedToast(offline)));
    }

    @Test
    public void sirenAndManipulatorSwitchTheirDevice() {
        Harness.gateway("13910000002", 31, 32);
        Activity list = securityList(Harness.enter("13910000002"));
        int[] switches = {R.id.cb_audible_alarm_switch, R.id.cb_manipulator_switch};
        // The siren's screen shows device_safety and the manipulator's shows online before any
        // tap.
        int[] state = {R.string.device_safety, R.string.online};
        for (int i = 0; i < 2; i++) {
            Activity device = row(list, R.id.lv_security, i);
            assertTrue(shows(device, state[i]));
            CompoundButton toggle = (CompoundButton) device.findViewById(switches[i]);
            toggle.performClick();
            final String id = Harness.devices.get(i);
            assertTrue(Harness.waitFor(() -> "1".equals(Harness.server.value(id, SWITCH))));
            // Settling after the value arrives leaves time for any repeated command, so the count
            // of 1 below is exact.
            Harness.settle(1500);
            assertTrue(toggle.isChecked());
            assertEquals(1, sent(id, SWITCH));
            // switched off at the device: the box follows the report and sends nothing back
            Harness.server.report(id, SWITCH, "0");
            assertTrue(Harness.waitFor(() -> !toggle.isChecked()));
            Harness.settle(1000);
            assertEquals(1, sent(id, SWITCH));
        }
    }

    /** Types the password into the grid of the dialog the lock shows. */
    private static void enterPassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((GridPasswordView) dialog.findViewById(R.id.gp_security_password)).setPassword(password);
    }

    @Test
    public void lockOpensOnlyWithTheSecurityPassword() {
        // The lock gateway is given the security password "123456" before the screen opens.
        Harness.server.setSecurityPassword(Harness.gateway("13910000003", 33), "123456");
        Activity lock = row(securityList(Harness.enter("13910000003")), R.id.lv_security, 0);
        assertTrue(shows(lock, R.string.device_close));

        lock.findViewById(R.id.cb_lock_switch).performClick();
        enterPassword("654321");
        // A wrong password gives the failure toast. After a 1000 ms settle, no switch command has
        // been sent.
        assertEquals(lock.getString(R.string.security_password_failure), Harness.toast());
        Harness.settle(1000);
        assertEquals(0, sent(Harness.devices.get(0), SWITCH));

        lock.findViewById(R.id.cb_lock_switch).performClick();
        enterPassword("123456");
        assertEquals(lock.getString(R.string.security_password_success), Harness.toast());
        final String id = Harness.devices.get(0);
        assertTrue(Harness.waitFor(() -> "1".equals(Harness.server.value(id, SWITCH))));
        // With the right password, the switch reaches the server and the lock screen shows opened.
        assertTrue(shows(lock, R.string.opened));
    }
}
