/*
 * Subclass of the request builder j whose overrides call a superclass method and cast its result
 * to ImageRequestBuilder, so calls on an instance hand back this type. Most overrides call the
 * same-named superclass method with the same arguments. The a and b overrides that take an a_2
 * argument instead route through the private applyRequestOptions. ImageRequestManager creates
 * instances through the package-private constructor. Every cast succeeds only when the superclass
 * returns this object or another ImageRequestBuilder; otherwise it throws ClassCastException.
 */
package com.weldalor.readmi.common;

import android.content.Context;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.g_2;
import com.bumptech.glide.j;
import com.bumptech.glide.k;
import com.bumptech.glide.load.d.a.l;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.m;

public final class ImageRequestBuilder<TranscodeType> extends j implements Cloneable {

    /**
     * This override and the b below it take the same argument type and both go through
     * applyRequestOptions, so each returns this class even though their declared return types
     * differ.
     */
    @NonNull
    @Override
    @CheckResult
    public j<TranscodeType> a(@NonNull com.bumptech.glide.f.a_2 options) {
        return applyRequestOptions(options);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.f.a_2 b(@NonNull com.bumptech.glide.f.a_2 options) {
        return applyRequestOptions(options);
    }

    /**
     * Package-private, so only code in this package, such as ImageRequestManager, can construct a
     * builder; all arguments go to the superclass unchanged.
     */
    ImageRequestBuilder(
            @NonNull com.bumptech.glide.c_2 glide,
            @NonNull k requestManager,
            @NonNull Class<TranscodeType> transcodeClass,
            @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Shared target of the two overrides above; the cast holds only if super.a returns an
     * ImageRequestBuilder.
     */
    @NonNull
    @CheckResult
    private ImageRequestBuilder<TranscodeType> applyRequestOptions(@NonNull com.bumptech.glide.f.a_2<?> options) {
        return (ImageRequestBuilder<TranscodeType>) super.a(options);
    }

    /**
     * 克隆方法。
     *
     * @return 克隆对象
     */
    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        // Returns the result of the superclass's no-argument a() rather than Object.clone, cast to
        // this class.
        return (ImageRequestBuilder<TranscodeType>) super.a();
    }

    //****************************************************************************************************
    // 覆盖父类方法
    //****************************************************************************************************
    @NonNull
    @Override
    @CheckResult
    public j<TranscodeType> b(@Nullable com.bumptech.glide.f.g requestListener) {
        // This override and the next take the same listener type; one passes it to super.b and the
        // other to super.a.
        return (ImageRequestBuilder<TranscodeType>) super.b(requestListener);
    }

    @NonNull
    @Override
    @CheckResult
    public j<TranscodeType> a(@Nullable com.bumptech.glide.f.g requestListener) {
        return (ImageRequestBuilder<TranscodeType>) super.a(requestListener);
    }

    /**
     * The no-argument a() is also what clone() and b() in this class delegate to.
     */
    @Override
    @CheckResult
    public j<TranscodeType> a() {
        return (ImageRequestBuilder<TranscodeType>) super.a();
    }


    /**
     * The a overloads for String, Integer and Object differ only in parameter type, so Java picks
     * among them at compile time from the argument's static type.
     */
    @NonNull
    @Override
    @CheckResult
    public j<TranscodeType> a(@Nullable String string) {
        return (ImageRequestBuilder<TranscodeType>) super.a(string);
    }

    @NonNull
    @Override
    @CheckResult
    public j<TranscodeType> a(@DrawableRes @RawRes @Nullable Integer resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.a(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public j<TranscodeType> a(@Nullable Object model) {
        return (ImageRequestBuilder<TranscodeType>) super.a(model);
    }

    /**
     * From here down, the overrides are declared to return a_2, so callers must cast to use
     * builder methods on the result, even though the object is an ImageRequestBuilder.
     */
    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.f.a_2 a(@NonNull m transformation) {
        return (ImageRequestBuilder<TranscodeType>) super.a(transformation);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.f.a_2 e() {
        return (ImageRequestBuilder<TranscodeType>) super.e();
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.f.a_2 d() {
        return (ImageRequestBuilder<TranscodeType>) super.d();
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.f.a_2 c() {
        return (ImageRequestBuilder<TranscodeType>) super.c();
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.f.a_2 a(@NonNull l downsampleStrategy) {
        return (ImageRequestBuilder<TranscodeType>) super.a(downsampleStrategy);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.f.a_2 a(@NonNull Class resourceClass) {
        return (ImageRequestBuilder<TranscodeType>) super.a(resourceClass);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.f.a_2 a(@NonNull h option, @NonNull Object value) {
        return (ImageRequestBuilder<TranscodeType>) super.a(option, value);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.f.a_2 b() {
        return (ImageRequestBuilder<TranscodeType>) super.a();
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.f.a_2 a(@NonNull com.bumptech.glide.load.g signature) {
        return (ImageRequestBuilder<TranscodeType>) super.a(signature);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.f.a_2 a(int width, int height) {
        return (ImageRequestBuilder<TranscodeType>) super.a(width, height);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.f.a_2 b(boolean enabled) {
        return (ImageRequestBuilder<TranscodeType>) super.b(enabled);
    }

    /**
     * An int argument binds here, while an Integer binds to a(Integer) above, so boxing a resource
     * id changes which overload runs.
     */
    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.f.a_2 a(@DrawableRes int resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.a(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.f.a_2 a(@NonNull g_2 priority) {
        return (ImageRequestBuilder<TranscodeType>) super.a(priority);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.f.a_2 a(@NonNull com.bumptech.glide.load.b.j strategy) {
        return (ImageRequestBuilder<TranscodeType>) super.a(strategy);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.f.a_2 a(boolean enabled) {
        return (ImageRequestBuilder<TranscodeType>) super.a(enabled);
    }

    /**
     * The FloatRange annotation documents 0.0 to 1.0 for lint only; no runtime check here stops
     * other values from reaching the superclass.
     */
    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.f.a_2 a(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (ImageRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
    }

}
