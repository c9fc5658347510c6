/*
 * Shows Android toasts from plain text, format patterns or string resources, plus a centered toast
 * with an icon above its text. Most public methods end in make, which ignores a null context or
 * null text and formats only when arguments are present; text() first resolves resource ids to
 * strings. The showShort, showError, showToast, showMessage and showRes aliases pass straight to
 * show, so each gives a short toast. show2 bypasses make: it formats the message directly and
 * shows a long toast.
 */
package com.weldalor.readmi.toast;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastHelper {

    public static void show2(Context context, String message, Object... args) {
        // The message is always treated as a format pattern, e.g. "Saved %d" with 3 gives "Saved
        // 3".
        Toast.makeText(context, String.format(message, args), Toast.LENGTH_LONG).show();
    }

    /** The text is used as a String.format pattern only when args are given. A null context does nothing. */
    private static void make(Context context, String text, Object[] args, int duration) {
        if (context == null || text == null) return;
        // Example: text "50%" with no args is shown unchanged, since formatting is skipped.
        Toast.makeText(context, args != null && args.length > 0 ? String.format(text, args) : text, duration).show();
    }

    private static String text(Context context, int res, Object[] args) {
        // A null context yields null, which make then ignores; with args, getString fills the
        // resource's placeholders.
        return context == null ? null : args != null && args.length > 0 ? context.getString(res, args) : context.getString(res);
    }

    public static void show(Context context, String text, Object... args) {
        make(context, text, args, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int res, Object... args) {
        // The args are already used in the resource lookup, so null is passed to make to keep the
        // resolved text from being formatted a second time.
        make(context, text(context, res, args), null, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, String text, Object... args) {
        show(context, text, args);
    }

    public static void showShort(Context context, int res, Object... args) {
        show(context, res, args);
    }

    public static void showLong(Context context, String text, Object... args) {
        make(context, text, args, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, int res, Object... args) {
        // Same resolution as the short resource variant, only with the long duration.
        make(context, text(context, res, args), null, Toast.LENGTH_LONG);
    }

    public static void showError(Context context, String text, Object... args) {
        show(context, text, args);
    }

    public static void showError(Context context, int res, Object... args) {
        show(context, res, args);
    }

    public static void showToast(Context context, String text, Object... args) {
        show(context, text, args);
    }

    public static void showToast(Context context, int res, Object... args) {
        show(context, res, args);
    }

    public static void showMessage(Context context, String text, Object... args) {
        show(context, text, args);
    }

    public static void showMessage(Context context, int res, Object... args) {
        show(context, res, args);
    }

    public static void showRes(Context context, String text, Object... args) {
        show(context, text, args);
    }

    public static void showRes(Context context, int res, Object... args) {
        show(context, res, args);
    }

    /** A toast with an icon (e.g. R.mipmap.toast_success / toast_fail) above the text. */
    public static void showWithIcon(Context context, int icon, String text, Object... args) {
        if (context == null || text == null) return;
        // A vertical, centered layout stacks the icon above the label.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        ImageView image = new ImageView(context);
        image.setImageResource(icon);
        TextView label = new TextView(context);
        // Formats only when at least one argument is given; text "Done" with no args is shown as
        // is.
        label.setText(args.length > 0 ? String.format(text, args) : text);
        layout.addView(image);
        layout.addView(label);
        // The layout replaces the toast's default view through setView.
        Toast toast = new Toast(context);
        toast.setView(layout);
        // Centered on screen with zero x and y offsets.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
