package com.weldalor.readmi.module.push

import android.content.Context
import com.weldalor.readmi.api.PushApi
import com.weldalor.readmi.api.model.ApiResult
import com.weldalor.readmi.api.model.BaseResponse
import com.weldalor.readmi.api.model.PushTokenRequest
import com.weldalor.readmi.connectivity.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object PushIdUploader {
    /**
     * 上报 推送 id
     * @param context
     * @param request
     */
    fun uploadPushId(context: Context, request: PushTokenRequest) {
        // The upload is asynchronous and nothing waits on it. Here the response is ignored and
        // failures are dropped, so a lost upload is not retried.
        val api = ApiClient.create(context, PushApi::class.java)
        val call: Call<ApiResult<BaseResponse>> = api.reportPushToken(request)
        call.enqueue(object : Callback<ApiResult<BaseResponse>> {
            override fun onResponse(call: Call<ApiResult<BaseResponse>>, response: Response<ApiResult<BaseResponse>>) {
            }

            override fun onFailure(call: Call<ApiResult<BaseResponse>>, t: Throwable) {

            }
        })
    }
}
