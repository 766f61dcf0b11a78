/*
 * Sets up process-wide state when the application starts: it stores itself in the static instance,
 * starts the crash-reporting library and configures the shared image loader before any screen can
 * use it. It also holds static slots, for the current activity, the current gateway, a bundle and
 * a push flag, that any class can read and write. Activities registered through addActivity are
 * finished in onTerminate before the process exits.
 */
package com.calvemex.smarthome.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bugtags.library.Bugtags;
import com.calvemex.smarthome.bean.GatewayBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 应用程序
 */
public class CustomApplication extends Application {

    /**
     * Holds strong references to every activity added, until onTerminate finishes them.
     */
    private List<Activity> activities = new ArrayList<Activity>();


    /**
     * Null until setActivity is called.
     */
    private static Activity myActivity;//保存当前页面

    public static void setActivity(Activity activity) {
        myActivity = activity;
    }

    public static Activity getActivity() {
        return myActivity;
    }

    /**
     * The gateway set most recently through setGatewayBean, shared by the whole process.
     */
    private static GatewayBean myGatewayBean;

    public static void setGatewayBean(GatewayBean gatewayBean) {
        myGatewayBean = gatewayBean;
    }

    public static GatewayBean getGatewayBean() {
        return myGatewayBean;
    }


    public static Bundle bundle;
    public static boolean pushTapped = false;

    /**
     * Stays null until onCreate runs.
     */
    public static CustomApplication instance;

    /**
     * 添加活动
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 用于关闭所有的活动
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            activity.finish();
        }
        // Ends the process after every registered activity has been told to finish.
        System.exit(0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Bugtags.start("YOUR_BUGTAGS_APP_KEY", this, 0);
        // Three download threads, a 5000 ms connect timeout and a 30000 ms read timeout. The
        // loader has to be initialised here, before any image request.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder
                (this).threadPoolSize(3).imageDownloader(new BaseImageDownloader
                (this, 5000, 30000))
                .writeDebugLogs()
                .build();//开始构建
        ImageLoader.getInstance().init(config);
    }
}
