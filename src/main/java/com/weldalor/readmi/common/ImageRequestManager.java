/*
 * Request manager subclass that makes sure every options object given to its options override
 * reaches the superclass as an ImageOptions. Its a(Class) override builds ImageRequestBuilder
 * instances, so both options and builders use this package's subclasses.
 */
package com.weldalor.readmi.common;

import android.content.Context;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.c.h;
import com.bumptech.glide.c.m;
import com.bumptech.glide.j;
import com.bumptech.glide.k;

/**
 * 图片请求管理器。
 */
public final class ImageRequestManager extends k {

    public ImageRequestManager(
            @NonNull com.bumptech.glide.c_2 glide,
            @NonNull h treeNode,
            @NonNull m retriever,
            @NonNull Context context) {
        super(glide, treeNode, retriever, context);
    }

    @Override
    public void a(@NonNull com.bumptech.glide.f.h requestOptions) {
        // An ImageOptions is passed on as is; any other options object is merged into a fresh
        // ImageOptions through applyOptions.
        if (requestOptions instanceof ImageOptions) {
            super.a(requestOptions);
        } else {
            // 若选项非 ImageOptions 类型，需要转换
            super.a(new ImageOptions().applyOptions(requestOptions));
        }
    }

    /**
     * 实例化 ImageRequestBuilder 请求构造器。
     */
    @NonNull
    @CheckResult
    @Override
    public j a(@NonNull Class resourceClass) {
        return new ImageRequestBuilder<>(a, this, resourceClass, b);
    }
}
