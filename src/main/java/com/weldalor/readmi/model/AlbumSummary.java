/*
 * Base list-item shape for albums: id, title, images, owner nickname and avatar, and likes.
 * AlbumWithPv and VideoItem extend it, and Gson also fills inherited SerializedName fields, so
 * those subclasses read these keys too.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;

public class AlbumSummary {
    @SerializedName("is_favour")
    public boolean favourite;
    @SerializedName("cover_img")
    public String coverImg;
    @SerializedName("share_img")
    public String shareImg;
    @SerializedName("id")
    public String itemId;
    @SerializedName("title")
    public String title;
    @SerializedName("avatar_url")
    public String avatarUrl;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("like_num")
    public int likeNum;
    @SerializedName("format_like_num")
    public String formatLikeNum;
}
