/*
 * Animated loading indicator made of several circle drawables drawn side by side. draw places each
 * Circle at a translated origin, and start, stop, alpha, color filter and the running check all
 * pass through to every circle. Each Circle animates its own radius with a repeating animator and
 * asks its callback to redraw on every frame.
 */
package com.weldalor.readmi.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import androidx.annotation.Keep;

import com.weldalor.readmi.tracking.AdEventTracker;

/**
 * 描述：圆形加载动画
 */
public final class LoadingDrawable extends Drawable implements Animatable {
    private Circle[] circles;

    @Override
    public final void draw(Canvas canvas) {
        // The outer save restores the canvas after all the per-circle translations.
        int outerSaveCount = canvas.save();
        for (Circle circle : circles) {
            int saveCount = canvas.save();
            circle.draw(canvas);
            // Each circle's own canvas changes are undone before moving right by its bounds width,
            // so a circle starts at the sum of the widths of the circles before it.
            canvas.restoreToCount(saveCount);
            canvas.translate(circle.getBounds().width(), 0);
        }
        canvas.restoreToCount(outerSaveCount);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final boolean isRunning() {
        // Reports running as soon as any single circle is running.
        for (Circle circle : circles) {
            if (circle.isRunning()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setAlpha(int alpha) {
        for (Circle circle : circles) {
            circle.setAlpha(alpha);
        }
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        for (Circle circle : circles) {
            circle.setColorFilter(colorFilter);
        }
    }

    @Override
    public final void start() {
        for (Circle circle : circles) {
            circle.start();
        }
    }

    @Override
    public final void stop() {
        for (Circle circle : circles) {
            circle.stop();
        }
    }

    class Circle extends Drawable implements ValueAnimator.AnimatorUpdateListener, Animatable, Drawable.Callback {
        private Paint paint = new Paint();

        private ValueAnimator animator;
        private long startDelay;
        private float radius;

        @Override
        public void draw(Canvas canvas) {
            // The centre and the radius are both the radius, so the circle touches the left and
            // top edges of its origin; at radius 50 it spans 100 px.
            canvas.drawCircle(radius, radius, radius, paint);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void invalidateDrawable(Drawable who) {
            // Forwards a child invalidation to this drawable's own callback.
            invalidateSelf();
        }

        @Override
        public boolean isRunning() {
            return animator != null && animator.isRunning();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Without a callback no redraw is requested; the new radius still shows on the next
            // draw.
            final Callback callback = getCallback();
            if (callback != null) {
                callback.invalidateDrawable(this);
            }
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            AdEventTracker.log();
        }

        @SuppressWarnings("EmptyMethod")
        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {

        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Keep
        public void setRadius(float radius) {
            // An unchanged value returns early; the redraw comes from onAnimationUpdate, not from
            // here.
            if (this.radius == radius) {
                return;
            }
            this.radius = radius;
        }

        @Override
        public void start() {
            if (animator == null) {
                // Built on the first start and reused afterwards; it grows the radius from 0 to 50
                // over 500 ms and repeats without end.
                animator = ObjectAnimator.ofFloat(this, "radius", 0, 50).setDuration(500);
            }

            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setStartDelay(startDelay);
            // The update listener is added on every start because stop removes all listeners.
            animator.addUpdateListener(this);
            animator.start();
            invalidateSelf();
        }

        @Override
        public void stop() {
            if (animator != null && animator.isStarted()) {
                // Listeners are removed before end() so the jump to the final value does not
                // request a redraw.
                animator.removeAllUpdateListeners();
                animator.end();
            }
        }

        @SuppressWarnings("EmptyMethod")
        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {

        }
    }
}
