package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

/** Ad-network stand-in: a native ad. No ad network is here, so none is ever made. */
public class l {
    /** What to cache with the ads. */
    public enum b_2 { e }

    private l() {
    }

    /** The icon. */
    public Object b() {
        return null;
    }

    /** The title. */
    public String d() {
        return null;
    }

    /** The call to action. */
    public String e() {
        return null;
    }

    /** The social context. */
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
