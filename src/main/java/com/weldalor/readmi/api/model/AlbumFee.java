/*
 * Gson model pairing an album id with an integer fee value.
 */
package com.weldalor.readmi.api.model;

import com.google.gson.annotations.SerializedName;

public final class AlbumFee {
  @SerializedName("album_id")
  public String albumId;
  @SerializedName("fee")
  public int fee;
}
