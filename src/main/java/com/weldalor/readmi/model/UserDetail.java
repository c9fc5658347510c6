/*
 * A user's page data: id, nickname, avatars and share data, the counts of liked, submitted and
 * public albums, and a create_time int. It is Serializable, so its ShareInfo must stay
 * Serializable too.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public final class UserDetail implements Serializable {
    @SerializedName("share_info")
    public ShareInfo shareInfo;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("submit_num")
    public int submitNum;
    @SerializedName("avatar_url")
    public String avatarUrl;
    @SerializedName("album_like_num")
    public int albumLikeNum;
    @SerializedName("share_img")
    public String shareImg;
    @SerializedName("create_time")
    public int createTime;
    @SerializedName("big_avatar_url")
    public String bigAvatarUrl;
    @SerializedName("public_num")
    public int publicNum;
}
