/*
 * Checks three helpers: AppHelper.parseMusicList, which turns a videos response into MusicBeans,
 * YoutubeApi.fetchPlaylistVideoIds, which reads one playlist page from the local server, and
 * YoutubeApi.buildVideoIdParams, which splits ids into comma-joined groups.
 */
package com.calmetro.floattubemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.calmetro.floattubemusic.fragment.TopListFragment;
import com.calmetro.floattubemusic.module.MusicBean;
import com.calmetro.floattubemusic.util.AppHelper;
import com.calmetro.floattubemusic.util.YoutubeApi;

import org.json.JSONException;
import org.junit.Test;

import java.util.Collections;
import java.util.List;

public class RulesTest extends AppTestBase {

    /**
     * Fetches one playlist page with the same part and fields parameters that TopListFragment
     * uses.
     */
    private static List<String> page(String pageToken, String playlistId) throws Exception {
        return YoutubeApi.fetchPlaylistVideoIds(pageToken, playlistId,
                TopListFragment.PART_CONTENT_DETAILS, TopListFragment.FIELDS_PARAM);
    }

    @Test
    public void parseMusicListFormatsDurationsAndMarksMissingThumbnails() {
        // The keys and values are unquoted, which org.json's lenient parser accepts; the first
        // item has no thumbnails and the second has only a high one.
        List<MusicBean> songs = AppHelper.parseMusicList("{items:["
                + "{id:a,snippet:{title:A,channelTitle:C},contentDetails:{duration:PT45S},statistics:{viewCount:'7'}},"
                + "{id:b,snippet:{title:B,channelTitle:C,thumbnails:{high:{url:'http://t/b.jpg'}}},"
                + "contentDetails:{duration:PT1H0M9S},statistics:{viewCount:'8'}}]}", "PL");
        // PT45S has no hours or minutes and becomes 0:45; PT1H0M9S keeps the hour and pads minutes
        // and seconds to two digits, giving 1:00:09.
        assertEquals("0:45", songs.get(0).getDuration());
        assertEquals("Unknown", songs.get(0).getThumbnails());
        assertEquals("1:00:09", songs.get(1).getDuration());
        assertEquals("http://t/b.jpg", songs.get(1).getThumbnails());
        // A body that carries error instead of items is rejected with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> AppHelper.parseMusicList("{error:{}}", "PL"));
    }

    @Test
    public void playlistPagesEndWithTheNextPageTokenOrNoNextPage() throws Exception {
        List<String> first = page("", "PLtopUS0chart");
        // The first page holds fifty ids, and the next page token is appended as the 51st entry,
        // which is why get(50) serves as the token below.
        assertEquals(51, first.size());
        List<String> last = page(first.get(50), "PLtopUS0chart");
        assertEquals("us51", last.get(0));
        // The last page holds us51 to us55, so the NO_NEXT_PAGE marker follows at index 5.
        assertEquals(YoutubeApi.NO_NEXT_PAGE, last.get(5));
        // An unknown playlist gets a 404 error body from the server, and reading it fails with
        // JSONException.
        assertThrows(JSONException.class, () -> page("", "PLmissing"));
    }

    @Test
    public void videoIdParamsHoldFiftyIdsEach() {
        // 101 ids split into groups of 50, 50 and 1, so the third parameter is a single id.
        List<String> params = YoutubeApi.buildVideoIdParams(Collections.nCopies(101, "v"));
        assertEquals(3, params.size());
        assertEquals(String.join(",", Collections.nCopies(50, "v")), params.get(0));
        assertEquals("v", params.get(2));
    }
}
