/*
 * Gson model holding a single integer fee under the key fee.
 */
package com.weldalor.readmi.api.model;

import com.google.gson.annotations.SerializedName;

public final class FeeInfo {
  @SerializedName("fee")
  public int fee;
}
