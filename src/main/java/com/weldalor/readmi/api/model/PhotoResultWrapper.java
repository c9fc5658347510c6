/*
 * Gson envelope with the same c, m and d keys as ApiResult, but with d fixed to a PhotoResponse.
 */
package com.weldalor.readmi.api.model;

import com.google.gson.annotations.SerializedName;

public class PhotoResultWrapper
    extends BaseResponse {
    
    @SerializedName("c")
    public int code;
    @SerializedName("m")
    public String message;
    @SerializedName("d")
    public PhotoResponse photo;
}
