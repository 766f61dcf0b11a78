/*
 * Follows one light's timer through its whole life with the AutoSteps helpers. It goes from the
 * light list to the device screen and its timer list, creates a timer that opens the light on
 * Monday, and checks the message sent. It then reopens the list to find the timer, edits it to
 * close the light and adds Tuesday, stops it, and deletes it. Each click that opens a screen is
 * followed by next to get that screen, and back returns from a child screen to its parent.
 */
package com.calvemex.smarthome.activity;

import static com.calvemex.smarthome.activity.AutoSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.smarthome.Harness;
import com.calvemex.smarthome.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimingTest {

    @Test
    public void timerIsCreatedEditedSwitchedAndDeleted() throws Exception {
        String[] dev = new String[1];
        Activity home = home("13111000001", dev, 14, "Porch light");
        home.findViewById(R.id.layout_main_light).performClick();
        Activity lights = next(home);
        ListView lightList = (ListView) lights.findViewById(R.id.listView_light_list);
        rows(lightList, 1);
        tap(lightList, 0);
        Activity device = next(lights);
        device.findViewById(R.id.single_time).performClick();
        Activity timers = next(device);
        ListView list = (ListView) timers.findViewById(R.id.lv_set_time);

        // new timer: the action is asked for first
        timers.findViewById(R.id.imageView_navigation_has_menu_menu).performClick();
        Activity set = next(timers);
        set.findViewById(R.id.tv_complete_menuText).performClick();
        // Pressing Done before an action is picked is refused with select_timing_set_action.
        assertEquals(set.getString(R.string.select_timing_set_action), Harness.toast());
        set.findViewById(R.id.ll_executeAction_timingSet).performClick();
        Activity action = next(set);
        pick((TextView) action.findViewById(R.id.spinner_itemAction), action.getString(R.string.opened));
        action.findViewById(R.id.tv_complete_menuText).performClick();
        back(set, action);
        // The action picked on the child screen is shown on the timer screen after returning.
        assertEquals(set.getString(R.string.opened), text(set, R.id.tv_action_timingSet));
        ((CheckBox) set.findViewById(R.id.cb_monday_timingSet)).setChecked(true);
        set.findViewById(R.id.tv_complete_menuText).performClick();
        // A finished screen means the timer was saved, and the list then has one row.
        assertTrue(set.isFinishing());
        rows(list, 1);
        JSONObject sent = lastSent().getJSONObject("msg");
        assertEquals("1", sent.getString("value"));
        // value "1" is the opened action. loop ["1"] holds Monday alone, and ctrlid is the
        // server's switch control of this light.
        assertEquals("[\"1\"]", sent.getJSONArray("loop").toString());
        assertEquals(Harness.server.ctrlId(dev[0], "c30da48a-a7b2-11e5-b360-b8975ab8b52a"), sent.getString("ctrlid"));

        // listed again when the screen is opened anew
        device.findViewById(R.id.single_time).performClick();
        Activity again = next(device);
        ListView list2 = (ListView) again.findViewById(R.id.lv_set_time);
        rows(list2, 1);
        assertTrue(Harness.screen(again).contains(again.getString(R.string.open)));
        // The time was never changed, so the row shows 00:00.
        assertTrue(Harness.screen(again).contains("00:00"));

        // edit: a new action, Tuesday too
        tap(list2, 0);
        Activity modify = next(again);
        // The edit screen reads the saved Monday back before Tuesday is added.
        assertTrue(((CheckBox) modify.findViewById(R.id.cb_monday_timingSet)).isChecked());
        modify.findViewById(R.id.ll_executeAction_timingSet).performClick();
        Activity action2 = next(modify);
        pick((TextView) action2.findViewById(R.id.spinner_itemAction), action2.getString(R.string.device_close));
        action2.findViewById(R.id.tv_complete_menuText).performClick();
        back(modify, action2);
        ((CheckBox) modify.findViewById(R.id.cb_tuesday_timingSet)).setChecked(true);
        modify.findViewById(R.id.tv_complete_menuText).performClick();
        assertTrue(shows(again, again.getString(R.string.close)));
        // The saved edit is sent with type "2".
        assertEquals("2", lastSent().getJSONObject("msg").getString("type"));

        // stop it, then delete it
        row(list2, 0).findViewById(R.id.sc_state_timingList).performClick();
        assertTrue(toasted(again.getString(R.string.stop_time_success)));
        // After the stop toast, the row's switch is no longer selected.
        assertFalse(row(list2, 0).findViewById(R.id.sc_state_timingList).isSelected());
        press(list2, 0);
        yes();
        // Long press and confirm remove the row. The list must have exactly zero rows before the
        // delete toast is read.
        exactly(list2, 0);
        assertEquals(again.getString(R.string.delete_time_success), Harness.toast());
    }
}
