// Stand-in for the NiceImageView library (com.shehuan.niv.NiceImageView): an ImageView that can clip its
// picture to rounded corners or a circle. Written from the app's callers, which use it as a plain ImageView
// (ui/fragment/MeFragment, ui/fragment/userlist/BaseFragment, ui/fragment/BottomPariseFragment,
// ui/dialog/InterstitialAdDialog).
//
// Shape from XML: if the app declares the attributes "corner_radius" (dimension) and/or "is_circle"
// (boolean) in its own resources, they are read by name; without them the view is a plain ImageView.
package com.shehuan.niv;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NiceImageView extends ImageView {

    private float cornerRadius;
    private boolean circle;
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public NiceImageView(Context context) {
        this(context, null);
    }

    public NiceImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NiceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            int radiusAttr = context.getResources().getIdentifier("corner_radius", "attr", context.getPackageName());
            int circleAttr = context.getResources().getIdentifier("is_circle", "attr", context.getPackageName());
            if (radiusAttr != 0) {
                TypedArray a = context.obtainStyledAttributes(attrs, new int[]{radiusAttr});
                cornerRadius = a.getDimension(0, 0f);
                a.recycle();
            }
            if (circleAttr != 0) {
                TypedArray a = context.obtainStyledAttributes(attrs, new int[]{circleAttr});
                circle = a.getBoolean(0, false);
                a.recycle();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!circle && cornerRadius <= 0f) {
            super.onDraw(canvas);
            return;
        }
        bounds.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        clip.reset();
        if (circle) {
            float r = Math.min(bounds.width(), bounds.height()) / 2f;
            clip.addCircle(bounds.centerX(), bounds.centerY(), r, Path.Direction.CW);
        } else {
            clip.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
