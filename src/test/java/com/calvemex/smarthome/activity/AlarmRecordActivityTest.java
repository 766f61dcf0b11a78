/*
 * Robolectric tests of the alarm record screen opened from the side menu. Each test makes a user
 * and a gateway, adds two devices and has the server record their reports. It then reads the first
 * letter of each listed row to check order and paging, and that a screen shown again does not
 * duplicate rows. The last test ends the session on the server first.
 */
package com.calvemex.smarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.calvemex.smarthome.Harness;
import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.LogBean;
import com.calvemex.smarthome.widget.AutoListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class AlarmRecordActivityTest {
    static final String GAS = "b2eab897-0cda-11e6-920c-005056b543f6";
    static final String SMOKE = "c7bc1ed2-a7b3-11e5-b360-b8975ab8b52a";

    /** First letter of each alarm row the list holds, top down. */
    private static String rows(AutoListView list) {
        StringBuilder out = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        // Header and footer rows are skipped; a row reading Smoke(Hall): alarm adds S.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            out.append(((LogBean) adapter.getItem(i)).getValue().charAt(0));
        }
        return out.toString();
    }

    /** Home screen of a new user whose gas sensor alarmed, then its smoke sensor the given times. */
    private static Activity home(String user, int smokeAlarms) {
        Activity main = Harness.home(user);
        String gas = Harness.server.addDevice(Harness.gatewayId, 11, "Gas", "Kitchen");
        String smoke = Harness.server.addDevice(Harness.gatewayId, 10, "Smoke", "Hall");
        // Of these three gas reports the screen lists two, as the second test's SGG bears out.
        Harness.server.report(gas, GAS, "1");
        Harness.server.report(gas, GAS, "0");
        Harness.server.report(gas, GAS, "1");
        for (int i = 0; i < smokeAlarms; i++) {
            Harness.server.report(smoke, SMOKE, "1");
        }
        return main;
    }

    private static ActivityController<AlarmRecordActivity> open(Activity main) {
        Harness.menuClick(main, R.string.main_alarm_record);
        // Built from the started intent instead of through Harness.next, so the test keeps the
        // controller and can pause and resume the screen.
        return Robolectric.buildActivity(AlarmRecordActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    @Test
    public void alarmHistoryComesInPagesNewestFirst() {
        Activity main = home("13130000011", 10);
        AlarmRecordActivity screen = open(main).get();
        final AutoListView list = (AutoListView) screen.findViewById(R.id.lv_alarm_record_log);
        // Ten smoke and two gas alarms make twelve rows, but the first page holds ten, all smoke
        // since the newest come first.
        assertTrue(Harness.waitFor(() -> rows(list).length() == 10));
        assertEquals("SSSSSSSSSS", rows(list));
        assertTrue(Harness.screen(screen).contains("Smoke(Hall): alarm"));
        // scrolled to the end
        list.setSelection(list.getCount() - 2);
        Harness.settle(200);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(Harness.waitFor(() -> rows(list).length() == 12));
        // The second page brings the two older gas rows.
        assertEquals("SSSSSSSSSSGG", rows(list));
    }

    @Test
    public void backOnTheScreenEachAlarmIsShownOnce() {
        Activity main = home("13130000012", 1);
        ActivityController<AlarmRecordActivity> screen = open(main);
        final AutoListView list = (AutoListView) screen.get().findViewById(R.id.lv_alarm_record_log);
        assertTrue(Harness.waitFor(() -> rows(list).length() == 3));
        // away for a while (the first page is asked for by the time of asking, to the second)
        screen.pause().stop();
        // Longer than a second, so the two requests carry different times.
        Harness.settle(1100);
        screen.restart().start().resume();
        Harness.settle(1000);
        // The resumed screen still lists each of the three alarms once.
        assertEquals("SGG", rows(list));
    }

    @Test
    public void aSessionEndedElsewhereClosesTheScreen() throws Exception {
        Activity main = home("13130000013", 0);
        // Ends the app's current session by posting its user id and access token straight to the
        // server.
        HttpURLConnection logout = (HttpURLConnection) new URL(Harness.server.baseUrl() + "api/app/user/logout").openConnection();
        logout.setDoOutput(true);
        try (OutputStream out = logout.getOutputStream()) {
            out.write(("{\"userid\":\"" + Constants.USERID + "\",\"accesstoken\":\"" + Constants.ACCESSTOKEN + "\"}").getBytes("UTF-8"));
        }
        assertEquals(200, logout.getResponseCode());
        AlarmRecordActivity screen = open(main).get();
        assertTrue(Harness.waitFor(screen::isFinishing));
        assertEquals(screen.getString(R.string.modify_login_update), Harness.toast());
        // Constants.RESET, cleared to 0 by Harness.launch, is now 1.
        assertEquals(1, Constants.RESET);
    }
}
