/*
 * Starts up an app patched through Tinker and Bugly. onBaseContextAttached installs MultiDex and
 * then Tinker. onCreate then asks the subclass for a BuglyHotfixConfig, copies it into Beta fields
 * and a BuglyStrategy, and calls Bugly.init. Subclasses can hook in at three points:
 * onApplicationBaseContextAttached after Tinker is installed, beforeInitBuglyVelroLor before any
 * Bugly setup, and onApplicationCreated after Bugly.init returns.
 */
package com.velrolor.library.hotfix;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

/**
 * 用于使用了HotfixSdk的app的ApplicationLike
 */
public abstract class BaseApplicationLike extends DefaultApplicationLike {

    /**
     * 构造函数
     *
     * @param application      对应的Application
     * @param tinkerFlags      根据flag进行更新
     * @param tinkerLoadVerifyFlag     是否需要检测dex
     * @param applicationStartElapsedTime   程序初始化的开始时间
     * @param applicationStartMillisTime  程序开始的时间
     * @param tinkerResultIntent  Tinker加载结果的Intent
     */
    public BaseApplicationLike(Application application,
                               int tinkerFlags,
                               boolean tinkerLoadVerifyFlag,
                               long applicationStartElapsedTime,
                               long applicationStartMillisTime,
                               Intent tinkerResultIntent) {
        super(application,
                tinkerFlags,
                tinkerLoadVerifyFlag,
                applicationStartElapsedTime,
                applicationStartMillisTime,
                tinkerResultIntent);
    }

    /**
     * 返回BuglyHotfixConfig，知道Bugly Hotfix Sdk的关键信息和行为配置才能正常工作
     */
    protected abstract BuglyHotfixConfig newBuglyVelroLorConfig();

    /**
     * 在初始化Bugly Hotfix Sdk之前配置一些属性时用的
     */
    protected void beforeInitBuglyVelroLor() {
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        // The superclass step runs first, then MultiDex, then Tinker. The subclass hook comes
        // last, so it runs after both installs.
        super.onBaseContextAttached(base);
        // If you have multidex jar, install it first.
        MultiDex.install(base);

        /***** Bugly Hotfix *****/
        // init Tinker
        Beta.installTinker(this);

        onApplicationBaseContextAttached(base);
    }

    /**
     * 在onBaseContextAttached时执行的操作
     */
    protected void onApplicationBaseContextAttached(Context base) {
    }

    /**
     * 注册一个Activity生命周期回调
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callback) {
        // Delegates to the Application this object wraps, so the callback is registered on the
        // real Application.
        getApplication().registerActivityLifecycleCallbacks(callback);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Called before the development-device flag is set and before the config is requested, so
        // any setup done here happens ahead of every Bugly call in this method.
        beforeInitBuglyVelroLor();

        /***** Bugly Hotfix *****/
        // 标记为非开发设备
        CrashReport.setIsDevelopmentDevice(getApplication(), false);

        BuglyHotfixConfig config = newBuglyVelroLorConfig();
        // A null config stops startup with IllegalStateException, because appId and the other
        // values are needed to initialize Bugly.
        if (config == null) {
            throw new IllegalStateException();
        }

        String packageName = config.packageName;
        String appVersion = config.appVersion;
        String appChannel = config.appChannel;
        // These two Beta fields are copied straight from the config before Bugly.init. Fields the
        // builder never set arrive as 0 and false.
        Beta.upgradeCheckPeriod = config.upgradeCheckPeriod;
        Beta.autoDownloadOnWifi = config.autoDownloadOnWifi;

        BuglyStrategy strategy = new BuglyStrategy();
        // Each strategy value is set only when non-empty. A null or "" leaves BuglyStrategy's own
        // default in place; for example, an appChannel of "" means setAppChannel is never called.
        if (!TextUtils.isEmpty(packageName)) {
            strategy.setAppPackageName(packageName);
        }
        if (!TextUtils.isEmpty(appVersion)) {
            strategy.setAppVersion(appVersion);
        }
        if (!TextUtils.isEmpty(appChannel)) {
            strategy.setAppChannel(appChannel);
        }
        // 初始化bugly
        Bugly.init(
                getApplication(),
                config.appId,
                false,
                strategy
        );

        // Runs only after Bugly.init, so it is skipped whenever the null-config check above
        // throws.
        onApplicationCreated();
    }

    /**
     * 在onCreate末尾执行的操作
     */
    protected void onApplicationCreated() {
    }
}
