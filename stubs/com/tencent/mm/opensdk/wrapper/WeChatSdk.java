// Stand-in for the in-house WeChat SDK wrapper (com.tencent.mm.opensdk.wrapper), which no
// registry serves. There is no WeChat here, so each call answers at once, on the main thread,
// through every listener registered with WeChatSdkResponseListenerManager:
//   login()             -> onLoginResponse, code 0 and a fresh auth code "wx-code-<n>" (so the
//                          app's own login with its back end runs); setNextLoginCode(c) with a
//                          non-zero c (e.g. -2 cancelled) makes the next login a cancelled or
//                          failed sign-in, which answers null, as the app's callers expect;
//   share*()            -> onShareResponse, code 0 (shared);
//   weChatPay()         -> onPayResponse, code -2 (not paid) unless a test called setPayResult;
//   launchMiniProgram() -> onLaunchResponse, code 0.
// register()/unregister() only record the app id; calls keep answering after unregister().
package com.tencent.mm.opensdk.wrapper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.wrapper.manager.WeChatSdkResponseListenerManager;
import com.tencent.mm.opensdk.wrapper.model.launch.LaunchMiniProgramResponse;
import com.tencent.mm.opensdk.wrapper.model.login.LoginResponse;
import com.tencent.mm.opensdk.wrapper.model.pay.PayModel;
import com.tencent.mm.opensdk.wrapper.model.pay.PayResponse;
import com.tencent.mm.opensdk.wrapper.model.share.MiniProgram;
import com.tencent.mm.opensdk.wrapper.model.share.Photo;
import com.tencent.mm.opensdk.wrapper.model.share.ShareResponse;
import com.tencent.mm.opensdk.wrapper.model.share.WebPage;

import java.util.concurrent.atomic.AtomicInteger;

public final class WeChatSdk {
    /** Code WeChat uses for "cancelled by the user"; also the default pay answer (not paid). */
    public static final int CODE_CANCELLED = -2;

    private static final WeChatSdk INSTANCE = new WeChatSdk();
    private static final AtomicInteger authCodeCounter = new AtomicInteger();
    private static volatile int payResult = CODE_CANCELLED;
    private static volatile Integer nextLoginCode;

    private volatile String appId;

    private WeChatSdk() {
    }

    public static WeChatSdk open() {
        return INSTANCE;
    }

    /** Test hook: the code every later weChatPay() answers with (0 = paid). Default -2. */
    public static void setPayResult(int code) {
        payResult = code;
    }

    /** Test hook: the next login() answers this code (non-zero: a null response), then back to 0. */
    public static void setNextLoginCode(int code) {
        nextLoginCode = code;
    }

    /** Test hook: pay answers -2 again, no pending login code, no registered listeners. */
    public static void reset() {
        payResult = CODE_CANCELLED;
        nextLoginCode = null;
        WeChatSdkResponseListenerManager.open().clear();
    }

    public void register(Context context, String appId) {
        this.appId = appId;
    }

    public void unregister() {
        this.appId = null;
    }

    public void login() {
        Integer forced = nextLoginCode;
        nextLoginCode = null;
        LoginResponse response = forced != null && forced != 0 ? null
                : new LoginResponse(0, "wx-code-" + authCodeCounter.incrementAndGet(), "CN", "zh_CN");
        onMain(() -> WeChatSdkResponseListenerManager.open().onLoginResponse(response));
    }

    public void shareMiniProgram(MiniProgram miniProgram) {
        answerShare();
    }

    public void sharePhoto(Photo photo) {
        answerShare();
    }

    public void shareWebPage(WebPage webPage) {
        answerShare();
    }

    public void launchMiniProgram(MiniProgram miniProgram) {
        LaunchMiniProgramResponse response = new LaunchMiniProgramResponse(0);
        onMain(() -> WeChatSdkResponseListenerManager.open().onLaunchResponse(response));
    }

    public void weChatPay(PayModel payModel) {
        PayResponse response = new PayResponse(payResult);
        onMain(() -> WeChatSdkResponseListenerManager.open().onPayResponse(response));
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void answerShare() {
        ShareResponse response = new ShareResponse(0);
        onMain(() -> WeChatSdkResponseListenerManager.open().onShareResponse(response));
    }
}
