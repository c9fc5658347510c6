/*
 * Fallback push provider built on the Umeng SDK. register initialises UMConfigure, then registers
 * PushAgent and forwards the registration id it reports to Pusher. Registration failures and
 * unregister do nothing.
 */
package com.android.pusher.provider;

import android.content.Context;

import com.android.pusher.Pusher;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

final class UmengPushProvider extends AbstractPushProvider {

    private static UmengPushProvider instance;

    static synchronized UmengPushProvider getInstance() {
        if (UmengPushProvider.instance == null) {
            UmengPushProvider.instance = new UmengPushProvider();
        }
        return UmengPushProvider.instance;
    }

    @Override
    public boolean isSupported(Context context) {
        this.attachContext(context);
        // Reports support on every device, which is why the selector lists it last.
        return true;
    }

    @Override
    public void register(Context context) {
        this.attachContext(context);

        // Initialisation runs on every register call, before PushAgent registration, with the
        // given context rather than the stored appContext.
        UMConfigure.init(
                context,
                "YOUR_UMENG_APP_KEY",
                "",
                UMConfigure.DEVICE_TYPE_PHONE ,
                "YOUR_UMENG_MESSAGE_SECRET");

        PushAgent pusher = PushAgent.getInstance(context);
        pusher.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String regId) {
                // The id is passed on with code 5 each time onSuccess fires.
                Pusher.getInstance().onTokenReceived(5, regId);
            }

            // 注册失败，可查看 code 和 error 信息
            @Override
            public void onFailure(String code, String error) { }
        });
    }

    @Override
    public void unregister() { }
}
