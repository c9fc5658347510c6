/*
 * Gson model reporting a face count, a face photo id and a list of landscape ids.
 */
package com.weldalor.readmi.api.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public final class FaceLandscapeInfo {
  @SerializedName("face_num")
  public int faceNum;
  @SerializedName("face_photo_id")
  public int facePhotoId;
  @SerializedName("landscape_ids")
  public List<Integer> landscapeIds;
}
