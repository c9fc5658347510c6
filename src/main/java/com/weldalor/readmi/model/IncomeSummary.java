/*
 * Income and expense totals as integers, plus the Order entries behind them, parsed from one
 * response.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public final class IncomeSummary {
    @SerializedName("order_list")
    public List<Order> orderList;
    @SerializedName("income_fee")
    public int incomeFee;
    @SerializedName("expend_fee")
    public int expendFee;
}
