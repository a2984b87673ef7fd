/*
 * Wraps the app's default SharedPreferences. with() builds a new wrapper on every call, each save
 * writes one key, and the getters return the stored value or the default that was passed in.
 */
package org.telegram.gps.push.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {
    private final SharedPreferences preferences;

    private Prefs(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Prefs with(Context context) {
        return new Prefs(context);
    }

    public void save(String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk later, so a read straight
        // after save already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void save(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void save(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}
