// Stand-in for the KProgressHUD library (com.kaopiz.kprogresshud.KProgressHUD): a small dialog with a spinner
// and a label over a dimmed screen. Written from the app's caller (ui/activity/PhotoAlbumActivity):
// create, setStyle, setLabel, setCancellable, setAnimationSpeed, setDimAmount, show, dismiss, isShowing.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class KProgressHUD {

    /** What the dialog shows. */
    public enum Style {
        /** A spinner that turns for as long as the dialog is shown. */
        SPIN_INDETERMINATE
    }

    private final Context context;
    /**
     * Only SPIN_INDETERMINATE exists in this stub; the library's Style also has pie, annular and
     * bar styles that show progress.
     */
    private Style style = Style.SPIN_INDETERMINATE;
    private String label;
    private boolean cancellable = true;
    private int animationSpeed = 1;
    private float dimAmount;
    private Dialog dialog;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        this.style = style == null ? Style.SPIN_INDETERMINATE : style;
        return this;
    }

    /** Text under the spinner; null or empty shows none. */
    public KProgressHUD setLabel(String label) {
        // The dialog is built once, on the first show(), so a label set after that leaves the
        // shown text unchanged here; the library updates the label of a HUD already built.
        this.label = label;
        return this;
    }

    /** Whether back closes the dialog. */
    public KProgressHUD setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        if (dialog != null) {
            dialog.setCancelable(cancellable);
        }
        return this;
    }

    /** Spinner speed: 1 = one turn a second, 2 = two, and so on. */
    public KProgressHUD setAnimationSpeed(int speed) {
        this.animationSpeed = Math.max(1, speed);
        return this;
    }

    /** How dark the screen behind gets, 0..1. */
    public KProgressHUD setDimAmount(float dimAmount) {
        // Out-of-range values are clamped here; the library ignores them and keeps the previous
        // amount.
        this.dimAmount = Math.max(0f, Math.min(1f, dimAmount));
        return this;
    }

    public KProgressHUD show() {
        if (dialog == null) {
            dialog = build();
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private Dialog build() {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = Math.round(20 * density);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth(Math.round(100 * density));
        box.setMinimumHeight(Math.round(100 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(10 * density);
        box.setBackground(background);

        // This stub draws an arc that turns smoothly; the library turns a spinner image in
        // 30-degree steps, twelve a second at speed 1.
        SpinView spinner = new SpinView(context, 3 * density);
        if (style == Style.SPIN_INDETERMINATE) {
            RotateAnimation turn = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            turn.setDuration(1000L / animationSpeed);
            turn.setRepeatCount(Animation.INFINITE);
            turn.setInterpolator(new LinearInterpolator());
            spinner.setAnimation(turn);
        }
        box.addView(spinner, new LinearLayout.LayoutParams(
                Math.round(40 * density), Math.round(40 * density)));

        if (label != null && !label.isEmpty()) {
            TextView text = new TextView(context);
            text.setText(label);
            text.setTextColor(Color.WHITE);
            text.setTextSize(14f);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = Math.round(8 * density);
            box.addView(text, lp);
        }

        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(box);
        d.setCancelable(cancellable);
        d.setCanceledOnTouchOutside(false);
        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.dimAmount = dimAmount;
            window.setAttributes(params);
            if (dimAmount > 0f) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        return d;
    }

    /** A white three-quarter ring; the rotate animation turns it. */
    private static final class SpinView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();

        SpinView(Context context, float stroke) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float inset = paint.getStrokeWidth();
            oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
            canvas.drawArc(oval, 0f, 270f, false, paint);
        }
    }
}
