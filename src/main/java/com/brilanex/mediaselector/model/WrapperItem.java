/*
 * Cell with view type 3 that wraps one BaseMediaItem subtype as content and parcels it as a nested
 * Parcelable after the empty base.
 */
package com.brilanex.mediaselector.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brilanex.mediaselector.model.base.BaseItem;
import com.brilanex.mediaselector.model.base.BaseMediaItem;

public final class WrapperItem<T extends BaseMediaItem> extends BaseItem {

    public T content;

    @Override
    public final int getViewType() {
        return 3;
    }

    public WrapperItem() {
        super();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.content, flags);
    }

    public WrapperItem(Parcel source) {
        super();
        // Content comes back as whatever Parcelable class the parcel names, looked up through the
        // class loader of MediaItem; the cast to T is unchecked, and a null content reads back as
        // null.
        this.content = source.readParcelable(MediaItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<WrapperItem> CREATOR = new Parcelable.Creator<WrapperItem>() {

        @Override
        public final WrapperItem[] newArray(int size) {
            return new WrapperItem[size];
        }

        @Override
        public final WrapperItem createFromParcel(Parcel source) {
            return new WrapperItem(source);
        }
    };
}
