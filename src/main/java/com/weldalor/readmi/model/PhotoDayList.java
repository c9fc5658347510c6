/*
 * One date's photos as ImageItem entries. It extends BaseResponse, so Gson also parses that
 * class's fields alongside these.
 */
package com.weldalor.readmi.model;

import com.weldalor.readmi.api.model.BaseResponse;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public final class PhotoDayList extends BaseResponse {
    @SerializedName("create_date")
    public String createDate;
    @SerializedName("photo_list")
    public List<ImageItem> photos;
}
