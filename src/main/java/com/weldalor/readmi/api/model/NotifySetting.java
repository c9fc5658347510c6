/*
 * Gson model for a single receive_notify setting, boxed so that it can be null.
 */
package com.weldalor.readmi.api.model;

import com.google.gson.annotations.SerializedName;

public final class NotifySetting {
  @SerializedName("receive_notify")
  public Boolean receiveNotify;
}
