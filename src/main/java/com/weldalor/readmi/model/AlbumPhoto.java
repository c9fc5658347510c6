/*
 * One photo of AlbumDetail.photoList with its image URL, caption text, id and the UserProfile that
 * uploaded it. Being Serializable lets AlbumDetail be serialized together with its photos.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public final class AlbumPhoto implements Serializable {
    @SerializedName("content")
    public String content;
    @SerializedName("img_url")
    public String imgUrl;
    @SerializedName("is_uploader")
    public boolean uploader;
    @SerializedName("photo_id")
    public int photoId;
    @SerializedName("user")
    public UserProfile user;
}
