package com.weldalor.readmi.ui.activity;

import android.content.Context;

import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.model.UserProfile;
import com.weldalor.readmi.photo.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Stores the fetched user profile. Failures of any kind are silent, since login itself has already
 * succeeded.
 */
final class LoginActivity$2 implements Callback<ApiResult<UserProfile>> {
    final LoginActivity activity;
    final Context context;

    LoginActivity$2(LoginActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onResponse(Call<ApiResult<UserProfile>> call, Response<ApiResult<UserProfile>> response) {
        LoginActivity.postTask(() -> {
            saveUser(response, context);
        });
    }

    private static void saveUser(Response response, Context context) {
        // Only a non-null result with code 0 and non-null data is saved; otherwise the stored
        // profile is left unchanged.
        if (response.body() != null
            && ((ApiResult<UserProfile>) response.body()).code == 0
            && ((ApiResult<UserProfile>) response.body()).data != null) {
            SessionManager.getInstance(context).saveUserInfo(((ApiResult<UserProfile>) response.body()).data);
        }
    }

    @Override
    public final void onFailure(Call<ApiResult<UserProfile>> call, Throwable throwable) {

    }
}
