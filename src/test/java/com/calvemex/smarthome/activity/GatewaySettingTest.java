/*
 * Drives the gateway detail screen through its sub-screens with the shared GatewayJobs helpers.
 * Each outcome is checked both on screen and on the test server: the user's cloud gateway row via
 * gatewayRow, the last message a gateway received via lastMessage, and the static Constants
 * fields. Most tests start from settings(), which opens the detail page from the home screen menu.
 * Sub-screens report back through giveBack, which hands a finished screen's result to the detail
 * page as if it had returned, and only then are the detail labels expected to change.
 */
package com.calvemex.smarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calvemex.smarthome.Harness;
import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.util.MD5Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The gateway's detail page: rename, unbind, upgrade, its Wi-Fi and its security password. */
@RunWith(RobolectricTestRunner.class)
public class GatewaySettingTest extends GatewayJobs {

    /**
     * Harness.gatewayId is the gateway this page shows, as the first test checks against the id
     * label.
     */
    private static Activity settings(String phone) {
        return Harness.menu(Harness.home(phone), R.string.gateway_setting_gateway_detail);
    }

    @Test
    public void theGatewayIsShownAndRenamed() throws Exception {
        Activity setting = settings("13707000021");
        final TextView id = (TextView) setting.findViewById(R.id.txt_gatewaysetting_code);
        // The id label is filled after a load, so it is polled rather than read at once.
        assertTrue(Harness.waitFor(() -> id.getText().toString().equals(Harness.gatewayId)));
        final TextView name = (TextView) setting.findViewById(R.id.txt_gatewaysetting_name);
        String shown = Harness.screen(setting);
        assertTrue(shown.contains(name.getText()) && shown.contains("13707000021") && shown.contains(text(R.string.online)));
        // A new gateway carries a default name of Gateway followed by four digits, which the next
        // test relies on when it checks that the name was left unchanged.
        assertTrue(name.getText().toString().matches("Gateway\\d{4}"));

        click(setting, R.id.rl_rename_gatewaySetting);
        Activity rename = Harness.next(setting);
        type(rename, R.id.et_nickname_gatewayRename, "Attic");
        click(rename, R.id.btn_ok_gatewayRename);
        assertTrue(toastIs(R.string.submitted_successfully));
        // The detail page gets the rename screen's result as if that screen had finished; the name
        // label is expected to show Attic only after this.
        giveBack(rename, setting);
        assertTrue(Harness.waitFor(() -> name.getText().toString().equals("Attic")));
        assertEquals("Attic", gatewayRow(Constants.USERID, Harness.gatewayId).getString("gatewayname"));
    }

    @Test
    public void aNameMustBeShortAndNotTakenByAnotherGatewayOfTheUser() throws Exception {
        Activity setting = settings("13707000022");
        // A second gateway of the same user is named Garage through the API, so the rename screen
        // has a name to clash with.
        String other = Harness.server.addGateway(Constants.USERID);
        api("edit/gateway/name", Constants.USERID, "gatewayid", other, "nickname", "Garage");
        click(setting, R.id.rl_rename_gatewaySetting);
        Activity rename = Harness.next(setting);
        type(rename, R.id.et_nickname_gatewayRename, "Boathouse");
        click(rename, R.id.btn_ok_gatewayRename);
        // Boathouse is refused for its length and Garage because another gateway already has it;
        // in both cases the screen stays open and the stored name keeps its Gateway prefix.
        assertTrue(toastIs(R.string.name_more_than));
        type(rename, R.id.et_nickname_gatewayRename, "Garage");
        click(rename, R.id.btn_ok_gatewayRename);
        assertTrue(toastIs(R.string.is_not_modify));
        assertTrue(!rename.isFinishing());
        assertTrue(gatewayRow(Constants.USERID, Harness.gatewayId).getString("gatewayname").startsWith("Gateway"));
    }

    @Test
    public void theOwnerUnbindsTheGateway() throws Exception {
        Activity setting = settings("13707000023");
        click(setting, R.id.btn_gateway_setting_delete);
        // The positive button of the confirmation dialog unbinds; press also idles the main looper
        // so the click is handled before the next screen is read.
        press(AlertDialog.BUTTON_POSITIVE);
        Activity finder = Harness.next(setting);
        assertTrue(finder instanceof GatewayFinderActivity);
        assertTrue(ShadowToast.showedToast(text(R.string.gateway_unbind_success)));
        // Unbinding also sends the gateway a message, which is checked here only by its type
        // field.
        assertEquals(10, lastMessage().getInt("type"));
        assertTrue(Harness.server.gatewayIds(Constants.USERID).isEmpty());
        // no default gateway is left for the next start
        assertEquals(View.GONE, finder.findViewById(R.id.layout_gatewaylist_default).getVisibility());
    }

