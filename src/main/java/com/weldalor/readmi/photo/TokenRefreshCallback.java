/*
 * Retrofit callback that stores the AuthSession from a successful response through
 * SessionManager.saveLoginInfo, replacing the stored session. Failed calls and non-zero codes
 * leave the stored session unchanged.
 */
package com.weldalor.readmi.photo;

import com.weldalor.readmi.model.AuthSession;
import com.weldalor.readmi.api.model.ApiResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 成功时保存返回的登录信息的回调。
 */
public final class TokenRefreshCallback implements Callback<ApiResult<AuthSession>> {

    final SessionManager sessionManager;

    public TokenRefreshCallback(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    @Override
    public void onResponse(Call<ApiResult<AuthSession>> call, Response<ApiResult<AuthSession>> response) {
        ApiResult<AuthSession> result = response.body();
        // A null body and any code other than 0 are both ignored; with code 0, data is saved even
        // if it is null.
        if (result != null && result.code == 0) {
            // 存储返回的新令牌
            sessionManager.saveLoginInfo(result.data);
        }
    }

    @Override
    public void onFailure(Call<ApiResult<AuthSession>> call, Throwable t) {
        // 失败时什么也不做
    }
}
