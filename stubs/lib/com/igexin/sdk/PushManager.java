// Stand-in for com.igexin.sdk.PushManager of the push service SDK (not served by any registry).
// The client id is made at once from the device (ANDROID_ID) and the app's package name, so
// screens that wait for it never wait. Push messages themselves come to the app as the
// broadcast its receiver reads (action com.igexin.sdk.action.calvemex, int extra "action" 10001,
// byte[] extra "payload" holding the message JSON), sent by whoever plays the push service.
package com.igexin.sdk;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class PushManager {

    private static PushManager instance;

    private String clientId;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public synchronized void initialize(Context context) {
        if (clientId == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String seed = androidId + "/" + context.getPackageName();
            clientId = UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
        }
    }

    public synchronized String getClientid(Context context) {
        initialize(context);
        return clientId;
    }
}
