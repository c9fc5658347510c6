/*
 * Shows settings with a link to the user agreement and a logout button. The button's colors and
 * enabled state reflect LoginManager's login state when the screen is created. Logout asks the
 * server through UserApi.logout and clears local login with LoginManager.logout only when the
 * response body's code is 0, then closes. The click handler checks the stored login info again
 * instead of relying on the button's state.
 */
package com.weldalor.readmi.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import b.b_2;
import b.d;
import b.r;

import com.weldalor.readmi.R;
import com.weldalor.readmi.analytics.EventTracker;
import com.weldalor.readmi.api.UserApi;
import com.weldalor.readmi.manager.LoginManager;
import com.weldalor.readmi.model.response.ApiResponse;
import com.weldalor.readmi.model.response.LogoutData;
import com.weldalor.readmi.network.RetrofitClient;
import com.weldalor.readmi.util.toast.ToastUtils;
import com.google.android.material.button.MaterialButton;

public class SettingsActivity extends com.weldalor.readmi.ui.detail.BaseActivity {

    /**
     * Looked up in onCreate and styled once according to the login state at that moment.
     */
    private MaterialButton logoutButton;

    @Override
    public final boolean shouldShowTitleBar() {
        return true;
    }

    @Override
    public final boolean shouldShowBackButton() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // 点击用户协议后跳转至用户协议界面
        ConstraintLayout userAgreementContainer = this.findViewById(R.id.activity_settings_user_agreement_container);
        userAgreementContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toUserAgreementActivity = new Intent(SettingsActivity.this, UserAgreementActivity.class);
                startActivity(toUserAgreementActivity);
            }
        });

        // 登出处理
        logoutButton = this.findViewById(R.id.activity_settings_logout);
        // The login state is read once here; the button is not restyled if that state changes
        // while the screen stays open.
        if (LoginManager.getInstance(SettingsActivity.this).isLoggedIn()) {
            if (logoutButton != null) {
                logoutButton.setEnabled(true);
                // The stroke color is in #AARRGGBB form, so its cc alpha makes it partly
                // transparent.
                logoutButton.setTextColor(Color.parseColor("#F2363C"));
                logoutButton.setStrokeColor(ColorStateList.valueOf(Color.parseColor("#ccff4b54")));
            }
        } else {
            if (logoutButton != null) {
                logoutButton.setEnabled(false);

                // Below API 23 the single-argument getColor is used; from 23 on, the overload
                // taking a theme is called with null.
                if (Build.VERSION.SDK_INT < 23) {
                    logoutButton.setTextColor(getResources().getColor(R.color.assistant));
                    logoutButton.setStrokeColor(ColorStateList.valueOf(getResources().getColor(R.color.assistant)));
                } else {
                    logoutButton.setTextColor(getResources().getColor(R.color.assistant, null));
                    logoutButton.setStrokeColor(ColorStateList.valueOf(getResources().getColor(R.color.assistant, null)));
                }
            }
        }
        // A disabled button does not receive clicks, but the handler still checks the stored login
        // info before calling the server.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks getLoginInfo rather than isLoggedIn; a null value shows a toast and sends
                // no request.
                if (LoginManager.getInstance(SettingsActivity.this).getLoginInfo() != null) {
                    UserApi userApi = RetrofitClient.create(SettingsActivity.this, UserApi.class);
                    userApi.logout().a(new d<ApiResponse<LogoutData>>() {
                        @Override
                        public void a(b_2<ApiResponse<LogoutData>> call, r<ApiResponse<LogoutData>> response) {
                            // A null b_4 body falls through with no toast, and the screen stays
                            // open.
                            if (response.b_4 != null) {
                                if (response.b_4.code == 0) {
                                    // Local login is cleared only after the server confirms with
                                    // code 0, so a failed logout keeps the user signed in locally.
                                    LoginManager.getInstance(SettingsActivity.this).logout();

                                    ToastUtils.showToast(SettingsActivity.this, "已成功退出当前账号~");
                                    SettingsActivity.this.finish();
                                } else {
                                    ToastUtils.showToast(SettingsActivity.this, "登出异常，错误码：%s，错误信息：%s，请稍后重试！", response.b_4.code, response.b_4.message);
                                }
                            }
                        }

                        @Override
                        public void a(b_2<ApiResponse<LogoutData>> call, Throwable t) {
                            ToastUtils.showToast(SettingsActivity.this, "登出异常，网络请求失败，请稍后重试！");
                        }
                    });
                } else {
                    ToastUtils.showToast(SettingsActivity.this, "登出异常，本地登录信息为空！");
                }

                // Tracked on every click, including when no local login info exists.
                EventTracker.trackEvent(SettingsActivity.this, "me_we_chat_logout_button");
            }
        });
    }
}
