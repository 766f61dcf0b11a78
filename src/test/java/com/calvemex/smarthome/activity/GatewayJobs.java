package com.calvemex.smarthome.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.calvemex.smarthome.Harness;
import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** What the gateway tests share: clicks and typing on the real views, and the stand-in's HTTP state. */
abstract class GatewayJobs {

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Presses a button (AlertDialog.BUTTON_*) of the dialog shown last. */
    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** The rows a list shows, without its header and footer views. */
    static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The screen that started `done` for a result gets it back, as when `done` finishes. */
    static void giveBack(Activity done, Activity to) {
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** The user comes back to a screen that was under another one. */
    static void comeBack(Activity screen) {
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static boolean toastIs(int id) {
        return Harness.waitFor(() -> text(id).equals(Harness.toast()));
    }

    /** Waits up to 40 s (the screens that poll count down in seconds). */
    static boolean waitLong(Callable<Boolean> condition) {
        return Harness.waitFor(condition) || Harness.waitFor(condition);
    }

    /** Posts to the stand-in's cloud API as that user with that token. */
    static JSONObject post(String path, String uid, String token, Object... kv) throws Exception {
        JSONObject body = new JSONObject().put("userid", uid).put("accesstoken", token);
        for (int i = 0; i < kv.length; i += 2) {
            body.put((String) kv[i], kv[i + 1]);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(Harness.server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    static JSONObject api(String path, String uid, Object... kv) throws Exception {
        return post(path, uid, Harness.server.session(uid).getString("accesstoken"), kv);
    }

    /** The last SIP message a gateway received. */
    static JSONObject lastMessage() {
        List<JSONObject> got = Harness.server.receivedMessages();
        return got.get(got.size() - 1);
    }

    static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** The Wi-Fi networks the phone sees. */
    static void around(String... ssids) {
        List<ScanResult> found = new ArrayList<ScanResult>();
        for (String ssid : ssids) {
            ScanResult r = new ScanResult();
            r.SSID = ssid;
            r.capabilities = ssid.startsWith(Constants.AP) ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]";
            found.add(r);
        }
        shadowOf(wifi()).setScanResults(found);
    }

    /** The user's row for that gateway in the gateway list, or null. */
    static JSONObject gatewayRow(String uid, String gatewayId) throws Exception {
        JSONArray list = api("gateway/list", uid).getJSONArray("info");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("gatewayid").equals(gatewayId)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** A new user that joined the owner's gateway by an invite code; returns its uid. */
    static String subUser(String ownerUid, String gatewayId, String phone) throws Exception {
        String uid = Harness.server.addUser(phone, "pass1234");
        api("app/invite/code", ownerUid, "gatewayid", gatewayId, "phone", phone);
        api("app/invite/touser", uid, "code", Harness.server.lastCodeSentTo(phone));
        return uid;
    }
}
