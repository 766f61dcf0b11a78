/*
 * Runs robot screens end to end with the AutoSteps helpers. robots opens the robot list from the
 * home screen and expects exactly n rows: five at first and six once a robot has been added. The
 * first test names a new robot, gives each of three devices an action, saves it, checks the
 * message that carried its name, runs it and checks the device values on the server, and then
 * deletes it. It also finds that row 0 cannot be deleted. The second test renames the first robot
 * and gives it a device, adds a Monday timer, adds Friday, and deletes the timer. home fills the
 * dev array with the ids of the devices it adds.
 */
package com.calvemex.smarthome.activity;

import static com.calvemex.smarthome.activity.AutoSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.smarthome.Harness;
import com.calvemex.smarthome.R;
import com.calvemex.smarthome.bean.DeviceBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RobotTest {
    /**
     * These control ids are passed to the server to read a device's switch and level values.
     */
    static final String SWITCH = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
    static final String LEVEL = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";

    private static ListView robots(Activity home, int n) {
        home.findViewById(R.id.layout_main_robot).performClick();
        // The list screen is the activity the robot tile started.
        Activity list = next(home);
        ListView view = (ListView) list.findViewById(R.id.lv_robotControl);
        exactly(view, n);
        return view;
    }

    @Test
    public void robotIsCreatedRunAndDeleted() throws Exception {
        String[] dev = new String[3];
        Activity home = home("13111000011", dev, 14, "Lamp", 1, "Plug", 2, "Dimmer");
        ListView list = robots(home, 5);
        // The control screen is taken from the list view's context, not from an extra
        // started-activity lookup.
        Activity control = (Activity) list.getContext();
        control.findViewById(R.id.imageView_navigation_has_menu_menu).performClick();
        Activity create = next(control);
        create.findViewById(R.id.tv_complete_menuText).performClick();
        // Pressing Done before a name is given is refused with add_robot_name.
        assertEquals(create.getString(R.string.add_robot_name), Harness.toast());
        create.findViewById(R.id.ll_create_robot).performClick();
        Activity name = next(create);
        ((EditText) name.findViewById(R.id.et_add_robot_name)).setText("Evening");
        name.findViewById(R.id.tv_complete_menuText).performClick();
        back(create, name);
        create.findViewById(R.id.tv_complete_menuText).performClick();
        Activity add = next(create);
        add.findViewById(R.id.tv_complete_menuText).performClick();
        // Pressing Done before any device has an action is refused with choose_robot_device.
        assertEquals(add.getString(R.string.choose_robot_device), Harness.toast());
        ListView devices = (ListView) add.findViewById(R.id.listView_addRobot);
        // There are four rows for three devices; the loop taps positions 1 to 3 and leaves
        // position 0 alone.
        rows(devices, 4);
        for (int i = 1; i <= 3; i++) {
            tap(devices, i);
            Activity action = next(add);
            // Type 2 is the dimmer, which gets level 30. The other two devices get the opened
            // action.
            boolean dimmer = ((DeviceBean) devices.getItemAtPosition(i)).getDeviceType() == 2;
            pick((TextView) action.findViewById(R.id.spinner_itemAction), dimmer ? "30" : action.getString(R.string.opened));
            action.findViewById(R.id.tv_complete_menuText).performClick();
            back(add, action);
        }
        // Once all three actions are set, the add screen shows is_set.
        assertTrue(shows(add, add.getString(R.string.is_set)));
        add.findViewById(R.id.tv_complete_menuText).performClick();
        assertTrue(next(add) instanceof RobotControlActivity);
        // The create message is found by its scene name. Its position array has one entry per
        // device, so it holds three.
        JSONArray position = sent("scenename", "Evening").getJSONArray("position");
        assertEquals(3, position.length());
        for (int i = 0; i < 3; i++) {
            JSONObject p = position.getJSONObject(i);
            // The dimmer, dev[2], carries "30" and the two switched devices carry "1".
            assertEquals(p.getString("deviceid").equals(dev[2]) ? "30" : "1", p.getString("value"));
        }

        // listed again, run, deleted
        ListView again = robots(home, 6);
        assertTrue(listed(again).contains("Evening"));
        // The new robot is the sixth row, position 5. Running it is checked on the server: dev[1]
        // switched to 1 and dev[2] set to level 30.
        row(again, 5).findViewById(R.id.iv_execute_robotControl).performClick();
        assertTrue(Harness.waitFor(() -> "1".equals(Harness.server.value(dev[1], SWITCH)) && "30".equals(Harness.server.value(dev[2], LEVEL))));
        // A long press followed by confirm deletes the robot and shows delete_robot_success.
        press(again, 5);
        yes();
        assertTrue(toasted(again.getContext().getString(R.string.delete_robot_success)));
        robots(home, 5);
        // Row 0 is refused on delete with preinstall_robot_can_not_delete.
        press(again, 0);
        yes();
        assertEquals(again.getContext().getString(R.string.preinstall_robot_can_not_delete), Harness.toast());
    }

    @Test
    public void robotIsEditedAndTimed() throws Exception {
        String[] dev = new String[1];
        Activity home = home("13111000012", dev, 14, "Lamp");
        ListView list = robots(home, 5);
        Activity control = (Activity) list.getContext();
        // Tapping a robot row opens its edit screen, which lists the one device added by home.
        tap(list, 0);
        Activity edit = next(control);
        ListView devices = (ListView) edit.findViewById(R.id.lv_editRobot);
        rows(devices, 1);
        edit.findViewById(R.id.tv_complete_menuText).performClick();
        assertEquals(edit.getString(R.string.choose_robot_device), Harness.toast());
        tap(devices, 0);
        Activity action = next(edit);
        action.findViewById(R.id.tv_complete_menuText).performClick();
        // Done on the action screen before an action is picked is refused with
        // choose_execute_action.
        assertEquals(action.getString(R.string.choose_execute_action), Harness.toast());
        pick((TextView) action.findViewById(R.id.spinner_itemAction), action.getString(R.string.opened));
        action.findViewById(R.id.tv_complete_menuText).performClick();
        back(edit, action);
        ((EditText) edit.findViewById(R.id.et_name_editRobot)).setText("");
        edit.findViewById(R.id.tv_complete_menuText).performClick();
        assertEquals(edit.getString(R.string.input_robot_name), Harness.toast());
        ((EditText) edit.findViewById(R.id.et_name_editRobot)).setText("Back home");
        edit.findViewById(R.id.tv_complete_menuText).performClick();
        assertTrue(toasted(control.getString(R.string.modify_robot_success)));

        // listed with its new name and device; a time is set for it
        ListView again = robots(home, 5);
        Activity control2 = (Activity) again.getContext();
        assertTrue(listed(again).contains("Back home"));
        // The alarm icon opens the timer screen. Done with no weekday chosen is refused with
        // select_timing_set_period.
        row(again, 0).findViewById(R.id.iv_alarm_robot).performClick();
        Activity set = next(control2);
        set.findViewById(R.id.tv_complete_menuText).performClick();
        assertEquals(set.getString(R.string.select_timing_set_period), Harness.toast());
        ((CheckBox) set.findViewById(R.id.cb_monday_robotSetTime)).setChecked(true);
        set.findViewById(R.id.tv_complete_menuText).performClick();
        assertTrue(toasted(control2.getString(R.string.create_robot_time_success)));

        ListView third = robots(home, 5);
        Activity control3 = (Activity) third.getContext();
        // Once the robot has a timer, its alarm icon is shown selected.
        assertTrue(row(third, 0).findViewById(R.id.iv_alarm_robot).isSelected());
        tap(third, 0);
        Activity edit2 = next(control3);
        rows((ListView) edit2.findViewById(R.id.lv_editRobot), 1);
        // The edit screen shows is_set for the device whose action was saved earlier.
        assertTrue(shows(edit2, edit2.getString(R.string.is_set)));
        row(third, 0).findViewById(R.id.iv_alarm_robot).performClick();
        Activity modify = next(control3);
        // The modify screen reads the saved Monday back, and Friday is then added to it.
        assertTrue(((CheckBox) modify.findViewById(R.id.cb_monday_robotModifyTime)).isChecked());
        ((CheckBox) modify.findViewById(R.id.cb_friday_robotModifyTime)).setChecked(true);
        modify.findViewById(R.id.tv_complete_menuText).performClick();
        assertTrue(toasted(control3.getString(R.string.modify_robot_time_success)));
        // The loop array in the last sent message holds one entry per chosen day, so Monday and
        // Friday give 2.
        assertEquals(2, lastSent().getJSONObject("msg").getJSONArray("loop").length());
        row(third, 0).findViewById(R.id.iv_alarm_robot).performClick();
        next(control3).findViewById(R.id.btn_ModifyTime_delete).performClick();
        assertTrue(toasted(control3.getString(R.string.delete_robot_time_success)));
    }
}
