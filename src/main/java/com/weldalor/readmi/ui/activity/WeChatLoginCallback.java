/*
 * Handles the server's answer to the WeChat login. A reply without a body, with a nonzero code or
 * without data shows a failure toast. Otherwise it confirms success, hands saving the session and
 * fetching the profile to LoginActivity.postTask, and closes the login screen with RESULT_OK.
 */
package com.weldalor.readmi.ui.activity;

import android.app.Activity;
import android.content.Context;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.model.AuthSession;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.toast.ToastHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class WeChatLoginCallback implements Callback<ApiResult<AuthSession>> {
    final LoginActivity activity;
    final Context context;

    WeChatLoginCallback(LoginActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onResponse(Call<ApiResult<AuthSession>> call, Response<ApiResult<AuthSession>> response) {
        if (response.body() == null || response.body().code != 0 || response.body().data == null) {
            ToastHelper.show(context, R.string.activity_login_we_chat_login_failed);
            return;
        }

        // Success is shown before the session is saved, and the activity finishes without waiting
        // for the posted task.
        ToastHelper.showToast(context, R.string.activity_login_we_chat_login_successfully);

        LoginActivity.postTask(() -> {
            saveUserAndRefresh(context, response);
        });

        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * The login info is saved before the profile fetch starts; data was already checked non-null
     * in onResponse.
     */
    private void saveUserAndRefresh(Context context, Response<ApiResult<AuthSession>> response) {
        //
        // 保存登录信息;
        //
        SessionManager.getInstance(context).saveLoginInfo(response.body().data);

        //
        // 获取用户信息;
        //
        LoginActivity.fetchUserInfo(activity, context);
    }

    @Override
    public final void onFailure(Call<ApiResult<AuthSession>> call, Throwable throwable) {
        // A network failure gives the same toast as a rejected login.
        ToastHelper.show(context, R.string.activity_login_we_chat_login_failed);
    }
}
