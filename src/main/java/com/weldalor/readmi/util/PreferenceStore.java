/*
 * Lazily creates one shared wrapper around a private SharedPreferences file. The first getInstance
 * call fixes the context, and later calls ignore theirs. Writes go through apply, so they update
 * memory at once and reach disk asynchronously.
 */
package com.weldalor.readmi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * - 偏好设置的帮助类.
 */
public final class PreferenceStore {
    private static PreferenceStore instance;

    public SharedPreferences preferences;

    private PreferenceStore(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }

        // The application context is used rather than the caller's, so the singleton does not hold
        // on to an activity.
        preferences
                = context.getApplicationContext()
                                   .getSharedPreferences("corn-reading", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; a null context fails
     * only on that first creation.
     */
    public synchronized static PreferenceStore getInstance(final Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }

        return instance;
    }

    public final void remove2(final String key) {
        preferences.edit()
                   .remove(key)
                   .apply();
    }

    public final void putString2(final String key, final String value) {
        preferences.edit()
                   .putString(key, value)
                   .apply();
    }

    public final void putBoolean2(final String key, final boolean value) {
        preferences.edit()
                   .putBoolean(key, value)
                   .apply();
    }

    public final String getString(final String key) {
        // Missing keys read as null.
        return preferences.getString(key, null);
    }

    public final boolean getBoolean(final String key, final boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
}
