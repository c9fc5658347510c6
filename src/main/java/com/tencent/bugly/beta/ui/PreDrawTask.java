/*
 * A pre-draw listener whose work is chosen by type, each type expecting its own argument layout in
 * args. Type 1 sizes a banner TextView to a 3:7 height, builds its background once, and animates
 * loading dots until it exists. Type 2 draws normal and pressed button backgrounds once the view
 * has a usable size. Type 3 enlarges a tall dialog. Returning true lets the draw proceed; an
 * unknown type or a caught exception returns false, which cancels that drawing pass.
 */
package com.tencent.bugly.beta.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.tencent.bugly.beta.global.BetaUtils;
import com.tencent.bugly.beta.global.BetaGlobal;
import com.tencent.bugly.beta.global.DrawableTouchListener;
import com.tencent.bugly.proguard.BuglyLog;

/*
 * PreDrawListener for ViewTreeObserver
 * 绘制按钮线框, 调整弹框高度, 或者加载大图并显示加载动画
 *
 */
public class PreDrawTask implements ViewTreeObserver.OnPreDrawListener{

    /**
     * Only 1, 2 and 3 are handled; any other value makes every pre-draw return false.
     */
    final int type;
    /**
     * Layouts: type 1 takes dialog, TextView, source Bitmap and Integer style; type 2 takes
     * Integer style, TextView and an Integer flag that is set to 0; type 3 takes ViewGroup and
     * Context.
     */
    final Object[] args;

    /*加载动画用的*/
    long lastUpdateTime;
    /**
     * Text cycle: "loading" (7 chars) gains a dot per update up to "loading..." (10 chars), then
     * resets.
     */
    StringBuilder dotsText = new StringBuilder("loading");

    public PreDrawTask(int type, Object... args){
        this.type = type;
        this.args = args;
    }

    @Override
    public boolean onPreDraw() {
        try{
            switch(type){
                case 1:{

                    //切图
                    final UpgradeDialog fragment = (UpgradeDialog) args[0];
                    final TextView v = (TextView) args[1];
                    Bitmap srcBitmap = (Bitmap) args[2];
                    int photoStyleId = (Integer) args[3];

                    int w = v.getMeasuredWidth();
                    //高宽比 3:7
                    int h = (int) ((double) w * 0.42857142857142855);
                    v.setHeight(h);

                    //大背景
                    if(fragment.bannerDrawable == null){
                        // Style 2 gets a 6 dp corner radius; every other style gets square
                        // corners.
                        if(photoStyleId == 2){
                            //圆角
                            fragment.bannerDrawable = BetaUtils.createRoundedDrawable(srcBitmap, w, h, BetaUtils.dpToPx(BetaGlobal.instance.context, 6));
                        } else {

                            fragment.bannerDrawable = BetaUtils.createRoundedDrawable(srcBitmap, w, h, BetaUtils.dpToPx(BetaGlobal.instance.context, 0));
                        }

                        //开始更新ui
                        if(fragment.bannerDrawable != null){
                            // Once the drawable exists, the view shows it and the listener removes
                            // itself, ending the loading animation; the drawable is cached on the
                            // dialog.
                            v.setText("");//清空dotsText
                            v.setBackgroundDrawable(fragment.bannerDrawable);
                            v.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }
                    }

                    //更新加载动画
                    long current = System.currentTimeMillis();
                    // onPreDraw can run every frame, so dots advance only when more than 300 ms
                    // have passed.
                    if(current - lastUpdateTime > 300){
                        lastUpdateTime = current;
                        if(dotsText.length() > 9){
                            dotsText = new StringBuilder("loading");
                        } else {
                            dotsText.append(".");
                        }
                        v.setText(dotsText.toString());
                    }

                    break;
                }
                case 2:{

                    // args[2] acts as a run-once flag; it is cleared only after the size check
                    // passes, so earlier passes retry.
                    if((Integer) args[2] > 0){

                        //切框
                        int photoStyleId = (Integer) args[0];
                        TextView v = (TextView) args[1];

                        int w = v.getMeasuredWidth();
                        int h = v.getMeasuredHeight();
                        // The cap is 40% of screen area; for example, 1080×1920 gives 829440 px.
                        int pixels = (int) (BetaGlobal.instance.displayMetrics.widthPixels * BetaGlobal.instance.displayMetrics.heightPixels * 0.4f);

                        // Returning here leaves the flag set, so a zero-sized or oversized view is
                        // retried on the next pass.
                        if(w == 0 || h == 0 || w * h > pixels){
                            return true;
                        }
                        args[2] = 0;

                        Paint paint = new Paint();
                        //去锯齿
                        paint.setAntiAlias(true);
                        paint.setStyle(Paint.Style.FILL);

                        //圆角
                        int cornerRadius = 0;
                        int cornerRadiusLine = 0;
                        if(photoStyleId == 2){
                            // Radii are raw pixels, and the inner fill uses 7 against the outer 8
                            // because it is inset.
                            cornerRadius = 8;
                            cornerRadiusLine = 7;
                        }

                        //边框
                        paint.setColor(Color.LTGRAY);
                        Bitmap bTmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bTmp);
                        canvas.drawRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius, paint);

                        //内部填充白色
                        paint.setColor(Color.WHITE);
                        // The 2 px inset leaves a light-gray border around the white fill.
                        canvas.drawRoundRect(new RectF(2, 2, w - 2, h - 2), cornerRadiusLine, cornerRadiusLine, paint);

                        //选中态填充浅灰色
                        paint.setColor(Color.LTGRAY);
                        // The pressed bitmap is a solid light-gray rounded rectangle with no
                        // separate border.
                        Bitmap bTmp4 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                        Canvas canvas4 = new Canvas(bTmp4);
                        canvas4.drawRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius, paint);

                        //设置成背景
                        Drawable bgNormal = new BitmapDrawable(bTmp);
                        Drawable bgPressed = new BitmapDrawable(bTmp4);
                        v.setBackgroundDrawable(bgNormal);
                        //按钮状态设置
                        v.setOnTouchListener(new DrawableTouchListener(1, bgPressed, bgNormal));
                    }

                    break;
                }
                case 3:{
                    //检测弹出框高度
                    ViewGroup dialogView = (ViewGroup) args[0];
                    int h = dialogView.getMeasuredHeight();

                    // Example: a dialog measuring 170 dp exceeds 158 dp and gets its height set to
                    // 200 dp.
                    int threshold = BetaUtils.dpToPx((Context) args[1], 158);
                    if(h > threshold){
                        ViewGroup.LayoutParams lp = dialogView.getLayoutParams();
                        lp.height = BetaUtils.dpToPx((Context) args[1], 200);
                        dialogView.setLayoutParams(lp);
                    }
                    break;
                }
                default:{
                    return false;
                }
            }
        } catch (Exception e){
            // The stack trace is printed only if the logger did not record the throwable, and
            // false cancels this draw.
            if(!BuglyLog.logThrowable(e)){
                e.printStackTrace();
            }

            return false;
        }

        return true;
    }
}
