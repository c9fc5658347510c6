/*
 * Single Retrofit call that posts a PushTokenRequest body to the push-token report endpoint and
 * reads back a BaseResponse payload.
 */
package com.weldalor.readmi.api;

import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.BaseResponse;
import com.weldalor.readmi.api.model.PushTokenRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PushApi {
    @POST("api/push/readmi/report_push_token")
    Call<ApiResult<BaseResponse>> reportPushToken(
            @Body PushTokenRequest request
    );
}
