/*
 * Retrofit calls for money flows. They read the balance, withdrawal records and settings, and tip
 * totals per album and overall, and they post requests that add tips, fetch tip payment parameters
 * and withdraw funds. Paged reads take p and page_size, and album-scoped ones add album_id.
 */
package com.weldalor.readmi.api;

import com.weldalor.readmi.api.model.AlbumFee;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.FeeInfo;
import com.weldalor.readmi.model.Balance;
import com.weldalor.readmi.model.IncomeSummary;
import com.weldalor.readmi.model.OrderSummary;
import com.weldalor.readmi.model.PayParamsResponse;
import com.weldalor.readmi.model.TipsInfo;
import com.weldalor.readmi.model.WithdrawConfig;
import com.weldalor.readmi.model.WithdrawRecords;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface OrderApi {
    @GET("api/order/readmi/user_balance")
    Call<ApiResult<Balance>> getUserBalance();

    @GET("api/order/readmi/withdraw_detail")
    Call<ApiResult<WithdrawRecords>> getWithdrawDetail(
            @Query("p") int p,
            @Query("page_size") int pageSize);

    @GET("api/order/readmi/album_tips_detail")
    Call<ApiResult<OrderSummary>> getAlbumTipsDetail(
            @Query("p") int p,
            @Query("page_size") int pageSize,
            @Query("album_id") String albumId
    );


    /**
     * The raw ApiResult type gives the reply payload no declared type, so callers get only the
     * wrapper's own typing. The withdraw call below is declared the same way.
     */
    @POST("api/order/readmi/add_tips")
    Call<ApiResult> addTips(@Body AlbumFee albumFee);

    @POST("api/order/readmi/withdraw")
    Call<ApiResult> withdraw(@Body FeeInfo feeInfo);

    @GET("api/order/readmi/tips_index")
    Call<ApiResult<TipsInfo>> getTipsIndex(
            @Query("album_id") String albumId
    );

    /**
     * With its leading slash, this path is resolved from the host root rather than under the base
     * URL path.
     */
    @GET("/api/order/readmi/withdraw_index")
    Call<ApiResult<WithdrawConfig>> getWithdrawIndex();

    @GET("api/order/readmi/tips_detail")
    Call<ApiResult<IncomeSummary>> getTipsDetail(
            @Query("p") int p,
            @Query("page_size") int pageSize
    );

    /**
     * 小费支付
     */
    @POST("api/order/readmi/tips_payment")
    Call<ApiResult<PayParamsResponse>> payTips(@Body AlbumFee albumFee);
}
