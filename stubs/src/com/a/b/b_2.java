package com.a.b;

import android.util.Log;

/** Analytics stand-in: no analytics service is here, so the screen name is only logged. */
public class b_2 {
    public static void a(String screenName) {
        Log.i("Analytics", "screen: " + screenName);
    }
}
