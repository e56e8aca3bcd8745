/*
 * Drives MainActivity and PlaylistActivity against StubServer and checks what the chart shows. It
 * covers the chart a region picks, ranks around ad rows, loading the next page at the footer,
 * error and retry states, and keeping the list across recreation. Loads run on other threads, so
 * every check waits through waitFor and the row helpers instead of reading the list at once.
 */
package com.calmetro.floattubemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmetro.floattubemusic.fragment.TopListFragment;
import com.calmetro.floattubemusic.main.MainActivity;
import com.calmetro.floattubemusic.main.PlaylistActivity;
import com.facebook.ads.NativeAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import stubhost.StubServer;

public class ChartTest extends AppTestBase {

    private static String firstTitle(Activity activity) throws InterruptedException {
        waitFor(() -> count(activity) > 0);
        return text(row(activity, 0), R.id.title_tv);
    }

    private static String snackbar(Activity activity) {
        // Null when no snackbar is on screen.
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Detaches the chart, which destroys its view, or attaches it again, which makes a new one. */
    private static void setAttached(MainActivity activity, boolean attached) {
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment chart = fragments.findFragmentById(android.R.id.content);
        FragmentTransaction change = fragments.beginTransaction();
        (attached ? change.attach(chart) : change.detach(chart)).commitNow();
    }

    /** The load just started ends while the chart's view is gone; then a new view is made. */
    private static void loadWithoutView(MainActivity activity) throws InterruptedException {
        setAttached(activity, false);
        // Real time lets the background load finish. idle then runs its posted result while the
        // chart has no view, and the new view must still show that outcome.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        setAttached(activity, true);
    }

    @Test
    public void firstStartDetectsAndSavesTheRegion() throws Exception {
        // StubServer maps the client address to a country. The saved text null marks a region that
        // has not been chosen yet.
        StubServer.GEO.put("127.0.0.1", "KR");
        MainActivity first = open("null");
        assertEquals("Faded Letters", firstTitle(first));
        assertEquals("KR", prefs("region").getString("region", null));
        // A rebuilt view must still show the KR chart.
        setAttached(first, false);
        setAttached(first, true);
        assertEquals("Faded Letters", firstTitle(first));

        // An unknown country code is still saved, but its chart falls back to the US one.
        StubServer.GEO.put("127.0.0.1", "ZZ");
        assertEquals("Hollow Roads", firstTitle(open("null")));
        assertEquals("ZZ", prefs("region").getString("region", null));

        // With no mapping the lookup finds nothing: the US chart shows and the saved value stays
        // null.
        StubServer.GEO.clear();
        assertEquals("Hollow Roads", firstTitle(open("null")));
        assertEquals("null", prefs("region").getString("region", null));
    }

    @Test
    public void savedRegionPicksItsChartAndAnUnknownOneFallsBackToUs() throws Exception {
        assertEquals("Midnight Gardens", firstTitle(open("GB")));
        // XX names no chart, so the US chart's first song shows.
        assertEquals("Hollow Roads", firstTitle(open("XX")));
    }

    @Test
    public void playlistListsItsSongsWithNoMoreFooter() throws Exception {
        Activity activity = Robolectric.buildActivity(PlaylistActivity.class,
                new Intent().putExtra("playlistId", "PLmixtape001")).setup().get();
        // Three songs and the footer make four rows.
        waitFor(() -> count(activity) == 4);
        View last = row(activity, 2);
        assertEquals("3", text(last, R.id.rank_tv));
        assertEquals("Live At The Harbor (Full Concert)", text(last, R.id.title_tv));
        // The hour form of formatDuration: 3725 seconds. The view count is then followed by two
        // spaces and Views.
        assertEquals("1:02:05", text(last, R.id.duration_tv));
        assertEquals("31337  Views", text(last, R.id.views_tv));
        assertEquals(View.VISIBLE, row(activity, 3).findViewById(R.id.no_more_result_ll).getVisibility());
    }

    @Test
    public void firstPageRanksSkipTheCollapsedAdRows() throws Exception {
        Activity activity = open("US");
        waitFor(() -> count(activity) == 54);
        // With the ad list empty, the ad row at 13 is hidden and takes no height. The row after it
        // shows rank 14, so ad rows take no rank.
        View ad = row(activity, 13).findViewById(R.id.native_ad_ll);
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(0, ad.getLayoutParams().height);
        assertEquals("14", text(row(activity, 14), R.id.rank_tv));
        assertEquals("Midnight Windows", text(row(activity, 14), R.id.title_tv));

        // Once ads are in the shared list, rebinding fills the same row and gives it its natural
        // height.
        TopListFragment.adList.addAll(Collections.nCopies(10, new NativeAd()));
        list(activity).getAdapter().notifyDataSetChanged();
        ad = row(activity, 13).findViewById(R.id.native_ad_ll);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, ad.getLayoutParams().height);
    }

