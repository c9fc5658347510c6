/*
 * Application delegate that runs app-wide startup. Its onCreate checks for the main process by
 * comparing the current process name with the package name. Only in the main process does it call
 * Beta.checkUpgrade and initialize the ad SDK on the calling thread, guarded by the static
 * AdFlags.initialized flag. There it also hands analytics setup, the daily token refresh, the
 * daily device report, the badge-clearing lifecycle hook and push registration to AppExecutor.
 * Both daily tasks compare today's yyyy-MM-dd string with a value kept in PreferenceStore.
 * newBuglyVelroLorConfig builds the BuglyHotfixConfig, and onTerminate undoes the WeChat
 * registration.
 */
package com.weldalor.readmi;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.weldalor.readmi.ads.AdFlags;
import com.weldalor.readmi.api.ReportApi;
import com.weldalor.readmi.api.UserApi;
import com.weldalor.readmi.api.model.DeviceInfo;
import com.weldalor.readmi.common.AppExecutor;
import com.weldalor.readmi.common.StringLookup;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.tracking.AdEventTracker;
import com.weldalor.readmi.util.DateUtils;
import com.weldalor.readmi.util.PreferenceStore;
import com.weldalor.readmi.module.thirdparty.ThirdPartyInit;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.module.device.DeviceInfoCollector;
import com.weldalor.readmi.module.device.DeviceReportCallback;
import com.weldalor.readmi.module.push.GetuiIntentService;
import com.weldalor.readmi.module.push.GetuiPushService;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.photo.TokenRefreshCallback;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.google.gson.Gson;
import com.velrolor.library.hotfix.BaseApplicationLike;
import com.velrolor.library.hotfix.BuglyHotfixConfig;
import com.igexin.sdk.PushManager;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tencent.bugly.beta.Beta;
import com.tencent.mm.opensdk.wrapper.WeChatSdk;
import com.tencent.wxop.stat.StatConfig;
import com.tencent.wxop.stat.StatService;
import com.umeng.commonsdk.UMConfigure;

import me.leolin.shortcutbadger.ShortcutBadger;

import net.gotev.uploadservice.UploadService;

import org.json.JSONObject;

public class CornPhotoAlbumApplicationLike extends BaseApplicationLike {

