/*
 * Adds a formatted view-count string to the AlbumSummary fields; CommentItem extends it.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;

public class AlbumWithPv extends AlbumSummary {
    @SerializedName("format_pv")
    public String formatPv;
}
