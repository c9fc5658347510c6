/*
 * Gson reply holding a device_uuid value whose type is set by the type parameter T.
 */
package com.weldalor.readmi.api.model;

import com.google.gson.annotations.SerializedName;

public final class DeviceIdResponse<T>
    extends BaseResponse {
    
    @SerializedName("device_uuid")
    public T deviceUuid;
}
