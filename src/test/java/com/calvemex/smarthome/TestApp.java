package com.calvemex.smarthome;

import com.calvemex.smarthome.application.CustomApplication;

/**
 * The app's own Application for tests. Robolectric calls onTerminate after every test, which the
 * app answers with System.exit (a device never calls it); here it does nothing.
 */
public class TestApp extends CustomApplication {
    @Override
    public void onTerminate() {
    }
}
