/*
 * Gson reply holding one FaceInfo object under the photo key; PhotoResultWrapper nests it.
 */
package com.weldalor.readmi.api.model;

import com.weldalor.readmi.model.FaceInfo;
import com.google.gson.annotations.SerializedName;

public final class PhotoResponse
    extends BaseResponse {
    
    @SerializedName("photo")
    public FaceInfo photo;
}
