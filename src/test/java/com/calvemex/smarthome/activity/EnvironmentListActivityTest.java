/*
 * Checks the environment list's four sensor screens and the health list's scales screen against
 * readings reported through Harness.server. Each device row is opened with
 * SecurityActivityTest.row. The default readings and bands are checked first, then one report must
 * change what the screen shows.
 */
package com.calvemex.smarthome.activity;

import static com.calvemex.smarthome.activity.SecurityActivityTest.row;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calvemex.smarthome.Harness;
import com.calvemex.smarthome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The environment and health lists and the screens of their devices. */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentListActivityTest {
    /**
     * Each action id below is this prefix followed by two more characters.
     */
    static final String OUT = "f9d0ce27-a7b2-11e5-b360-b8975ab8b5";

    private static boolean shows(final Activity screen, final String text) {
        return Harness.waitFor(() -> Harness.screen(screen).contains(text));
    }

    @Test
    public void environmentSensorsShowTheirReadingsAndReports() {
        Harness.gateway("13910000011", 20, 22, 23, 34);
        // actions, values, before and after line up by index with the device types given to
        // Harness.gateway: entry i belongs to Harness.devices.get(i) and to list row i.
        String[] actions = {OUT + "3a", OUT + "40", OUT + "41", OUT + "3b"};
        String[] values = {"40", "1500", "160", "1"};
        Activity home = Harness.enter("13910000011");
        home.findViewById(R.id.layout_main_environment).performClick();
        Activity list = Harness.next(home);
        String[][] before = {{"22℃", list.getString(R.string.wind_0_new)}, {"450ppm", list.getString(R.string.carbon_fine)},
                {"35μg/m³", list.getString(R.string.pm_fine)}, {list.getString(R.string.device_normal)}};
        String[][] after = {{list.getString(R.string.wind_3_new)}, {"1500ppm", list.getString(R.string.carbon_dirty)},
                {"160μg/m³", list.getString(R.string.pm_heavy)}, {list.getString(R.string.main_alarm)}};
        // For each device, every before text must show; after the one report, every after text
        // must show.
        for (int i = 0; i < actions.length; i++) {
            Activity device = row(list, R.id.listView_environment_list, i);
            String name = device.getClass().getSimpleName();
            for (String text : before[i]) {
                assertTrue(name + " shows " + text, shows(device, text));
            }
            Harness.server.report(Harness.devices.get(i), actions[i], values[i]);
            for (String text : after[i]) {
                assertTrue(name + " shows " + text, shows(device, text));
            }
        }
        // a decimal wind speed is banded like the whole number below it
        Activity outdoor = row(list, R.id.listView_environment_list, 0);
        // Row 0 is opened again before 3.5 is reported. A value of 40 showed wind_3_new earlier,
        // while 3.5 must show wind_1_new.
        Harness.server.report(Harness.devices.get(0), actions[0], "3.5");
        assertTrue(shows(outdoor, list.getString(R.string.wind_1_new)));
    }

    @Test
    public void scalesFromTheHealthListShowTheWeight() {
        Harness.gateway("13910000012", 26);
        Activity home = Harness.enter("13910000012");
        home.findViewById(R.id.layout_main_health).performClick();
        Activity scales = row(Harness.next(home), R.id.lv_health, 0);
        assertTrue(shows(scales, "0Kg"));
        // The weight starts at 0Kg and changes to 65.5Kg after the report. The scales log, opened
        // from that screen, also shows 65.5Kg.
        Harness.server.report(Harness.devices.get(0), OUT + "42", "65.5");
        assertTrue(shows(scales, "65.5Kg"));
        scales.findViewById(R.id.scales_log).performClick();
        assertTrue(shows(Harness.next(scales), "65.5Kg"));
    }
}
