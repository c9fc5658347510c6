/*
 * Retrofit calls for user accounts. They cover login, token refresh and logout, and the account's
 * own photos, albums, and browse, like and favourite lists. They also record browse, share and
 * like actions, edit notification settings, and change album visibility, favourites and deletion.
 * Per-user lists of public, submitted and liked albums are looked up by user_id. Login and refresh
 * both reply with an AuthSession. Each method only builds a Call that the caller must execute or
 * enqueue.
 */
package com.weldalor.readmi.api;

import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.BaseResponse;
import com.weldalor.readmi.api.model.AlbumVisibility;
import com.weldalor.readmi.api.model.ItemFavouriteInfo;
import com.weldalor.readmi.api.model.LikeableResourceRef;
import com.weldalor.readmi.api.model.NotifySetting;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.api.model.ResourceRef;
import com.weldalor.readmi.api.model.WxLoginRequest;
import com.weldalor.readmi.model.AlbumBase;
import com.weldalor.readmi.model.AlbumStats;
import com.weldalor.readmi.model.AuthSession;
import com.weldalor.readmi.model.DatedAlbumList;
import com.weldalor.readmi.model.PhotoDayList;
import com.weldalor.readmi.model.UserDetail;
import com.weldalor.readmi.model.UserProfile;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserApi {

    @GET("api/auth/mobile/refresh_token")
    Call<ApiResult<AuthSession>> refreshToken();

    @GET("api/user/readmi/photo_list")
    Call<ApiResult<PageResult<PhotoDayList>>> getPhotoList(
            @Query("p") int p,
            @Query("page_size") int pageSize);

    /**
     * The browse, like and favourite lists share the p, page_size and type query trio, and all
     * reply with DatedAlbumList pages.
     */
    @GET("api/user/readmi/browse_list")
    Call<ApiResult<PageResult<DatedAlbumList>>> getBrowseList(
            @Query("p") int p,
            @Query("page_size") int pageSize,
            @Query("type") int type);

    /**
     * This call and addShareRecord post the same ResourceRef body and differ only in endpoint.
     */
    @POST("api/user/readmi/add_browse_record")
    Call<ApiResult<BaseResponse>> addBrowseRecord(@Body ResourceRef resourceRef);


    @POST("api/user/readmi/info_edit")
    Call<ApiResult<BaseResponse>> editInfo(@Body NotifySetting notifySetting);

    @POST("api/user/readmi/update_like_record")
    Call<ApiResult<BaseResponse>> updateLikeRecord(@Body LikeableResourceRef likeableResourceRef);

    /**
     * The leading slash makes Retrofit resolve this path from the host root. The same holds for
     * every user_center call below.
     */
    @POST("/api/album/readmi/update_role")
    Call<ApiResult<BaseResponse>> updateRole(@Body AlbumVisibility albumVisibility);

    @POST("api/user/readmi/update_favorite")
    Call<ApiResult<BaseResponse>> updateFavorite(@Body ItemFavouriteInfo itemFavouriteInfo);

    /**
     * 登陆
     */

    @POST("api/auth/mobile/login")
    Call<ApiResult<AuthSession>> login(@Body WxLoginRequest auth);

    /**
     * Sent as DELETE with album_id in the query string, not in a body. Retrofit leaves a null id
     * out of the query.
     */
    @DELETE("api/album/readmi/delete_album")
    Call<ApiResult<BaseResponse>> deleteAlbum(
            @Query("album_id") String albumId);

    /**
     * The public, submitted and liked album lists for a user all take user_id and p, and all reply
     * with AlbumStats pages.
     */
    @GET("/api/user_center/readmi/user_album_public_list")
    Call<ApiResult<PageResult<AlbumStats>>> getUserPublicAlbumList(
            @Query("user_id") String user_id,
            @Query("p") int p
    );

    /**
     * 登出
     */
    @POST("api/auth/mobile/logout")
    Call<ApiResult<BaseResponse>> logout();

    /**
     * 获取相册列表(我的相册)
     */
    @GET("api/album/readmi/album_list")
    Call<ApiResult<PageResult<AlbumBase>>> getAlbumList(
            @Query("p") int p,
            @Query("page_size") int pageSize);

    //喜欢
    @GET("api/user/readmi/like_list")
    Call<ApiResult<PageResult<DatedAlbumList>>> getLikeList(
            @Query("p") int p,
            @Query("page_size") int pageSize,
            @Query("type") int type);

    @POST("api/user/readmi/add_share_record")
    Call<ApiResult<BaseResponse>> addShareRecord(@Body ResourceRef resourceRef);

    /**
     * Reads the user_center index for the given user_id, typed UserDetail, whereas getInfo below
     * returns a UserProfile.
     */
    @GET("/api/user_center/readmi/index")
    Call<ApiResult<UserDetail>> getUserCenterIndex(
            @Query("user_id") String user_id);

    @GET("/api/user_center/readmi/user_album_submit_list")
    Call<ApiResult<PageResult<AlbumStats>>> getUserSubmitAlbumList(
            @Query("user_id") String userId,
            @Query("p") int p
    );

    @GET("api/user/readmi/info")
    Call<ApiResult<UserProfile>> getInfo();

    @GET("api/user/readmi/favorite_list")
    Call<ApiResult<PageResult<DatedAlbumList>>> getFavoriteList(
            @Query("p") int p,
            @Query("page_size") int pageSize,
            @Query("type") int type
    );

    @GET("/api/user_center/readmi/user_album_like_list")
    Call<ApiResult<PageResult<AlbumStats>>> getUserLikeAlbumList(
            @Query("user_id") String userId,
            @Query("p") int p
    );
}
