/*
 * Shows the settings screen, with links to the user agreement and privacy pages, a version row
 * that runs an upgrade check, a notification switch kept in step with the server, and a logout
 * button. The switch state is read from the user profile in onCreate and again on each later
 * resume. Each user toggle is sent to UserApi.editInfo, and the switch is flipped back when the
 * server rejects it. ignoreSwitchChange lets those code-made flips pass through
 * onNotificationSwitchChanged without a new request, and skipResume stops the first onResume from
 * repeating the load that onCreate already started.
 */
package com.weldalor.readmi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.UserApi;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.model.UserProfile;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.BaseResponse;
import com.weldalor.readmi.api.model.NotifySetting;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.ui.activity.base.BaseActivity;
import com.weldalor.readmi.util.PackageUtils;
import com.weldalor.readmi.toast.ToastHelper;
import com.google.android.material.button.MaterialButton;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.tencent.bugly.beta.Beta;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 设置页面
 *
 */
@NBSInstrumented
public class SettingsActivity extends BaseActivity {

    private MaterialButton logoutButton;
    /**
     * Package-private so the anonymous callbacks can read it. It is checked for null before each
     * use outside onCreate.
     */
    Switch notificationSwitch;
    /* package */ boolean ignoreSwitchChange;
    /**
     * Set in onCreate and cleared by the first onResume, so the profile is loaded once on create
     * and again on every later resume, for example after returning from LoginActivity.
     */
    private boolean skipResume;

    /**
     * Launches the screen with a plain intent and no extras. A null context is rejected before any
     * intent is built.
     */
    public static void start(Context context) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    /**
     * The back navigation runs first and the analytics event is logged after it.
     */
    @Override
    public final void navigateBack() {
        super.navigateBack();
        Analytics.trackEvent(this, "settingPageBackButtonClicked");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Tells the onResume that follows this onCreate not to call loadMessageSetting a second
        // time.
        skipResume = true;

        // 用户协议
        TextView userAgreementTextView = (TextView) findViewById(R.id.activity_settings_user_agreement_item);
        userAgreementTextView.setOnClickListener(this::onUserAgreementClicked);

        // 隐私政策
        TextView privacyAgreementTextView = (TextView) findViewById(R.id.activity_settings_privacy_agreement_item);
        privacyAgreementTextView.setOnClickListener(this::onPrivacyAgreementClicked);

        // 应用版本
        ConstraintLayout appVersionLayout = (ConstraintLayout) findViewById(R.id.activity_settings_app_version_container);
        // Tapping the version row runs the upgrade check.
        appVersionLayout.setOnClickListener(this::onVersionClick);

        // 消息通知开关
        notificationSwitch = (Switch) findViewById(R.id.activity_settings_notification_switch);
        notificationSwitch.setOnCheckedChangeListener(this::onNotificationSwitchChanged);

        TextView appVersionCodeTextView = (TextView) findViewById(R.id.activity_settings_app_version_code);
        PackageInfo packageInfo = PackageUtils.getPackageInfo2(this, getPackageName());
        // The label is built from the package's versionName, so "1.2" becomes "v1.2". When the
        // package info is null the label gets just "v".
        appVersionCodeTextView.setText(getResources().getString(R.string.activity_settings_app_version_code, "v" + (packageInfo == null ? "" : packageInfo.versionName)));

        // 退出登录
        logoutButton = (MaterialButton) findViewById(R.id.activity_settings_logout);

        // A logged-in user gets an enabled button in accent colors, and anyone else gets a
        // disabled button in the assistant text color.
        if (SessionManager.getInstance(this).isLoggedIn()) {
            if (logoutButton != null) {
                logoutButton.setEnabled(true);

                logoutButton.setTextColor(Color.parseColor("#F2363C"));
                logoutButton.setStrokeColor(ColorStateList.valueOf(Color.parseColor("#ccff4b54")));
            }
        } else {
            if (logoutButton != null) {
                logoutButton.setEnabled(false);
                // Resources.getColor(int, Theme) exists only from API 23 (M), so older devices use
                // the one-argument form.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    logoutButton.setTextColor(getResources().getColor(R.color.text_assistant));
                    logoutButton.setStrokeColor(ColorStateList.valueOf(getResources().getColor(R.color.text_assistant)));
                } else {
                    logoutButton.setTextColor(getResources().getColor(R.color.text_assistant, null));
                    logoutButton.setStrokeColor(ColorStateList.valueOf(getResources().getColor(R.color.text_assistant, null)));
                }
            }
        }

