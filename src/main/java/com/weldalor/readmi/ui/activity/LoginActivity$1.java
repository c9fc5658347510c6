package com.weldalor.readmi.ui.activity;

import android.app.Activity;
import android.content.Context;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.model.AuthSession;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.util.Utils.ToastUtils;

import d.b_2;
import d.d_2;
import d.r;

/**
 * Handles the server reply to the WeChat login request.
 */
final class LoginActivity$1 implements d_2<ApiResult<AuthSession>> {
    final LoginActivity activity;
    final Context context;

    LoginActivity$1(LoginActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void a(b_2<ApiResult<AuthSession>> call, r<ApiResult<AuthSession>> response) {
        // A reply counts as success only with a non-null result, code 0 and non-null data;
        // anything else ends with the same error toast.
        if (response.b == null || response.b.code != 0 || response.b.data == null) {
            ToastUtils.showErrorToast(context, R.string.activity_login_we_chat_login_failed);
            return;
        }

        ToastUtils.showToast(context, R.string.activity_login_we_chat_login_successfully);

        LoginActivity.postTask(() -> {
            saveUserAndRefresh(context, response);
        });

        // setResult must come before finish for the caller to receive RESULT_OK.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    private void saveUserAndRefresh(Context context, r response) {
        //
        // 保存登录信息;
        //
        SessionManager.getInstance(context).saveLoginInfo(((ApiResult<AuthSession>) response.b).data);

        //
        // 获取用户信息;
        //
        LoginActivity.fetchUserInfo(activity, context);
    }

    @Override
    public final void a(b_2<ApiResult<AuthSession>> call, Throwable throwable) {
        ToastUtils.showErrorToast(context, R.string.activity_login_we_chat_login_failed);
    }
}
