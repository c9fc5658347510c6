/*
 * Counters and flags of one album parsed by Gson: likes, comments, shares, photo count and pv,
 * plus share data. The is_author key maps to a boolean named author here, not to an AuthorInfo as
 * in AlbumBase.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;

public final class AlbumStats {
    @SerializedName("album_id")
    public String albumId;
    @SerializedName("title")
    public String title;
    @SerializedName("cover_img_url")
    public String coverImgUrl;
    @SerializedName("like_amount")
    public int likeAmount;
    @SerializedName("share_info")
    public ShareInfo shareInfo;
    @SerializedName("is_openable")
    public boolean openable;
    @SerializedName("comment_amount")
    public int commentAmount;
    @SerializedName("share_amount")
    public int shareAmount;
    @SerializedName("photo_num")
    public int photoNum;
    @SerializedName("pv")
    public int pv;
    @SerializedName("is_like")
    public boolean like;
    @SerializedName("type")
    public int type;
    @SerializedName("is_author")
    public boolean author;
}
