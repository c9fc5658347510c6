/*
 * One audio category entry, pairing its numeric id with its display name, parsed by Gson.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;

public final class AudioCategory {
    @SerializedName("audio_category_id")
    public int audioCategoryId;
    @SerializedName("name")
    public String name;
}
