/*
 * Full description of one album as parsed by Gson: author, music, share data, template, photos and
 * edit flags. Since it is Serializable, Java serialization can write a whole instance, but only
 * while every nested field type stays Serializable; otherwise writing throws
 * NotSerializableException.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * Serializable; every nested type (AuthorInfo, AudioTrack, ShareInfo, AlbumPhoto, AlbumTemplate,
 * EditHistory) is Serializable as well.
 */
public class AlbumDetail implements Serializable {
    @SerializedName("type")
    public int type;
    @SerializedName("author")
    public AuthorInfo author;

    @SerializedName("is_favour")
    public boolean isFavour;
    @SerializedName("audio")
    public AudioTrack audio;
    @SerializedName("is_album_author")
    public boolean isAlbumAuthor;
    /**
     * is_public is an int here, unlike the boolean in AlbumBase, so this class needs a numeric
     * JSON value for that key.
     */
    @SerializedName("is_public")
    public int isPublic;
    @SerializedName("is_support_tips")
    public boolean isSupportTips;
    @SerializedName("share_amount")
    public int shareAmount;
    @SerializedName("is_like")
    public boolean like;
    @SerializedName("comment_amount")
    public int commentAmount;
    @SerializedName("share_info")
    public ShareInfo shareInfo;
    /**
     * landscapeIds and photoList stay null when their keys are absent, so readers must check for
     * null before iterating.
     */
    @SerializedName("landscape_ids")
    public List<Integer> landscapeIds;
    @SerializedName("photo_list")
    public List<AlbumPhoto> photoList;
    @SerializedName("like_amount")
    public int likeAmount;
    @SerializedName("is_author")
    public boolean isAuthor;
    @SerializedName("cover_img_url")
    public String coverImgUrl;
    @SerializedName("html_url")
    public String htmlUrl;
    @SerializedName("tips_num")
    public int tipsNum;
    @SerializedName("template")
    public AlbumTemplate template;
    @SerializedName("title")
    public String title;
    @SerializedName("album_id")
    public String albumId;
    @SerializedName("edit_history")
    public EditHistory editHistory;
}
