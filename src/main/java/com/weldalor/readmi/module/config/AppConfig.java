package com.weldalor.readmi.module.config;

import android.content.Context;

import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.util.PreferenceStore;

/**
 * Settings that the app keeps or is given.
 */
public final class AppConfig {

    private AppConfig() {
    }

    /** The device uuid that the daily device report got back (null until a report succeeded). */
    public static String getDeviceUuid(Context context) {
        return PreferenceStore.getInstance(context).getString("device_uuid");
    }

    /** Where the square banner comes from: the back end's ad list; empty when none is set. */
    public static String getBannerConfig(Context context) {
        return ApiClient.baseUrl(context);
    }
}
