// Stand-in for the in-house WeChat SDK wrapper (com.tencent.mm.opensdk.wrapper), which no
// registry serves: the callbacks through which WeChatSdk answers login, share, pay and
// mini-program launch.
package com.tencent.mm.opensdk.wrapper.listener;

import com.tencent.mm.opensdk.wrapper.model.launch.LaunchMiniProgramResponse;
import com.tencent.mm.opensdk.wrapper.model.login.LoginResponse;
import com.tencent.mm.opensdk.wrapper.model.pay.PayResponse;
import com.tencent.mm.opensdk.wrapper.model.share.ShareResponse;

public interface OnWeChatSdkResponseListener {
    void onLoginResponse(LoginResponse response);

    void onShareResponse(ShareResponse response);

    void onPayResponse(PayResponse response);

    /** No-op by default: older screens of the app do not implement it. */
    default void onLaunchResponse(LaunchMiniProgramResponse response) {
    }
}
