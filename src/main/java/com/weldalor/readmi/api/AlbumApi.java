/*
 * Declares the Retrofit service for the album, template, square and audio endpoints. Each method
 * returns an unstarted Call, which the caller runs with execute or enqueue, and Retrofit builds
 * the request from the annotations. GET methods put their arguments in the query string, and POST
 * methods serialize one request object as the body using the converter configured on the Retrofit
 * instance. Every response is wrapped in ApiResponse, and list endpoints nest a PageData of items.
 * No state is kept here; the base URL and converter come from the Retrofit builder.
 */
package com.weldalor.readmi.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import com.weldalor.readmi.model.AlbumComment;
import com.weldalor.readmi.model.AlbumItem;
import com.weldalor.readmi.model.AlbumTemplate;
import com.weldalor.readmi.model.AudioCategory;
import com.weldalor.readmi.model.AudioItem;
import com.weldalor.readmi.model.SquareSubmitItem;
import com.weldalor.readmi.model.TemplateCategory;
import com.weldalor.readmi.model.remote.ActionResult;
import com.weldalor.readmi.model.remote.AlbumDetail;
import com.weldalor.readmi.model.remote.AlbumUpdateRequest;
import com.weldalor.readmi.model.remote.AlbumUpdateResult;
import com.weldalor.readmi.model.remote.ApiResponse;
import com.weldalor.readmi.model.remote.CommentRequest;
import com.weldalor.readmi.model.remote.LandscapePhotoRequest;
import com.weldalor.readmi.model.remote.PageData;
import com.weldalor.readmi.model.remote.PhotoResult;
import com.weldalor.readmi.model.remote.PhotoUpdateRequest;
import com.weldalor.readmi.model.remote.SquareSubmitRequest;

public interface AlbumApi {

    /**
     * Paths without a leading slash are resolved relative to the base URL, so a base URL ending in
     * a directory keeps that prefix.
     */
    @GET(value = "api/template/readmi/category_list")
    Call<ApiResponse<PageData<TemplateCategory>>> getTemplateCategoryList();

    @GET(value = "api/template/readmi/tags_template_list")
    Call<ApiResponse<PageData<AlbumTemplate>>> getTagsTemplateList(@Query(value = "type") int type);

    /**
     * p is the page number and page_size the item count per page; ints are sent as decimal text,
     * so page 2 with size 20 gives ?p=2&page_size=20.
     */
    @GET(value = "api/square/readmi/square_album_list")
    Call<ApiResponse<PageData<AlbumItem>>> getSquareAlbumList(@Query(value = "p") int page,
                                                       @Query(value = "page_size") int pageSize);

    /**
     * Query parameters are appended in declared order, for example
     * ?p=1&page_size=10&category_id=3.
     */
    @GET(value = "api/template/readmi/template_list")
    Call<ApiResponse<PageData<AlbumTemplate>>> getTemplateList(@Query(value = "p") int page,
                                                               @Query(value = "page_size") int pageSize,
                                           @Query(value = "category_id") int categoryId);

    /**
     * The CommentRequest is serialized as the entire POST body by the configured converter.
     */
    @POST(value = "api/album/readmi/add_album_comment")
    Call<ApiResponse<ActionResult>> addAlbumComment(@Body CommentRequest request);

    @POST(value = "api/photo/readmi/add_landscape_photo")
    Call<ApiResponse<PhotoResult>> addLandscapePhoto(@Body LandscapePhotoRequest request);

    @POST(value = "api/album/readmi/update_album")
    Call<ApiResponse<AlbumUpdateResult>> updateAlbum(@Body AlbumUpdateRequest request);

    @POST(value = "api/photo/readmi/update_photo")
    Call<ApiResponse<ActionResult>> updatePhoto(@Body PhotoUpdateRequest request);

    /**
     * The leading slash makes Retrofit resolve this path against the host root, dropping any path
     * segment in the base URL.
     */
    @POST(value = "/api/square/readmi/submit_square_album")
    Call<ApiResponse<ActionResult>> submitSquareAlbum(@Body SquareSubmitRequest request);

    /**
     * If albumId is null, Retrofit leaves album_id out of the query string.
     */
    @GET(value = "api/album/readmi/album_detail")
    Call<ApiResponse<AlbumDetail>> getAlbumDetail(@Query(value = "album_id") String albumId);

    /**
     * Only the page is sent, so the server chooses the page size.
     */
    @GET(value = "api/album/readmi/album_comment_list")
    Call<ApiResponse<PageData<AlbumComment>>> getAlbumCommentList(@Query(value = "album_id") String albumId,
                                                                   @Query(value = "p") int page);

    @GET(value = "api/audio/readmi/audio_category_list")
    Call<ApiResponse<PageData<AudioCategory>>> getAudioCategoryList();

    /**
     * Like submitSquareAlbum, this absolute path ignores any path prefix in the base URL.
     */
    @GET(value = "/api/square/readmi/user_submit_list")
    Call<ApiResponse<PageData<SquareSubmitItem>>> getUserSubmitList(@Query(value = "p") int page);


    @GET(value = "api/audio/readmi/audio_list")
    Call<ApiResponse<PageData<AudioItem>>> getAudioList(@Query(value = "p") int page,
                                                 @Query(value = "page_size") int pageSize,
                                                 @Query(value = "audio_category_id") int audioCategoryId);

    /**
     * Likes are decoded into the same AlbumComment element type as comments.
     */
    @GET(value = "api/album/readmi/album_like_list")
    Call<ApiResponse<PageData<AlbumComment>>> getAlbumLikeList(@Query(value = "album_id") String albumId,
                                                     @Query(value = "p") int page);

    /**
     * Shares also reuse AlbumComment, so all three album lists share one item shape.
     */
    @GET(value = "api/album/readmi/album_share_list")
    Call<ApiResponse<PageData<AlbumComment>>> getAlbumShareList(@Query(value = "album_id") String albumId,
                                                                  @Query(value = "p") int page);

}
