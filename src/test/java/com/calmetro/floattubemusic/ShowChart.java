/*
 * Clears the stored preferences and binds LoadingService so the activity goes through a first
 * start. It then walks the list by index, prints each song row, notes ad rows and waits on loading
 * rows. It stops at the no-more row, which makes the last row the only exit from the loop.
 */
package com.calmetro.floattubemusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.view.View;

import com.calmetro.floattubemusic.main.AppContext;
import com.calmetro.floattubemusic.main.LoadingService;
import com.calmetro.floattubemusic.util.PrefKeys;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start, not a test: a first start of MainActivity under Robolectric, against the stand-in
 * server, printing each row of the chart while scrolling down it as a user would.
 * Run it with: mvn -q test -Dtest=ShowChart
 */
public class ShowChart extends AppTestBase {

    @Test
    public void show() throws Exception {
        // An empty preferences file makes the app behave as on a first start.
        prefs(PrefKeys.PREFS_NAME).edit().clear().commit();
        // Hands bindService for LoadingService the binder of a service built by Robolectric, so
        // the activity's bind goes through in this test.
        shadowOf(AppContext.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName(AppContext.getInstance(), LoadingService.class),
                Robolectric.setupService(LoadingService.class).onBind(null));
        Activity activity = open("null");
        waitFor(() -> count(activity) > 0);
        for (int i = 0; ; i++) {
            View row = row(activity, i);
            if (row.findViewById(R.id.title_tv) != null) {
                System.out.println(text(row, R.id.rank_tv) + ". " + text(row, R.id.title_tv) + " - "
                        + text(row, R.id.channel_tv) + " (" + text(row, R.id.duration_tv) + ", "
                        + text(row, R.id.views_tv) + ")");
            } else if (row.findViewById(R.id.native_ad_ll) != null) {
                System.out.println("   [ad row: no ad served, collapsed]");
            } else if (row.findViewById(R.id.no_more_result_ll) != null) {
                System.out.println("   [no more]");
                return;
            } else {
                // footer keeps the index of the loading row, and i-- makes the loop visit that
                // same index again after the wait, where the next page's first song now sits.
                final int footer = i--;
                System.out.println("   [loading the next page]");
                // Waits until a row is shown at that index and it is no longer the loading row.
                waitFor(() -> shown(activity, footer) != null
                        && shown(activity, footer).findViewById(R.id.loading_rl) == null);
            }
        }
    }
}
