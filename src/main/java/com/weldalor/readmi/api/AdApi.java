/*
 * Retrofit call that fetches ad configuration for one position. The reply wraps an AdLoadConfig
 * holding TemplateItem entries.
 */
package com.weldalor.readmi.api;

import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.AdLoadConfig;
import com.weldalor.readmi.model.TemplateItem;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AdApi {
    @GET("api/ad/readmi/ad_list")
    Call<ApiResult<AdLoadConfig<TemplateItem>>> getAdList(@Query("position") String position);
}
