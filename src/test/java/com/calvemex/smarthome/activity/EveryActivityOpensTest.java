/*
 * Opens every activity the app's manifest declares, one after another, after logging in and adding
 * one lamp device. Every failure goes into one text, which must end up empty. extras fills each
 * screen's intent from the types of its declared fields and, for a few class names, adds the
 * specific extras those screens need. broke records an exception with only the app's own non-test
 * stack frames. It also serves as the default uncaught-exception handler during the loop, so
 * crashes on other threads are reported too. beans must run before the loop, because extras hands
 * out the beans it fills.
 */
package com.calvemex.smarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.calvemex.smarthome.Harness;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.CameraBean;
import com.calvemex.smarthome.bean.DeviceBean;
import com.calvemex.smarthome.bean.EditRobotBean;
import com.calvemex.smarthome.bean.RobotControlBean;
import com.calvemex.smarthome.bean.TimingShowBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Every activity of the manifest opens, logged in with a gateway chosen: it is resumed, or it
 * finished itself. A screen is given only the extras it cannot open without, as its callers give them.
 */
@RunWith(RobolectricTestRunner.class)
public class EveryActivityOpensTest {
    /**
     * Holds every failure, one per line; the test passes only if it stays empty.
     */
    private final StringBuilder broken = new StringBuilder();

    @Test
    public void everyDeclaredActivityOpens() throws Exception {
        Harness.home("13606000006");
        beans();
        Application app = RuntimeEnvironment.getApplication();
        // An empty Wi-Fi scan list is set, so screens that read scan results get an empty list.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>());
        // an exception that no thread catches ends the app
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler is kept so it can be put back after the loop.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> broke(thread.getName(), e));
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
                // setup runs create, start, post-create, resume and visible. A screen that
                // finishes itself during these steps still counts as opened.
                Activity screen = Robolectric.buildActivity(cls, extras(cls, new Intent().setClassName(app, info.name))).setup().get();
                Harness.settle(200);
                if (!screen.isResumed() && !screen.isFinishing()) {
                    broken.append(info.name).append(": not resumed\n");
                }
            } catch (Throwable e) {
                broke(info.name, e);
            }
        }
        Thread.setDefaultUncaughtExceptionHandler(before);
        // Comparing with an empty string prints every recorded failure in the assertion message.
        assertEquals("", broken.toString());
    }

    /**
     * synchronized because both the test thread and uncaught exceptions on other threads append to
     * the same builder.
     */
    private synchronized void broke(String where, Throwable e) {
        broken.append(where).append(": ").append(e).append('\n');
        for (StackTraceElement at : e.getStackTrace()) {
            // Keeps frames only for classes in the app's package whose names don't end in Test,
            // leaving out framework and test frames.
            if (at.getClassName().startsWith("com.calvemex.smarthome.") && !at.getClassName().endsWith("Test")) {
                broken.append("    at ").append(at).append('\n');
            }
        }
    }

    /**
     * Shared beans that beans() fills and that every screen's intent reuses.
     */
    private final DeviceBean device = new DeviceBean();
    private final CameraBean camera = new CameraBean();
    private final RobotControlBean robot = new RobotControlBean();
    private final EditRobotBean action = new EditRobotBean();
    private final TimingShowBean timing = new TimingShowBean();

    private void beans() {
        // The device is added on the server first, so the id put into the beans refers to an
        // existing type-1 device.
        String deviceId = Harness.server.addDevice(Harness.gatewayId, 1, "Lamp", "Hall");
        device.setDeviceId(deviceId);
        device.setDeviceType(1);
        device.setName("Lamp");
        device.setLocation("Hall");
        device.setGatewayId(Harness.gatewayId);
        camera.setDevice_id("VSTC000001ABCDE");
        camera.setDeviceName("Door camera");
        camera.setDevicePwd("888888");
        robot.setRobotId("1");
        robot.setRobotName("Go home");
        action.setDeviceId(deviceId);
        action.setDeviceType(1);
        timing.setDeviceId(deviceId);
        timing.setAlarmTime("2017-06-01 08:30:00");
        timing.setLoop(new ArrayList<String>());
    }

    /** A screen holding a bean gets it with its intent, as its callers give it; a few need their own values. */
    private Intent extras(Class<?> cls, Intent intent) {
        // Every declared field of a bean type adds the extra under that type's key. A class with
        // several such fields puts the same extra again, and the Intent keeps the last value.
        for (Field field : cls.getDeclaredFields()) {
            Class<?> type = field.getType();
            if (type == DeviceBean.class) intent.putExtra(Constants.EXTRA_DEVICE_BEAN, device);
            // The camera bean is put under both keys.
            if (type == CameraBean.class) intent.putExtra("camerabean", camera).putExtra("camera_bean", camera);
            if (type == RobotControlBean.class) intent.putExtra(Constants.EXTRA_ROBOT_BEAN, robot);
            if (type == EditRobotBean.class) intent.putExtra("editRobotBean", action);
            if (type == TimingShowBean.class) intent.putExtra(Constants.EXTRA_TIMING_SHOW_BEAN, timing);
        }
        // The classes named below also get extras that their fields don't show; any other class
        // gets the intent as filled above.
        switch (cls.getSimpleName()) {
            case "AddCameraActivity":
                return intent.putExtra("uuid", camera.getDevice_id());
            case "AddCameraListActivity":
                return intent.putParcelableArrayListExtra("camera_beans", new ArrayList<>(Arrays.asList(camera)));
            case "PictureAndVideoActivity":
                Bundle from = new Bundle();
                from.putInt("from", 0);
                return intent.putExtra("bundle", from);
            case "DeviceEditActivity":
                return intent.putExtra(Constants.EXTRA_DEVICE_ID, device.getDeviceId()).putExtra("deviceName", "Lamp")
                        .putExtra("deviceLocation", "Hall");
            case "RobotModifyTimeActivity":
                return intent.putExtra(Constants.EXTRA_ALARM_TIME, "2017-06-01 08:30:00")
                        .putStringArrayListExtra(Constants.EXTRA_LOOP, new ArrayList<String>());
            case "VideoPlayActivity":
                // The path names a file in the app's files directory; nothing here creates that
                // file.
                return intent.putExtra("filepath", new File(RuntimeEnvironment.getApplication().getFilesDir(), "none.h264").getPath());
            case "BindGatewayInfoActivity":
                return intent.putExtra("gateway_ap", "GW000001");
            default:
                return intent;
        }
    }
}
