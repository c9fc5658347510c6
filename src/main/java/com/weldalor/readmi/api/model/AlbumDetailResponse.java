/*
 * Gson reply whose short keys c and d hold a numeric code and a PhotoListResponse payload.
 */
package com.weldalor.readmi.api.model;

import com.google.gson.annotations.SerializedName;

public class AlbumDetailResponse
    extends BaseResponse {
    
    @SerializedName("c")
    public int code;
    @SerializedName("d")
    public PhotoListResponse data;
}
