/*
 * Drives the gateway user-management screens end to end through Harness and its server, then
 * checks both what the app shows (list counts, toasts, the next activity) and the bindings the
 * server keeps. Each test logs in one phone-number account, opens the user list from the home menu
 * or starts from the gateway finder, and acts through the UI or the API helpers. Every account
 * uses a phone number no other test uses, so accounts made on the same server don't meet.
 * Constants.USERID and Constants.ACCESSTOKEN are read right after Harness.home, as the session of
 * the user it logged in.
 */
package com.calvemex.smarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.smarthome.Harness;
import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.application.CustomApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The users of a gateway: profile and list, invite and join, remove, leave and log out. */
@RunWith(RobolectricTestRunner.class)
public class UserManageTest extends GatewayJobs {

    @Test
    public void theOwnerSeesItsProfileAndSubUsersAndRemovesOne() throws Exception {
        Activity home = Harness.home("13707000031");
        // The sub-user is bound on the server before the screen opens, so the list's first load
        // already holds it.
        String sub = subUser(Constants.USERID, Harness.gatewayId, "13707000032");
        final Activity users = Harness.menu(home, R.string.gateway_user_manage);
        final ListView list = (ListView) users.findViewById(R.id.lv_user);
        // Waits for both the list load and the avatar image, so the screen text read below is
        // complete; the count is 1 because only the sub-user is a row, while the owner's number
        // and login time appear elsewhere on the screen.
        assertTrue(Harness.waitFor(() -> list.getAdapter().getCount() == 1
                && ((ImageView) users.findViewById(R.id.img_avatar)).getDrawable() instanceof BitmapDrawable));
        // Lets the remaining queued UI work run before the screen's text is collected.
        Harness.settle(200);
        String shown = Harness.screen(users);
        assertTrue(shown.contains("13707000031") && shown.contains(Constants.LOGIN_TIME) && shown.contains("13707000032"));
        // An owner's menu action reads Invite; a sub-user's reads Unbind, as the next test checks.
        assertEquals(text(R.string.invite), ((TextView) users.findViewById(R.id.tv_complete_menuText)).getText().toString());

        // The listener is called directly, with a null view, as a long press on row 0, the only
        // sub-user.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(toastIs(R.string.unbind_success));
        assertEquals(0, list.getAdapter().getCount());
        // The removal is checked on the server too: the sub-user keeps no gateway.
        assertTrue(Harness.server.gatewayIds(sub).isEmpty());
    }

