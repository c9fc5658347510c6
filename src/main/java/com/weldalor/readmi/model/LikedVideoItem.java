/*
 * A VideoItem plus the is_like flag for the current user.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;

public final class LikedVideoItem extends VideoItem {
    @SerializedName("is_like")
    public boolean like;
}
