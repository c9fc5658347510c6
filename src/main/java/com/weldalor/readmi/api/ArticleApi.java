/*
 * Retrofit calls for article resources. There is a feed list and a detail-page list, both paged by
 * a pos value and page size, plus the detail of one resource, whose reply carries CommentItem
 * entries.
 */
package com.weldalor.readmi.api;

import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.api.model.ResourceResponse;
import com.weldalor.readmi.model.AlbumWithPv;
import com.weldalor.readmi.model.CommentItem;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ArticleApi {

    @GET("api/article/readmi/resource_list")
    Call<ApiResult<PageResult<AlbumWithPv>>> getResourceList(
            @Query("pos") int pos,
            @Query("page_size") int pageSize
    );

    /**
     * Uses the same pos and page_size paging as the feed list, with resource_id added to tie the
     * list to one resource.
     */
    @GET("api/article/readmi/detail_resource_list")
    Call<ApiResult<PageResult<AlbumWithPv>>> getDetailResourceList(
            @Query("pos") int pos,
            @Query("page_size") int pageSize,
            @Query("resource_id") String resourceId
    );

    @GET("api/article/readmi/resource_detail")
    Call<ApiResult<ResourceResponse<CommentItem>>> getResourceDetail(
            @Query("resource_id") String resourceId
    );
}