    @Test
    public void onlyTheOwnerMayUnbindOrSetTheSecurityPassword() throws Exception {
        String owner = Harness.server.addUser("13707000024", "pass1234");
        // The sub-user joins through the owner's invite code, so it sees the gateway without
        // owning it; both owner-only controls must then be hidden.
        subUser(owner, Harness.server.addGateway(owner), "13707000025");
        Activity setting = Harness.menu(Harness.enter("13707000025"), R.string.gateway_setting_gateway_detail);
        assertEquals(View.GONE, setting.findViewById(R.id.btn_gateway_setting_delete).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.ll_gateway_security_password).getVisibility());
    }

    @Test
    public void anOlderFirmwareIsUpgraded() throws Exception {
        Activity home = Harness.home("13707000026");
        // Firmware 11 is displayed as V1.1, and after the upgrade the same label must read V1.2.
        Harness.server.setGatewayFirmware(Harness.gatewayId, 11);
        Activity setting = Harness.menu(home, R.string.gateway_setting_gateway_detail);
        final TextView version = (TextView) setting.findViewById(R.id.txt_gatewaysetting_version);
        assertTrue(Harness.waitFor(() -> version.getText().toString().equals("V1.1")));
        click(setting, R.id.rl_gateway_version);
        assertTrue(Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        press(AlertDialog.BUTTON_NEGATIVE);    // the screen puts "yes" on the negative button
        Activity load = Harness.next(setting);
        assertTrue(Harness.waitFor(() -> lastMessage().getInt("type") == 18));
        // the wait screen asks every 10 s until the cloud has no upgrade pending any more
        for (int i = 0; i < 10 && !load.isFinishing(); i++) {
            // Each round moves the clock 10 s to fire the next poll; at most 10 rounds, 100
            // simulated seconds, and the loop stops early once the wait screen finishes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Harness.settle(300);
        }
        assertTrue(ShadowToast.showedToast(text(R.string.gateway_update_success)));
        giveBack(load, setting);
        assertTrue(Harness.waitFor(() -> version.getText().toString().equals("V1.2")));
    }

    @Test
    public void anUpToDateGatewayIsNotUpgraded() {
        Activity setting = settings("13707000027");
        click(setting, R.id.rl_gateway_version);
        // The default firmware counts as current, so the click shows only this toast and opens no
        // dialog.
        assertTrue(toastIs(R.string.it_is_the_last_version));
    }

    @Test
    public void theGatewaysWifiIsChanged() throws Exception {
        // Scan results are set before any screen opens; neither SSID starts with Constants.AP, so
        // around marks both as WPA2 networks.
        around("HomeNet", "NewNet");
        Activity setting = settings("13707000028");
        click(setting, R.id.ll_gateway_change_wifi);
        Activity wan = Harness.next(setting);
        click(wan, R.id.btn_checkgatewaystate_next);
        Activity wifi = Harness.next(wan);
        // Submitting with an empty SSID is refused first and keeps the screen open for the retry
        // below.
        click(wifi, R.id.btn_bindgateway_next);
        assertTrue(toastIs(R.string.none_wifi_name));
        type(wifi, R.id.edt_ssid, "NewNet");
        type(wifi, R.id.edt_wifipwd, "newpass1");
        click(wifi, R.id.btn_bindgateway_next);
        assertTrue(toastIs(R.string.change_wifi_success));
        assertTrue(wifi.isFinishing());
        JSONObject sent = lastMessage();
        // The new SSID reaches the gateway inside the msg object of the last message it received.
        assertEquals(16, sent.getInt("type"));
        assertEquals("NewNet", sent.getJSONObject("msg").getString("wifi_ssid"));
    }

    @Test
    public void theSecurityPasswordIsSetOnceTheLoginPasswordIsConfirmed() throws Exception {
        Activity setting = settings("13707000029");
        click(setting, R.id.ll_gateway_security_password);
        Activity check = Harness.next(setting);
        type(check, R.id.edt_password_login, "pass9999");
        click(check, R.id.btn_sure_security);
        // A wrong login password keeps the user on the check screen; the right one for this
        // account is pass1234.
        assertTrue(toastIs(R.string.wrong_password));
        type(check, R.id.edt_password_login, "pass1234");
        click(check, R.id.btn_sure_security);
        Activity set = Harness.next(check);
        type(set, R.id.edt_password_security, "2468");
        type(set, R.id.edt_password_security_again, "2469");
        click(set, R.id.btn_sure_security_password);
        assertTrue(toastIs(R.string.password_none_same));
        type(set, R.id.edt_password_security_again, "2468");
        click(set, R.id.btn_sure_security_password);
        assertTrue(toastIs(R.string.set_security_password_success));
        // Both the cloud row and the in-memory Constants.SECURITYPWD hold the MD5 of the digits,
        // never the digits themselves.
        assertEquals(MD5Util.MD5("2468"), gatewayRow(Constants.USERID, Harness.gatewayId).getString("secret"));
        assertEquals(MD5Util.MD5("2468"), Constants.SECURITYPWD);
    }
}
