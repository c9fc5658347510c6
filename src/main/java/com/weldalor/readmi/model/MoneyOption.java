/*
 * One selectable amount with its label; TipsInfo.moneyList holds these.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;

public final class MoneyOption {
    @SerializedName("money")
    public int money;
    @SerializedName("mark")
    public String mark;
}
