/*
 * Root of the list cell models: each subclass reports a view type, and the base adds nothing to a
 * parcel, so subclasses parcel only their own fields.
 */
package com.brilanex.mediaselector.model.base;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class BaseItem implements Parcelable{

    public int describeContents() {
        return 0;
    }

    /**
     * 获取Item类型
     * @return viewType
     */
    public abstract int getViewType();

    public void writeToParcel(Parcel dest, int flags) { }

    public BaseItem() { }

}
