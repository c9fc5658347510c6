/*
 * Gson maps an album's JSON keys onto these public fields through their SerializedName values, so
 * a Java field can be renamed freely but changing a key stops that value from being read.
 * AuthorInfo and ShareInfo are nested inside, and ReviewedAlbum extends this type. Missing keys
 * leave null, 0 or false.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;

public class AlbumBase {
    @SerializedName("author")
    public AuthorInfo author;
    @SerializedName("share_info")
    public ShareInfo shareInfo;
    @SerializedName("is_openable")
    public boolean openable;
    @SerializedName("album_id")
    public String albumId;
    @SerializedName("create_timestamp")
    public int createTimestamp;
    @SerializedName("cover_img_url")
    public String coverImgUrl;
    @SerializedName("comment_amount")
    public int commentAmount;
    @SerializedName("type")
    public int type;
    @SerializedName("photo_num")
    public int photoNum;
    @SerializedName("pv")
    public int pv;
    @SerializedName("like_amount")
    public int likeAmount;
    @SerializedName("is_public")
    public boolean isPublic;
    @SerializedName("is_single")
    public boolean isSingle;
    @SerializedName("is_author")
    public boolean isAuthor;
    @SerializedName("title")
    public String title;
    @SerializedName("is_favour")
    public boolean isFavour;
}