    @Test
    public void scrollingToTheFooterLoadsTheLastPageAndNoMoreGoesToTheTop() throws Exception {
        Activity activity = open("US");
        waitFor(() -> count(activity) == 54);
        // Bringing row 53, the footer of the 54-row first page, into view asks for the second
        // playlist page.
        list(activity).scrollToPosition(53);
        waitFor(() -> StubServer.playlistItemsRequests == 2);
        // Without running the main looper, the new rows must not appear, even after a second.
        Thread.sleep(1000);
        assertEquals("the page joins the list on the main thread", 54, count(activity));
        row(activity, 53);
        // Once the looper runs, row 53 becomes a song row in place of the footer.
        waitFor(() -> shown(activity, 53) != null && shown(activity, 53).findViewById(R.id.title_tv) != null);
        assertEquals("55", text(row(activity, 57), R.id.rank_tv));
        assertEquals("Summer Dreams", text(row(activity, 57), R.id.title_tv));
        // The footer is now the no-more row at 58; clicking it must scroll back to the first row.
        row(activity, 58).findViewById(R.id.no_more_result_ll).performClick();
        waitFor(() -> ((LinearLayoutManager) list(activity).getLayoutManager())
                .findFirstVisibleItemPosition() == 0);
    }

    @Test
    public void failedLoadsShowErrorsAndRetryReloads() throws Exception {
        // With the server down the first load fails, showing the error layout and the network
        // snackbar.
        StubServer.stop();
        MainActivity activity = open("US");
        waitFor(() -> activity.findViewById(R.id.network_error_ll).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.network_failed), snackbar(activity));
        StubServer.start();
        activity.findViewById(R.id.retry_button).performClick();
        waitFor(() -> count(activity) == 54);

        // Now the footer's page load fails and offers its own retry. That retry must survive the
        // chart's view being rebuilt, both when it fails again and when it succeeds.
        StubServer.stop();
        row(activity, 53);
        waitFor(() -> row(activity, 53).findViewById(R.id.loading_retry).getVisibility() == View.VISIBLE);
        row(activity, 53).findViewById(R.id.loading_retry).performClick();
        loadWithoutView(activity);
        waitFor(() -> row(activity, 53).findViewById(R.id.loading_retry).getVisibility() == View.VISIBLE);
        StubServer.start();
        row(activity, 53).findViewById(R.id.loading_retry).performClick();
        loadWithoutView(activity);
        // 59 rows: the last page has joined and the no-more footer closes the list.
        waitFor(() -> count(activity) == 59);
        assertNotNull(row(activity, 58).findViewById(R.id.no_more_result_ll));

        // An unknown playlist gets the YouTube error snackbar.
        Activity missing = Robolectric.buildActivity(PlaylistActivity.class,
                new Intent().putExtra("playlistId", "PLmissing")).setup().get();
        waitFor(() -> missing.getString(R.string.youtube_error).equals(snackbar(missing)));
    }

    @Test
    public void rotationKeepsTheListWithoutReloading() throws Exception {
        prefs("region").edit().putString("region", "US").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> count(controller.get()) == 54);
        // recreate destroys and rebuilds the activity. The rows come back at once, with ranks
        // intact, after only the single first playlist request.
        controller.recreate();
        assertEquals(54, count(controller.get()));
        assertEquals("14", text(row(controller.get(), 14), R.id.rank_tv));
        assertEquals(1, StubServer.playlistItemsRequests);
    }
}
