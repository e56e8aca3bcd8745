/*
 * Keeps one WebView, with JavaScript on, in a static field. It is added as an overlay window on
 * the first play command and reused by later ones, so each play only loads a new embed URL.
 * playVideo does nothing until that view exists. onDestroy removes the window and clears the
 * field, so the next play command builds a fresh view.
 */
package com.calmetro.floattubemusic.mintube;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.WindowManager;
import android.webkit.WebView;

/**
 * The floating player: a WebView over other apps that plays the YouTube embed player.
 */
public class PlayerService extends Service {
    /**
     * Only start intents with exactly this action create the view and play; all other intents are
     * ignored.
     */
    public static final String ACTION_PLAY = "com.shapps.ytube.action.playingweb";
    private static WebView player;

    /** Plays the video at that index of the playlist in the running player. */
    public static void playVideo(String videoId, String playlistId, int index) {
        if (player != null) {
            player.loadUrl("https://www.youtube.com/embed/" + videoId + "?autoplay=1&list="
                    + playlistId + "&index=" + index);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
            if (player == null) {
                player = new WebView(this);
                player.getSettings().setJavaScriptEnabled(true);
                // The overlay window type needs the draw-over-apps permission that AppHelper
                // checks. Not focusable, so input focus stays with the app underneath; the
                // translucent format keeps the page's transparency.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(player, params);
            }
            playVideo(intent.getStringExtra("VID_ID"), intent.getStringExtra("PLAYLIST_ID"),
                    intent.getIntExtra("INDEX", 0));
        }
        // Not sticky: a service the system kills is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(player);
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
