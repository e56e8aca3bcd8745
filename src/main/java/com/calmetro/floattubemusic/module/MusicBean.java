/*
 * Holds the seven text fields of a song. Because the class extends DataSupport, LitePal stores
 * them as columns. Between components they travel as one string array through Parcelable. Only
 * getters are exposed, so a song is fixed once built. Subclasses copy a song through the protected
 * constructor so it is saved into their own tables.
 */
package com.calmetro.floattubemusic.module;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

/**
 * A song of a chart, stored in the daily cache under its playlist id.
 */
public class MusicBean extends DataSupport implements Parcelable {
    /**
     * The field names are also the column names that queries use, such as mVideoId in AppHelper
     * and mPlaylistId in the tests.
     */
    private String mVideoId;
    private String mTitle;
    private String mChannelTitle;
    private String mThumbnails;
    private String mDuration;
    private String mViewCount;
    private String mPlaylistId;

    public MusicBean() {
    }

    /**
     * A placeholder row, such as ("ad", "ad") for an ad row.
     */
    public MusicBean(String videoId, String title) {
        // The other five fields stay null.
        mVideoId = videoId;
        mTitle = title;
    }

    public MusicBean(String videoId, String title, String channelTitle, String thumbnails,
                     String duration, String viewCount, String playlistId) {
        mVideoId = videoId;
        mTitle = title;
        mChannelTitle = channelTitle;
        mThumbnails = thumbnails;
        mDuration = duration;
        mViewCount = viewCount;
        mPlaylistId = playlistId;
    }

    /**
     * A copy of the song, for the stored lists that extend this class.
     */
    protected MusicBean(MusicBean song) {
        this(song.mVideoId, song.mTitle, song.mChannelTitle, song.mThumbnails, song.mDuration,
                song.mViewCount, song.mPlaylistId);
    }

    public String getVideoId() {
        return mVideoId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getChannelTitle() {
        return mChannelTitle;
    }

    public String getThumbnails() {
        return mThumbnails;
    }

    public String getDuration() {
        return mDuration;
    }

    public String getViewCount() {
        return mViewCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array order is the order createFromParcel reads back, so a change on one side must
        // be matched on the other.
        dest.writeStringArray(new String[]{mVideoId, mTitle, mChannelTitle, mThumbnails,
                mDuration, mViewCount, mPlaylistId});
    }

    public static final Creator<MusicBean> CREATOR = new Creator<MusicBean>() {
        @Override
        public MusicBean createFromParcel(Parcel in) {
            String[] f = in.createStringArray();
            // Always yields a plain MusicBean, even when a subclass was written.
            return new MusicBean(f[0], f[1], f[2], f[3], f[4], f[5], f[6]);
        }

        @Override
        public MusicBean[] newArray(int size) {
            return new MusicBean[size];
        }
    };
}
