/*
 * Generic Gson page of results: a list of rows of type T plus the pos, total and num counters;
 * AdLoadConfig extends it.
 */
package com.weldalor.readmi.api.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class PageResult<T>
    extends BaseResponse {
    
    @SerializedName("pos")
    public int pos;
    @SerializedName("total")
    public int total;
    @SerializedName("num")
    public int num;
    @SerializedName("rows")
    public List<T> rows;
}
