/*
 * Reads and writes string values in a single private SharedPreferences file, which every instance
 * opens by the same name.
 */
package com.alnonia.mobiledissector.sender.localstorage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The tracker's key/value store.
 */
public class AppPreferences {

    private static final String NAME = "mobiledissector";

    private SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * def is returned when the key is absent.
     */
    public String read(String key, String def) {
        return preferences.getString(key, def);
    }

    public void write(String key, String value) {
        // commit() writes synchronously before it returns, on the caller's thread, so a read right
        // after sees the value.
        preferences.edit().putString(key, value).commit();
    }

    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }
}
