package com.weldalor.readmi.ui.activity;

import android.content.Context;

import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.model.UserProfile;
import com.weldalor.readmi.photo.SessionManager;

import d.b_2;
import d.d_2;
import d.r;

/**
 * Stores the fetched user profile. Failures of any kind are silent, since login itself has already
 * succeeded.
 */
final class LoginActivity$2 implements d_2<ApiResult<UserProfile>> {
    final LoginActivity activity;
    final Context context;

    LoginActivity$2(LoginActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void a(b_2<ApiResult<UserProfile>> call, r<ApiResult<UserProfile>> response) {
        LoginActivity.postTask(() -> {
            saveUser(response, context);
        });
    }

    private static void saveUser(r response, Context context) {
        // Only a non-null result with code 0 and non-null data is saved; otherwise the stored
        // profile is left unchanged.
        if (response.b != null
            && ((ApiResult<UserProfile>) response.b).code == 0
            && ((ApiResult<UserProfile>) response.b).data != null) {
            SessionManager.getInstance(context).saveUserInfo(((ApiResult<UserProfile>) response.b).data);
        }
    }

    @Override
    public final void a(b_2<ApiResult<UserProfile>> call, Throwable throwable) {

    }
}
