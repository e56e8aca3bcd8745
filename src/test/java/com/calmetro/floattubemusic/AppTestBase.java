/*
 * Gives each test a fresh start and the helpers that drive the UI. Replies arrive on other threads
 * and their results are posted back, so tests run the main looper by hand through waitFor. row and
 * shown read the RecyclerView by adapter position, and text reads a TextView inside a row.
 */
package com.calmetro.floattubemusic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calmetro.floattubemusic.fragment.TopListFragment;
import com.calmetro.floattubemusic.main.AppContext;
import com.calmetro.floattubemusic.main.MainActivity;
import com.calmetro.floattubemusic.util.AppHelper;
import com.calmetro.floattubemusic.util.PrefKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubhost.StubServer;

/**
 * Starts the stand-in server and clears the fragment's shared ad list; today's cache date is
 * stored, so no test binds LoadingService unless it asks to.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        TopListFragment.adList.clear();
        // commit writes at once, so the date is in place before any activity reads it.
        prefs(PrefKeys.PREFS_NAME).edit()
                .putString(PrefKeys.KEY_LAST_UPDATE_DATE, AppHelper.getCurrentDate()).commit();
    }

    @After
    public void stopServer() {
        // Some tests stop the server themselves, so stopping it again is skipped.
        if (StubServer.running()) {
            StubServer.stop();
        }
    }

    public static android.content.SharedPreferences prefs(String name) {
        return AppContext.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public interface Condition {
        boolean holds() throws InterruptedException;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // Each round advances the looper by 50 ms of scheduled time and sleeps 20 ms of real time,
        // so both posted tasks and background threads move on.
        while (!condition.holds() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // This last check still passes a condition that became true right at the deadline.
        assertTrue("timed out", condition.holds());
    }

    /** Starts MainActivity with that region saved. */
    public static MainActivity open(String savedRegion) {
        // The region goes to its own preference file named region. setup takes the activity
        // through create, start, resume and becoming visible.
        prefs("region").edit().putString("region", savedRegion).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static int count(Activity activity) {
        RecyclerView.Adapter<?> adapter = list(activity).getAdapter();
        // Zero until the fragment has set an adapter.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    public static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.top_recycler_view);
    }

    /** The row shown at that adapter position, or null. */
    public static View shown(Activity activity, int position) {
        RecyclerView.ViewHolder holder = list(activity).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The row at that adapter position, scrolled into view. */
    public static View row(Activity activity, int position) throws InterruptedException {
        // scrollToPosition takes effect at the next layout pass, so the row is awaited rather than
        // read at once.
        list(activity).scrollToPosition(position);
        waitFor(() -> shown(activity, position) != null);
        return shown(activity, position);
    }

    public static String text(View row, int id) {
        // Throws when the row has no TextView with that id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