  public CornPhotoAlbumApplicationLike(Application application, int tinkerFlags,
      boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime,
      Intent tinkerResultIntent) {
    super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime,
        tinkerResultIntent);
  }

  /**
   * Runs in every process of the app. SDK setup happens only in the main process, but the launch
   * event (onApplicationCreated, from super.onCreate) is tracked in all of them.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    Context context = getApplication();
    // A secondary process such as one named "com.weldalor.readmi:push" fails this equals check and
    // skips all of the setup below.
    if (isMainProcess(context)) {
      Beta.checkUpgrade(false, false);
      // This task runs off the calling thread, so onCreate returns before these SDKs, network
      // requests and the lifecycle hook are ready. Inside the task the steps run in the order
      // written.
      AppExecutor.executor.execute(() -> {
        AdEventTracker.initialize();
        WeChatSdk.open().register(getApplication(), "YOUR_WECHAT_APP_ID");
        // The one channel string feeds UMConfigure.init, StatConfig.setInstallChannel and
        // ThirdPartyInit, so all three get the same install channel.
        String channel = StringLookup.lookupString(getApplication(), "channel");
        UMConfigure.setLogEnabled(false);
        UMConfigure.init(getApplication(), "YOUR_UMENG_APP_KEY", channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setEncryptEnabled(true);
        UMConfigure.setProcessEvent(false);

        StatConfig.setDebugEnable(false);
        StatConfig.setInstallChannel(getApplication(), channel);
        StatConfig.setAppKey(getApplication(), "YOUR_MTA_APP_KEY");
        StatService.startStatService(getApplication(), "YOUR_MTA_APP_KEY", "2.0.4");

        UploadService.NAMESPACE = "com.weldalor.readmi";

        // The token refresh is queued before the device report. Each returns early when its date
        // check shows it already ran today.
        refreshAuthorizationToken(getApplication());
        reportDeviceInfo(getApplication());
        // The hook is registered from the executor thread, so activities resumed before this line
        // runs do not clear the badge.
        registerActivityLifecycleCallback();

        ThirdPartyInit.INSTANCE.init(getApplication(), "YOUR_THIRD_PARTY_APP_KEY", channel);
        registerPusher();
      });

      /* 广告 SDK 只初始化一次 */
      if (!AdFlags.initialized) {
        // Runs on the onCreate thread rather than in the executor task, so the ad SDK is
        // initialized by the time onCreate returns.
        TTAdSdk.init(context, new TTAdConfig.Builder()
            .appId("YOUR_PANGLE_APP_ID")
            .useTextureView(true)
            .appName("\u7389\u7c73\u76f8\u518c")
            .titleBarTheme(0)
            .allowShowNotify(true)
            .allowShowPageWhenScreenLock(true)
            .debug(false)
            .directDownloadNetworkType(4, 3, 1, 5)
            .supportMultiProcess(false).build());

        // The flag is set only after TTAdSdk.init returns, so if init throws it stays false. Being
        // a plain static, it lasts for the life of the process.
        AdFlags.initialized = true;
      }
    }
  }

  @Override
  public void beforeInitBuglyVelroLor() {
    super.beforeInitBuglyVelroLor();
  }

  @Override public BuglyHotfixConfig newBuglyVelroLorConfig() {
    final Context context = getApplication().getApplicationContext();
    // Reads the same "channel" key that onCreate uses, so this config and the analytics SDKs get
    // one channel value.
    final String channel = StringLookup.lookupString(context, "channel");
    BuglyHotfixConfig.Builder builder = new BuglyHotfixConfig.Builder();
    builder.appId = "YOUR_BUGLY_APP_ID";
    builder.packageName = "com.weldalor.readmi";
    builder.appVersion = "2.5.2";
    builder.appChannel = channel;
    builder.upgradeCheckPeriod = 5000L;
    builder.autoDownloadOnWifi = true;
    // builder.appId must be non-empty, or building the config throws IllegalStateException.
    if (TextUtils.isEmpty(builder.appId)) {
      throw new IllegalStateException();
    }
    return new BuglyHotfixConfig(builder, (byte) 0);
  }

  @Override
  public void onApplicationCreated() {
    super.onApplicationCreated();
    Analytics.track(getApplication(), "app_launch_action");
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
    // Pairs with the register call made in onCreate's background task.
    WeChatSdk.open().unregister();
    unregisterPusher();
  }

  private void registerPusher() {
    // Initializes the push SDK with GetuiPushService first, then registers GetuiIntentService on
    // the same PushManager instance.
    PushManager.getInstance().initialize(getApplication(), GetuiPushService.class);
    PushManager.getInstance().registerPushIntentService(getApplication(), GetuiIntentService.class);
  }

  private void unregisterPusher() {
  }

  // 监听并更新 ShortcutBadger
  private void registerActivityLifecycleCallback() {
    registerActivityLifecycleCallback(new Application.ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      }

      @Override
      public void onActivityStarted(Activity activity) {
      }

      @Override
      public void onActivityResumed(Activity activity) {
        // Any activity that resumes clears the launcher badge count, whichever screen it is.
        ShortcutBadger.removeCount(activity);
      }

      @Override
      public void onActivityPaused(Activity activity) {
      }

      @Override
      public void onActivityStopped(Activity activity) {
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
      }

      @Override
      public void onActivityDestroyed(Activity activity) {
      }
    });
  }

  private boolean isMainProcess(Context ctx) {
    return ctx.getPackageName().equals(getCurrentProcessName(ctx));
  }

  private String getCurrentProcessName(Context ctx) {
    String name = "";
    int pid = android.os.Process.myPid();
    ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
    // Every running process entry is scanned and the last one whose pid matches wins. If none
    // match, the name keeps its initial value and isMainProcess returns false.
    for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
      if (info.pid == pid) name = info.processName;
    }
    return name;
  }

  private void reportDeviceInfo(Context context) {
    Context appContext = context.getApplicationContext();
    // Returns without reporting when no application context is available.
    if (appContext == null) return;
    final Context innerAppContext = appContext.getApplicationContext();
    final PreferenceStore preferenceStore = PreferenceStore.getInstance(innerAppContext);
    String lastReportTime = preferenceStore.getString("last_report_time");
    // An exact match between the stored "last_report_time" and today's date as yyyy-MM-dd skips
    // the report. This method only reads that key and never writes it.
    if (DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd").equals(lastReportTime)) {
      return;
    }
    final JSONObject jsonObject = DeviceInfoCollector.collect(innerAppContext);
    final Gson gson = new Gson();
    // Round-trips the collected JSONObject through its string form into Gson, which maps matching
    // fields onto DeviceInfo.
    String json = NBSJSONObjectInstrumentation.toString(jsonObject);
    final DeviceInfo deviceInfo = NBSGsonInstrumentation.fromJson(gson, json, DeviceInfo.class);
    final ReportApi reportApi = ApiClient.create(innerAppContext, ReportApi.class);
    // The request is asynchronous, and DeviceReportCallback receives both the inner and the outer
    // application context.
    reportApi.report(deviceInfo).enqueue(new DeviceReportCallback(innerAppContext, appContext));
  }

  private void refreshAuthorizationToken(Context context) {
    Context appContext = context.getApplicationContext();
    Context innerAppContext = appContext.getApplicationContext();
    final SessionManager sessionManager = SessionManager.getInstance(innerAppContext);
    // An expired login has its data cleared, and no refresh is attempted on this launch.
    if (sessionManager.isLoginExpired()) {
      sessionManager.clearLoginData();
      return;
    }
    PreferenceStore preferenceStore = PreferenceStore.getInstance(appContext);
    String lastRefreshTime = preferenceStore.getString("last_refresh_time");
    // Same once-per-day rule as the device report, keyed on "last_refresh_time".
    if (DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd").equals(lastRefreshTime)) {
      return;
    }
    final SessionManager instance = SessionManager.getInstance(innerAppContext);
    final UserApi userApi = ApiClient.create(instance.appContext, UserApi.class);
    userApi.refreshToken().enqueue(new TokenRefreshCallback(instance));
    // The date is stored as soon as the request is queued, before any response, so later launches
    // that day skip the refresh even while this request is still in flight.
    preferenceStore.putString2("last_refresh_time", DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
  }
}
