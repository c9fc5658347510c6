/*
 * Retrofit calls for video resources that mirror the article set. There is a feed list and a
 * detail-page list, both paged by pos and page_size, plus the detail of a single resource, typed
 * with LikedVideoItem.
 */
package com.weldalor.readmi.api;

import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.api.model.ResourceResponse;
import com.weldalor.readmi.model.LikedVideoItem;
import com.weldalor.readmi.model.VideoItem;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VideoApi {

    @GET("api/video/readmi/resource_list")
    Call<ApiResult<PageResult<VideoItem>>> getResourceList(
            @Query("pos") int pos,
            @Query("page_size") int pageSize
    );

    /**
     * Uses the feed list's pos and page_size paging, with resource_id added to scope the list to
     * one video resource.
     */
    @GET("api/video/readmi/detail_resource_list")
    Call<ApiResult<PageResult<VideoItem>>> getDetailResourceList(
            @Query("pos") int pos,
            @Query("page_size") int pageSize,
            @Query("resource_id") String resourceId
    );

    @GET("api/video/readmi/resource_detail")
    Call<ApiResult<ResourceResponse<LikedVideoItem>>> getResourceDetail(
            @Query("resource_id") String resourceId
    );
}
