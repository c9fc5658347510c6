/*
 * Gson model marking an item, given by its type and id, as favourite or not; the boxed fields may
 * be null.
 */
package com.weldalor.readmi.api.model;

import com.google.gson.annotations.SerializedName;

public final class ItemFavouriteInfo {

    @SerializedName("type")
    public Integer type;
    @SerializedName("id")
    public String itemId;
    @SerializedName("is_favour")
    public Boolean favourite;
}
