/*
 * Robolectric tests of the company screen reached from the home screen's side menu: version check
 * and download, the company web page and the feedback form. Each test creates a user with its own
 * number and sets the server's answers where needed. It then clicks through the screens and checks
 * toasts, dialogs, started screens and services, and what the server received.
 */
package com.calvemex.smarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calvemex.smarthome.Harness;
import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.app.service.AppUpdateService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {
    /**
     * Home screen of a new user with no devices, then the about-company menu entry opened from it.
     */
    private static Activity about(String user) {
        return Harness.menu(Harness.home(user), R.string.main_about_company);
    }

    @Test
    public void aNewerAppIsDownloaded() throws Exception {
        // The server offers version 2, newer than the 1.0 the screen is checked to show.
        Harness.server.setAppVersion(2);
        Activity about = about("13130000031");
        assertTrue(Harness.screen(about).contains("1.0\n"));
        about.findViewById(R.id.ll_versionDetection).performClick();
        assertTrue(Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's confirming button is its negative one, labelled yes; clicking it starts the
        // download service.
        assertEquals(about.getString(R.string.yes), ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        final Intent[] started = new Intent[1];
        assertTrue(Harness.waitFor(() -> (started[0] = shadowOf(about).getNextStartedService()) != null));
        Intent start = started[0];
        assertEquals(AppUpdateService.class.getName(), start.getComponent().getClassName());
        // Robolectric does not run a started service itself, so the test builds it from the
        // captured intent and delivers that start.
        Robolectric.buildService(AppUpdateService.class, start).create().startCommand(0, 1);
        final NotificationManager manager = (NotificationManager) about.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Harness.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty() && about.getString(R.string.download_finish)
                .equals(shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT))));
        // The intent names the target file, which must sit directly in external storage.
        File apk = new File(start.getStringExtra(Constants.EXTRA_FILE_PATH));
        assertEquals(Environment.getExternalStorageDirectory().getAbsoluteFile(), apk.getParentFile());
        // restarted by the system without its intent, the service stops instead of failing
        AppUpdateService restarted = Robolectric.buildService(AppUpdateService.class).create().get();
        restarted.onStartCommand(null, 0, 2);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
        // The file holds the bytes the server serves for version 2.
        assertEquals("release 2", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void theLatestAppIsSaidToBeSo() {
        Harness.server.setAppVersion(1);
        Activity about = about("13130000032");
        about.findViewById(R.id.ll_versionDetection).performClick();
        // With version 1 on the server, the check ends in this toast and not in a dialog.
        assertTrue(Harness.waitFor(() -> about.getString(R.string.it_is_the_last_version).equals(Harness.toast())));
    }

    @Test
    public void companyPageAndFeedbackWithEveryIssue() {
        Activity about = about("13130000033");
        about.findViewById(R.id.ll_web).performClick();
        Activity web = Harness.next(about);
        // The page link comes from a string resource and must be plain http.
        String page = shadowOf((WebView) web.findViewById(R.id.webview_calvemex)).getLastLoadedUrl();
        assertEquals(web.getString(R.string.calvemex_address), page);
        assertTrue(page, page.startsWith("http://"));

        about.findViewById(R.id.ll_sugg_feedback).performClick();
        final Activity feedback = Harness.next(about);
        ((EditText) feedback.findViewById(R.id.et_phone)).setText("13130000099");
        ((EditText) feedback.findViewById(R.id.et_address)).setText("1 Main Street");
        ((EditText) feedback.findViewById(R.id.et_advice_from_user)).setText("Camera drops");
        // Each of the five issue boxes is ticked once.
        for (int id : new int[] {R.id.cb_1, R.id.cb_2, R.id.cb_3, R.id.cb_4, R.id.cb_5}) {
            ((CheckBox) feedback.findViewById(id)).performClick();
        }
        feedback.findViewById(R.id.btn_feedback).performClick();
        assertTrue(Harness.waitFor(feedback::isFinishing));
        assertEquals(feedback.getString(R.string.submitted_successfully), Harness.toast());
        List<JSONObject> got = Harness.server.feedback();
        // The server keeps all the feedback it got; this test's is the last.
        JSONObject mine = got.get(got.size() - 1);
        assertEquals(Constants.USERID, mine.optString("userid"));
        assertEquals("13130000099", mine.optString("tel"));
        assertEquals("1 Main Street", mine.optString("address"));
        // The content array lists the ticked boxes by number, 1 to 5, then the free text.
        assertEquals("[\"1\",\"2\",\"3\",\"4\",\"5\",\"Camera drops\"]", mine.optJSONArray("content").toString());
    }

    @Test
    public void feedbackNeedsAPhoneOrMailToAnswer() {
        Activity about = about("13130000034");
        about.findViewById(R.id.ll_sugg_feedback).performClick();
        Activity feedback = Harness.next(about);
        // Counted first, so the final check sees only this screen's accepted submission.
        int before = Harness.server.feedback().size();
        feedback.findViewById(R.id.btn_feedback).performClick();
        // An empty contact field is refused with this toast.
        assertEquals(feedback.getString(R.string.input_connect_phone), Harness.toast());
        ((EditText) feedback.findViewById(R.id.et_phone)).setText("12345");
        feedback.findViewById(R.id.btn_feedback).performClick();
        // Five digits are refused as a phone number.
        assertEquals(feedback.getString(R.string.input_correct_phone), Harness.toast());
        ((EditText) feedback.findViewById(R.id.et_phone)).setText("me@mail.example.com");
        // A mail address in the same field is accepted: the form closes and one more feedback
        // reaches the server.
        feedback.findViewById(R.id.btn_feedback).performClick();
        assertTrue(Harness.waitFor(feedback::isFinishing));
        assertEquals(before + 1, Harness.server.feedback().size());
    }
}
