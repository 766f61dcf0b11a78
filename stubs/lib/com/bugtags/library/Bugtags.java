// Stand-in for com.bugtags.library.Bugtags of the crash-report service SDK (not served by any
// registry). start does nothing: that service is outside this project and nothing in the app
// reads back from it, so a no-op is the right stand-in.
package com.bugtags.library;

import android.app.Application;

public class Bugtags {

    public static void start(String appKey, Application application, int invocationEvent) {
    }
}
