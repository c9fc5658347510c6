/*
 * Application delegate whose class name CornReadingApplication hands to the hotfix base
 * application. Attaching the base context installs MultiDex. onCreate then runs the app
 * initializer, reads the channel, configures two analytics SDKs with it, registers this object as
 * a push listener and sets the upload namespace. Termination undoes only the push registration.
 * The hotfix config is built on demand and reads the same channel, and a push registration
 * arriving in onRegistered is saved to preferences.
 */
package com.weldalor.readmi;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.android.pusher.PushListener;
import com.android.pusher.PushManager;
import com.android.pusher.PushService;
import com.weldalor.readmi.i.strings.EncodedStrings;
import com.weldalor.readmi.startup.AppInitializer;
import com.weldalor.readmi.h.prefs.PrefsStore;
import com.weldalor.readmi.util.DeviceInfo;
import com.weldalor.readmi.analytics.EventTracker;
import com.velrolor.library.hotfix.BaseApplicationLike;
import com.velrolor.library.hotfix.BuglyHotfixConfig;
import com.tencent.wxop.stat.StatConfig;
import com.tencent.wxop.stat.StatService;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;

import net.gotev.uploadservice.UploadService;

public class CornReadingApplicationLike extends BaseApplicationLike implements PushListener {
    public CornReadingApplicationLike(Application application, int tinkerFlags,
                                      boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime,
                                      long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
                applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        // super runs first so the base class finishes attaching before MultiDex.install. MultiDex
        // must be installed before onCreate touches classes outside the main dex.
        super.onBaseContextAttached(base);

        // multidex
        MultiDex.install(getApplication());
    }

    @Override
    public void beforeInitBuglyVelroLor() {
        super.beforeInitBuglyVelroLor();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.initialize();

        // The channel is read again in newBuglyVelroLorConfig; both reads use the same "channel"
        // key so analytics and hotfix report one channel.
        String channel = DeviceInfo.getDeviceId(getApplication().getApplicationContext(), "channel");
        // Both analytics SDKs get the same channel string, so their reports attribute installs
        // alike.
        initUmengSDK(getApplication(), channel);
        initWechatSDK(getApplication(), channel);
        registerPusher();
        initUploadService();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterPusher();
    }

    private void initUmengSDK(Context context, String channel) {
        // Logging is turned off before init; encryption and process-event settings are applied
        // after init returns.
        UMConfigure.setLogEnabled(false);
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setEncryptEnabled(true);
        UMConfigure.setProcessEvent(false);
    }

    private void initWechatSDK(Context context, String channel) {
        // 设置调试模式（true表示打开调试）
        StatConfig.setDebugEnable(false);
        // Channel and app key are set on StatConfig before startStatService, so the service starts
        // with them in place.
        StatConfig.setInstallChannel(context, channel);
        StatConfig.setAppKey(context, "YOUR_MTA_APP_KEY");
        StatService.startStatService(context, "YOUR_MTA_APP_KEY", "2.0.4");
    }

    private void registerPusher() {
        PushManager pushManager = PushManager.getInstance();
        // The manager's listener list may start out null, so it is created here before this object
        // is added.
        if (pushManager.listeners == null) {
            pushManager.listeners = new ArrayList<>();
        }
        // Added before PushService.register, so this object is already listening when registration
        // starts.
        pushManager.listeners.add(this);
        PushService.getInstance().register(getApplication());
    }

    private void unregisterPusher() {
        PushManager pushManager = PushManager.getInstance();
        // Reverses registerPusher: leaves the shared listener list first, then unregisters the
        // service.
        pushManager.listeners.remove(this);
        PushService.getInstance().unregister();
    }

    private void initUploadService() {
        // NAMESPACE is assigned through the class, so the package name applies process-wide.
        UploadService.NAMESPACE = "com.weldalor.readmi";
    }

    @Override
    public void onRegistered(int pushServiceId, String token) {
        PrefsStore store = PrefsStore.getInstance(getApplication());
        // The service id goes through the preferences editor with apply, which writes
        // asynchronously. The token goes through the store's putString2 helper. Both keys come
        // from EncodedStrings.
        store.preferences.edit().putInt(EncodedStrings.getSecondString(), pushServiceId).apply();
        PrefsStore.getInstance(getApplication()).putString2(EncodedStrings.getThirdString(), token);
    }

    @Override
    public BuglyHotfixConfig newBuglyVelroLorConfig() {
        String channel = DeviceInfo.getDeviceId(getApplication().getApplicationContext(), "channel");

        BuglyHotfixConfig.Builder builder = new BuglyHotfixConfig.Builder();
        builder.appId = "YOUR_BUGLY_APP_ID";
        builder.packageName = "com.weldalor.readmi";
        builder.appVersion = "1.4.0";
        builder.appChannel = channel;
        // 5l * 1000l evaluates to 5000 in long arithmetic.
        builder.upgradeCheckPeriod = 5l * 1000l;
        builder.autoDownloadOnWifi = true;
        // Fails fast with IllegalStateException rather than building a config without an app id.
        if (TextUtils.isEmpty(builder.appId)) {
            throw new IllegalStateException();
        }
        return new BuglyHotfixConfig(builder, (byte) 0);
    }

    @Override
    public void onApplicationCreated() {
        super.onApplicationCreated();
        // The launch event is logged only after the base class has handled the created
        // application.
        EventTracker.trackEvent(getApplication(), "app_launch_action");
    }
}
