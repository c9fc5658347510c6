package com.weldalor.readmi.util;

import android.content.Context;
import android.view.View;

/**
 * Null-safe view helpers. The twins of the screens call the same operations by several names:
 * show/visible/setVisible/showView make a view VISIBLE; hide/gone/setGone/hideView make it GONE.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    private static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void show(View view) {
        setVisibility(view, View.VISIBLE);
    }

    public static void visible(View view) {
        show(view);
    }

    public static void setVisible(View view) {
        show(view);
    }

    public static void showView(View view) {
        show(view);
    }

    public static void hide(View view) {
        setVisibility(view, View.GONE);
    }

    public static void gone(View view) {
        hide(view);
    }

    public static void setGone(View view) {
        hide(view);
    }

    public static void hideView(View view) {
        hide(view);
    }

    public static void setInvisible(View view) {
        setVisibility(view, View.INVISIBLE);
    }

    /** A tab's selection indicator: shown for the selected tab. */
    public static void showIndicator(View indicator) {
        setVisibility(indicator, View.VISIBLE);
    }

    /** Hidden, but keeping its space, for an unselected tab. */
    public static void hideIndicator(View indicator) {
        setVisibility(indicator, View.INVISIBLE);
    }

    /** dp to whole pixels, rounded. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dp(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** Adds the status bar's height to the top padding, for a title bar under a translucent status bar. */
    public static void applyStatusBarPadding(View view) {
        if (view == null) {
            return;
        }
        int id = view.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? view.getResources().getDimensionPixelSize(id) : 0;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
    }

    /** Called on a freshly inflated exception view before it is added; it needs no change. */
    public static void adjustView(View view) {
    }
}
