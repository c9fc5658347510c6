/*
 * One payment record: fee type, status, total fee, creation time and the linked UserProfile.
 * IncomeSummary, OrderSummary and WithdrawRecords list these records.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;

public final class Order {
    @SerializedName("fee_type")
    public int feeType;
    @SerializedName("status")
    public int status;
    @SerializedName("user")
    public UserProfile user;
    @SerializedName("total_fee")
    public int totalFee;
    @SerializedName("create_time")
    public int createTime;
}
