/*
 * Carries the selection options into SelectMediaActivity as a Parcelable. Builder supplies
 * maxCount, confirmText and showCamera, and the builder constructor fixes the remaining fields.
 * The Parcel constructor reads the five fields in exactly the order writeToParcel writes them, so
 * any field added to one must be added at the same place in the other.
 */
package com.brilanex.mediaselector;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 媒体选择页面的配置，以 "options" 传给 SelectMediaActivity
 */
public final class MediaSelector implements Parcelable {

    /**
     * 最多可选择的数量
     */
    public int selectionLimit;
    /**
     * 列表列数
     */
    public int columnCount;
    /**
     * 是否显示确认按钮；为 false 时点击即返回
     */
    public boolean showConfirm;
    /**
     * 确认按钮文案，为空时使用默认文案
     */
    public String confirmText;
    /**
     * 是否显示拍照按钮
     */
    public boolean showCamera;

    private MediaSelector(Builder builder) {
        selectionLimit = builder.maxCount;
        // These two fields are not taken from the builder: every built selector starts with 3
        // columns and a confirm button, and only the public fields can change that later.
        columnCount = 3;
        showConfirm = true;
        confirmText = builder.confirmText;
        showCamera = builder.showCamera;
    }

    private MediaSelector(Parcel source) {
        selectionLimit = source.readInt();
        columnCount = source.readInt();
        // Booleans travel as int 1 or 0, and any value other than 1 reads back as false.
        showConfirm = source.readInt() == 1;
        confirmText = source.readString();
        showCamera = source.readInt() == 1;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(selectionLimit);
        dest.writeInt(columnCount);
        dest.writeInt(showConfirm ? 1 : 0);
        dest.writeString(confirmText);
        dest.writeInt(showCamera ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MediaSelector> CREATOR = new Parcelable.Creator<MediaSelector>() {

        @Override
        public final MediaSelector createFromParcel(Parcel source) {
            return new MediaSelector(source);
        }

        @Override
        public final MediaSelector[] newArray(int size) {
            return new MediaSelector[size];
        }
    };

    public static final class Builder {
        /**
         * Defaults apply when the setters are not called: 10 items with the camera shown.
         * confirmText stays null unless the field is assigned directly.
         */
        public int maxCount = 10;
        public String confirmText;
        public boolean showCamera = true;

        public Builder maxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public MediaSelector build() {
            return new MediaSelector(this);
        }
    }
}
