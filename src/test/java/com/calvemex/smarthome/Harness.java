package com.calvemex.smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.application.CustomApplication;
import com.calvemex.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.smarthome.database.DBManager;
import com.calvemex.smarthome.util.HttpUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * What the host does for the tests and the start: one stand-in server on loopback with the app's
 * settings pointed at it, opening screens as the app starts them, and waiting for replies.
 */
public final class Harness {
    public static final StandInServer server = new StandInServer();

    static {
        try {
            server.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The status control that every device has. */
    public static final String STATUS = "97e72359-a7b2-11e5-b360-b8975ab8b52a";

    /** The gateway of the last gateway() or home(), and its devices in the order of their types. */
    public static String gatewayId;
    public static final List<String> devices = new ArrayList<>();

    private Harness() {
    }

    /** Points the app's settings at the stand-in; run before each screen is opened. */
    public static void pointAtServer() {
        Constants.HOST = server.baseUrl();
        Constants.COMMON_HOST = server.baseUrl();
        Constants.AP_DOMAIN = "127.0.0.1";
        Constants.AP_PORT = server.bindPort();
    }

    /** Runs the main looper (and its clock) until the condition holds; false after 20 s. */
    public static boolean waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
                Thread.sleep(20);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        pointAtServer();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The launcher activity of the manifest, opened as the system opens it in a new process. */
    public static Activity launch() {
        try {
            // A new process: the app's one HttpUtil holds the previous test's application.
            java.lang.reflect.Field instant = HttpUtil.class.getDeclaredField("instant");
            instant.setAccessible(true);
            instant.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Constants.RESET = 0;
        CustomApplication.pushTapped = false;
        CustomApplication.bundle = null;
        return open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** Opens the activity the intent names, with that intent. */
    private static Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return open(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the screen that `from` starts next, and opens it. */
    public static Activity next(Activity from) {
        final Intent[] started = new Intent[1];
        if (!waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null)) {
            throw new AssertionError("no screen started from " + from.getClass().getSimpleName() + "; toast: " + ShadowToast.getTextOfLatestToast());
        }
        return open(started[0]);
    }

    /** A registered user (plain password), logged in through the login screen; returns the screen after it. */
    public static Activity login(String username, String password) {
        Activity login = launch();
        ((EditText) login.findViewById(R.id.edt_name)).setText(username);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return next(login);
    }

    /**
     * A new user (password pass1234) with one online gateway holding a device of each type, named
     * Dev<type>, in the Hall: returns the gateway id, also kept in `gatewayId`; the devices in `devices`.
     */
    public static String gateway(String username, int... deviceTypes) {
        gatewayId = server.addGateway(server.addUser(username, "pass1234"));
        devices.clear();
        for (int type : deviceTypes) {
            devices.add(server.addDevice(gatewayId, type, "Dev" + type, "Hall"));
        }
        return gatewayId;
    }

    /**
     * Logs in through the login screen, chooses the gateway from the gateway list and waits for the
     * home page (MainActivity) to copy the gateway's ctrl table: returns the home page.
     */
    public static Activity enter(String username) {
        Activity finder = login(username, "pass1234");
        final ListView list = (ListView) finder.findViewById(R.id.lv_gatewaylist_all);
        if (!waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount())) {
            throw new AssertionError("gateway list stayed empty");
        }
        list.performItemClick(null, 1, 0);
        Activity home = next(finder);
        if (!devices.isEmpty()) {
            final CtrlSQLiteHelp table = new CtrlSQLiteHelp(home);
            final String last = devices.get(devices.size() - 1);
            if (!waitFor(() -> DBManager.getDBManager().selectData(table, "device_id", last, "action_id", STATUS) != null)) {
                throw new AssertionError("ctrl table not copied");
            }
        }
        return home;
    }

    /** gateway(username, deviceTypes) then enter(username). */
    public static Activity home(String username, int... deviceTypes) {
        gateway(username, deviceTypes);
        return enter(username);
    }

    /** Picks the side-menu entry with that title on the home screen. */
    public static void menuClick(Activity main, int title) {
        main.findViewById(R.id.imageView_navigation_has_menu_menu).performClick();
        ListView menu = (ListView) main.findViewById(R.id.lv_main_menu);
        for (int i = 0; i < menu.getCount(); i++) {
            if (main.getString(title).equals(menu.getItemAtPosition(i))) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + main.getString(title));
    }

    /** Opens the side-menu entry with that title on the home screen. */
    public static Activity menu(Activity main, int title) {
        menuClick(main, title);
        return Harness.next(main);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the screen shows: the text of each shown view, one a line. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        dump(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void dump(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : "[" + text.getHint() + "]";
            if (shown != null && shown.length() > 0) {
                out.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), out);
            }
        }
    }
}
