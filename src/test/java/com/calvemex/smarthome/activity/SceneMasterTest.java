/*
 * Tests mapping a key of a scene panel to a robot. keys opens the panel, the only device in the
 * security list, and waits for its eight key rows. The test first checks that a key shows robot_1
 * and that pressing Done with no robot chosen fails. It then maps the key to the robot in row 2,
 * which the list then shows as Sleep. After the panel is opened again, the test runs the key from
 * its row and clears the mapping with a long press and confirm.
 */
package com.calvemex.smarthome.activity;

import static com.calvemex.smarthome.activity.AutoSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.calvemex.smarthome.Harness;
import com.calvemex.smarthome.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SceneMasterTest {

    private static ListView keys(Activity security) {
        ListView devices = (ListView) security.findViewById(R.id.lv_security);
        // The security list is expected to hold one row, and tapping it opens the panel's key
        // screen.
        rows(devices, 1);
        tap(devices, 0);
        ListView keys = (ListView) next(security).findViewById(R.id.lv_scene_master);
        rows(keys, 8);
        return keys;
    }

    @Test
    public void keyIsMappedRunAndCleared() throws Exception {
        String[] dev = new String[1];
        Activity home = home("13111000021", dev, 17, "Panel");
        home.findViewById(R.id.layout_main_security).performClick();
        Activity security = next(home);
        ListView keys = keys(security);
        Activity master = (Activity) keys.getContext();
        assertTrue(listed(keys).contains(master.getString(R.string.robot_1)));

        // Done before a scene is chosen is refused by the gateway
        tap(keys, 0);
        Activity edit = next(master);
        ListView robots = (ListView) edit.findViewById(R.id.lv_scene_edit);
        // The key's edit screen lists five robots.
        rows(robots, 5);
        edit.findViewById(R.id.tv_complete_menuText).performClick();
        // Pressing Done before a robot is chosen gives operation_failed.
        assertTrue(toasted(edit.getString(R.string.operation_failed)));
        tap(robots, 2);
        edit.findViewById(R.id.tv_complete_menuText).performClick();
        assertTrue(toasted(edit.getString(R.string.operation_success)));
        back(master, edit);
        // The key list is waited on because it shows the new name only after returning from the
        // edit screen.
        assertTrue(Harness.waitFor(() -> listed(keys).contains("Sleep")));

        // listed again when the panel is opened anew; run the key, then clear it
        ListView again = keys(security);
        assertTrue(listed(again).contains("Sleep"));
        row(again, 0).findViewById(R.id.iv_execute_scene_master).performClick();
        // The run message is found by its value "9", and its mapid "0" ties it to the first key.
        JSONObject run = sent("value", "9");
        assertEquals("0", run.getString("mapid"));
        press(again, 0);
        yes();
        String deleted = master.getString(R.string.delete_robot_success);
        assertTrue(Harness.waitFor(() -> ShadowToast.showedToast(deleted)));
        // After clearing, the list must still have rows while Sleep is gone from every one.
        assertTrue(Harness.waitFor(() -> listed(again).length() > 0 && !listed(again).contains("Sleep")));
    }
}
