/*
 * Gson model pairing an album id with an is_public flag held as an int.
 */
package com.weldalor.readmi.api.model;

import com.google.gson.annotations.SerializedName;

public final class AlbumVisibility {
    @SerializedName("album_id")
    public String albumId;
    @SerializedName("is_public")
    public int isPublic;
}
