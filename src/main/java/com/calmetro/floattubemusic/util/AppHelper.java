/*
 * Turns YouTube video responses into songs and saves copies of songs into their own tables,
 * alongside small formatting and system checks. Requesting and parsing are separate steps, so a
 * caller such as LoadingService can parse the reply on the HTTP thread and save the rows itself.
 * The overlay checks gate PlayerService, whose window needs the draw-over-apps permission.
 */
package com.calmetro.floattubemusic.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.calmetro.floattubemusic.module.MusicBean;
import com.calmetro.floattubemusic.module.MyfavoriteBean;
import com.calmetro.floattubemusic.module.RecentlyPlayedBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Callback;

public class AppHelper {

    public static String getCurrentDate() {
        // Locale.US keeps the digits ASCII whatever the device locale, so stored dates compare as
        // equal strings.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Asks the videos endpoint for the details of the comma-joined ids; the callback runs on
     * the HTTP client's thread.
     */
    public static void requestVideoDetails(String videoIds, Callback callback) {
        // The part list asks for exactly the three objects that parseMusicList reads. Failures
        // reach onFailure.
        YoutubeApi.CLIENT.newCall(YoutubeApi.request("videos?part=snippet,contentDetails,statistics&id=" + videoIds))
                .enqueue(callback);
    }

    /**
     * One song per item of a videos response, in its order.
     */
    public static List<MusicBean> parseMusicList(String json, String playlistId) {
        List<MusicBean> songs = new ArrayList<>();
        try {
            // Any missing required key throws JSONException, which becomes a single
            // IllegalStateException for the whole reply, so no partial list is returned.
            JSONArray items = new JSONObject(json).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject snippet = item.getJSONObject("snippet");
                // Thumbnails are optional: a missing object or a missing high size gives the text
                // "Unknown", and a missing view count gives "0".
                JSONObject thumbnails = snippet.optJSONObject("thumbnails");
                JSONObject thumbnail = thumbnails == null ? null : thumbnails.optJSONObject("high");
                songs.add(new MusicBean(item.getString("id"), snippet.getString("title"),
                        snippet.getString("channelTitle"),
                        thumbnail == null ? "Unknown" : thumbnail.getString("url"),
                        formatDuration(item.getJSONObject("contentDetails").getString("duration")),
                        item.getJSONObject("statistics").optString("viewCount", "0"), playlistId));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("Unexpected YouTube response", e);
        }
        return songs;
    }

    /**
     * An ISO-8601 duration such as PT1H2M3S as h:mm:ss, or m:ss under an hour.
     */
    static String formatDuration(String isoDuration) {
        // Example: PT1H2M5S is 3725 seconds, which is not under 3600, so it prints 1:02:05. PT3M7S
        // is 187 seconds and prints 3:07. A string Duration.parse rejects throws
        // DateTimeParseException.
        long seconds = Duration.parse(isoDuration).getSeconds();
        return seconds < 3600
                ? String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)
                : String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static boolean isNotStored(Class<? extends MusicBean> beanClass, String videoId) {
        // True when the table of that class holds no row with this id; the condition names the
        // field as its column.
        return DataSupport.where("mVideoId = ?", videoId).find(beanClass).isEmpty();
    }

    public static void addToFavorites(List<MusicBean> songs, int position) {
        // Saves a fresh copy on every call with no check for an existing row; isNotStored can be
        // asked first.
        new MyfavoriteBean(songs.get(position)).save();
    }

    public static void addToRecentlyPlayed(List<MusicBean> songs, int position) {
        new RecentlyPlayedBean(songs.get(position)).save();
    }

    /** Whether the app may draw the floating player over other apps. */
    public static boolean checkPlayPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static void requestPlayPermission(Activity activity) {
        // Opens the system screen for this package. No answer comes back, so the check has to run
        // again when the user returns.
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }

    /** A play can start, so the host is told, only while the floating player may show. */
    public static boolean shouldNotifyPlay(Context context) {
        return checkPlayPermission(context);
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by class name among the services the system reports as running to this caller.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void logEvent(Context context, String event) {
        Log.i("AppHelper", "event: " + event);
    }
}
