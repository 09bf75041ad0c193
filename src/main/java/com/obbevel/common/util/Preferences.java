/*
 * Wraps the app's default SharedPreferences. Getters return the given default for a missing key.
 * Each put or remove opens its own editor and applies it at once, so a later get on the same
 * preferences sees the new value while the disk write finishes in the background. Reading a key
 * with a different type than it was stored with throws ClassCastException.
 */
package com.obbevel.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The default shared preferences, where the players read the "obbevel.game.*" switches.
 */
public class Preferences {

    private final SharedPreferences prefs;

    public Preferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply rather than commit: the call returns before the disk write is done, and no success
        // flag is reported.
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
