package com.calvemex.smarthome.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.calvemex.smarthome.Harness;
import com.calvemex.smarthome.R;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.List;

/** Steps the automation tests share: a home page over a gateway with devices, list rows, pickers, results. */
final class AutoSteps {
    private AutoSteps() {
    }

    /** Harness.home with the devices (type, name) on the gateway; returns their ids in devices. */
    static Activity home(String username, String[] devices, Object... kinds) {
        Harness.gateway(username);
        for (int i = 0; i < kinds.length; i += 2) {
            Harness.devices.add(devices[i / 2] = Harness.server.addDevice(Harness.gatewayId, (Integer) kinds[i], (String) kinds[i + 1], "Hall"));
        }
        return Harness.enter(username);
    }

    /** Waits until the list shows at least n rows. */
    static void rows(final AdapterView<?> list, final int n) {
        if (!Harness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= n)) {
            throw new AssertionError("list has " + list.getAdapter().getCount() + " rows, not " + n);
        }
    }

    /** Waits until the list shows exactly n rows. */
    static void exactly(final AdapterView<?> list, final int n) {
        if (!Harness.waitFor(() -> list.getAdapter().getCount() == n)) {
            throw new AssertionError("list has " + list.getAdapter().getCount() + " rows, not " + n);
        }
    }

    /** Taps row i of a list as the user does (the view shown for it). */
    static void tap(AdapterView<?> list, int i) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    /** The view the list's adapter shows for row i (its buttons act on that row). */
    static View row(AdapterView<?> list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** The texts of a view and the views in it. */
    static String texts(View v) {
        StringBuilder out = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    /** The texts of all rows of a list, as its adapter shows them. */
    static String listed(AdapterView<?> list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(texts(row(list, i)));
        }
        return out.toString();
    }

    /** Waits until the screen shows that text. */
    static boolean shows(final Activity a, final String text) {
        if (Harness.waitFor(() -> Harness.screen(a).contains(text))) {
            return true;
        }
        System.out.println(a.getClass().getSimpleName() + " shows no " + text + ":\n" + Harness.screen(a));
        return false;
    }

    /** Waits until the latest toast is that text. */
    static boolean toasted(final String text) {
        return Harness.waitFor(() -> text.equals(Harness.toast()));
    }

    /** Long-presses row i of a list. */
    static void press(AdapterView<?> list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, i, i);
    }

    /** Opens a drop-down (NiceSpinner) and picks the item with that text. */
    static void pick(TextView spinner, String text) {
        spinner.performClick();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        for (int i = 0; i < popup.getListView().getAdapter().getCount(); i++) {
            if (text.equals(popup.getListView().getAdapter().getItem(i).toString())) {
                popup.performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** Answers "yes" (the positive button) on the dialog shown last. */
    static void yes() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An intent as the system hands it over: its extras copied through a parcel, not shared with the sender. */
    static Intent copy(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Like Harness.next, but the screen gets its own copy of the intent, as on a device. */
    static Activity next(Activity from) {
        final Intent[] started = new Intent[1];
        if (!Harness.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null)) {
            throw new AssertionError("no screen started from " + from.getClass().getSimpleName() + "; toast: " + Harness.toast());
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
            return Harness.open(cls, copy(started[0]));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands the result of a finished child screen back to the screen that started it for a result. */
    static void back(Activity parent, Activity child) {
        if (!child.isFinishing()) {
            throw new AssertionError(child.getClass().getSimpleName() + " did not finish; toast: " + Harness.toast());
        }
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), copy(shadowOf(child).getResultIntent()));
    }

    /** The last message the gateway received. */
    static JSONObject lastSent() {
        List<JSONObject> all = Harness.server.receivedMessages();
        return all.get(all.size() - 1);
    }

    /** Waits until the gateway's last message has that value under msg.key, and returns its msg. */
    static JSONObject sent(final String key, final String value) {
        if (!Harness.waitFor(() -> value.equals(lastSent().getJSONObject("msg").optString(key)))) {
            throw new AssertionError("last message sent: " + lastSent());
        }
        return lastSent().optJSONObject("msg");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
