/*
 * Push provider chosen on devices whose manufacturer is Huawei. register initialises HMSAgent,
 * then on the main thread connects to HMS and asks for a token. The result of getToken is not read
 * here; in the shown code, a Huawei token reaches Pusher only from HuaweiPushReceiver.onToken.
 */
package com.android.pusher.provider;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;

final class HuaweiPushProvider extends AbstractPushProvider {

    private static HuaweiPushProvider instance;

    static synchronized HuaweiPushProvider getInstance() {
        if (HuaweiPushProvider.instance == null) {
            HuaweiPushProvider.instance = new HuaweiPushProvider();
        }
        return HuaweiPushProvider.instance;
    }

    @Override
    public boolean isSupported(Context context) {
        this.attachContext(context);
        // Matches Build.MANUFACTURER case-insensitively, so HUAWEI and Huawei both qualify.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    @Override
    public void register(Context context) {
        this.attachContext(context);

        // The context is cast to Application, so register must receive the Application itself or
        // this throws ClassCastException.
        HMSAgent.init((Application) context);

        // Connect to HMS after five seconds and request the push token once connected
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HMSAgent.connect(null, new ConnectHandler() {
                    @Override
                    public void onConnect(int i) {
                        // Only a connect result of 0 goes on to request a token; any other result
                        // is dropped without retry.
                        if (i == 0) {
                            HMSAgent.Push.getToken(null);
                        }
                    }
                });
            }
        }, 5000);
    }

    @Override
    public void unregister() {
    }
}
