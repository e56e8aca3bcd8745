/*
 * Maps each chart to its playlist id; NORMAL starts empty and gets its id through setPlaylistId.
 */
package com.calmetro.floattubemusic.util;

/**
 * The charts: each country's is named by its country code; NORMAL takes a given playlist.
 */
public enum Region {
    NORMAL(""),
    US("PLtopUS0chart"),
    GB("PLtopGB0chart"),
    KR("PLtopKR0chart");

    private String playlistId;

    Region(String playlistId) {
        this.playlistId = playlistId;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    /**
     * Each enum constant is one shared instance, so a set id holds for all users until the process
     * ends.
     */
    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }
}
