/*
 * Single Retrofit call that posts DeviceInfo as the body and reads back a DeviceIdResponse whose
 * type parameter is String.
 */
package com.weldalor.readmi.api;

import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.DeviceIdResponse;
import com.weldalor.readmi.api.model.DeviceInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ReportApi {
    @POST("api/client/readmi/report")
    Call<ApiResult<DeviceIdResponse<String>>> report(@Body DeviceInfo request);
}
