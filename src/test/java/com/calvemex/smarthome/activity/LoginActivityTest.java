package com.calvemex.smarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calvemex.smarthome.Harness;
import com.calvemex.smarthome.R;
import com.calvemex.smarthome.app.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Test
    public void loginWithoutGatewayGoesToGatewayList() {
        String uid = Harness.server.addUser("13800000001", "secret1");
        Activity next = Harness.login("13800000001", "secret1");
        assertTrue(next instanceof GatewayFinderActivity);
        assertEquals(uid, Constants.USERID);
    }

    @Test
    public void choosingAGatewayOpensTheHomePage() {
        Activity home = Harness.home("13800000002");
        assertTrue(home instanceof MainActivity);
        assertEquals(Harness.gatewayId, Constants.GATEWAY_ID);
        System.out.println(Harness.screen(home));
    }
}
