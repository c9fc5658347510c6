/*
 * Holds a face count and a photo id read from the face_num and face_photo_id keys.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;

public final class FaceInfo {
    @SerializedName("face_num")
    public int faceNum;

    @SerializedName("face_photo_id")
    public int facePhotoId;
}
