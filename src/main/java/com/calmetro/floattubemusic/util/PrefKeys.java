/*
 * Keeps the preference file name and keys in one place for the app and the tests.
 */
package com.calmetro.floattubemusic.util;

/**
 * Names in the app's shared preferences.
 */
public class PrefKeys {
    public static final String PREFS_NAME = "floattube_prefs";
    /** The date of the last daily cache update, as AppHelper.getCurrentDate gives it. */
    public static final String KEY_LAST_UPDATE_DATE = "last_update_date";
}
