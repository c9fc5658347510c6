/*
 * Gson model naming a resource by a string id and a numeric type; LikeableResourceRef extends it.
 */
package com.weldalor.readmi.api.model;

import com.google.gson.annotations.SerializedName;

public class ResourceRef {
  @SerializedName("resource_id")
  public String resourceId;
  @SerializedName("resource_type")
  public int resourceType;
}
