/*
 * Retrofit endpoint declarations for album content. The reads cover audio and template categories
 * and lists, the square album feed, and an album's detail, comments, likes, shares and photos. The
 * POST calls add comments and landscape photos, update albums and photos, and submit an album to
 * the square. Each method only builds a Call, and nothing is sent until the caller executes or
 * enqueues it. List replies share the ApiResult and PageResult wrappers, so paging follows the p
 * and page_size values the caller supplies.
 */
package com.weldalor.readmi.api;

import com.weldalor.readmi.api.model.AlbumContent;
import com.weldalor.readmi.api.model.AlbumDescription;
import com.weldalor.readmi.api.model.AlbumDetailWrapper;
import com.weldalor.readmi.api.model.AlbumIdRequest;
import com.weldalor.readmi.api.model.AlbumSaveRequest;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.BaseResponse;
import com.weldalor.readmi.api.model.FaceLandscapeInfo;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.api.model.PhotoDataRequest;
import com.weldalor.readmi.api.model.PhotoListResponse;
import com.weldalor.readmi.model.AlbumBase;
import com.weldalor.readmi.model.AlbumTemplate;
import com.weldalor.readmi.model.AudioCategory;
import com.weldalor.readmi.model.AudioTrack;
import com.weldalor.readmi.model.Category;
import com.weldalor.readmi.model.Note;
import com.weldalor.readmi.model.AlbumPhoto;
import com.weldalor.readmi.model.ReviewedAlbum;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ContentApi {

    /**
     * 获取音频类型列表
     * readmi/audio_category_list
     */
    @GET("api/audio/readmi/audio_category_list")
    Call<ApiResult<PageResult<AudioCategory>>> getAudioCategoryList();

    /**
     * 获取相册分类列表
     * readmi/category_list
     */
    @GET("api/template/readmi/category_list")
    Call<ApiResult<PageResult<Category>>> getTemplateCategoryList(
            @Query("template_type") int templateType);

    /**
     * 获取广场列表
     */
    @GET("api/square/readmi/square_album_list")
    Call<ApiResult<PageResult<AlbumBase>>> getSquareAlbumList(
            @Query("p") int page,
            @Query("page_size") int pageSize);

    /**
     * Int queries are always sent, so a category id of 0 goes out as audio_category_id=0 rather
     * than being omitted.
     */
    @GET("api/audio/readmi/audio_list")
    Call<ApiResult<PageResult<AudioTrack>>> getAudioList(
            @Query("p") int p,
            @Query("page_size") int pageSize,
            @Query("audio_category_id") int audioCategoryId
    );

    /**
     * Both category_id and template_type narrow the list. The Java parameter named category maps
     * to the category_id query key.
     */
    @GET("api/template/readmi/template_list")
    Call<ApiResult<PageResult<AlbumTemplate>>> getTemplateList(
            @Query("p") int p,
            @Query("page_size") int pageSize,
            @Query("category_id") int category,
            @Query("template_type") int templateType
    );

    /**
     * readmi/add_album_comment
     */
    @POST("api/album/readmi/add_album_comment")
    Call<ApiResult<BaseResponse>> addAlbumComment(@Body AlbumContent request);

    @POST("api/photo/readmi/add_landscape_photo")
    Call<ApiResult<PhotoListResponse>> addLandscapePhoto(@Body FaceLandscapeInfo request);

    /**
     * Unlike the other update and submit calls, this reply payload is typed AlbumIdRequest rather
     * than BaseResponse.
     */
    @POST("api/album/readmi/update_album")
    Call<ApiResult<AlbumIdRequest>> updateAlbum(@Body AlbumSaveRequest request);

    @POST("api/photo/readmi/update_photo")
    Call<ApiResult<BaseResponse>> updatePhoto(@Body PhotoDataRequest request);

    /**
     * The leading slash makes Retrofit resolve this path from the host root and drop any path
     * segment of the base URL, unlike the relative paths around it.
     */
    @POST("/api/square/readmi/submit_square_album")
    Call<ApiResult<BaseResponse>> submitSquareAlbum(@Body AlbumDescription albumDescription);

    /**
     * Retrofit leaves a null albumId out of the query, so the request would go out with no
     * album_id.
     */
    @GET("api/album/readmi/album_detail")
    Call<ApiResult<AlbumDetailWrapper>> getAlbumDetail(
            @Query("album_id") String albumId
    );

    /**
     * The comment, like and share lists all take album_id and a page number p, with no page_size,
     * and all reply with Note items.
     */
    @GET("api/album/readmi/album_comment_list")
    Call<ApiResult<PageResult<Note>>> getAlbumCommentList(
            @Query("album_id") String albumId,
            @Query("p") int p
    );

    /**
     * This call is also rooted at the host because of the leading slash, and it sends only the
     * page number.
     */
    @GET("/api/square/readmi/user_submit_list")
    Call<ApiResult<PageResult<ReviewedAlbum>>> getUserSubmitList(
            @Query("p") int p
    );

    /**
     * This overload sends template_type alongside type, while the single-argument overload omits
     * it.
     */
    @GET("api/template/readmi/tags_template_list")
    Call<ApiResult<PageResult<AlbumTemplate>>> getTagsTemplateList(
            @Query("type") int type,
            @Query("template_type") int templateType
    );

    /** The tag filter alone, with no template_type. */
    @GET("api/template/readmi/tags_template_list")
    Call<ApiResult<PageResult<AlbumTemplate>>> getTagsTemplateList(@Query("type") int type);

    @GET("api/album/readmi/album_like_list")
    Call<ApiResult<PageResult<Note>>> getAlbumLikeList(
            @Query("album_id") String albumId,
            @Query("p") int p
    );

    @GET("api/album/readmi/album_share_list")
    Call<ApiResult<PageResult<Note>>> getAlbumShareList(
            @Query("album_id") String albumId,
            @Query("p") int p
    );

    /**
     * Returns AlbumPhoto items, paged by p alone.
     */
    @GET("api/album/readmi/album_photo_list")
    Call<ApiResult<PageResult<AlbumPhoto>>> getAlbumPhotoList(
            @Query("album_id") String albumId,
            @Query("p") int p
    );
}