        logoutButton.setOnClickListener(this::logout);
        // Without login info the switch keeps the state from the layout, and no profile request is
        // made.
        if (SessionManager.getInstance(this).getLoginInfo() != null) {
            loadMessageSetting(this);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Opens the agreement page in UserAgreementActivity and shows a failure toast if starting it
     * throws. The click is tracked either way.
     */
    private void onUserAgreementClicked(View v) {
        try {
            UserAgreementActivity.start(v.getContext(),
                    getResources().getString(R.string.activity_user_agreement_title),
                    "https://app.example/userAgreement.html");
        } catch (Exception e) {
            ToastHelper.show(v.getContext(), R.string.common_operation_failed);
        }

        Analytics.trackEvent(this, "settingPageUserAgreementClicked");
    }

    /**
     * Same as the user agreement handler with a different title and page, but this one logs no
     * analytics event.
     */
    private void onPrivacyAgreementClicked(View v) {
        try {
            UserAgreementActivity.start(v.getContext(),
                    getResources().getString(R.string.activity_privacy_agreement_title),
                    "https://app.example/privacyAgreement.html");
        } catch (Exception e) {
            ToastHelper.show(v.getContext(), R.string.common_operation_failed);
        }
    }

    /**
     * When Beta holds no upgrade info, only a toast is shown and no check runs. Otherwise
     * Beta.checkUpgrade is called with true, false.
     */
    private void onVersionClick(View v) {
        if (Beta.getUpgradeInfo() == null) {
            ToastHelper.show(this, "当前已经是最新版本啦~");
            return;
        }
        Beta.checkUpgrade(true, false);
    }

    /**
     * Handles every switch change, whether the user made it or the code did. The switch already
     * shows the new value when this runs, so the request is optimistic, and the callbacks undo the
     * change on failure.
     */
    private void onNotificationSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // The flag is consumed by exactly the next listener call. It must be set only where
        // setChecked will really change the state, or the user's next toggle is swallowed without
        // a request. loadMessageSetting keeps this rule by comparing isChecked() first.
        if (ignoreSwitchChange) {
            ignoreSwitchChange = false;
            return;
        }
        // A user who is not logged in is sent to LoginActivity, and the toggle is undone so the
        // switch does not show a setting that was never saved.
        if (SessionManager.getInstance(this).getLoginInfo() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            buttonView.setChecked(!isChecked);
            return;
        }

        // Setting the value the switch already has fires no change callback, so this does not
        // re-enter the listener.
        if (notificationSwitch != null) {
            notificationSwitch.setChecked(isChecked);
        }
        NotifySetting settings = new NotifySetting();
        settings.receiveNotify = isChecked;
        ApiClient.create(this, UserApi.class)
                .editInfo(settings)
                .enqueue(new Callback<ApiResult<BaseResponse>>() {
                    @Override
                    public final void onResponse(Call<ApiResult<BaseResponse>> call, Response<ApiResult<BaseResponse>> resp) {
                        // A null resp.body() counts as a failure, the same as a nonzero code.
                        if (resp.body() == null || resp.body().code != 0) {
                            // The flag is raised before the revert, so the revert's callback does
                            // not send the opposite setting to the server. For example, a rejected
                            // "on" flips the switch to off without a request to turn it off.
                            SettingsActivity.this.ignoreSwitchChange = true;

                            if (SettingsActivity.this.notificationSwitch != null) {
                                SettingsActivity.this.notificationSwitch.setChecked(!isChecked);
                            }
                            ToastHelper.show(SettingsActivity.this, "操作失败，请稍后重试！");
                        } else {
                            // Analytics is logged only once the server has accepted the change,
                            // keeping the open and close events apart.
                            if (isChecked) {
                                Analytics.trackEvent(SettingsActivity.this, "settingPageMessageOpen");
                            } else {
                                Analytics.trackEvent(SettingsActivity.this, "settingPageMessageClose");
                            }
                        }
                    }

                    @Override
                    public final void onFailure(Call<ApiResult<BaseResponse>> call, Throwable t) {
                        // A transport failure is handled like a rejected response: silent revert
                        // plus toast.
                        SettingsActivity.this.ignoreSwitchChange = true;

                        if (SettingsActivity.this.notificationSwitch != null) {
                            SettingsActivity.this.notificationSwitch.setChecked(!isChecked);
                        }
                        ToastHelper.show(SettingsActivity.this, "操作失败，请稍后重试！");
                    }
                });
    }

