/*
 * Adds no fields: the copy constructor only changes the class, and so the table, that a song is
 * saved into.
 */
package com.calmetro.floattubemusic.module;

/**
 * A song the user played, stored in its own table, the latest last.
 */
public class RecentlyPlayedBean extends MusicBean {
    public RecentlyPlayedBean() {
    }

    public RecentlyPlayedBean(MusicBean song) {
        super(song);
    }
}
