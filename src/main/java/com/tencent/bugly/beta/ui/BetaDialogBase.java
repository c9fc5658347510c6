/*
 * Builds the shared upgrade dialog view for subclasses. It either inflates layoutRes and finds its
 * parts by tag, or, when layoutRes is 0, builds a dimmed card in code with a title, a divider, a
 * scrolling contentLayout and a button row. style 2 gives the card rounded corners and a drawn
 * round close button in place of a text cancel button. Both buttons start hidden until showButtons
 * reveals and wires them on the UI thread, and close fades the root out before the superclass
 * finishes the activity. onDestroyView clears every view field, so posted work checks for null
 * first.
 */
package com.tencent.bugly.beta.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.bugly.beta.global.DimenUtil;
import com.tencent.bugly.beta.global.PressStateTouchListener;
import com.tencent.bugly.beta.global.ResBean;
import com.tencent.bugly.beta.utils.UiThread;

/**
 * 升级组件的升级弹窗基类<br>
 */
public abstract class BetaDialogBase extends BetaFragment {
    protected Context context;
    protected ImageView bannerView;
    protected LinearLayout contentLayout;
    protected TextView cancelButton;
    protected TextView confirmButton;
    protected FrameLayout container;
    protected LinearLayout dialogBox;
    /**
     * Read only in onCreateView, so it has to be set before the view is created; 0 selects the
     * layout built in code.
     */
    protected int layoutRes;
    protected ResBean resBean;
    protected View rootView;
    /**
     * 2 selects the rounded card with a drawn close button; any other value gives the plain card
     * with a text cancel button in the bottom row.
     */
    protected int style;
    protected TextView titleView;

