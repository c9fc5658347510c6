/*
 * Shows a full-screen splash that opens MainActivity after three seconds or when skip is tapped,
 * and meanwhile does start-up work on login and device info. The countdown timer is started in
 * onCreate and cancelled in onDestroy. An expired login is cleared locally; otherwise a token
 * refresh request is sent with a LoginManager$1 callback. Device info is uploaded for logged-in
 * users unless the stored last_report_time already equals today's date.
 */
package com.weldalor.readmi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.DeviceInfoApi;
import com.weldalor.readmi.api.UserApi;
import com.weldalor.readmi.manager.DeviceInfoCollector;
import com.weldalor.readmi.manager.DeviceInfoUploadCallback;
import com.weldalor.readmi.manager.LoginManager;
import com.weldalor.readmi.manager.LoginManager$1;
import com.weldalor.readmi.model.ReportRequest;
import com.weldalor.readmi.network.RetrofitClient;
import com.weldalor.readmi.ui.detail.BaseActivity;
import com.weldalor.readmi.util.date.DateFormatter;
import com.weldalor.readmi.util.prefs.SharedPrefs;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    private TextView skipButton;
    private ConstraintLayout adContainer;

    /**
     * Kept in a field so onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;

    @Override
    public final boolean shouldUseImmersiveMode() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View decorView = getWindow().getDecorView();
        // These flags hide the status and navigation bars and let the layout extend behind them;
        // sticky immersive mode re-hides the bars after a swipe reveals them.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        setContentView(R.layout.activity_splash);

        // 跳过按钮处理
        skipButton = this.findViewById(R.id.activity_splash_to_main_activity);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SplashActivity.this.getApplicationContext(), MainActivity.class);
                startActivity(intent);
                SplashActivity.this.finish();
            }
        });

        // 广告容器初始化
        adContainer = this.findViewById(R.id.activity_splash_ad_container);

        int duration = 3000;
        // Runs for 3000 ms with a tick every 1000 ms; onTick does nothing, and only onFinish acts,
        // opening MainActivity at the three-second mark.
        countDownTimer = new CountDownTimer(duration, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                SplashActivity.this.finish();
            }
        };
        countDownTimer.start();

        // 检查用户token是否过期
        Context context = getApplicationContext();
        // The two branches do not overlap: an expired login is logged out with no refresh, and a
        // current one is refreshed with the callback bound to the same manager instance.
        if (LoginManager.getInstance(context).isLoginExpired()) {
            // 已经过期
            LoginManager.getInstance(context).logout();
        } else {
            // 还没有过期，实施更新token
            LoginManager loginManager = LoginManager.getInstance(context);
            RetrofitClient.create(loginManager.context, UserApi.class).refreshToken().a(new LoginManager$1(loginManager));
        }

        // 上传设备信息
        {
            Context deviceInfoUploadCtx = getApplicationContext().getApplicationContext();

            // 登录状态检测处理
            boolean isLoggedIn = LoginManager.getInstance(deviceInfoUploadCtx).getLoginInfo() != null;

            // 上次设备信息上报的日期
            String lastDeviceInfoUploadDate = SharedPrefs.getInstance(deviceInfoUploadCtx).getString("last_report_time");

            // 今日
            String todayData = DateFormatter.format(System.currentTimeMillis(), "yyyy-MM-dd");

            // 注意：目前只对登录的用户上报设备信息
            if (isLoggedIn && !todayData.equals(lastDeviceInfoUploadDate)) {
                // Runs only when logged in and the stored date differs from today's yyyy-MM-dd
                // string; a missing stored value also triggers the upload, because equals(null) is
                // false.
                JSONObject deviceInfoReport = DeviceInfoCollector.buildDeviceInfo(deviceInfoUploadCtx);
                // The collected JSON is turned into a string and parsed back with
                // ReportRequest.class to build the request body.
                ReportRequest request = new com.google.a.f().a(deviceInfoReport.toString(), ReportRequest.class);

                DeviceInfoApi api = RetrofitClient.create(deviceInfoUploadCtx, DeviceInfoApi.class);
                // The callback receives the application context, not this activity.
                api.uploadDeviceInfo(request).a(new DeviceInfoUploadCallback(deviceInfoUploadCtx));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the timer so onFinish cannot start MainActivity after this activity has been
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
