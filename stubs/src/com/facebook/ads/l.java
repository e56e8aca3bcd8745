package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

/** Ad-network stand-in: a native ad (icon b, title d, call to action e, social context f). None is made. */
public class l {
    /** What to cache with the ads. */
    public enum b_2 { e }

    public Object b() {
        return null;
    }

    public String d() {
        return null;
    }

    public String e() {
        return null;
    }

    public String f() {
        return null;
    }

    /** Shows the icon in the view. */
    public static void a(Object icon, ImageView view) {
    }

    /** Registers the views that react to clicks. */
    public void a(View container, List<View> clickableViews) {
    }
}
