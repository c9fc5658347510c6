/*
 * Generic Gson envelope in which key c holds a numeric code, m holds a message and d holds a
 * payload of type T.
 */
package com.weldalor.readmi.api.model;

import com.google.gson.annotations.SerializedName;

public final class ApiResult<T> {
    @SerializedName("c")
    public int code;
    @SerializedName("m")
    public String message;
    @SerializedName("d")
    public T data;
}
