/*
 * Frame layout that paints a rounded-rectangle drop shadow behind its children as a bitmap
 * background. XML attributes give the corner radius, blur radius, offsets and color. The
 * constructors read them and pad the layout by the blur plus the offset, so the children sit
 * inside the drawn rectangle. A size change, or onLayout when an update is pending, renders a new
 * bitmap at the view's size and sets it as the background.
 */
package com.weldalor.readmi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.weldalor.readmi.R;

public class ShadowLayout extends FrameLayout {
    private float cornerRadius;
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;
    private int shadowColor;

    /**
     * When true, every size change redraws the shadow; when false, only a missing background or a
     * pending update does.
     */
    private boolean invalidateOnSizeChanged = true;
    private boolean pendingInvalidate = false;

    public ShadowLayout(Context context) {
        super(context);
        initShadow(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShadow(context, attrs);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initShadow(context, attrs);
    }

    private static TypedArray obtainAttributes(Context context, AttributeSet attrs, int[] styleable) {
        return context.obtainStyledAttributes(attrs, styleable, 0, 0);
    }

    private Bitmap createShadowBitmap(int shadowWidth, int shadowHeight, float cornerRadius,
                                      float shadowRadius, float dx, float dy, int shadowColor) {
        // One ARGB bitmap is created per call, sized to the whole view.
        Bitmap output = Bitmap.createBitmap(shadowWidth, shadowHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        RectF shadowRect = new RectF(
                shadowRadius,
                shadowRadius,
                shadowWidth - shadowRadius,
                shadowHeight - shadowRadius);

        // The rectangle is inset by the blur radius on every side, then by the absolute offsets,
        // so both signs shrink it equally; for 200 x 100 with blur 10, dx 4 and dy -6 it runs from
        // (14, 16) to (186, 84).
        if (dy > 0) {
            shadowRect.top += dy;
            shadowRect.bottom -= dy;
        } else if (dy < 0) {
            shadowRect.top += Math.abs(dy);
            shadowRect.bottom -= Math.abs(dy);
        }
        if (dx > 0) {
            shadowRect.left += dx;
            shadowRect.right -= dx;
        } else if (dx < 0) {
            shadowRect.left += Math.abs(dx);
            shadowRect.right -= Math.abs(dx);
        }

        Paint shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        // The fill color is transparent, so only the shadow layer shows in the bitmap.
        shadowPaint.setColor(0);
        shadowPaint.setStyle(Paint.Style.FILL);

        // The shadow layer is skipped in edit mode, which leaves a blank bitmap in layout
        // previews.
        if (!isInEditMode()) shadowPaint.setShadowLayer(shadowRadius, dx, dy, shadowColor);

        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);

        return output;
    }

    private void updateShadowBackground(int width, int height) {
        Bitmap bmp = createShadowBitmap(width, height,
                cornerRadius, shadowRadius, shadowDx, shadowDy, shadowColor);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bmp);
        // setBackground is used only above JELLY_BEAN.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(drawable);
        } else {
            setBackground(drawable);
        }
    }

    private void initShadow(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        // The padding equals the rectangle's inset; for example, blur 10 and dx 4 give 14 px on
        // the left and the right.
        int dx = (int) (shadowRadius + Math.abs(shadowDx));
        int dy = (int) (shadowRadius + Math.abs(shadowDy));
        setPadding(dx, dy, dx, dy);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = obtainAttributes(context, attrs, R.styleable.ShadowLayout);

        if (a == null) return;

        try {
            // Indices 0 to 4 are positions in the ShadowLayout styleable; missing attributes take
            // resource defaults, and zero for the offsets.
            cornerRadius = a.getDimension(0,
                    getResources().getDimension(R.dimen.default_corner_radius));
            shadowRadius = a.getDimension(4,
                    getResources().getDimension(R.dimen.default_shadow_radius));
            shadowDx = a.getDimension(1, 0);
            shadowDy = a.getDimension(2, 0);
            shadowColor = a.getColor(3,
                    getResources().getColor(R.color.default_shadow_color));
        } finally {
            // Recycling in finally releases the TypedArray even if a lookup throws.
            a.recycle();
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The flag is cleared before rebuilding, so a pending update is drawn once at the laid-out
        // size.
        if (pendingInvalidate) {
            pendingInvalidate = false;
            updateShadowBackground(right - left, bottom - top);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Non-positive sizes are skipped because a bitmap cannot be created with zero width or
        // height.
        if (w <= 0 || h <= 0) return;
        if (getBackground() == null || invalidateOnSizeChanged || pendingInvalidate) {
            pendingInvalidate = false;
            updateShadowBackground(w, h);
        }
    }

    /**
     * Passing false keeps the first shadow bitmap through later resizes, unless no background has
     * been set yet.
     */
    public void setInvalidateShadowOnSizeChanged(boolean invalidateShadowOnSizeChanged) {
        this.invalidateOnSizeChanged = invalidateShadowOnSizeChanged;
    }
}
