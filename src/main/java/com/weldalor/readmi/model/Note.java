/*
 * A piece of text content with its author's UserProfile and a long create_time.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;

public final class Note {
    @SerializedName("user")
    public UserProfile user;
    @SerializedName("create_time")
    public long createTime;
    @SerializedName("content")
    public String content;
}
