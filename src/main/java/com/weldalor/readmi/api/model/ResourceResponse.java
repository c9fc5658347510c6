/*
 * Gson reply wrapping one resource of type T under the resource key.
 */
package com.weldalor.readmi.api.model;

import com.google.gson.annotations.SerializedName;

public final class ResourceResponse<T>
    extends BaseResponse {
  
  @SerializedName("resource")
    public T resource;
}
