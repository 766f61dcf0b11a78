/*
 * Drives the add-gateway wizard end to end under Robolectric. A new user logs in, opens the add
 * screen and passes the state check to reach the hotspot step. The test then fakes joining the
 * gateway's hotspot with a Wi-Fi connection broadcast. aNewGatewayIsBoundAndNamed follows the
 * whole path through choosing the home Wi-Fi, binding and renaming, and checks the gateway row on
 * the server. theWizardNeedsTheHotspotAndAWifiName checks the refusals when no hotspot is seen or
 * no Wi-Fi is chosen. Each step's screen comes from Harness.next, so the clicks must follow the
 * wizard's order.
 */
package com.calvemex.smarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;

import com.calvemex.smarthome.Harness;
import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;


/**
 * The add-gateway wizard: the phone joins the new gateway's hotspot, hands it the home Wi-Fi in
 * the bind datagram (which the stand-in's gateway answers on loopback) and names it.
 */
@RunWith(RobolectricTestRunner.class)
public class BindGatewayTest extends GatewayJobs {

    /** The phone is now connected to that network, as the system announces it. */
    private static void connectedTo(String ssid) {
        // The shadow WifiManager's connection info is set before the broadcast, so a receiver that
        // reads getConnectionInfo when the broadcast arrives sees the new SSID. The same info is
        // also attached as EXTRA_WIFI_INFO.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi()).setConnectionInfo(info);
        Intent changed = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The NetworkInfo is built as a connected Wi-Fi network, so a receiver that checks its
        // state or type sees a finished connection, not one still in progress.
        changed.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        changed.putExtra(WifiManager.EXTRA_WIFI_INFO, info);
        RuntimeEnvironment.getApplication().sendBroadcast(changed);
    }

    /**
     * Each call adds a user with the given phone number and returns the hotspot step; each test
     * here passes its own number.
     */
    private static Activity firstStep(String phone) {
        Harness.server.addUser(phone, "pass1234");
        Activity finder = Harness.login(phone, "pass1234");
        click(finder, R.id.layout_gatewaylist_add);
        Activity check = Harness.next(finder);
        click(check, R.id.btn_checkgatewaystate_next);
        return Harness.next(check);
    }

    @Test
    public void aNewGatewayIsBoundAndNamed() throws Exception {
        Harness.server.gatewayInRange("BG7001");
        // The scan shows the home network and one hotspot whose SSID is the AP prefix plus the
        // gateway id, which is why the list below must hold exactly one row.
        around("HomeNet", Constants.AP + "BG7001");
        Activity step1 = firstStep("13707000011");
        // USERID is read after login, so it holds the new user's id, which is used later to find
        // the gateway row.
        String uid = Constants.USERID;
        ListView hotspots = (ListView) step1.findViewById(R.id.lv_bindGateway_step1);
        assertEquals(1, hotspots.getAdapter().getCount());
        hotspots.performItemClick(null, 0, 0);
        // Clicking the row does not by itself produce the success toast; the toast is checked only
        // after the broadcast names the hotspot's SSID.
        connectedTo(Constants.AP + "BG7001");
        assertTrue(toastIs(R.string.connect_ap_success));

        click(step1, R.id.btn_bindGateway_step1);
        Activity home = Harness.next(step1);
        ((ListView) home.findViewById(R.id.lv_bindgateway_wifi)).performItemClick(null, 0, 0);
        type(home, R.id.edt_wifipwd, "homepass");
        click(home, R.id.btn_bindgateway_next);
        final Activity info = Harness.next(home);
        // Binding goes over the network, so the test waits with waitLong rather than checking at
        // once.
        assertTrue(waitLong(() -> info.findViewById(R.id.layout_bindgatewayinfo_success).getVisibility() == View.VISIBLE));
        assertEquals("BG7001", Constants.GATEWAY_ID);
        assertEquals(1, gatewayRow(uid, "BG7001").getInt("role"));

        click(info, R.id.btn_start_info);
        Activity rename = Harness.next(info);
        // An empty name must first be refused with none_name and leave the screen open; the second
        // click below depends on this.
        click(rename, R.id.btn_ok_gatewayRename);
        assertTrue(toastIs(R.string.none_name));
        type(rename, R.id.et_nickname_gatewayRename, "Cottage");
        click(rename, R.id.btn_ok_gatewayRename);
        assertTrue(toastIs(R.string.successful_operation));
        assertTrue(rename.isFinishing());
        assertEquals("Cottage", gatewayRow(uid, "BG7001").getString("gatewayname"));
    }

    @Test
    public void theWizardNeedsTheHotspotAndAWifiName() {
        // Only the home network is in range, so there is no hotspot row and the list is hidden.
        around("HomeNet");
        Activity step1 = firstStep("13707000012");
        assertEquals(View.GONE, step1.findViewById(R.id.lv_bindGateway_step1).getVisibility());
        click(step1, R.id.btn_bindGateway_step1);
        assertTrue(toastIs(R.string.bind_gateway_ap));

        // The hotspot appears later and the phone joins it without a row being clicked, so the
        // connection broadcast alone is what lets the next click pass.
        around("HomeNet", Constants.AP + "BG7002");
        connectedTo(Constants.AP + "BG7002");
        assertTrue(toastIs(R.string.connect_ap_success));
        click(step1, R.id.btn_bindGateway_step1);
        Activity home = Harness.next(step1);
        // No home Wi-Fi row is chosen, so next is refused with none_wifi_name and the screen stays
        // open.
        click(home, R.id.btn_bindgateway_next);
        assertTrue(toastIs(R.string.none_wifi_name));
        assertTrue(!home.isFinishing());
    }
}
