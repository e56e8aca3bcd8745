/*
 * Overrides only smoothScrollToPosition, giving each smooth scroll a LinearSmoothScroller with a
 * lower time per inch; plain scrolls are unchanged.
 */
package com.calmetro.floattubemusic.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * A LinearLayoutManager whose smooth scroll runs faster, so going back to the top of a long chart
 * takes little time.
 */
public class SpeedyLinearLayoutManager extends LinearLayoutManager {
    /**
     * Five milliseconds per inch, a fifth of LinearSmoothScroller's default of 25.
     */
    private static final float MILLISECONDS_PER_INCH = 5f;

    public SpeedyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // This is milliseconds per pixel: at 480 dpi it is about 0.0104, so 10,000 pixels
                // take roughly 104 ms.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
