/*
 * Gson login request body with an integer login_type plus the wx_code, wx_lang and wx_country
 * strings.
 */
package com.weldalor.readmi.api.model;

import com.google.gson.annotations.SerializedName;

public final class WxLoginRequest {
  @SerializedName("login_type")
  public int loginType;
  @SerializedName("wx_code")
  public String wxCode;
  @SerializedName("wx_lang")
  public String wxLang;
  @SerializedName("wx_country")
  public String wxCountry;
}
