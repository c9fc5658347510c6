package com.weldalor.readmi.testing;

import android.view.View;
import android.view.ViewGroup;

/** Looks through a view tree as the tests need it. */
public final class Views {
    private Views() {
    }

    /** The first view of that type in the tree under view (view itself included), or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
