/*
 * Checks that the alarm pop-up shows the push's content and that its OK button opens the screen of
 * the device that raised the alarm. A gateway with one type-12 device gets a FLOOD report of 1
 * before the user enters. The test then builds the DeviceBean that a push carries and opens
 * DialogAlarmActivity with it.
 */
package com.calvemex.smarthome.activity;

import static com.calvemex.smarthome.activity.SecurityActivityTest.shows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.calvemex.smarthome.Harness;
import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.DeviceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The alarm pop-up, opened with what an alarm push carries (the push path itself is tested in PushMassageReceiverTest). */
@RunWith(RobolectricTestRunner.class)
public class DialogAlarmActivityTest {
    @Test
    public void okOpensTheDeviceThatRaisedTheAlarm() {
        Harness.gateway("13910000021", 12);
        Harness.server.report(Harness.devices.get(0), SecurityActivityTest.FLOOD, "1");
        Harness.enter("13910000021");
        DeviceBean bean = new DeviceBean();
        bean.setDeviceId(Harness.devices.get(0));
        bean.setDeviceType(12);
        bean.setName("Dev12");
        bean.setLocation("Hall");
        bean.setGatewayId(Harness.gatewayId);
        Intent push = new Intent().putExtra("title", "Alarm").putExtra("content", "Dev12(Hall): water leak")
                .putExtra(Constants.EXTRA_DEVICE_BEAN, bean);
        Activity dialog = Harness.open(DialogAlarmActivity.class, push);
        assertTrue(Harness.screen(dialog).contains("Dev12(Hall): water leak"));
        // OK starts FloodActivity for the bean's device and finishes the pop-up. Because of the
        // earlier report, the flood screen shows the device alert.
        dialog.findViewById(R.id.btn_alarm_certain).performClick();
        Activity flood = Harness.next(dialog);
        assertTrue(flood instanceof FloodActivity);
        assertTrue(dialog.isFinishing());
        assertTrue(shows(flood, R.string.device_alert));
    }
}
