/*
 * Paints its own bubble path, which sits under its children. The constructor sizes the corner
 * radius and the arrow from the screen density and reserves the arrow's height as extra bottom
 * padding. onDraw then rebuilds the path from the view's current size on every draw.
 */
package com.weldalor.readmi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout drawn as a speech bubble: a rounded white box with a small arrow under its centre.
 * Children are padded inside the box, above the arrow.
 */
public class BubbleLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF box = new RectF();
    private final float radius;
    private final float arrow;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 6 * density;
        arrow = 6 * density;
        paint.setColor(Color.WHITE);
        // FrameLayout normally skips onDraw; without this the bubble would never be painted.
        setWillNotDraw(false);
        // Children end above the arrow strip: with density 2 the arrow is 12 px, so 12 px are
        // added to any bottom padding set in XML.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + (int) arrow);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // h is the box's bottom edge; the arrow fills the strip from h down to the view's full
        // height.
        float w = getWidth(), h = getHeight() - arrow, mid = getWidth() / 2f;
        box.set(0, 0, w, h);
        path.reset();
        path.addRoundRect(box, radius, radius, Path.Direction.CW);
        // The triangle is 2×arrow wide at its base along the box's bottom and points down to the
        // view's lower edge under the centre.
        path.moveTo(mid - arrow, h);
        path.lineTo(mid, h + arrow);
        path.lineTo(mid + arrow, h);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
