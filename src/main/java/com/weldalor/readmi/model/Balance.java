/*
 * Wraps the single integer balance field of a response for Gson.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;

public final class Balance {
    @SerializedName("balance")
    public int balance;
}
