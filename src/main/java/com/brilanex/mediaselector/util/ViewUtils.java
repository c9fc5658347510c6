/*
 * Null-safe visibility helpers, where showView and hideView simply forward to show and hide, plus
 * a dp-to-pixel conversion.
 */
package com.brilanex.mediaselector.util;

import android.content.Context;
import android.view.View;

public final class ViewUtils {

    public static void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static void showView(View view) {
        show(view);
    }

    public static void hideView(View view) {
        hide(view);
    }

    public static int dpToPx(Context context, float dp) {
        if (context == null) {
            return (int) dp;
        }
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which yields 28. A null context treats the density as 1.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
