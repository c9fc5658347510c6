// Stand-in for the ShineButton library (com.sackcentury.shinebuttonlib.ShineButton): a checkable image button
// that, when it becomes checked, gives a short "shine" (rays bursting out around it, drawn over the
// activity set with init) and a small bounce. The app decides the state itself (setChecked after its own
// request), so a tap alone does not toggle it. Written from the app's caller (ui/activity/PhotoAlbumActivity:
// init(Activity), setChecked(boolean), plus ImageView/View members).
package com.sackcentury.shinebuttonlib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.ImageView;

public class ShineButton extends ImageView {

    private static final int[] STATE_CHECKED = {android.R.attr.state_checked};
    private static final long SHINE_MS = 500;

    private Activity activity;
    private boolean checked;

    public ShineButton(Context context) {
        super(context);
    }

    /**
     * XML attributes reach only ImageView: none of the library's own button colors or shine
     * settings are read here, so the button is not tinted the way the library tints its shape.
     */
    public ShineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShineButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The activity over whose content the shine is drawn. */
    public void init(Activity activity) {
        this.activity = activity;
    }

    /** Sets the state; going from unchecked to checked plays the shine. */
    public void setChecked(boolean checked) {
        boolean becameChecked = checked && !this.checked;
        this.checked = checked;
        setSelected(checked);
        refreshDrawableState();
        if (becameChecked) {
            shine();
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, STATE_CHECKED);
        }
        return state;
    }

    private void shine() {
        animate().cancel();
        setScaleX(0.8f);
        setScaleY(0.8f);
        animate().scaleX(1f).scaleY(1f).setDuration(SHINE_MS / 2).start();

        if (activity == null || activity.getWindow() == null || getWidth() == 0) {
            return;
        }
        View root = activity.getWindow().peekDecorView();
        if (!(root instanceof ViewGroup)) {
            return;
        }
        final ViewGroupOverlay overlay = ((ViewGroup) root).getOverlay();
        int[] me = new int[2];
        int[] base = new int[2];
        getLocationInWindow(me);
        root.getLocationInWindow(base);
        int cx = me[0] - base[0] + getWidth() / 2;
        int cy = me[1] - base[1] + getHeight() / 2;
        int reach = Math.max(getWidth(), getHeight());
        final Rays rays = new Rays(getWidth() / 2f, reach);
        rays.setBounds(cx - reach, cy - reach, cx + reach, cy + reach);
        overlay.add(rays);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(SHINE_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                rays.progress = (float) a.getAnimatedValue();
                rays.invalidateSelf();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                overlay.remove(rays);
            }
        });
        animator.start();
    }

    /** Eight short rays moving outward from the button and fading. */
    private static final class Rays extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float start;
        private final float reach;
        float progress;

        Rays(float start, float reach) {
            this.start = start;
            this.reach = reach;
            paint.setColor(0xFFFFC107);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(Math.max(2f, reach / 16f));
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float cx = b.exactCenterX();
            float cy = b.exactCenterY();
            float inner = start + (reach - start) * progress;
            float outer = inner + (reach - start) * 0.3f * (1f - progress);
            paint.setAlpha(Math.round(255 * (1f - progress)));
            // Always eight amber rays of one color, with none of the library's settings for ray
            // count, colors or random coloring.
            for (int i = 0; i < 8; i++) {
                double angle = Math.PI / 4 * i;
                float dx = (float) Math.cos(angle);
                float dy = (float) Math.sin(angle);
                canvas.drawLine(cx + dx * inner, cy + dy * inner, cx + dx * outer, cy + dy * outer, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
