/*
 * Looks up one value in the JSON channel map of the installed APK, which is found through
 * ApplicationInfo.sourceDir.
 */
package com.b.a.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;

public final class ChannelReader {

    public static String getChannel(Context context, String key) {
        Map<String, String> resultMap = readChannelMap(context);
        // Null comes back both when the map cannot be read and when the key is absent.
        return resultMap == null ? null : resultMap.get(key);
    }

    private static Map<String, String> readChannelMap(Context context) {
        String apkFilePath = getApkPath(context);
        if (TextUtils.isEmpty(apkFilePath)) return null;
        return ChannelJsonReader.readJsonMap(new File(apkFilePath));
    }

    private static String getApkPath(Context context) {
        String apkFilePath = null;
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo == null) return null;
            apkFilePath = applicationInfo.sourceDir;
        } catch (Throwable e) { }
        return apkFilePath;
    }
}
