package com.calvemex.smarthome;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start (README): the stand-in on loopback, the launcher screen opened on it, what it shows printed. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        System.out.println("Stand-in: HTTP " + Harness.server.baseUrl() + "  SIP " + Harness.server.sipAddress()
                + "  bind port " + Harness.server.bindPort());
        Activity first = Harness.launch();
        System.out.println(first.getClass().getSimpleName() + " shows:\n" + Harness.screen(first));
    }
}
