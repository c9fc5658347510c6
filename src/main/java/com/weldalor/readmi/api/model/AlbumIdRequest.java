/*
 * Gson request body carrying only an album id under album_id.
 */
package com.weldalor.readmi.api.model;

import com.google.gson.annotations.SerializedName;

public final class AlbumIdRequest {
  @SerializedName("album_id")
  public String albumId;
}
