/*
 * Parses the APK channel string as a JSON object and copies each key with its string value into a
 * new HashMap.
 */
package com.b.a.channel;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelJsonReader {

    public static Map<String, String> readJsonMap(File file) {
        try {
            String entryValue = ApkSigningReader.readChannelValue(file);
            if (entryValue == null) {
                return null;
            }
            // A missing channel entry gives null, while an empty object such as {} gives an empty
            // map; invalid JSON or a failing getString also ends in null.
            JSONObject jsonObject = new JSONObject(entryValue);
            Iterator<?> iterator = jsonObject.keys();
            Map<String, String> resultMap = new HashMap<>();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                String value = jsonObject.getString(key);
                resultMap.put(key, value);
            }
            return resultMap;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
