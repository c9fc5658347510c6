/*
 * Text cell with view type 1 holding one string. writeToParcel writes the empty base and then
 * text, and the Parcel constructor reads that one string back; a null text is carried through as
 * null by writeString and readString.
 */
package com.brilanex.mediaselector.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brilanex.mediaselector.model.base.BaseItem;

public final class TextItem extends BaseItem {

    public String text;

    @Override
    public final int getViewType() {
        return 1;
    }



    public TextItem() { }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.text);
    }

    public TextItem(Parcel source) {
        super();
        this.text = source.readString();
    }

    public static final Parcelable.Creator<TextItem> CREATOR = new Parcelable.Creator<TextItem>() {

        @Override
        public final TextItem[] newArray(int size) {
            return new TextItem[size];
        }

        @Override
        public final TextItem createFromParcel(Parcel source) {
            return new TextItem(source);
        }
    };
}
