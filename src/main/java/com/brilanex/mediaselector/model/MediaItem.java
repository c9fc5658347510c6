/*
 * Grid cell model for one media file, reporting view type 2 and carrying its name, path, index and
 * count within a parent item, a selection flag and the parent itself. writeToParcel writes the
 * empty base, then these fields in a fixed order, and the Parcel constructor reads them back in
 * that same order, so the two must change together.
 */
package com.brilanex.mediaselector.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brilanex.mediaselector.model.base.BaseItem;
import com.brilanex.mediaselector.model.base.BaseMediaItem;

public class MediaItem<T extends BaseMediaItem> extends BaseItem {

    /**
     * 父级条目
     */
    public T parentItem;
    /**
     * Media名称
     */
    private String name;
    /**
     * Media路径的引用
     */
    public String path;
    /**
     * Media在父级条目中的位置
     */
    public int position;
    /**
     * Media在父级条目中的数量
     */
    public int count;
    /**
     * Media是否已被选择
     */
    public boolean selected;

    @Override
    public final int getViewType() {
        return 2;
    }

    public MediaItem() { }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeInt(position);
        dest.writeInt(count);
        // Stored as an int; on reading, any value other than 1 becomes false.
        dest.writeInt(selected ? 1 : 0);
        dest.writeParcelable(parentItem, flags);
    }

    public MediaItem(Parcel source) {
        // BaseItem writes nothing to the parcel, so there is nothing to read before name.
        super();
        name = source.readString();
        path = source.readString();
        position = source.readInt();
        count = source.readInt();
        selected = source.readInt() == 1;
        // The parent is read back as whatever Parcelable class the parcel names, looked up through
        // this class's loader; the cast to T is unchecked.
        parentItem = source.readParcelable(MediaItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>() {

        @Override
        public final MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }

        @Override
        public final MediaItem createFromParcel(Parcel source) {
            return new MediaItem(source);
        }
    };
}
