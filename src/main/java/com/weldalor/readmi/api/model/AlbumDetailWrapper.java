/*
 * Gson model that nests an AlbumDetail object under the album_detail JSON key.
 */
package com.weldalor.readmi.api.model;

import com.weldalor.readmi.model.AlbumDetail;
import com.google.gson.annotations.SerializedName;

public final class AlbumDetailWrapper {
  @SerializedName("album_detail")
  public AlbumDetail albumDetail;
}
