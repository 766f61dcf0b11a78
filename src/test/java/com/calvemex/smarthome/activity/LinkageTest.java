/*
 * Walks one linkage through its whole life on the real screens: it is created, edited, switched
 * off and deleted, with the AutoSteps helpers doing navigation, row checks and toasts. A linkage
 * here joins one condition, a light-level band of the home's sensor, to one action, a switch state
 * of the lamp. Each private helper completes one sub-screen and returns to the screen that opened
 * it, so the helpers can be chained on both the create and the edit screen. After each save the
 * test reads the last message sent, to check the trigger range and the action value.
 */
package com.calvemex.smarthome.activity;

import static com.calvemex.smarthome.activity.AutoSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.smarthome.Harness;
import com.calvemex.smarthome.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkageTest {

    /**
     * The list is returned once rows has confirmed n entries, so callers can keep reading the same
     * view after later saves.
     */
    private static ListView linkages(Activity home, int n) {
        home.findViewById(R.id.layout_main_add).performClick();
        ListView list = (ListView) next(home).findViewById(R.id.lv_linkageList);
        rows(list, n);
        return list;
    }

    /** Names the linkage on a name step (LinkageAdd or LinkageAddNew) and goes on to the next screen. */
    private static Activity name(Activity step, String name) {
        step.findViewById(R.id.ll_linkage_add).performClick();
        Activity input = next(step);
        ((EditText) input.findViewById(R.id.et_add_linkage_name)).setText(name);
        input.findViewById(R.id.tv_complete_menuText).performClick();
        // back returns from the input screen to the step, so the typed name is applied there
        // before the step's own complete button moves on.
        back(step, input);
        step.findViewById(R.id.tv_complete_menuText).performClick();
        return next(step);
    }

    /** Step 1 of a linkage: the sensor's light level (the button of that band) is the condition. */
    private static void condition(Activity linkage, int band) {
        linkage.findViewById(R.id.ll_step1_linkage).performClick();
        Activity condition = next(linkage);
        ListView sensors = (ListView) condition.findViewById(R.id.lv_linkageSetCondition);
        rows(sensors, 1);
        tap(sensors, 0);
        Activity range = next(condition);
        range.findViewById(R.id.tv_complete_menuText).performClick();
        // Completing with no band picked is refused with a toast, and the helper checks this on
        // every run.
        assertEquals(range.getString(R.string.choose_execute_action), Harness.toast());
        // band is a button id; in the test below the second-band button yields the trigger range
        // [300,600] and the third-band button yields [600,900].
        range.findViewById(band).performClick();
        range.findViewById(R.id.tv_complete_menuText).performClick();
        back(condition, range);
        condition.findViewById(R.id.tv_complete_menuText).performClick();
        back(linkage, condition);
    }

    /** Step 2 of a linkage: the lamp's switch takes the given state. */
    private static void action(Activity linkage, String state) {
        linkage.findViewById(R.id.ll_step2_linkage).performClick();
        Activity execute = next(linkage);
        ListView devices = (ListView) execute.findViewById(R.id.lv_linkageExecute);
        rows(devices, 1);
        tap(devices, 0);
        Activity action = next(execute);
        // pick chooses the state by its shown text, so callers pass the localized string of that
        // state.
        pick((TextView) action.findViewById(R.id.spinner_itemAction), state);
        action.findViewById(R.id.tv_complete_menuText).performClick();
        back(execute, action);
        execute.findViewById(R.id.tv_complete_menuText).performClick();
        back(linkage, execute);
    }

    @Test
    public void linkageIsCreatedEditedSwitchedAndDeleted() throws Exception {
        String[] dev = new String[2];
        Activity home = home("13111000031", dev, 9, "Hall sensor", 14, "Lamp");
        ListView list = linkages(home, 0);
        Activity screen = (Activity) list.getContext();

        // new: a name first, then a condition and an action
        screen.findViewById(R.id.imageView_navigation_has_menu_menu).performClick();
        Activity add = next(screen);
        // Completing before a name is set is refused, just as the create screen refuses completion
        // before a condition and an action exist.
        add.findViewById(R.id.tv_complete_menuText).performClick();
        assertEquals(add.getString(R.string.add_linkage_name), Harness.toast());
        Activity create = name(add, "Dusk");
        create.findViewById(R.id.tv_complete_menuText).performClick();
        assertEquals(create.getString(R.string.improve_information), Harness.toast());
        condition(create, R.id.btn_light_two_triangle);
        action(create, create.getString(R.string.opened));
        assertTrue(shows(create, "Hall sensor-" + create.getString(R.string.is_set)));
        assertTrue(shows(create, "Lamp-" + create.getString(R.string.is_set)));
        create.findViewById(R.id.tv_complete_menuText).performClick();
        rows(list, 1);
        JSONObject sent = lastSent().getJSONObject("msg");
        // With the second band and opened, the trigger range is [300,600] and the position value
        // is 1; after the edit, the third band and close give [600,900] and 0.
        assertEquals("[300,600]", sent.getJSONArray("trigger").getJSONObject(0).getJSONArray("valueArray").toString());
        assertEquals("1", sent.getJSONArray("position").getJSONObject(0).getString("value"));

        // listed again; edited: new name, the lamp now closes
        ListView again = linkages(home, 1);
        assertTrue(listed(again).contains("Dusk"));
        tap(again, 0);
        // Tapping the first row opens the edit flow, which starts with the same name step as
        // creation.
        Activity edit = name(next((Activity) again.getContext()), "Night");
        assertTrue(shows(edit, "Hall sensor-" + edit.getString(R.string.is_set)));
        condition(edit, R.id.btn_light_three_triangle);
        action(edit, edit.getString(R.string.device_close));
        edit.findViewById(R.id.tv_complete_menuText).performClick();
        assertTrue(toasted(edit.getString(R.string.modify_linkage_success)));
        assertTrue(Harness.waitFor(() -> listed(again).contains("Night")));
        sent = lastSent().getJSONObject("msg");
        assertEquals("0", sent.getJSONArray("position").getJSONObject(0).getString("value"));
        assertEquals("[600,900]", sent.getJSONArray("trigger").getJSONObject(0).getJSONArray("valueArray").toString());

        // switched off, then deleted
        row(again, 0).findViewById(R.id.sc_state_linkageList).performClick();
        assertTrue(toasted(edit.getString(R.string.stop_linkage_success)));
        assertFalse(row(again, 0).findViewById(R.id.sc_state_linkageList).isSelected());
        press(again, 0);
        yes();
        // After press and yes confirm the delete, exactly requires the list to hold no rows at
        // all.
        exactly(again, 0);
        assertEquals(edit.getString(R.string.delete_linkage_success), Harness.toast());
    }
}
