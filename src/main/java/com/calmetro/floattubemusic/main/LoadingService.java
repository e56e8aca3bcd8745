/*
 * Loads pages one at a time on a worker thread that the binder starts. Each page's ids are fetched
 * synchronously, and then its details are requested asynchronously. The details callback saves the
 * songs and only then starts the next page, so pages never overlap. The chain ends at the last
 * page or at the first error, which is only logged.
 */
package com.calmetro.floattubemusic.main;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.calmetro.floattubemusic.fragment.TopListFragment;
import com.calmetro.floattubemusic.module.MusicBean;
import com.calmetro.floattubemusic.util.AppHelper;
import com.calmetro.floattubemusic.util.YoutubeApi;

import org.json.JSONException;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Fills the daily cache: stores every song of a playlist, in playlist order.
 */
public class LoadingService extends Service {
    private final LoadingBinder binder = new LoadingBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LoadingBinder extends Binder {
        public void startLoading(final String playlistId) {
            // An empty token asks YoutubeApi for the first page, and the new thread keeps that
            // blocking fetch off the caller's thread.
            new Thread(() -> loadPage(playlistId, "")).start();
        }
    }

    /**
     * Stores one page, then goes on to the next; a failed page ends the loading.
     */
    private void loadPage(final String playlistId, String pageToken) {
        try {
            List<String> videoIds = YoutubeApi.fetchPlaylistVideoIds(pageToken, playlistId,
                    TopListFragment.PART_CONTENT_DETAILS, TopListFragment.FIELDS_PARAM);
            // The last entry is the next page token or NO_NEXT_PAGE, not an id. Pages are asked
            // for at most 50 ids, which buildVideoIdParams joins into one string, so index 0
            // carries the whole page.
            final String nextPageToken = videoIds.remove(videoIds.size() - 1);
            AppHelper.requestVideoDetails(YoutubeApi.buildVideoIdParams(videoIds).get(0), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.w("LoadingService", "loading stopped", e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // parseMusicList turns a malformed reply into IllegalStateException. It is
                        // routed to onFailure, so it is logged like a network error and no further
                        // page is loaded.
                        for (MusicBean song : AppHelper.parseMusicList(response.body().string(), playlistId)) {
                            song.save();
                        }
                    } catch (IllegalStateException e) {
                        onFailure(call, new IOException(e));
                        return;
                    }
                    // This call runs on the HTTP client's callback thread and only after this page
                    // is saved, which keeps the stored rows in playlist order.
                    if (!YoutubeApi.NO_NEXT_PAGE.equals(nextPageToken)) {
                        loadPage(playlistId, nextPageToken);
                    }
                }
            });
        } catch (IOException | JSONException e) {
            Log.w("LoadingService", "loading stopped", e);
        }
    }
}
