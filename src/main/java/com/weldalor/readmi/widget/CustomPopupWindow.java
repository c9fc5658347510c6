/*
 * Wraps an Android PopupWindow that is configured only through the nested Builder: the Builder
 * fills the private fields of a new instance, and create() turns them into a PopupWindow,
 * optionally fading the host activity's window. The instance registers itself as the PopupWindow's
 * dismiss listener, so dismissal from any source runs dismiss(). That method notifies the stored
 * listener, restores the activity window's alpha and closes the popup if it is still showing.
 * showAsDropDown does nothing until create() has run.
 */
package com.weldalor.readmi.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

public final class CustomPopupWindow implements PopupWindow.OnDismissListener {

    private Context context;
    private boolean focusable = true; // focusable
    private boolean outsideTouchable = true; // touch outside dismiss
    PopupWindow popupWindow; // target
    private PopupWindow.OnDismissListener dismissListener; // dismiss listener
    private View.OnTouchListener touchListener; // touch listener
    private View contentView;
    private boolean touchable = true; // touchable
    /**
     * Popup size in pixels; 0 means unset, and create() then measures the content and stores its
     * natural size here.
     */
    int width; // width
    int height; // height
    private Window window;  // window
    /**
     * -1 here and in the animation, input method and soft input fields means not configured, so
     * create() leaves the PopupWindow default.
     */
    private int layoutResId = -1; // layout
    private int animationStyle = -1; // animation
    private boolean clippingEnabled = true; // clipping
    private boolean ignoreCheekPress = false; // ignore cheek press
    private int inputMethodMode = -1;
    private int softInputMode = -1;
    private boolean dimBackground = false; // background dim
    private float dimAmount = 0.0f; // background alpha
    private boolean useDefaultPopupStyle = true; // default popup style

    private CustomPopupWindow(Context context) {
        this.context = context;
    }

    /**
     * show as drop down
     */
    public CustomPopupWindow showAsDropDown(View anchor) {
        if (popupWindow != null) {
            // Anchored below the view with an 8-pixel vertical offset.
            popupWindow.showAsDropDown(anchor, 0, 8);
        }
        return this;
    }

    /**
     * dismiss
     */
    public void dismiss() {
        if (null != dismissListener) {
            dismissListener.onDismiss();
        }
        // window is set only when the Builder dimmed the activity, and alpha 1.0 undoes that fade.
        if (null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = 1.0f;
            window.setAttributes(lp);
        }
        // The isShowing check ends the loop: closing the popup calls onDismiss, which calls
        // dismiss again, and by then the popup is no longer showing.
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        dismiss();
    }

    public static final class Builder {

        private CustomPopupWindow popup;

        public Builder(Context context) {
            popup = new CustomPopupWindow(context);
        }

        /**
         * set content view
         */
        public Builder setContentView(View contentView) {
            popup.contentView = contentView;
            popup.layoutResId = -1;
            return this;
        }

        /**
         * dim background
         */
        public Builder dimBackground() {
            popup.dimBackground = true;
            return this;
        }

        /**
         * default dim amount
         */
        public Builder setDefaultDimAmount() {
            popup.dimAmount = 0.7f;
            return this;
        }

        public CustomPopupWindow create() {
            if (popup.contentView == null) {
                // Without a content view, the stored layout id is inflated with no parent.
                popup.contentView = LayoutInflater.from(popup.context).inflate(popup.layoutResId, null);
            }

            // The content view's context is cast to Activity, so the view must be created from an
            // activity context for this to succeed.
            Activity activity = (Activity) popup.contentView.getContext();

            if (activity != null && popup.dimBackground) {
                float dimAmount = 0.7f;
                // Only a strictly fractional amount overrides the 0.7 default: the unset 0.0 or a
                // value of 1.0 both give 0.7.
                if (popup.dimAmount > 0.0f && popup.dimAmount < 1.0f) {
                    dimAmount = popup.dimAmount;
                }
                popup.window = activity.getWindow();
                WindowManager.LayoutParams params = popup.window.getAttributes();
                // Lowers the alpha of the whole activity window rather than adding a separate dim
                // layer; dismiss() sets it back to 1.0.
                params.alpha = dimAmount;
                popup.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                popup.window.setAttributes(params);
            }

            // An explicit size is used only when both dimensions are non-zero; for example width
            // 300 with height 0 falls back to wrap-content for both.
            if (popup.width != 0 && popup.height != 0) {
                popup.popupWindow = new PopupWindow(popup.contentView, popup.width, popup.height);
            } else {
                popup.popupWindow = new PopupWindow(popup.contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            if (popup.animationStyle != -1) {
                popup.popupWindow.setAnimationStyle(popup.animationStyle);
            }

            PopupWindow popupWindow = popup.popupWindow;

            popupWindow.setClippingEnabled(popup.clippingEnabled);

            if (popup.ignoreCheekPress) {
                popupWindow.setIgnoreCheekPress();
            }

            if (popup.inputMethodMode != -1) {
                popupWindow.setInputMethodMode(popup.inputMethodMode);
            }

            if (popup.softInputMode != -1) {
                popupWindow.setSoftInputMode(popup.softInputMode);
            }

            if (null != popup.dismissListener) {
                // This listener is replaced below by the popup itself; the stored listener still
                // runs, from dismiss().
                popupWindow.setOnDismissListener(popup.dismissListener);
            }

            if (null != popup.touchListener) {
                popupWindow.setTouchInterceptor(popup.touchListener);
            }

            popupWindow.setTouchable(popup.touchable);

            // Measuring with UNSPECIFIED specs yields the content's natural size, which the touch
            // interceptor below uses as the popup bounds.
            if (popup.width == 0 || popup.height == 0) {
                popup.popupWindow.getContentView().measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                popup.width = popup.popupWindow.getContentView().getMeasuredWidth();
                popup.height = popup.popupWindow.getContentView().getMeasuredHeight();
            }

            popup.popupWindow.setOnDismissListener(popup);

            // Non-default style: focusable, no background and no outside-touch dismissal, so only
            // Back, through the key listener, or code closes the popup.
            if (!popup.useDefaultPopupStyle) {
                popup.popupWindow.setFocusable(true);
                popup.popupWindow.setOutsideTouchable(false);
                popup.popupWindow.setBackgroundDrawable(null);

                popup.popupWindow.getContentView().setFocusable(true);
                // Focus in touch mode lets the content view receive the Back key event.
                popup.popupWindow.getContentView().setFocusableInTouchMode(true);
                popup.popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {// focus control on popupwindow
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            popup.popupWindow.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                // Replaces any interceptor set from touchListener above.
                popup.popupWindow.setTouchInterceptor(new View.OnTouchListener() {// touch control
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        // Swallows presses outside the measured bounds and ACTION_OUTSIDE events;
                        // for example with a 300x200 popup a press at (310, 50) is consumed and
                        // does not close it.
                        if ((event.getAction() == MotionEvent.ACTION_DOWN) && (x < 0 || x >= popup.width || y < 0 || y >= popup.height)) {
                            return true;
                        }
                        return event.getAction() == MotionEvent.ACTION_OUTSIDE;
                    }
                });
            } else {
                popup.popupWindow.setFocusable(popup.focusable);
                // Default style sets a transparent background together with the focus and
                // outside-touch flags, so outside taps close the popup when outsideTouchable is
                // true.
                popup.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popup.popupWindow.setOutsideTouchable(popup.outsideTouchable);
            }

            // Applies the changed flags to the popup window.
            popup.popupWindow.update();
            return popup;
        }
    }
}
