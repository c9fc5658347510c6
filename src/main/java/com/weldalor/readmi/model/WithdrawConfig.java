/*
 * Withdrawal limits as integers and withdraw_rate as a float, together with the user's profile,
 * parsed from one response.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;

public final class WithdrawConfig {
    @SerializedName("user")
    public UserProfile user;
    @SerializedName("min_withdraw_fee")
    public int minWithdrawFee;
    @SerializedName("max_withdraw_fee")
    public int maxWithdrawFee;
    @SerializedName("withdraw_rate")
    public float withdrawRate;
}
