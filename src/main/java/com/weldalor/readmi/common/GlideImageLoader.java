/*
 * Loads images into an ImageView with Glide, either from a URL with an optional placeholder or
 * from a drawable resource id. loadImage forwards to loadImageWithPlaceholder with 0, which the
 * code treats as no placeholder. Both load paths return early on null arguments or on an Activity
 * that is both finishing and destroyed. Both also swallow any exception, so callers get no signal
 * that a load was skipped or failed.
 */
package com.weldalor.readmi.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public final class GlideImageLoader {

    public static void loadImageWithPlaceholder(Context context, ImageView view, String url, int placeholderImage) {
        if (context == null || view == null || TextUtils.isEmpty(url)) {
            return;
        }
        // 当上下文实例为Activity且正在finishing并已经销毁时什么也不做
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Both conditions must hold: an Activity that is finishing but not yet destroyed still
            // gets the load.
            if (activity.isFinishing() && activity.isDestroyed()) {
                return;
            }
        }
        // Glide加载图片
        try {
            // 未指定占位符时直接加载
            if (placeholderImage == 0) {
                Glide.with(context).load(url).into(view);
            } else {
                // Any nonzero int is passed to Glide as the placeholder resource id and shown
                // until the URL loads.
                RequestOptions options = new RequestOptions().placeholder(placeholderImage);
                Glide.with(context).load(url).apply(options).into(view);
            }
        } catch (Exception e) {
            // 忽略加载异常
        }
    }

    /**
     * 加载图片。
     * @param context 上下文{@link Context}
     * @param view 若为NULL，则不执行加载；否则使用该参数异步加载图片
     * @param url 图片URL
     */
    public static void loadImage(Context context, ImageView view, String url) {
        GlideImageLoader.loadImageWithPlaceholder(context, view, url, 0);
    }

    public static void loadImageResource(Context context, ImageView view, int resource_id) {
        if (context == null || view == null) {
            return;
        }
        // 当上下文实例为Activity且正在finishing并已经销毁时什么也不做
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() && activity.isDestroyed()) {
                return;
            }
        }
        // Glide加载图片
        try {
            Glide.with(context).load(Integer.valueOf(resource_id)).into(view);

        } catch (Exception e) {
            // 忽略加载异常
        }
    }
}
