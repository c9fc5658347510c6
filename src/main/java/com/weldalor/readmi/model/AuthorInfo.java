/*
 * Nickname, avatar URL and id of an album's author. It is Serializable so that AlbumDetail, which
 * embeds it, can be serialized.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public final class AuthorInfo implements Serializable {
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("avatar_url")
    public String avatarUrl;
    @SerializedName("author_id")
    public String authorId;
}
