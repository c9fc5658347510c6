/*
 * Tipping data: the tip count, tipper avatar URLs, maximum tip fee, the MoneyOption amounts on
 * offer and the AuthorInfo.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public final class TipsInfo {
    @SerializedName("tips_num")
    public int tipsNum;
    @SerializedName("tips_avatar_list")
    public List<String> tipsAvatarList;
    @SerializedName("max_tips_fee")
    public int maxTipsFee;
    @SerializedName("money_list")
    public List<MoneyOption> moneyList;
    @SerializedName("author")
    public AuthorInfo author;
}
