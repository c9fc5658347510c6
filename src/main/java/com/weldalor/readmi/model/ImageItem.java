/*
 * A single image URL; PhotoDayList holds a list of these for each date.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;

public final class ImageItem {
    @SerializedName("img_url")
    public String imgUrl;
}
