/*
 * Account data of one user: nickname, avatar, id and join time, counts of albums, photos and
 * submissions, and the need_sync and receive_notify flags. Gson leaves any missing key at null, 0
 * or false, so partial JSON still yields a usable object.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Serializable and non-final; WithdrawConfig, AlbumPhoto, Order and Note embed it.
 */
public class UserProfile implements Serializable {
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("join_time")
    public int joinTime;
    @SerializedName("avatar_url")
    public String avatarUrl;
    @SerializedName("user_id")
    public String userId;

    @SerializedName("need_sync")
    public boolean needSync;
    @SerializedName("album_amount")
    public int albumAmount;
    @SerializedName("photo_amount")
    public int photoAmount;
    @SerializedName("submit_amount")
    public int submitAmount;
    @SerializedName("receive_notify")
    public boolean receiveNotify;
}
