/*
 * Tests binding a phone number to the logged-in user from the menu screen. askCode types a number
 * and asks for a code, then waits for either the code-sent toast or the number-in-use toast and
 * reports which one came. bind types a code and submits it. The first test sends back the code the
 * server recorded and checks the screen closes, Constants.PHONE holds the bound label, and the
 * server keeps the number for that user. The second test checks that a short number, a number
 * another user owns, and a wrong code are all refused.
 */
package com.calvemex.smarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.calvemex.smarthome.Harness;
import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneBindActivityTest {

    private static Activity bindScreen(String user) {
        return Harness.menu(Harness.home(user), R.string.phonebind_bind);
    }

    /** Types the number and asks for a code; true when the screen says it was sent. */
    private static boolean askCode(Activity screen, String phone) {
        ((EditText) screen.findViewById(R.id.edt_phonebind_phone)).setText(phone);
        assertTrue(screen.findViewById(R.id.txt_phonebind_getCode).isEnabled());
        // Toasts are cleared first so the wait below sees only the toast this click produces.
        ShadowToast.reset();
        screen.findViewById(R.id.txt_phonebind_getCode).performClick();
        final String sent = screen.getString(R.string.phonebind_code_send), used = screen.getString(R.string.phonebind_phone_used);
        // Either toast ends the wait, and the return value then tells the two apart.
        assertTrue(Harness.waitFor(() -> sent.equals(Harness.toast()) || used.equals(Harness.toast())));
        return sent.equals(Harness.toast());
    }

    private static void bind(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.edt_phonebind_code)).setText(code);
        screen.findViewById(R.id.btn_phonebind_submit).performClick();
    }

    @Test
    public void aPhoneIsBoundWithTheCodeSentToIt() {
        Activity screen = bindScreen("13130000041");
        // The user id is read right after login so the server can be asked about that same user
        // after binding.
        String uid = Constants.USERID;
        assertTrue(askCode(screen, "13130000091"));
        bind(screen, Harness.server.lastCodeSentTo("13130000091"));
        assertTrue(Harness.waitFor(screen::isFinishing));
        assertEquals(screen.getString(R.string.phonebind_success_bind), Harness.toast());
        assertEquals(screen.getString(R.string.person_binded), Constants.PHONE);
        assertEquals("13130000091", Harness.server.phone(uid));
    }

    @Test
    public void wrongNumbersAndCodesAreRefused() {
        Activity screen = bindScreen("13130000042");
        EditText phone = (EditText) screen.findViewById(R.id.edt_phonebind_phone);
        phone.setText("1234567");
        // Seven digits are not enough to enable the get-code button.
        assertFalse(screen.findViewById(R.id.txt_phonebind_getCode).isEnabled());
        Harness.server.addUser("13130000043", "pass1234");
        assertFalse(askCode(screen, "13130000043"));
        // After the number-in-use refusal, the phone field stays editable so another number can be
        // typed.
        assertTrue(phone.isEnabled());

        assertTrue(askCode(screen, "13130000092"));
        String code = Harness.server.lastCodeSentTo("13130000092");
        ShadowToast.reset();
        // The wrong code is the sent code plus one, wrapped and padded to six digits. For example,
        // 012345 becomes 012346 and 999999 becomes 000000, so it never equals the sent code.
        bind(screen, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        assertTrue(Harness.waitFor(() -> screen.getString(R.string.phonebind_fail_bind).equals(Harness.toast())));
        assertFalse(screen.isFinishing());
    }
}
