/*
 * Shows a login screen that starts a WeChat sign-in through the SDK and then exchanges the
 * returned authorization code with the server for user info. The activity registers itself with
 * the SDK's response listener manager in onCreate and removes itself in onDestroy, so
 * onLoginResponse only reaches it between those two calls. The code, language and country from a
 * login response go to UserApi.login. A body with code 0 is saved through LoginManager and the
 * screen closes. Any other outcome shows a toast and leaves the screen open for a retry.
 */
package com.weldalor.readmi.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.TextView;

import b.b_2;
import b.d;
import b.r;

import com.weldalor.readmi.R;
import com.weldalor.readmi.analytics.EventTracker;
import com.weldalor.readmi.api.UserApi;
import com.weldalor.readmi.manager.LoginManager;
import com.weldalor.readmi.model.UserInfo;
import com.weldalor.readmi.model.response.ApiResponse;
import com.weldalor.readmi.network.RetrofitClient;
import com.weldalor.readmi.ui.detail.BaseActivity;
import com.weldalor.readmi.util.NetworkUtils;
import com.weldalor.readmi.util.toast.ToastUtils;
import com.google.android.material.button.MaterialButton;
import com.tencent.mm.opensdk.wrapper.WeChatSdk;
import com.tencent.mm.opensdk.wrapper.listener.OnWeChatSdkResponseListener;
import com.tencent.mm.opensdk.wrapper.manager.WeChatSdkResponseListenerManager;
import com.tencent.mm.opensdk.wrapper.model.login.LoginResponse;
import com.tencent.mm.opensdk.wrapper.model.share.ShareResponse;

public class LoginActivity extends BaseActivity implements OnWeChatSdkResponseListener {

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

        setContentView(R.layout.activity_login);

        // Adds this activity as a receiver of SDK login and share results; the remove call in
        // onDestroy undoes this, so the two calls must stay paired.
        WeChatSdkResponseListenerManager.open().add(this);

        MaterialButton weChatLoginButton = this.findViewById(R.id.activity_login_we_chat_login);
        // When offline, only a toast is shown and no SDK login starts; the click is tracked either
        // way.
        weChatLoginButton.setOnClickListener(v -> {
            // 检查网络条件
            if (!NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
                ToastUtils.showToast(LoginActivity.this, "网络异常，请检查~");
            } else {
                WeChatSdk.open().login();
            }

            EventTracker.trackEvent(LoginActivity.this, "we_chat_login_button");
        });

        TextView userAgreementRightPart = this.findViewById(R.id.activity_login_user_agreement_right_part);
        // setFlags replaces every paint flag with just the underline flag, which is why
        // anti-aliasing has to be switched back on afterwards.
        userAgreementRightPart.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        userAgreementRightPart.getPaint().setAntiAlias(true);
        userAgreementRightPart.setOnClickListener(v -> {
            Intent toUserAgreementActivity = new Intent(LoginActivity.this, UserAgreementActivity.class);
            startActivity(toUserAgreementActivity);
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        WeChatSdkResponseListenerManager.open().remove(this);
    }

    @Override
    public void onLoginResponse(LoginResponse loginResponse) {
        // A null response is treated as a failed login: a toast appears and no network request is
        // made.
        if (loginResponse == null) {
            ToastUtils.showToast(LoginActivity.this, "登录异常，请稍后重试！");
        } else {
            UserApi userApi = RetrofitClient.create(LoginActivity.this, UserApi.class);
            String authorizationCode = loginResponse.getAuthorizationCode();
            String language = loginResponse.getLanguage();
            String country = loginResponse.getCountry();

            // Only the overload that receives the response wrapper can close the screen, and only
            // when the body's code is 0.
            userApi.login(1, authorizationCode, language, country).a(new d<ApiResponse<UserInfo>>() {
                @Override
                public void a(b_2<ApiResponse<UserInfo>> call, r<ApiResponse<UserInfo>> response) {
                    // A null b_4 body gets the same generic toast as the Throwable overload.
                    if (response.b_4 != null) {
                        if (response.b_4.code == 0) {
                            // 登录成功后保存返回的用户信息
                            ToastUtils.showToast(LoginActivity.this, "微信登录成功~");

                            LoginManager loginManager = LoginManager.getInstance(LoginActivity.this);
                            // The returned data is stored through the LoginManager singleton
                            // before the activity finishes; on a nonzero code nothing is stored
                            // and the user can tap login again.
                            loginManager.saveLoginInfo(response.b_4.data);
                            finish();
                        } else {
                            // The two %s placeholders are filled with the server's code and
                            // message in that order.
                            ToastUtils.showToast(LoginActivity.this, "登录异常，错误码：%s，错误信息：%s，请稍后重试！", response.b_4.code, response.b_4.message);
                        }
                    } else {
                        ToastUtils.showToast(LoginActivity.this, "登录异常，请稍后重试！");
                    }
                }

                @Override
                public void a(b_2<ApiResponse<UserInfo>> call, Throwable t) {
                    ToastUtils.showToast(LoginActivity.this, "登录异常，请稍后重试！");
                }
            });
        }
    }

    /**
     * Required by the listener interface; share results are ignored on this screen.
     */
    @Override
    public void onShareResponse(ShareResponse shareResponse) {
    }
}
