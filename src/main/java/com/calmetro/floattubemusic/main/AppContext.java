/*
 * Keeps the running Application in a static field for code with no Context at hand, and starts
 * LitePal before any screen opens the database.
 */
package com.calmetro.floattubemusic.main;

import android.app.Application;

import org.litepal.LitePal;

public class AppContext extends Application {
    private static AppContext instance;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LitePal.initialize(this);
    }
}
