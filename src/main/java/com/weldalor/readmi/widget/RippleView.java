/*
 * Draws concentric circles centered in the view that grow by speed pixels on each onDraw pass. A
 * new circle starts once the newest passes maxRadius, and a circle is dropped after its radius
 * exceeds half the view width. onDraw ends with invalidate(), so drawing repeats continuously.
 * onMeasure uses the exact spec size when given, otherwise 120 dp per side.
 */
package com.weldalor.readmi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.weldalor.readmi.R;
import com.weldalor.readmi.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class RippleView extends View {
    private Paint paint;
    private int color;
    private int speed;
    private int maxRadius;
    private boolean filled;
    private float width, height;
    private Context context;
    private List<Ripple> ripples;
    private boolean fadeOut;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index into the styleable array, so the indices used here (0
        // color, 1 maxRadius, 2 fadeOut, 3 filled, 4 speed) must match the attribute order of
        // mRippleView.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.mRippleView);
        color = ta.getColor(0, Color.BLUE);
        speed = ta.getInt(4, 1);
        maxRadius = ta.getInt(1, 10);
        filled = ta.getBoolean(3, false);
        fadeOut = ta.getBoolean(2, false);
        ta.recycle();
        this.context = getContext();
        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(ViewUtils.dp(this.context, 1));
        paint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        ripples = new ArrayList<>();
        // The list is seeded with one ripple because the spawn check in onDraw only looks at the
        // newest ripple and skips an empty list. Without the seed, no ripple would ever appear.
        ripples.add(new Ripple());
        maxRadius = ViewUtils.dp(this.context, maxRadius);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        for (int i = 0; i < ripples.size(); i++) {
            Ripple ripple = ripples.get(i);
            paint.setAlpha(ripple.alpha);
            canvas.drawCircle(width / 2, height / 2, ripple.radius - paint.getStrokeWidth(), paint);
            // A ripple past half the width is drawn once more and then removed.
            if (ripple.radius > width / 2) {
                ripples.remove(i);
            } else {
                if (fadeOut) {
                    // Alpha falls linearly to 0 at the edge. For example, with width 240 the half
                    // is 120, and radius 60 gives 255 - 60 * 2.125 = 127.5, stored as 127 and used
                    // on the next draw.
                    ripple.alpha = (int) (255.0 - (ripple.radius * (255.0 / (width / 2.0))));
                }
                ripple.radius += speed;
            }
        }
        if (ripples.size() > 0) {
            // The newest ripple is always last in the list. With maxRadius 30 px and speed 1, a
            // new ripple starts when the newest reaches radius 31, so ripples are spaced 31 px
            // apart.
            if (ripples.get(ripples.size() - 1).radius > maxRadius) {
                ripples.add(new Ripple());
            }
        }
        invalidate();
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int specModeW = View.MeasureSpec.getMode(widthMeasureSpec);
        int specSizeW = View.MeasureSpec.getSize(widthMeasureSpec);
        int specModeH = View.MeasureSpec.getMode(heightMeasureSpec);
        int specSizeH = View.MeasureSpec.getSize(heightMeasureSpec);
        // For example, wrap_content gives 120 dp, while an exact 300 px spec gives 300.
        width = specModeW == View.MeasureSpec.EXACTLY ? specSizeW : ViewUtils.dp(context, 120);
        height = specModeH == View.MeasureSpec.EXACTLY ? specSizeH : ViewUtils.dp(context, 120);
        setMeasuredDimension((int) width, (int) height);
    }

    final class Ripple {
        int radius = 0;
        int alpha = 255;
    }
}
