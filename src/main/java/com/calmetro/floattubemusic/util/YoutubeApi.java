/*
 * Builds query URLs on a fixed base with the key appended and sends them through one shared
 * OkHttpClient. Playlist pages are fetched synchronously and returned as plain id lists, so
 * callers must be off the main thread. Video details go through AppHelper's asynchronous call on
 * the same client and URL builder.
 */
package com.calmetro.floattubemusic.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Calls to the YouTube Data API v3.
 */
public class YoutubeApi {
    /** The last entry of fetchPlaylistVideoIds when the playlist has no next page. */
    public static final String NO_NEXT_PAGE = "no next page";
    /** The API's base URL; the system property youtube.api.url points it elsewhere. */
    static final String API_URL = System.getProperty("youtube.api.url",
            "https://www.googleapis.com/youtube/v3/");
    static final String API_KEY = "YOUR_API_KEY";
    /**
     * Serves as both the page size of playlist requests and the batch size of the joined id
     * strings.
     */
    private static final int MAX_RESULTS = 50;
    static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Fetches one page of the playlist's video ids; the next page token, or NO_NEXT_PAGE, is
     * added last. An empty pageToken fetches the first page.
     */
    public static List<String> fetchPlaylistVideoIds(String pageToken, String playlistId,
                                                     String part, String fields)
            throws IOException, JSONException {
        JSONObject page = get("playlistItems?part=" + part + "&maxResults=" + MAX_RESULTS
                + "&playlistId=" + playlistId + "&fields=" + fields
                + (TextUtils.isEmpty(pageToken) ? "" : "&pageToken=" + pageToken));
        JSONArray items = page.getJSONArray("items");
        List<String> videoIds = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            videoIds.add(items.getJSONObject(i).getJSONObject("contentDetails").getString("videoId"));
        }
        // Example: a 55-song playlist gives 50 ids plus a token on the first page, then 5 ids plus
        // NO_NEXT_PAGE on the second.
        videoIds.add(page.optString("nextPageToken", NO_NEXT_PAGE));
        return videoIds;
    }

    /**
     * Joins the video ids by commas, one string per 50 ids, as the videos endpoint takes them.
     */
    public static List<String> buildVideoIdParams(List<String> videoIds) {
        List<String> params = new ArrayList<>();
        // Example: 120 ids give three strings of 50, 50 and 20 ids; an empty list gives an empty
        // result.
        for (int i = 0; i < videoIds.size(); i += MAX_RESULTS) {
            params.add(TextUtils.join(",", videoIds.subList(i, Math.min(i + MAX_RESULTS, videoIds.size()))));
        }
        return params;
    }

    static Request request(String query) {
        // The query must already hold a question mark, since the key is joined with an ampersand.
        return new Request.Builder().url(API_URL + query + "&key=" + API_KEY).build();
    }

    private static JSONObject get(String query) throws IOException, JSONException {
        // Blocks until the reply arrives; a body that is not a JSON object throws JSONException.
        return new JSONObject(CLIENT.newCall(request(query)).execute().body().string());
    }
}
