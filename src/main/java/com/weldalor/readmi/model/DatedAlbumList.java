/*
 * Groups AlbumBrief entries under one create_date string. dataList is null when that key is
 * absent.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public final class DatedAlbumList {
    @SerializedName("data_list")
    public List<AlbumBrief> dataList;
    @SerializedName("create_date")
    public String createDate;
}