    @Override
    public void close() {
        // With no view there is nothing to fade, so the activity is finished directly.
        View view = this.rootView;
        if (view == null) {
            super.close();
            return;
        }
        // Fade the dialog out, then finish the host activity
        Animation.AnimationListener listener = new Animation.AnimationListener() {

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (BetaDialogBase.this.rootView != null) {
                    BetaDialogBase.this.rootView.setVisibility(8);
                }
                // This qualified super call runs BetaFragment.close, which finishes the host
                // activity only once the 200 ms fade has ended.
                BetaDialogBase.super.close();
            }
        };
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(200);
        // The animation is started on the UI thread, and rootView is read again there because
        // onDestroyView may have cleared it by then.
        UiThread.post(() -> {
            View animatedView = this.rootView;
            if (animatedView != null) {
                animatedView.startAnimation(alphaAnimation);
            }
        });
        alphaAnimation.setAnimationListener(listener);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The host activity, kept until onDestroyView clears it.
        this.context = getActivity();
        this.resBean = ResBean.defaultBean;
        int i = this.layoutRes;
        if (i == 0) {
            // The root is a full-size translucent black backdrop that holds the card.
            this.rootView = new RelativeLayout(this.context);
            ((RelativeLayout) this.rootView).setGravity(17);
            this.rootView.setBackgroundColor(Color.argb(100, 0, 0, 0));
            // The 280 dp minimum card width is converted to pixels for this screen.
            int dipToPx = DimenUtil.dipToPx(this.context, 280.0f);
            this.container = new FrameLayout(this.context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-2, -2);
            this.container.setLayoutParams(layoutParams);
            this.dialogBox = new LinearLayout(this.context);
            this.dialogBox.setBackgroundColor(-1);
            ViewGroup.LayoutParams layoutParams2 = new ViewGroup.LayoutParams(-1, -2);
            this.dialogBox.setGravity(17);
            this.dialogBox.setLayoutParams(layoutParams2);
            this.dialogBox.setMinimumWidth(dipToPx);
            this.dialogBox.setOrientation(1);
            // style 2 replaces the flat background with a filled round rectangle whose eight
            // radii, an x/y pair per corner, are all 6 dp.
            if (this.style == 2) {
                int dipToPx2 = DimenUtil.dipToPx(this.context, 6.0f);
                float f = (float) dipToPx2;
                float[] fArr = {f, f, f, f, f, f, f, f};
                RoundRectShape roundRectShape = new RoundRectShape(fArr, null, null);
                ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
                shapeDrawable.getPaint().setColor(-1);
                shapeDrawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
                this.dialogBox.setBackgroundDrawable(shapeDrawable);
            }
            this.titleView = new TextView(this.context);
            this.titleView.setGravity(16);
            this.titleView.setSingleLine();
            this.titleView.setTextColor(Color.parseColor("#273238"));
            this.titleView.setTextSize(18.0f);
            this.titleView.setLayoutParams(layoutParams2);
            this.titleView.setOnClickListener(null);
            this.titleView.setEllipsize(TextUtils.TruncateAt.END);
            int dipToPx3 = DimenUtil.dipToPx(this.context, 16.0f);
            this.titleView.setPadding(dipToPx3, 0, dipToPx3, 0);
            this.titleView.setTypeface(null, 1);
            this.titleView.setHeight(DimenUtil.dipToPx(this.context, 42.0f));
            this.titleView.setTag("beta_title");
            // A one-pixel-high view used as the divider under the title.
            TextView textView = new TextView(this.context);
            textView.setBackgroundColor(-3355444);
            textView.setHeight(1);
            ScrollView scrollView = new ScrollView(this.context);
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
            // The 52 dp bottom margin keeps the scrolling content clear of the button row, which
            // is added to the same FrameLayout and so lies over the card's bottom.
            layoutParams3.setMargins(0, 0, 0, DimenUtil.dipToPx(this.context, 52.0f));
            scrollView.setLayoutParams(layoutParams3);
            scrollView.setFillViewport(true);
            scrollView.setVerticalScrollBarEnabled(false);
            scrollView.setHorizontalScrollBarEnabled(false);
            this.contentLayout = new LinearLayout(this.context);
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
            this.contentLayout.setLayoutParams(layoutParams4);
            this.contentLayout.setOrientation(1);
            this.contentLayout.setPadding(dipToPx3, DimenUtil.dipToPx(this.context, 10.0f), dipToPx3, 0);
            LinearLayout linearLayout = new LinearLayout(this.context);
            linearLayout.setLayoutParams(layoutParams2);
            linearLayout.setGravity(17);
            linearLayout.setOrientation(0);
            // The row gets half of 16 dp of padding on each side and each button half-margins, so
            // the gaps at the edges and between the buttons all come to 16 dp.
            int i2 = dipToPx3 / 2;
            linearLayout.setPadding(i2, dipToPx3, i2, dipToPx3);
            FrameLayout.LayoutParams layoutParams5 = new FrameLayout.LayoutParams(-1, -2);
            layoutParams5.gravity = 80;
            linearLayout.setLayoutParams(layoutParams5);
            // Zero width with weight 1 makes the visible buttons share the row width equally.
            LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(0, -2, 1.0f);
            layoutParams6.setMargins(i2, 0, i2, 0);
            this.cancelButton = new TextView(this.context);
            this.cancelButton.setSingleLine();
            this.cancelButton.setGravity(17);
            this.cancelButton.setTag("beta_cancel_button");
            RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(-2, -2);
            int dipToPx4 = DimenUtil.dipToPx(this.context, 30.0f);
            // In style 2 the cancel button is a 30 dp square placed in the outer frame, with a
            // text size of 0.3 of its pixel size; for example 90 px gives 27.
            if (this.style == 2) {
                FrameLayout.LayoutParams layoutParams8 = new FrameLayout.LayoutParams(dipToPx4, dipToPx4);
                layoutParams8.gravity = 53;
                this.cancelButton.setLayoutParams(layoutParams8);
                this.cancelButton.setTextSize((float) (((double) dipToPx4) * 0.3d));
            } else {
                this.cancelButton.setLayoutParams(layoutParams6);
                this.cancelButton.setTextSize(16.0f);
                this.cancelButton.setTextColor(Color.parseColor("#757575"));
                this.cancelButton.setPadding(DimenUtil.dipToPx(this.context, 10.0f), DimenUtil.dipToPx(this.context, 5.0f), DimenUtil.dipToPx(this.context, 10.0f), DimenUtil.dipToPx(this.context, 5.0f));
            }
            this.confirmButton = new TextView(this.context);
            this.confirmButton.setLayoutParams(layoutParams6);
            this.confirmButton.setGravity(17);
            this.confirmButton.setTextSize(16.0f);
            this.confirmButton.setTextColor(Color.parseColor("#273238"));
            this.confirmButton.setSingleLine();
            this.confirmButton.setPadding(DimenUtil.dipToPx(this.context, 10.0f), DimenUtil.dipToPx(this.context, 5.0f), DimenUtil.dipToPx(this.context, 10.0f), DimenUtil.dipToPx(this.context, 5.0f));
            this.confirmButton.setTypeface(null, 1);
            this.confirmButton.setTag("beta_confirm_button");
            int dipToPx5 = DimenUtil.dipToPx(this.context, 40.0f);
            scrollView.addView(this.contentLayout);
            // In style 2 the container shares an extra frame with the close button. Padding of
            // half the button size, less 5 px at top and right, lets the button overlap the card's
            // edge. Otherwise the root gets 40 dp padding and the cancel button joins the bottom
            // row.
            if (this.style == 2) {
                FrameLayout frameLayout = new FrameLayout(this.context);
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
                FrameLayout frameLayout2 = this.container;
                int i3 = dipToPx4 / 2;
                frameLayout2.setPadding(i3, i3 - 5, i3 - 5, i3);
                frameLayout.addView(this.container);
                frameLayout.addView(this.cancelButton);
                ((RelativeLayout) this.rootView).addView(frameLayout);
            } else {
                this.rootView.setPadding(dipToPx5, dipToPx5, dipToPx5, dipToPx5);
                ((RelativeLayout) this.rootView).addView(this.container);
                // Added before the confirm button, so it comes first in the row.
                linearLayout.addView(this.cancelButton);
            }
            this.dialogBox.addView(this.titleView);
            this.dialogBox.addView(textView);
            this.dialogBox.addView(scrollView);
            this.container.addView(this.dialogBox);
            linearLayout.addView(this.confirmButton);
            this.container.addView(linearLayout);
            // Draws the close icon into two 30 dp bitmaps: a filled circle with a cross of two
            // bars rotated 45°. Each bar spans 0.4 to 1.6 of the radius (a 45 px radius gives 18
            // to 72) and is about 1.6 dp thick. The second bitmap swaps the circle and cross
            // colours, and both go to PressStateTouchListener.
            if (this.style == 2) {
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setAntiAlias(true);
                Bitmap createBitmap = Bitmap.createBitmap(dipToPx4, dipToPx4, Bitmap.Config.ARGB_8888);
                int i4 = dipToPx4 / 2;
                Canvas canvas = new Canvas(createBitmap);
                paint.setColor(-3355444);
                float f2 = (float) i4;
                canvas.drawCircle(f2, f2, f2, paint);
                canvas.rotate(45.0f, f2, f2);
                paint.setColor(-7829368);
                int dipToPx6 = DimenUtil.dipToPx(this.context, 0.8f);
                float f3 = f2 * 0.4f;
                float f4 = (float) (i4 - dipToPx6);
                float f5 = 1.6f * f2;
                float f6 = (float) (i4 + dipToPx6);
                canvas.drawRect(f3, f4, f5, f6, paint);
                canvas.drawRect(f4, f3, f6, f5, paint);
                canvas.rotate(-45.0f);
                Bitmap createBitmap2 = Bitmap.createBitmap(dipToPx4, dipToPx4, Bitmap.Config.ARGB_8888);
                Canvas canvas2 = new Canvas(createBitmap2);
                paint.setColor(-7829368);
                canvas2.drawCircle(f2, f2, f2, paint);
                canvas2.rotate(45.0f, f2, f2);
                paint.setColor(-3355444);
                canvas2.drawRect(f3, f4, f5, f6, paint);
                canvas2.drawRect(f4, f3, f6, f5, paint);
                canvas2.rotate(-45.0f);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(createBitmap);
                BitmapDrawable bitmapDrawable2 = new BitmapDrawable(createBitmap2);
                this.cancelButton.setBackgroundDrawable(bitmapDrawable);
                this.cancelButton.setOnTouchListener(new PressStateTouchListener(1, bitmapDrawable2, bitmapDrawable));
            }
            // setOnClickListener, even with null, makes the view clickable, so taps on the
            // backdrop are consumed here instead of reaching the content view's listener set in
            // BetaActivity; the title uses the same call.
            this.rootView.setOnClickListener(null);
            // Fades the code-built dialog in over 300 ms.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(300L);
            this.rootView.startAnimation(alphaAnimation);
        } else {
            // The inflated layout needs views tagged beta_title, beta_cancel_button and
            // beta_confirm_button, because the buttons are used without null checks just below.
            // contentLayout, container and dialogBox stay null on this path.
            this.rootView = layoutInflater.inflate(i, (ViewGroup) null);
            this.bannerView = (ImageView) this.rootView.findViewWithTag("beta_upgrade_banner");
            this.titleView = (TextView) this.rootView.findViewWithTag("beta_title");
            this.cancelButton = (TextView) this.rootView.findViewWithTag("beta_cancel_button");
            this.confirmButton = (TextView) this.rootView.findViewWithTag("beta_confirm_button");
        }
        // Both buttons start hidden until showButtons shows them, and the confirm button takes the
        // initial focus.
        this.cancelButton.setVisibility(8);
        this.confirmButton.setVisibility(8);
        this.cancelButton.setFocusable(true);
        this.confirmButton.setFocusable(true);
        this.confirmButton.requestFocus();
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view and the context once the view is gone; work posted earlier then finds
        // null and does nothing.
        this.bannerView = null;
        this.dialogBox = null;
        this.container = null;
        this.titleView = null;
        this.rootView = null;
        this.context = null;
        this.cancelButton = null;
        this.confirmButton = null;
        this.contentLayout = null;
    }

    /**
     * Runs on the UI thread, and a null label leaves that button hidden and without a listener. In
     * style 2 the cancel button keeps its drawn icon, so it gets no text and no fade-in. With the
     * code-built layout each shown text button fades in through a FadeInPreDrawListener, and a
     * shown confirm button takes focus.
     */
    protected void showButtons(final String str, final View.OnClickListener onClickListener, final String str2, final View.OnClickListener onClickListener2) {
        UiThread.post(() -> {
            // Skips everything if the view was destroyed before the post ran.
            if (this.cancelButton != null && this.confirmButton != null) {
                if (str != null) {
                    this.cancelButton.setVisibility(0);
                    if (this.style != 2) {
                        this.cancelButton.setText(str);
                        if (this.layoutRes == 0) {
                            this.cancelButton.getViewTreeObserver().addOnPreDrawListener(new FadeInPreDrawListener(2, this.style, this.cancelButton, 1));
                        }
                    }
                    this.cancelButton.setOnClickListener(onClickListener);
                }
                if (str2 != null) {
                    this.confirmButton.setVisibility(0);
                    this.confirmButton.setText(str2);
                    this.confirmButton.setOnClickListener(onClickListener2);
                    if (this.layoutRes == 0) {
                        this.confirmButton.getViewTreeObserver().addOnPreDrawListener(new FadeInPreDrawListener(2, this.style, this.confirmButton, 1));
                    }
                    this.confirmButton.requestFocus();
                }
            }
        });
    }
}
