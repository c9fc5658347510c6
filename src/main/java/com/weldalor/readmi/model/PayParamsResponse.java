/*
 * Envelope whose pay_params object Gson parses into PayParams.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;

public final class PayParamsResponse {
    @SerializedName("pay_params")
    public PayParams payParams;
}
