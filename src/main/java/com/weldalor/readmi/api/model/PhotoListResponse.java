/*
 * Gson reply listing AlbumPhoto items under photo_list; AlbumDetailResponse uses it as its d
 * payload.
 */
package com.weldalor.readmi.api.model;

import com.weldalor.readmi.model.AlbumPhoto;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public final class PhotoListResponse
    extends BaseResponse {
    
    @SerializedName("photo_list")
    public List<AlbumPhoto> photoList;
}
