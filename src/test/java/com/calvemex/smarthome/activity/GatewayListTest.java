/*
 * Checks the gateway list screen and its data helper through the shared Harness flows. A chosen
 * gateway is restored on a fresh launch, and an offline gateway in the list only raises a toast
 * and starts nothing. The HttpUtil list pull tells its handler and returns the gateways, and a
 * detail screen that finds its gateway offline falls back to the finder screen.
 */
package com.calvemex.smarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.calvemex.smarthome.Harness;
import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.application.CustomApplication;
import com.calvemex.smarthome.bean.GatewayBean;
import com.calvemex.smarthome.util.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The gateway list: the choice is kept as the default gateway; offline gateways are refused. */
@RunWith(RobolectricTestRunner.class)
public class GatewayListTest extends GatewayJobs {

    @Test
    public void theChosenGatewayOpensAtTheNextStart() {
        Harness.home("13707000001");
        String chosen = Harness.gatewayId;
        // the app starts again in a new process: auto-login goes straight to the chosen gateway
        CustomApplication.setGatewayBean(null);
        Constants.GATEWAY_ID = "";
        Activity next = Harness.next(Harness.launch());
        assertTrue(next instanceof MainActivity);
        assertEquals(chosen, Constants.GATEWAY_ID);
    }

    @Test
    public void anOfflineGatewayCannotBeChosen() {
        String uid = Harness.server.addUser("13707000002", "pass1234");
        Harness.server.setGatewayOnline(Harness.server.addGateway(uid), false);
        Activity finder = Harness.login("13707000002", "pass1234");
        final ListView list = (ListView) finder.findViewById(R.id.lv_gatewaylist_all);
        // The list fills asynchronously; the settle that follows lets the row views bind, so the
        // offline label is on screen before it is read.
        assertTrue(Harness.waitFor(() -> rows(list) > 0));
        Harness.settle(200);
        assertTrue(Harness.screen(finder).contains(text(R.string.not_online)));
        // performItemClick positions count header views, so the position used here has to allow
        // for any header the list carries.
        list.performItemClick(null, 1, 0);
        assertTrue(toastIs(R.string.gateway_list_warming));
        Harness.settle(300);
        // No activity may start after the refusal; the 300 ms settle gives any late navigation
        // time to show up.
        assertNull(shadowOf(finder).getNextStartedActivity());
    }

    @Test
    public void theListHelperTellsItsHandlerWhenTheGatewaysArrive() {
        Harness.gateway("13707000004");
        Harness.login("13707000004", "pass1234");
        final List<Integer> told = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                told.add(msg.what);
            }
        };
        // The returned list is read only after the handler has been told, since the test expects
        // its contents to be ready only then.
        List<GatewayBean> list = HttpUtil.getInstant(RuntimeEnvironment.getApplication()).pullGatewayListDate(handler);
        assertTrue(Harness.waitFor(() -> !told.isEmpty()));
        assertEquals(Harness.gatewayId, list.get(0).getGatewayId());
    }

    @Test
    public void aWaitingDialogSendsBackToTheListWhenTheGatewayWentOffline() {
        Activity setting = Harness.menu(Harness.home("13707000003"), R.string.gateway_setting_gateway_detail);
        // The gateway goes offline after the detail page is already open, so the check happens on
        // the version click and not on entry.
        Harness.server.setGatewayOnline(Harness.gatewayId, false);
        click(setting, R.id.rl_gateway_version);
        assertTrue(Harness.next(setting) instanceof GatewayFinderActivity);
        assertTrue(ShadowToast.showedToast(text(R.string.gateway_list_warming)));
    }
}
