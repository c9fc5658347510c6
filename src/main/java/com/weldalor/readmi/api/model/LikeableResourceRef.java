/*
 * ResourceRef with an added is_like value held as an int.
 */
package com.weldalor.readmi.api.model;

import com.google.gson.annotations.SerializedName;

public final class LikeableResourceRef
    extends ResourceRef {
    
    @SerializedName("is_like")
    public int isLike;
}
