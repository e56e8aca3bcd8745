package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

/** Ad-network stand-in: a native ad. None is made. */
public class NativeAd {
    /** What to cache with the ads. */
    public enum MediaCacheFlag { ALL }

    /**
     * Always null here, where the real ad returns its loaded icon; the title, call to action and
     * social context getters below are null too.
     */
    public Object getAdIcon() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    /** Shows the icon in the view. */
    public static void downloadAndDisplayImage(Object icon, ImageView view) {
    }

    /** Registers the views that react to clicks. */
    public void registerViewForInteraction(View container, List<View> clickableViews) {
    }
}
