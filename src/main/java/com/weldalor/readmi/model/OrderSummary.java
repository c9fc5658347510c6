/*
 * An order list with the tip count and tip amount, plus whether the viewer is the author. Gson
 * leaves orderList null if order_list is missing.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public final class OrderSummary {
    @SerializedName("order_list")
    public List<Order> orderList;
    @SerializedName("tips_num")
    public int tipsNum;
    @SerializedName("tips_amount")
    public int tipsAmount;
    @SerializedName("is_author")
    public boolean isAuthor;
}
