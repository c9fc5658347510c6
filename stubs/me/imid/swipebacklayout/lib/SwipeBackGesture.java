// Part of the stand-in for the SwipeBackLayout library (me.imid.swipebacklayout): the edge-swipe gesture of
// one activity. A drag that starts at the left edge moves the window's content to the right; released past
// a third of the width it finishes the activity, otherwise the content slides back. Reached from the app as
// k_2.b (ui/activity/base/BaseActivity: k_2.b.setEnableGesture(boolean)). Written from that caller.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Runs a small state machine over the activity's touches. An ACTION_DOWN within 24 dp of the left
 * edge starts tracking. A later move that passes the touch slop, mostly sideways, switches to
 * dragging, sends the window's views an ACTION_CANCEL so they drop the touch, and shifts the decor
 * view's first child. On release the content animates off or back over 200 ms, and an
 * ACTION_CANCEL always slides it back.
 */
public final class SwipeBackGesture {

    private static final float EDGE_DP = 24f;
    private static final float FINISH_FRACTION = 0.3f;
    private static final long SETTLE_MS = 200;

    private final Activity activity;
    private boolean enabled = true;
    private boolean tracking;
    private boolean dragging;
    private float downX;
    private float downY;

    public SwipeBackGesture(Activity activity) {
        this.activity = activity;
    }

    /** Turns the edge swipe on or off. */
    public void setEnableGesture(boolean enable) {
        this.enabled = enable;
        if (!enable) {
            tracking = false;
            dragging = false;
        }
    }

    /** Feeds a touch event of the activity; true when the gesture consumed it. */
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enabled) {
            return false;
        }
        View content = content();
        if (content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float edge = EDGE_DP * activity.getResources().getDisplayMetrics().density;
                tracking = ev.getX() <= edge;
                dragging = false;
                downX = ev.getX();
                downY = ev.getY();
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!tracking) {
                    return false;
                }
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!dragging) {
                    int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
                    if (dx > slop && Math.abs(dy) < dx) {
                        dragging = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        activity.getWindow().superDispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else if (Math.abs(dy) > slop) {
                        tracking = false;
                        return false;
                    } else {
                        return false;
                    }
                }
                content.setTranslationX(Math.max(0f, dx));
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean wasDragging = dragging;
                tracking = false;
                dragging = false;
                if (!wasDragging) {
                    return false;
                }
                int width = content.getWidth();
                boolean finish = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && content.getTranslationX() > width * FINISH_FRACTION;
                if (finish) {
                    content.animate().translationX(width).setDuration(SETTLE_MS).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        }
                    }).start();
                } else {
                    content.animate().translationX(0f).setDuration(SETTLE_MS).start();
                }
                return true;
            }
            default:
                return dragging;
        }
    }

    private View content() {
        if (activity.getWindow() == null) {
            return null;
        }
        View decor = activity.getWindow().peekDecorView();
        if (!(decor instanceof ViewGroup) || ((ViewGroup) decor).getChildCount() == 0) {
            return null;
        }
        return ((ViewGroup) decor).getChildAt(0);
    }
}
