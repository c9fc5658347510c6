/*
 * A Parcelable image entry for the preview library's a_2 interface, where a() returns the URL and
 * b() the on-screen bounds. The private Parcel constructor reads url then bounds, the same order
 * writeToParcel writes them. Android rebuilds instances from a Parcel through CREATOR.
 */
package com.weldalor.readmi.model;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import com.previewlibrary.a.a_2;

public final class PreviewItem implements a_2 {

    private String url;
    private Rect bounds;

    /**
     * bounds stays null for items built from a URL alone. writeParcelable then writes a null
     * marker, and readParcelable gives null back.
     */
    public PreviewItem(String url) {
        this.url = url;
    }

    private PreviewItem(Parcel in) {
        url = in.readString();
        bounds = in.readParcelable(getClass().getClassLoader());
    }

    public String a() {
        return url;
    }

    @Override
    public Rect b() {
        return bounds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeParcelable(bounds, flags);
    }

    public static final Parcelable.Creator<PreviewItem> CREATOR = new Parcelable.Creator<PreviewItem>() {
        @Override
        public PreviewItem createFromParcel(Parcel in) {
            return new PreviewItem(in);
        }

        @Override
        public PreviewItem[] newArray(int size) {
            return new PreviewItem[size];
        }
    };
}