    /**
     * This logs the user out. Local login data is cleared and the page finished only when resp.body()
     * has code 0. A null resp.body() ends silently and a failed call shows a toast; both leave the
     * session as it is.
     */
    private void logout(View anchor) {

        // The request is sent only when there is local login info. Otherwise only a toast is
        // shown.
        if (SessionManager.getInstance(this).getLoginInfo() != null) {
            ApiClient.create(this, UserApi.class)
                    .logout()
                    .enqueue(new Callback<ApiResult<BaseResponse>>() {
                        @Override
                        public final void onResponse(Call<ApiResult<BaseResponse>> call, Response<ApiResult<BaseResponse>> resp) {
                            if (resp.body() != null) {
                                if (resp.body().code == 0) {
                                    SessionManager.getInstance(SettingsActivity.this).clearLoginData();
                                    ToastHelper.show(SettingsActivity.this, "已成功退出当前账号~");
                                    SettingsActivity.this.finish();

                                } else {
                                    ToastHelper.show(SettingsActivity.this, "登出异常，错误码：%s，错误信息：%s，请稍后重试！",
                                            resp.body().code, resp.body().message);

                                }
                            }

                        }

                        @Override
                        public final void onFailure(Call<ApiResult<BaseResponse>> call, Throwable t) {
                            ToastHelper.show(SettingsActivity.this, "登出异常，请稍后重试！");
                        }
                    });
        } else {
            ToastHelper.show(this, "登出异常，本地登录信息为空！");
        }

        // Tracked on every click, before the logout result arrives and even when the login info is
        // missing.
        Analytics.trackEvent(this, "me_we_chat_logout_button");

    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // The first resume after onCreate only clears the flag. Every later resume reloads the
        // notification setting for a logged-in user.
        if (skipResume) {
            skipResume = false;
        } else {
            if (SessionManager.getInstance(this).getLoginInfo() != null) {
                loadMessageSetting(this);
            }
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Fetches the user profile through SessionManager and, on code 0, stores the returned data
     * before the null check. If the profile differs from the switch, the profile's receiveNotify
     * is applied to the switch. Failures and nonzero codes are ignored, so the switch keeps its
     * current state.
     */
    private void loadMessageSetting(Context context) {
        SessionManager sessionManager = SessionManager.getInstance(context);
        sessionManager.fetchUserInfo(new Callback<ApiResult<UserProfile>>() {
            @Override
            public final void onResponse(Call<ApiResult<UserProfile>> call, Response<ApiResult<UserProfile>> resp) {
                if (resp.body() != null && resp.body().code == 0) {
                    UserProfile info = resp.body().data;
                    SessionManager.getInstance(SettingsActivity.this).saveUserInfo(info);
                    if (info != null) {
                        // Comparing first guarantees that setChecked really changes the state, so
                        // the flag raised next is consumed by this change and not by a later user
                        // toggle.
                        if (SettingsActivity.this.notificationSwitch != null
                                && SettingsActivity.this.notificationSwitch.isChecked() != info.receiveNotify) {
                            SettingsActivity.this.ignoreSwitchChange = true;
                            SettingsActivity.this.notificationSwitch.setChecked(info.receiveNotify);
                        }
                    }
                }
            }

            // Left empty on purpose in effect: a failed load changes nothing on screen.
            @Override
            public final void onFailure(Call<ApiResult<UserProfile>> call, Throwable t) {

            }
        });
    }

    /**
     * Like the other lifecycle overrides below, this only wraps the super call with NBS
     * instrumentation calls.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
