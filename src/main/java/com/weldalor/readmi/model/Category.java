/*
 * One category entry, pairing a numeric category_id with its display name.
 */
package com.weldalor.readmi.model;

import com.google.gson.annotations.SerializedName;

public final class Category {
    @SerializedName("category_id")
    public int categoryId;
    @SerializedName("name")
    public String name;
}
