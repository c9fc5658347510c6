/*
 * Gson model carrying an album id and its description text, both mapped to snake_case JSON keys.
 */
package com.weldalor.readmi.api.model;

import com.google.gson.annotations.SerializedName;

public final class AlbumDescription {
    @SerializedName("album_id")
    public String albumId;
    @SerializedName("description")
    public String description;
}
