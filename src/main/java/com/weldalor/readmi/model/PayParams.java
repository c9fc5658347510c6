/*
 * Payment parameters kept as strings under the server's exact lowercase keys. The JSON key package
 * maps to packageName, because package is a Java keyword and cannot be a field name.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;

public final class PayParams {
    @SerializedName("appid")
    public String appid;
    @SerializedName("noncestr")
    public String noncestr;
    @SerializedName("timestamp")
    public String timestamp;
    @SerializedName("partnerid")
    public String partnerid;
    @SerializedName("prepayid")
    public String prepayid;
    @SerializedName("package")
    public String packageName;
    @SerializedName("sign")
    public String sign;
}
