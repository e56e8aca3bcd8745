/*
 * Drives the chart screen through its list rows and checks what each tap leaves behind: rows in
 * the bean tables, started services and the overlay WebView in the window manager. Each test opens
 * the US chart through chart(), then clicks views inside rows picked by index, and counts stored
 * entries with stored(). The play test grants the overlay permission before the chart opens. It
 * reports PlayerService as running only after the first tap and service start, and then checks the
 * row 16 tap against that same WebView.
 */
package com.calmetro.floattubemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.calmetro.floattubemusic.mintube.PlayerService;
import com.calmetro.floattubemusic.module.MusicBean;
import com.calmetro.floattubemusic.module.MyfavoriteBean;
import com.calmetro.floattubemusic.module.RecentlyPlayedBean;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;

public class PlayTest extends AppTestBase {

    /**
     * Counts the rows of the given bean's table whose mVideoId matches; the column is named
     * mVideoId because DataSupport builds its columns from the field names.
     */
    private static int stored(Class<? extends MusicBean> beanClass, String videoId) {
        return DataSupport.where("mVideoId = ?", videoId).find(beanClass).size();
    }

    /**
     * Blocks until count reports 54 rows, so that later row lookups by index find rows that are
     * already built.
     */
    private static Activity chart() throws InterruptedException {
        Activity activity = open("US");
        waitFor(() -> count(activity) == 54);
        return activity;
    }

    @Test
    public void heartStoresTheSongOnceAndUncheckingDeletesIt() throws Exception {
        // Saved before the chart opens, so row 1 (us02) must come up with its heart already
        // checked.
        new MyfavoriteBean(new MusicBean("us02", "Stored")).save();
        Activity activity = chart();
        CheckBox storedHeart = row(activity, 1).findViewById(R.id.love_cb);
        assertTrue(storedHeart.isChecked());
        storedHeart.performClick();
        // The click on its own removes the stored favourite; no adapter refresh is needed before
        // the table shows it gone.
        assertEquals(0, stored(MyfavoriteBean.class, "us02"));

        row(activity, 0).findViewById(R.id.love_cb).performClick();
        // Rebinds the rows, so the assertion below reads the state the adapter binds and not only
        // the CheckBox's own toggle from the click.
        list(activity).getAdapter().notifyDataSetChanged();
        assertTrue(((CheckBox) row(activity, 0).findViewById(R.id.love_cb)).isChecked());
        // Exactly one row shows that a single click stores the song once.
        assertEquals(1, stored(MyfavoriteBean.class, "us01"));
    }

    @Test
    public void tapWithPermissionPlaysTheSongAtItsRankAndStoresItAsRecentlyPlayed() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        Activity activity = chart();
        // Row 14 holds us14, and INDEX is 13, one below the row. Row 16 likewise gives index 15
        // further down.
        row(activity, 14).findViewById(R.id.ll_info_tv).performClick();
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals("com.shapps.ytube.action.playingweb", start.getAction());
        assertEquals("us14", start.getStringExtra("VID_ID"));
        assertEquals("PLtopUS0chart", start.getStringExtra("PLAYLIST_ID"));
        assertEquals(13, start.getIntExtra("INDEX", -1));

        // Builds the service from the captured intent so PlayerService receives the same VID_ID,
        // PLAYLIST_ID and INDEX extras; startCommand(0, 1) passes flags 0 and startId 1.
        ServiceController<PlayerService> player = Robolectric.buildService(PlayerService.class, start)
                .create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        // The overlay WebView is taken to be the last view added to the window manager.
        WebView web = (WebView) windows.getViews().get(windows.getViews().size() - 1);
        assertEquals("https://www.youtube.com/embed/us14?autoplay=1&list=PLtopUS0chart&index=13",
                shadowOf(web).getLastLoadedUrl());
        // From here on ActivityManager lists PlayerService as running, so the next tap is checked
        // on the WebView that is already loaded.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(activity, PlayerService.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        row(activity, 16).findViewById(R.id.rl_ablum).performClick();
        assertEquals("https://www.youtube.com/embed/us16?autoplay=1&list=PLtopUS0chart&index=15",
                shadowOf(web).getLastLoadedUrl());
        // Tapping us14 a second time must not add a second recently played row.
        row(activity, 14).findViewById(R.id.ll_info_tv).performClick();
        assertEquals(1, stored(RecentlyPlayedBean.class, "us14"));
        player.destroy();
        // Destroying the service must also take its WebView out of the window manager.
        assertFalse(windows.getViews().contains(web));
    }

    @Test
    public void tapWithoutPermissionAsksForIt() throws Exception {
        // setCanDrawOverlays(true) is not called here, so the tap must open the overlay settings
        // screen and start no service.
        Activity activity = chart();
        row(activity, 0).findViewById(R.id.rl_ablum).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
