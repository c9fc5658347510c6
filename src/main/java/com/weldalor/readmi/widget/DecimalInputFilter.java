package com.weldalor.readmi.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a money amount to one decimal point and at most two digits after it; an edit that would
 * break this is refused.
 */
public final class DecimalInputFilter implements InputFilter {

    public DecimalInputFilter(Context context) {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
            + dest.subSequence(dend, dest.length());
        int dot = result.indexOf('.');
        if (dot >= 0 && (result.indexOf('.', dot + 1) >= 0 || result.length() - dot - 1 > 2)) {
            return dest.subSequence(dstart, dend);
        }
        return null;
    }
}
