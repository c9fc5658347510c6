package com.weldalor.readmi.util.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * ObjectAnimator factories of the form (view, duration ms, start delay ms, repeat count, values).
 * A repeat count of -1 repeats forever. The animators are returned unstarted.
 */
public final class AnimUtils {

    private AnimUtils() {
    }

    public static Animator animateProperty(View view, String property, long duration, long delay, int repeat, float... values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, values);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.setRepeatCount(repeat);
        return animator;
    }

    /** Vertical slide (translationY) from one offset to another. */
    public static Animator slide(View view, long duration, long delay, int repeat, float from, float to) {
        return animateProperty(view, "translationY", duration, delay, repeat, from, to);
    }

    /** Horizontal slide (translationX) through the values. */
    public static Animator createTranslationAnimator(View view, long duration, long delay, int repeat, float... values) {
        return animateProperty(view, "translationX", duration, delay, repeat, values);
    }

    /** Vertical bounce (translationY) through the values. */
    public static Animator bounce(View view, long duration, long delay, int repeat, float... values) {
        return animateProperty(view, "translationY", duration, delay, repeat, values);
    }

    public static Animator fade(View view, long duration, long delay, float... values) {
        return animateProperty(view, "alpha", duration, delay, 0, values);
    }

    /** Scales the view through the values in both directions, forever. */
    public static Animator pulse(View view, float... values) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", values), PropertyValuesHolder.ofFloat("scaleY", values));
        animator.setDuration(1000L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        return animator;
    }

    /** A ripple view animates itself from onDraw; a redraw sets it going. */
    public static void startRipple(View view) {
        if (view != null) {
            view.invalidate();
        }
    }
}
