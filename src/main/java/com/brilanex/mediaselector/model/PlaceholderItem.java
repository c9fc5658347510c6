/*
 * Placeholder cell with view type 4 that carries no data: it writes nothing beyond the empty base,
 * and its creator builds a fresh instance without reading the parcel.
 */
package com.brilanex.mediaselector.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brilanex.mediaselector.model.base.BaseItem;

public final class PlaceholderItem extends BaseItem {

    @Override
    public final int getViewType() {
        return 4;
    }

    public PlaceholderItem() {
        super();
    }

    public static final Parcelable.Creator<PlaceholderItem> CREATOR = new Parcelable.Creator<PlaceholderItem>() {

        @Override
        public final PlaceholderItem[] newArray(int size) {
            return new PlaceholderItem[size];
        }

        @Override
        public final PlaceholderItem createFromParcel(Parcel source) {
            return new PlaceholderItem();
        }
    };
}
