/*
 * Glide request options whose applyOptions and clone call the RequestOptions versions and cast the
 * result back to ImageOptions, so chained calls keep this type. Each cast succeeds only when that
 * result really is an ImageOptions.
 */
package com.weldalor.readmi.common;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * 图片加载选项。
 */
public final class ImageOptions extends RequestOptions implements Cloneable {

    /**
     * 应用指定的选项。
     * @param other 选项
     * @return 返回当前选项
     */
    @NonNull
    @CheckResult
    public ImageOptions applyOptions(@NonNull BaseRequestOptions<?> other) {
        return (ImageOptions) super.apply(other);
    }

    /**
     * 克隆方法。
     * @return 克隆对象
     */
    @Override
    @CheckResult
    public ImageOptions clone() {
        return (ImageOptions) super.clone();
    }
}
