// Stand-in for the in-house WeChat SDK wrapper (com.tencent.mm.opensdk.wrapper), which no
// registry serves: the registry of response listeners. It is itself a listener that hands each
// response to every registered listener (a snapshot, so a listener may remove itself while
// being called). WeChatSdk calls it on the main thread; tests may call it directly.
package com.tencent.mm.opensdk.wrapper.manager;

import com.tencent.mm.opensdk.wrapper.listener.OnWeChatSdkResponseListener;
import com.tencent.mm.opensdk.wrapper.model.launch.LaunchMiniProgramResponse;
import com.tencent.mm.opensdk.wrapper.model.login.LoginResponse;
import com.tencent.mm.opensdk.wrapper.model.pay.PayResponse;
import com.tencent.mm.opensdk.wrapper.model.share.ShareResponse;

import java.util.concurrent.CopyOnWriteArrayList;

public final class WeChatSdkResponseListenerManager implements OnWeChatSdkResponseListener {
    private static final WeChatSdkResponseListenerManager INSTANCE = new WeChatSdkResponseListenerManager();

    private final CopyOnWriteArrayList<OnWeChatSdkResponseListener> listeners = new CopyOnWriteArrayList<>();

    private WeChatSdkResponseListenerManager() {
    }

    public static WeChatSdkResponseListenerManager open() {
        return INSTANCE;
    }

    /** Adding the same listener twice keeps one registration. */
    public void add(OnWeChatSdkResponseListener listener) {
        if (listener != null && listener != this) {
            listeners.addIfAbsent(listener);
        }
    }

    public void remove(OnWeChatSdkResponseListener listener) {
        listeners.remove(listener);
    }

    /** Test hook: forgets every listener (state left over from an earlier test). */
    public void clear() {
        listeners.clear();
    }

    @Override
    public void onLoginResponse(LoginResponse response) {
        for (OnWeChatSdkResponseListener l : listeners) {
            l.onLoginResponse(response);
        }
    }

    @Override
    public void onShareResponse(ShareResponse response) {
        for (OnWeChatSdkResponseListener l : listeners) {
            l.onShareResponse(response);
        }
    }

    @Override
    public void onPayResponse(PayResponse response) {
        for (OnWeChatSdkResponseListener l : listeners) {
            l.onPayResponse(response);
        }
    }

    @Override
    public void onLaunchResponse(LaunchMiniProgramResponse response) {
        for (OnWeChatSdkResponseListener l : listeners) {
            l.onLaunchResponse(response);
        }
    }
}
