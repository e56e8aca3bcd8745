/*
 * Checks two things. The first open of a day fills the cache through LoadingService. A later open
 * then lists the whole chart from that cache without asking for playlist pages.
 */
package com.calmetro.floattubemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;

import com.calmetro.floattubemusic.main.AppContext;
import com.calmetro.floattubemusic.main.LoadingService;
import com.calmetro.floattubemusic.module.MusicBean;
import com.calmetro.floattubemusic.util.AppHelper;
import com.calmetro.floattubemusic.util.PrefKeys;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;

import stubhost.StubServer;

public class CacheTest extends AppTestBase {

    @Test
    public void firstLoadOfTheDayCachesTheWholeChartForLaterScreens() throws Exception {
        // Clearing the preferences removes the last update date, so this open counts as the first
        // of the day.
        prefs(PrefKeys.PREFS_NAME).edit().clear().commit();
        new MusicBean("old01", "Yesterday", "", "", "", "", "PLtopUS0chart").save();
        // bindService now hands out a real LoadingService binder, so the app's binding reaches
        // loadPage.
        shadowOf(AppContext.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName(AppContext.getInstance(), LoadingService.class),
                Robolectric.setupService(LoadingService.class).onBind(null));
        Activity first = open("US");
        waitFor(() -> !AppHelper.isNotStored(MusicBean.class, "us55") && count(first) == 54);
        // 55 rows means only the chart's songs remain; the row saved beforehand under the same
        // playlist is no longer there.
        assertEquals(55, DataSupport.where("mPlaylistId = ?", "PLtopUS0chart").find(MusicBean.class).size());

        // The counter is reset so that the final assertion measures only the second open.
        StubServer.playlistItemsRequests = 0;
        Activity later = open("US");
        waitFor(() -> count(later) == 60);
        assertEquals("14", text(row(later, 14), R.id.rank_tv));
        assertEquals("Summer Dreams", text(row(later, 58), R.id.title_tv));
        assertNotNull(row(later, 59).findViewById(R.id.no_more_result_ll));
        // No playlist page was fetched, so all 60 rows came from the cache.
        assertEquals(0, StubServer.playlistItemsRequests);
    }
}
