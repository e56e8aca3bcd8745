/*
 * Adds no fields: the copy constructor only changes the class, and so the table, that a song is
 * saved into.
 */
package com.calmetro.floattubemusic.module;

/**
 * A song the user marked with the heart, stored in its own table.
 */
public class MyfavoriteBean extends MusicBean {
    public MyfavoriteBean() {
    }

    public MyfavoriteBean(MusicBean song) {
        super(song);
    }
}
