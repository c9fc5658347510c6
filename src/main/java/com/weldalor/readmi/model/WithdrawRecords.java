/*
 * Past withdrawal Order entries together with the total withdrawn amount as an integer.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public final class WithdrawRecords {
    @SerializedName("order_list")
    public List<Order> orderList;
    @SerializedName("withdraw_amount")
    public int withdrawAmount;
}
