/*
 * Holds an auth token and its token_expire value as returned by the server, parsed by Gson.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;

public class AuthSession {
    @SerializedName("auth_token")
    public String authToken;
    @SerializedName("token_expire")
    public int tokenExpire;
}
