// Stand-in for the Tinker hot-fix SDK, which no registry serves: an Application that creates, by
// reflection, the ApplicationLike class named by its subclass and forwards the lifecycle to it.
// It loads no patches; the loader class name and the flags are accepted and ignored.
package com.tencent.tinker.loader.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;

/**
 * Creates the delegate named by delegateClassName by reflection in attachBaseContext and forwards
 * lifecycle calls to it; unlike Tinker, this stub never runs loaderClassName, so no patch is
 * loaded.
 */
public abstract class TinkerApplication extends Application {
    private final int tinkerFlags;
    private final String delegateClassName;
    private final boolean tinkerLoadVerifyFlag;
    private DefaultApplicationLike applicationLike;

    protected TinkerApplication(int tinkerFlags, String delegateClassName, String loaderClassName,
            boolean tinkerLoadVerifyFlag) {
        this.tinkerFlags = tinkerFlags;
        this.delegateClassName = delegateClassName;
        this.tinkerLoadVerifyFlag = tinkerLoadVerifyFlag;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        long elapsed = SystemClock.elapsedRealtime();
        long millis = System.currentTimeMillis();
        applicationLike = createApplicationLike(elapsed, millis);
        applicationLike.onBaseContextAttached(base);
    }

    private DefaultApplicationLike createApplicationLike(long elapsed, long millis) {
        try {
            Class<?> type = Class.forName(delegateClassName, false, getClass().getClassLoader());
            // The delegate gets an empty Intent where Tinker hands over its patch-load result.
            Object like = type.getConstructor(Application.class, int.class, boolean.class, long.class,
                    long.class, Intent.class)
                    .newInstance(this, tinkerFlags, tinkerLoadVerifyFlag, elapsed, millis, new Intent());
            return (DefaultApplicationLike) like;
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("cannot create ApplicationLike " + delegateClassName, e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (applicationLike != null) {
            applicationLike.onCreate();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (applicationLike != null) {
            applicationLike.onTerminate();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (applicationLike != null) {
            applicationLike.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (applicationLike != null) {
            applicationLike.onTrimMemory(level);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (applicationLike != null) {
            applicationLike.onConfigurationChanged(newConfig);
        }
    }
}
