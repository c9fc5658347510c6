/*
 * Parcelable base for media entries that holds a path; a subclass adding fields must write them
 * after super.writeToParcel and read them after super(source), keeping the string first.
 */
package com.brilanex.mediaselector.model.base;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class BaseMediaItem implements Parcelable {

    /**
     * Media路径的引用
     */
    public String path;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BaseMediaItem() { }

    public BaseMediaItem(Parcel source) {
        this.path = source.readString();
    }
}
