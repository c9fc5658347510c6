/*
 * Gson request body that sends photo data as one string under photo_data.
 */
package com.weldalor.readmi.api.model;

import com.google.gson.annotations.SerializedName;

public final class PhotoDataRequest {
  @SerializedName("photo_data")
  public String photoData;
}
