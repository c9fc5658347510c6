/*
 * Keeps string values in one private shared-preferences file through a single, lazily created
 * instance; getInstance builds it on the first call, and getString and putString2 then read and
 * write by key.
 */
package com.weldalor.readmi.storage;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {

    
    private static PreferenceStore instance = null;
    private SharedPreferences preferences = null;

    private PreferenceStore(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }

        preferences = context.getApplicationContext().getSharedPreferences(
                "corn-reading", Context.MODE_PRIVATE);
    }

    
    public static PreferenceStore getInstance(Context context) {
        // Only the first call's context is used; later contexts are ignored.
        if (instance == null) {
            instance = new PreferenceStore(context);
        }

        return instance;
    }

    public final String getString(String key) {
        // Returns null for a missing key.
        return preferences.getString(key, null);
    }

    public final void putString2(String key, String value) {
        // apply() writes to disk asynchronously.
        preferences.edit().putString(key, value).apply();
    }
}
