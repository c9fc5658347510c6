/*
 * A comment entry: its text and like flag, added on top of every AlbumWithPv and AlbumSummary
 * field.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;

public final class CommentItem extends AlbumWithPv {
    @SerializedName("content")
    public String content;
    @SerializedName("is_like")
    public boolean like;
}
