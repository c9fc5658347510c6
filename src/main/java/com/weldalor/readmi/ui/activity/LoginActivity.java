/*
 * Login screen that signs in through WeChat. The button asks the WeChat SDK to log in, and the
 * SDK's reply arrives in onLoginResponse because the activity registers itself as a response
 * listener in onCreate and unregisters in onDestroy. The authorization code, language and country
 * go to the server through UserApi.login. Its WeChatLoginCallback saves the session, sets
 * RESULT_OK and finishes, then fetchUserInfo loads the profile through UserProfileCallback.
 * Closing sets RESULT_CANCELED, the agreement links open UserAgreementActivity, and share, pay and
 * mini-program replies are ignored.
 */
package com.weldalor.readmi.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.UserApi;
import com.weldalor.readmi.api.model.WxLoginRequest;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.ui.activity.base.BaseActivity;
import com.weldalor.readmi.util.NetworkUtils;
import com.weldalor.readmi.toast.ToastHelper;
import com.google.android.material.button.MaterialButton;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.tencent.mm.opensdk.wrapper.WeChatSdk;
import com.tencent.mm.opensdk.wrapper.listener.OnWeChatSdkResponseListener;
import com.tencent.mm.opensdk.wrapper.manager.WeChatSdkResponseListenerManager;
import com.tencent.mm.opensdk.wrapper.model.launch.LaunchMiniProgramResponse;
import com.tencent.mm.opensdk.wrapper.model.login.LoginResponse;
import com.tencent.mm.opensdk.wrapper.model.pay.PayResponse;
import com.tencent.mm.opensdk.wrapper.model.share.ShareResponse;

@NBSInstrumented
public class LoginActivity extends BaseActivity implements OnWeChatSdkResponseListener {

    /**
     * 使用startActivityForResult启动LoginActivity;
     *
     * @param activity    Activity starting LoginActivity;
     * @param requestCode request code;
     */
    public static void startForResult(Activity activity, int requestCode) throws IllegalArgumentException {
        // Unlike the other starters, this one does not check activity for null.
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResultFromFragment(Fragment fragment, int requestCode) throws IllegalArgumentException {
        // The result goes to the fragment's onActivityResult; a fragment without a context throws
        // before anything starts.
        Context context = fragment.getContext();
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }

        Intent intent = new Intent(context, LoginActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Start LoginActivity;
     *
     * @param context Context of which use to start LoginActivity;
     */
    public static void start(Context context) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }

        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_login);

        // Registered here and removed in onDestroy; that pairing keeps SDK replies from reaching a
        // destroyed activity.
        WeChatSdkResponseListenerManager.open().add(this);

        ((MaterialButton) findViewById(R.id.activity_login_we_chat_login)).setOnClickListener(v -> {
            onWeChatLoginClick(v);
        });

        ((ImageView) findViewById(R.id.activity_login_close)).setOnClickListener(v -> {
            onCloseClick(v);
        });

        TextView textView = findViewById(R.id.activity_login_user_agreement_part);
        // setFlags replaces all paint flags with the underline flag alone, so anti-aliasing has to
        // be turned back on in the next line.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        textView.getPaint().setAntiAlias(true);//抗锯齿
        textView.setOnClickListener(v -> {
            onAgreementClick(v);
        });

        textView = findViewById(R.id.activity_login_privacy_agreement_part);
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        textView.getPaint().setAntiAlias(true);//抗锯齿
        textView.setOnClickListener(v -> {
            onPrivacyAgreementClick(v);
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void onWeChatLoginClick(View view) {
        // With no network only a toast is shown, and the SDK is not called.
        if (!NetworkUtils.isNetworkAvailable(view.getContext())) {
            ToastHelper.show(view.getContext(), R.string.common_network_unavailable);
            return;
        }

        //
        // 用户点击微信登录按钮
        //
        WeChatSdk.open().login();
        // The event is tracked once the login request is issued, whether or not the user completes
        // it.
        Analytics.trackEvent(this, "we_chat_login_button");
    }

    private void onCloseClick(View view) {
        // Tells a caller that used startForResult that no login happened.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void onAgreementClick(View view) {

        // Any exception from starting the agreement screen becomes a failure toast instead of a
        // crash.
        try {
            UserAgreementActivity.start(
                view.getContext(),
                getResources().getString(R.string.activity_user_agreement_title),
                "https://app.example/userAgreement.html");
        } catch (Exception e) {
            ToastHelper.show(view.getContext(), R.string.common_operation_failed);
        }

    }

    private void onPrivacyAgreementClick(View referenceView) {
        try {
            UserAgreementActivity.start(
                referenceView.getContext(),
                getResources().getString(R.string.activity_privacy_agreement_title),
                "https://app.example/privacyAgreement.html");
        } catch (Exception e) {
            ToastHelper.show(referenceView.getContext(), R.string.common_operation_failed);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public final boolean shouldHideActionBar() {
        // The login screen shows without an action bar.
        return true;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removal mirrors the add in onCreate.
        WeChatSdkResponseListenerManager.open().remove(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onLoginResponse(LoginResponse response) {
        // A null reply from the SDK counts as a failed login, and no server call is made.
        if (response == null) {
            ToastHelper.show(this, R.string.activity_login_we_chat_login_failed);
            return;
        }

        //
        // 登录到服务器
        //
        final Context context = this;
        UserApi userApi = ApiClient.create(context, UserApi.class);

        WxLoginRequest request = new WxLoginRequest();
        // loginType is fixed at 1 on this path; the code, language and country come from the SDK
        // reply.
        request.loginType = 1;
        request.wxCode = response.getAuthorizationCode();
        request.wxLang = response.getLanguage();
        request.wxCountry = response.getCountry();

        // The callback keeps this activity so it can set the result and finish once the server
        // answers.
        userApi.login(request).enqueue(new WeChatLoginCallback(this, context));
    }

    static void fetchUserInfo(LoginActivity activity, Context context) {
        // A null context skips the profile fetch silently; the reply is stored by
        // UserProfileCallback.
        if (context != null) {
            SessionManager.getInstance(context).fetchUserInfo(new UserProfileCallback(activity, context));
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onShareResponse(ShareResponse response) {

    }

    /**
     * @inheritDoc
     */
    @Override
    public void onPayResponse(PayResponse response) {

    }

    /**
     * @inheritDoc
     */
    @Override
    public void onLaunchResponse(LaunchMiniProgramResponse response) {

    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key press is reported to the instrumentation; the base class decides the return
        // value.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
