/*
 * Sends JSON payloads into the app as the push SDK's broadcast, then finds the notifications the
 * app posts by their titles and fires their content intents to follow the screens they open. The
 * payloads differ by pushtype: in these tests 1 is a device alarm, 2 a news text, 3 an ad page and
 * 4 an unbound gateway. Each test first logs in through Harness.home, so the user, its gateway and
 * the devices added to it exist on the server before anything is pushed. Since notifications are
 * looked up by title, each title is used once per test.
 */
package com.calvemex.smarthome.app.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.calvemex.smarthome.Harness;
import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.AdActivity;
import com.calvemex.smarthome.activity.DialogAlarmActivity;
import com.calvemex.smarthome.activity.GatewayFinderActivity;
import com.calvemex.smarthome.activity.LoginActivity;
import com.calvemex.smarthome.activity.SmokerSensorActivity;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.DeviceBean;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMassageReceiverTest {
    /** The push service hands a message to the app, as its broadcast. */
    private static void push(String json) {
        Context app = RuntimeEnvironment.getApplication();
        // The intent is made explicit to the app's own package; the JSON travels as bytes under
        // "payload".
        app.sendBroadcast(new Intent("com.igexin.sdk.action.calvemex").setPackage(app.getPackageName())
                .putExtra("action", 10001).putExtra("payload", json.getBytes()));
        // Lets the receiver run and post its notification before the caller looks for it.
        Harness.settle(100);
    }

    private static Notification shown(String title) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return n;
            }
        }
        // A null here is how tests prove a push posted nothing.
        return null;
    }

    /** Taps the notification: the app screen it leads to, opened. */
    private static Activity click(Activity from, Notification n) throws Exception {
        // Sending the content intent does what a tap on the notification would.
        n.contentIntent.send();
        return Harness.next(from);
    }

    /** The gateway's alarm push for a smoke sensor in the kitchen, titled Alarm. */
    private static void smokeAlarm(String smoke, String gateway) {
        // The outer title is the notification's title and the inner content its text; devicetype
        // 10 matches the smoke device the tests add with type 10.
        push("{\"pushtype\":1,\"title\":\"Alarm\",\"content\":{\"content\":\"Smoke(Kitchen): alarm\",\"title\":\"\",\"url\":\"\","
                + "\"actionid\":\"c7bc1ed2-a7b3-11e5-b360-b8975ab8b52a\",\"deviceid\":\"" + smoke + "\",\"devicetype\":\"10\","
                + "\"name\":\"Smoke\",\"value\":\"1\",\"location\":\"Kitchen\",\"gatewayid\":\"" + gateway + "\"}}");
    }

    @Test
    public void anAlarmPushLeadsToTheAlarmAndTheDevice() throws Exception {
        Activity main = Harness.home("13130000021");
        String gateway = Harness.gatewayId;
        String smoke = Harness.server.addDevice(gateway, 10, "Smoke", "Kitchen");
        // The id this device's push client has, which the server must link to this user.
        String clientId = PushManager.getInstance().getClientid(main);
        // the gateway list reported this user's push client id
        assertTrue(Harness.waitFor(() -> Harness.server.pushIds().stream().anyMatch(
                r -> r.optString("userid").equals(Constants.USERID) && r.optString("clientid").equals(clientId))));

        smokeAlarm(smoke, gateway);
        Notification n = shown("Alarm");
        assertEquals("Smoke(Kitchen): alarm", n.extras.getString(Notification.EXTRA_TEXT));
        // The alarm path goes through the gateway finder, which then opens the alarm dialog.
        Activity finder = click(main, n);
        assertTrue(finder instanceof GatewayFinderActivity);
        Activity dialog = Harness.next(finder);
        assertTrue(dialog instanceof DialogAlarmActivity);
        // The dialog shows the title line, then the alarm text.
        assertTrue(Harness.screen(dialog).startsWith("Alarm\nSmoke(Kitchen): alarm\n"));
        // Confirming opens the page of the device that raised the alarm, carried as a DeviceBean
        // extra.
        dialog.findViewById(R.id.btn_alarm_certain).performClick();
        Activity device = Harness.next(dialog);
        assertTrue(device instanceof SmokerSensorActivity);
        DeviceBean bean = (DeviceBean) device.getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        assertEquals(smoke, bean.getDeviceId());
    }

    @Test
    public void anAlarmTappedBeforeAnyLoginGoesThroughTheSavedLoginToTheAlarm() throws Exception {
        Activity main = Harness.home("13130000023");
        String smoke = Harness.server.addDevice(Harness.gatewayId, 10, "Smoke", "Kitchen");
        Constants.USERID = "";     // a new process: only the saved login is left
        smokeAlarm(smoke, Harness.gatewayId);
        // With no user in memory, the tap first lands on the login screen.
        Activity login = click(main, shown("Alarm"));
        assertTrue(login instanceof LoginActivity);
        // The saved login carries on by itself, to the finder and from there to the alarm dialog.
        Activity finder = Harness.next(login);
        assertTrue(finder instanceof GatewayFinderActivity);
        assertTrue(Harness.next(finder) instanceof DialogAlarmActivity);
        ListView gateways = (ListView) finder.findViewById(R.id.lv_gatewaylist_all);
        // Waits for at least one real gateway row, not counting header and footer views.
        assertTrue(Harness.waitFor(() -> gateways.getCount() > gateways.getHeaderViewsCount() + gateways.getFooterViewsCount()));
        // The saved login stays marked as logged in.
        assertTrue(finder.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getBoolean("islogin", false));
    }

    @Test
    public void eachPushTypeHasItsNotificationAndItsPage() throws Exception {
        Activity main = Harness.home("13130000022");
        String light = Harness.server.addDevice(Harness.gatewayId, 14, "Lamp", "Hall");
        // All four pushes go out before any check, so each check also shows the others posted no
        // notification under its title.
        push("{\"pushtype\":4,\"title\":\"Unbound\",\"content\":{\"content\":\"The gateway was unbound\"}}");
        push("{\"pushtype\":2,\"title\":\"News\",\"content\":{\"content\":\"New scenes are out\"}}");
        push("{\"pushtype\":3,\"title\":\"Offer\",\"content\":{\"title\":\"Summer offer\",\"url\":\"http://ads.example/summer\"}}");
        // a device with no alarm page gets no alarm notification
        push("{\"pushtype\":1,\"title\":\"Lamp\",\"content\":{\"content\":\"Lamp on\",\"title\":\"\",\"url\":\"\",\"actionid\":\"a\","
                + "\"deviceid\":\"" + light + "\",\"devicetype\":\"14\",\"name\":\"Lamp\",\"value\":\"1\",\"location\":\"Hall\","
                + "\"gatewayid\":\"" + Harness.gatewayId + "\"}}");
        assertNull(shown("Lamp"));
        assertEquals("New scenes are out", shown("News").extras.getString(Notification.EXTRA_TEXT));
        // The news notification has no content intent, so tapping it opens nothing.
        assertNull(shown("News").contentIntent);

        // The tap starts one screen first; the ad page is the one that screen starts in turn.
        Activity ad = Harness.next(click(main, shown("Offer")));
        assertTrue(ad instanceof AdActivity);
        WebView page = (WebView) ad.findViewById(R.id.webview_dialog_alarm);
        // The page loads the url from the payload's content.
        assertEquals("http://ads.example/summer", shadowOf(page).getLastLoadedUrl());

        Activity finder = click(ad, shown("Unbound"));
        assertTrue(finder instanceof GatewayFinderActivity);
        Harness.settle(500);
        // Unlike the alarm path, the finder opened by the unbound push starts nothing further,
        // even after 500 ms.
        assertNull(shadowOf(finder).getNextStartedActivity());
    }
}
