/*
 * Concrete BaseMediaItem whose only state is the inherited path; the Parcel constructor and the
 * creator both defer to the base, which reads that single string.
 */
package com.brilanex.mediaselector.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brilanex.mediaselector.model.base.BaseMediaItem;

public final class SelectableMediaItem extends BaseMediaItem {



    /**
     * Leaves path null until a caller assigns it.
     */
    public SelectableMediaItem() { }

    public SelectableMediaItem(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<SelectableMediaItem> CREATOR = new Parcelable.Creator<SelectableMediaItem>() {

        @Override
        public final SelectableMediaItem[] newArray(int size) {
            return new SelectableMediaItem[size];
        }

        @Override
        public final SelectableMediaItem createFromParcel(Parcel source) {
            return new SelectableMediaItem(source);
        }
    };
}
