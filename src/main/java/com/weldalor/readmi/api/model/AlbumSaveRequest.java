/*
 * Gson request body for saving an album's title, photos, audio, template and visibility settings.
 * The fields use boxed types, so any of them can stay null, and Gson leaves null fields out of the
 * JSON by default.
 */
package com.weldalor.readmi.api.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public final class AlbumSaveRequest {
  @SerializedName("album_id")
  public String albumId;
  @SerializedName("title")
  public String title;
  @SerializedName("face_photo_id")
  public Integer facePhotoId;
  @SerializedName("landscape_ids")
  public List<Integer> landscapeIds;
  /**
   * Photo ids are sent as a single string, whereas landscape_ids is a list of integers.
   */
  @SerializedName("photo_ids")
  public String photoIds;
  @SerializedName("audio_id")
  public Integer audioId;
  @SerializedName("template_id")
  public Integer templateId;
  @SerializedName("is_3d")
  public Boolean is3d;
  @SerializedName("is_3d_temp_change")
  public Boolean is3dTempChange;
  @SerializedName("is_public")
  public Integer isPublic;

}
