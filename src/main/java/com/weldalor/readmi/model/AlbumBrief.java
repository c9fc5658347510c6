/*
 * One album entry as listed in DatedAlbumList. The JSON key id lands in itemId, because Gson
 * matches fields by their SerializedName keys, not by their Java names.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;

public final class AlbumBrief {
    @SerializedName("type")
    public int type;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("title")
    public String title;
    @SerializedName("id")
    public String itemId;
    @SerializedName("cover_img_url")
    public String coverImgUrl;
    @SerializedName("avatar_url")
    public String avatarUrl;
}