    @Test
    public void aSubUserSeesEveryUserAndLeavesTheGateway() throws Exception {
        // The owner is made on the server only, so the app's session belongs to the sub-user.
        String owner = Harness.server.addUser("13707000033", "pass1234");
        String gateway = Harness.server.addGateway(owner);
        String sub = subUser(owner, gateway, "13707000034");
        Activity users = Harness.menu(Harness.enter("13707000034"), R.string.gateway_user_manage);
        final ListView list = (ListView) users.findViewById(R.id.lv_user);
        // A sub-user's list holds two rows, the owner and itself.
        assertTrue(Harness.waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals(text(R.string.unbind), ((TextView) users.findViewById(R.id.tv_complete_menuText)).getText().toString());

        click(users, R.id.tv_complete_menuText);
        press(AlertDialog.BUTTON_POSITIVE);
        // With its only gateway gone the user is sent back to the gateway finder.
        assertTrue(Harness.next(users) instanceof GatewayFinderActivity);
        assertTrue(ShadowToast.showedToast(text(R.string.unbind_success)));
        assertTrue(Harness.server.gatewayIds(sub).isEmpty());
        // Only the sub-user's binding is gone; the owner still has exactly its one gateway.
        assertEquals(Collections.singletonList(gateway), Harness.server.gatewayIds(owner));
    }

    @Test
    public void loggingOutEndsTheSessionAndTheNextAccountChoosesItsOwnGateway() throws Exception {
        Activity home = Harness.home("13707000035");
        // Kept before the logout so the old session can still be probed after it.
        final String uid = Constants.USERID;
        final String token = Constants.ACCESSTOKEN;
        Activity users = Harness.menu(home, R.string.gateway_user_manage);
        click(users, R.id.btn_user_manage_reset);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(users.isFinishing());
        // Coming back to home is what makes it open the login screen.
        comeBack(home);
        Activity login = Harness.next(home);
        assertTrue(login instanceof LoginActivity);
        Harness.settle(300);
        assertNull(shadowOf(login).getNextStartedActivity());     // no auto-login any more
        // Polled, since the server may see the logout later; the old token's profile request must
        // get result 1004.
        assertTrue(Harness.waitFor(() -> post("users/profile", uid, token).getInt("result") == 1004));

        Harness.gateway("13707000041");
        ((EditText) login.findViewById(R.id.edt_name)).setText("13707000041");
        ((EditText) login.findViewById(R.id.edt_password)).setText("pass1234");
        click(login, R.id.btn_login);
        // The second account lands on the finder with no gateway chosen, so the first account's
        // selection is not carried over.
        assertTrue(Harness.next(login) instanceof GatewayFinderActivity);
        assertNull(CustomApplication.getGatewayBean());
    }

    @Test
    public void theOwnerInvitesAPhoneNumber() {
        Activity users = Harness.menu(Harness.home("13707000036"), R.string.gateway_user_manage);
        click(users, R.id.tv_complete_menuText);
        Activity invite = Harness.next(users);
        // Seven digits keep the invite button off; the full eleven-digit number turns it on.
        type(invite, R.id.edt_sub_username, "1370700");
        assertFalse(invite.findViewById(R.id.btn_sub_invite).isEnabled());
        type(invite, R.id.edt_sub_username, "13707000037");
        assertTrue(invite.findViewById(R.id.btn_sub_invite).isEnabled());
        click(invite, R.id.btn_sub_invite);
        assertTrue(toastIs(R.string.operation_success));
        assertTrue(invite.isFinishing());
        // The invite is proved by the code the server recorded for that phone.
        assertNotNull(Harness.server.lastCodeSentTo("13707000037"));
    }

    @Test
    public void aUserJoinsAGatewayWithTheInviteCode() throws Exception {
        String owner = Harness.server.addUser("13707000038", "pass1234");
        String gateway = Harness.server.addGateway(owner);
        String uid = Harness.server.addUser("13707000039", "pass1234");
        // The owner's invite goes through the API, not the UI; the code it issues is read back
        // below.
        api("app/invite/code", owner, "gatewayid", gateway, "phone", "13707000039");
        Activity finder = Harness.login("13707000039", "pass1234");
        click(finder, R.id.btn_gateway_list_invite);
        Activity join = Harness.next(finder);
        // The code typed is the one the server last sent to this phone.
        type(join, R.id.edt_sub_add_gateway, Harness.server.lastCodeSentTo("13707000039"));
        click(join, R.id.btn_sub_add_gateway);
        assertTrue(toastIs(R.string.operation_success));
        assertTrue(join.isFinishing());
        // The joined binding carries role 0.
        assertEquals(0, gatewayRow(uid, gateway).getInt("role"));
        comeBack(finder);
        final ListView list = (ListView) finder.findViewById(R.id.lv_gatewaylist_all);
        // Back on the finder, the list reloads to show the new gateway as its one row.
        assertTrue(Harness.waitFor(() -> rows(list) == 1));
    }

    @Test
    public void aWrongInviteCodeJoinsNothing() {
        String uid = Harness.server.addUser("13707000040", "pass1234");
        Activity finder = Harness.login("13707000040", "pass1234");
        click(finder, R.id.btn_gateway_list_invite);
        Activity join = Harness.next(finder);
        // A code the server never issued.
        type(join, R.id.edt_sub_add_gateway, "12345");
        click(join, R.id.btn_sub_add_gateway);
        assertTrue(toastIs(R.string.operation_failed));
        // The join screen stays open so the user can try again.
        assertFalse(join.isFinishing());
        assertTrue(Harness.server.gatewayIds(uid).isEmpty());
    }
}
