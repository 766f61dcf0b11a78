/*
 * Runs each account flow from the launcher's login screen against the test server. It covers login
 * with and without a gateway, a wrong password, automatic login on a fresh start, registration and
 * password reset with a sent code, and a forced sign-out push. Outcomes are checked on the next
 * started activity, toasts, shared preferences and the static Constants fields the app reads.
 * Tests that simulate a restart clear those static fields by hand, so that only persisted data can
 * bring the session back.
 */
package com.calvemex.smarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.calvemex.smarthome.Harness;
import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.util.MD5Util;
import com.calvemex.smarthome.application.CustomApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The account jobs, each from the launcher's login screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Test
    public void loginWithoutGatewayGoesToGatewayList() {
        final String uid = Harness.server.addUser("13800000001", "secret1");
        // Push reports that carry a device id are counted before login, so the later wait sees
        // only the report this login adds.
        final long reports = Harness.server.pushIds().stream().filter(r -> r.has("deviceid")).count();
        Activity next = Harness.login("13800000001", "secret1");
        // the login screen reported this phone's push client id
        assertTrue(Harness.waitFor(() -> Harness.server.pushIds().stream().filter(r -> r.has("deviceid")).count() > reports));
        assertTrue(next instanceof GatewayFinderActivity);
        assertEquals(uid, Constants.USERID);
        // The login must also be persisted in the userinfo prefs, not only kept in Constants.
        assertTrue(next.getSharedPreferences("userinfo", 0).getBoolean("islogin", false));
        assertEquals(Harness.server.sipAddress(), Constants.SIPADDRESS);
        // SIP registration may finish after the screen change, so it is awaited rather than
        // asserted at once.
        assertTrue(Harness.waitFor(() -> Harness.server.sipRegistered(uid)));
    }

    @Test
    public void choosingAGatewayOpensTheHomePage() {
        Activity home = Harness.home("13800000002");
        assertTrue(home instanceof MainActivity);
        assertEquals(Harness.gatewayId, Constants.GATEWAY_ID);
    }

    @Test
    public void wrongPasswordShowsItsToastAndKeepsTheForm() {
        Harness.server.addUser("13606000001", "secret1");
        Activity login = Harness.launch();
        type(login, R.id.edt_name, "13606000001");
        type(login, R.id.edt_password, "secret2");
        login.findViewById(R.id.btn_login).performClick();
        final String error = login.getString(R.string.user_or_password_error);
        assertTrue(Harness.waitFor(() -> error.equals(Harness.toast())));
        // The button is enabled again after the failure, so the user can retry without retyping.
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void theNextStartGoesOnWithTheSavedLogin() {
        // A security password is set first, so the restart must also restore its MD5 into
        // Constants.SECURITYPWD.
        Harness.server.setSecurityPassword(Harness.gateway("13606000002"), "123456");
        Harness.enter("13606000002");
        String uid = Constants.USERID;
        // a new process: nothing but the prefs left
        Constants.USERID = "";
        Constants.GATEWAY_ID = "";
        Constants.SECURITYPWD = "";
        CustomApplication.setGatewayBean(null);
        Activity again = Harness.launch();
        // The launched login screen finishes by itself and hands over to the home page without the
        // form being used.
        assertTrue(again.isFinishing());
        assertTrue(Harness.next(again) instanceof MainActivity);
        assertEquals(uid, Constants.USERID);
        assertEquals(Harness.gatewayId, Constants.GATEWAY_ID);
        assertEquals(MD5Util.MD5("123456"), Constants.SECURITYPWD);
    }

    @Test
    public void registerWithTheCodeThenLogIn() {
        final String name = "13606000003";
        Activity login = Harness.launch();
        login.findViewById(R.id.tv_regitster).performClick();
        final Activity register = Harness.next(login);
        type(register, R.id.edt_username, name);
        register.findViewById(R.id.tv_service_rule).performClick();
        assertTrue(Harness.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        TextView terms = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_rule_dialogRegisterActivity);
        assertTrue(terms.getText().toString().startsWith("By using this service"));

        register.findViewById(R.id.tv_get_verify_code).performClick();
        final String sent = register.getString(R.string.register_code_send_success);
        assertTrue(Harness.waitFor(() -> sent.equals(Harness.toast())));
        type(register, R.id.edt_nickname, "tester6");
        type(register, R.id.edt_pwd, "pass1234");
        type(register, R.id.edt_pwd_again, "pass1234");
        // The x prefix makes only the code wrong while every other field is valid, so the failure
        // toast can come from the code alone.
        type(register, R.id.edt_verify_code, "x" + Harness.server.lastCodeSentTo(name));
        register.findViewById(R.id.btn_register).performClick();
        final String failure = register.getString(R.string.register_failure);
        assertTrue(Harness.waitFor(() -> failure.equals(Harness.toast())));

        type(register, R.id.edt_verify_code, Harness.server.lastCodeSentTo(name));
        register.findViewById(R.id.btn_register).performClick();
        // Success finishes the register screen; the new account has no gateway, so its login ends
        // on the finder screen.
        assertTrue(Harness.waitFor(register::isFinishing));
        assertEquals(register.getString(R.string.register_success), Harness.toast());
        assertTrue(Harness.login(name, "pass1234") instanceof GatewayFinderActivity);
    }

    @Test
    public void forgottenPasswordIsSetAnewWithTheCode() {
        final String name = "13606000004";
        Harness.server.addUser(name, "old1234");
        Activity login = Harness.launch();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        final Activity forget = Harness.next(login);
        assertTrue(forget instanceof ForgetPasswordActivity);
        type(forget, R.id.edt_username, name);
        forget.findViewById(R.id.tv_get_verify_code).performClick();
        final String sent = forget.getString(R.string.register_code_send_success);
        assertTrue(Harness.waitFor(() -> sent.equals(Harness.toast())));
        type(forget, R.id.edt_pwd, "new1234");
        type(forget, R.id.edt_pwd_again, "new1234");
        // a first password changed after the confirmation no longer matches it
        type(forget, R.id.edt_pwd, "new12345");
        // The submit button stays disabled while the two password fields differ.
        assertFalse(forget.findViewById(R.id.btn_submit).isEnabled());
        type(forget, R.id.edt_pwd, "new1234");
        type(forget, R.id.edt_verify_code, "x" + Harness.server.lastCodeSentTo(name));
        forget.findViewById(R.id.btn_submit).performClick();
        final String failure = forget.getString(R.string.forget_password_failure);
        assertTrue(Harness.waitFor(() -> failure.equals(Harness.toast())));

        type(forget, R.id.edt_verify_code, Harness.server.lastCodeSentTo(name));
        forget.findViewById(R.id.btn_submit).performClick();
        assertTrue(Harness.waitFor(forget::isFinishing));
        assertTrue(Harness.login(name, "new1234") instanceof GatewayFinderActivity);
    }

    @Test
    public void pushOfType5LeadsBackToTheLoginForm() throws Exception {
        Harness.server.addUser("13606000005", "secret1");
        Harness.login("13606000005", "secret1");
        Application app = RuntimeEnvironment.getApplication();
        // Drains every activity started during login, so the next one read can only come from the
        // push.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // what the push service broadcasts for a message
        Intent push = new Intent("com.igexin.sdk.action.calvemex").setPackage(app.getPackageName());
        push.putExtra("action", 10001);
        // The payload goes as UTF-8 bytes; it holds a title and a nested content object with the
        // text to show.
        push.putExtra("payload", "{\"pushtype\":5,\"title\":\"Signed out\",\"content\":{\"content\":\"Logged in on another phone\"}}"
                .getBytes("UTF-8"));
        app.sendBroadcast(push);
        // Idling the main looper delivers the broadcast before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginExceptionActivity.class.getName(), started.getComponent().getClassName());
        Activity notice = Harness.open(LoginExceptionActivity.class, started);
        // The notice shows the push title and then the inner content text, each on its own line.
        assertTrue(Harness.screen(notice).startsWith("Signed out\nLogged in on another phone\n"));

        notice.findViewById(R.id.btn_login_exception_certain).performClick();
        Activity login = Harness.next(notice);
        assertTrue(login instanceof LoginActivity);
        assertFalse(login.isFinishing());
        // The login screen stays open and starts nothing, so the form waits for the user instead
        // of logging in with the saved login.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Same as GatewayJobs.type, repeated because this class does not extend GatewayJobs.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
