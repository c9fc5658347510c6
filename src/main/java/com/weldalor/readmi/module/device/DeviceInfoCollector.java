/*
 * Builds a new JSONObject on each call from the locale, network type, telephony operator, Build
 * fields, package name, display metrics, clock and time zone. Each value is written through
 * JsonUtils under its short key. Nothing is cached, so two calls differ at least in "rt".
 */
package com.weldalor.readmi.module.device;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.weldalor.readmi.util.JsonUtils;
import com.weldalor.readmi.util.NetworkUtils;

import org.json.JSONObject;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Collects the daily device report under the wire keys of api.model.DeviceInfo. Only what needs no
 * runtime permission is read; the rest (IMEI, IMSI, serial, MAC, Wi-Fi names, location) is sent
 * empty.
 */
public final class DeviceInfoCollector {

    private DeviceInfoCollector() {
    }

    public static JSONObject collect(Context context) {
        JSONObject json = new JSONObject();
        Locale locale = Locale.getDefault();
        JsonUtils.putString(json, "andid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        // Wall-clock milliseconds, stored as a double.
        JsonUtils.putDouble(json, "rt", System.currentTimeMillis());
        JsonUtils.putString(json, "lc", locale.getLanguage());
        JsonUtils.putString(json, "cc", locale.getCountry());
        JsonUtils.putInt(json, "nt", NetworkUtils.getNetworkType(context));
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony == null ? null : telephony.getNetworkOperator();
        // The operator string is the MCC followed by the MNC. For example, "12345" splits into mcc
        // "123" and mnc "45". With no telephony service or a string of 3 characters or fewer,
        // neither key is written.
        if (operator != null && operator.length() > 3) {
            JsonUtils.putString(json, "mcc", operator.substring(0, 3));
            JsonUtils.putString(json, "mnc", operator.substring(3));
        }
        // Without a telephony service, null is passed to putString under "cn".
        JsonUtils.putString(json, "cn", telephony == null ? null : telephony.getNetworkOperatorName());
        JsonUtils.putString(json, "osv", Build.VERSION.RELEASE);
        JsonUtils.putString(json, "brd", Build.BRAND);
        JsonUtils.putString(json, "dd", Build.MODEL);
        JsonUtils.putString(json, "dv", Build.MANUFACTURER);
        JsonUtils.putString(json, "pn", context.getPackageName());
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        JsonUtils.putInt(json, "sd", metrics.densityDpi);
        JsonUtils.putInt(json, "sw", metrics.widthPixels);
        JsonUtils.putInt(json, "sh", metrics.heightPixels);
        // Estimates the boot time as the current time minus the time since boot. For example, a
        // current time of 1,000,000 ms with 400,000 ms elapsed gives 600,000.
        JsonUtils.putDouble(json, "btt", System.currentTimeMillis() - SystemClock.elapsedRealtime());
        JsonUtils.putString(json, "utc", TimeZone.getDefault().getID());
        return json;
    }
}
