package com.zensatra.driver;

import android.app.Application;

/**
 * The host app's Application: the driver module reaches the running app through getInstance().
 */
public class AppController extends Application {

    private static AppController sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static AppController getInstance() {
        return sInstance;
    }
}
