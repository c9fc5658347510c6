/*
 * Gson request body that registers a push token string.
 */
package com.weldalor.readmi.api.model;

import com.google.gson.annotations.SerializedName;

public final class PushTokenRequest {
    @SerializedName("push_token")
    private String pushToken;
    @SerializedName("push_platform")
    private int pushPlatform = 6;
    
    public PushTokenRequest(String pushToken) {
        this.pushToken = pushToken;
    }
}
