package com.weldalor.readmi.toast;

import android.content.Context;
import android.widget.Toast;

public final class ToastHelper {

    /**
     * message is a String.format pattern, so a literal percent sign must be written as %%.
     */
    public static void show2(Context context, String message, Object... args) {
        Toast.makeText(context, String.format(message, args), Toast.LENGTH_LONG).show();
    }
}
