/*
 * AlbumSummary fields plus a video's play time, formatted view count and video url.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;

public class VideoItem extends AlbumSummary {
    @SerializedName("playtime")
    public int playtime;
    @SerializedName("format_vv")
    public String formatVv;
    @SerializedName("url")
    public String url;
}
