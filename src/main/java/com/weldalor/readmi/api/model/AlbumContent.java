/*
 * Gson model pairing an album id with its text content under snake_case JSON keys.
 */
package com.weldalor.readmi.api.model;

import com.google.gson.annotations.SerializedName;

public final class AlbumContent {

    @SerializedName("album_id")
    public String albumId;
    @SerializedName("content")
    public String content;
}
