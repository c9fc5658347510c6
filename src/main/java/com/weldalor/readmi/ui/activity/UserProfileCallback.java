/*
 * Receives the profile requested by LoginActivity.fetchUserInfo and hands storing it through
 * SessionManager to LoginActivity.postTask. Failed or rejected requests change nothing.
 */
package com.weldalor.readmi.ui.activity;

import android.content.Context;

import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.model.UserProfile;
import com.weldalor.readmi.photo.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class UserProfileCallback implements Callback<ApiResult<UserProfile>> {
    final LoginActivity activity;
    final Context context;

    UserProfileCallback(LoginActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onResponse(Call<ApiResult<UserProfile>> call, Response<ApiResult<UserProfile>> response) {
        // The task captures only the response and context; it never touches the activity.
        LoginActivity.postTask(() -> {
            saveUser(response, context);
        });
    }

    private static void saveUser(Response<ApiResult<UserProfile>> response, Context context) {
        // Saves only when the body exists, the code is 0 and data is present; any other reply is
        // dropped without a message.
        if (response.body() != null
            && response.body().code == 0
            && response.body().data != null) {
            SessionManager.getInstance(context).saveUserInfo(response.body().data);
        }
    }

    /**
     * A network failure shows no toast and does not retry.
     */
    @Override
    public final void onFailure(Call<ApiResult<UserProfile>> call, Throwable throwable) {

    }
}
