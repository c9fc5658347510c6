/*
 * Finishes a favourite toggle started by ArticleDetailActivity.onCollectClick. It always clears
 * the activity's requesting flag first. On a code 0 response it writes the new state into the
 * activity's article, swaps the collect icon, shows a toast and calls onFavouriteSaved; on any
 * other outcome it only shows a failure toast.
 */
package com.weldalor.readmi.ui.activity;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.BaseResponse;
import com.weldalor.readmi.toast.ToastHelper;
import com.google.android.material.button.MaterialButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class ArticleFavouriteCallback implements Callback<ApiResult<BaseResponse>> {
        final ArticleDetailActivity activity;
        /**
         * The requested state, which the caller has already negated from the article's current
         * flag.
         */
        final boolean collected;
        final MaterialButton collectButton;

        ArticleFavouriteCallback(ArticleDetailActivity activity, boolean collected, MaterialButton collectButton) {
            this.activity = activity;
            this.collected = collected;
            this.collectButton = collectButton;
        }

        @Override
        public final void onResponse(Call<ApiResult<BaseResponse>> call, Response<ApiResult<BaseResponse>> response) {
            // Cleared before any check so the collect button works again whatever the outcome.
            activity.requesting = false;
            if (response.body() != null && response.body().code == 0) {
                if (collected) {
                    activity.article.favourite = true;
                    collectButton.setIconResource(R.mipmap.common_collected_brown);
                    ToastHelper.show(activity, "已收藏");
                } else {
                    activity.article.favourite = false;
                    collectButton.setIconResource(R.mipmap.common_collect_brown);
                    ToastHelper.show(activity, "已取消收藏");
                }
                // Other screens are told only after the server reports code 0.
                activity.onFavouriteSaved(collected);
            } else {
                // A non-zero code or an empty body leaves the article and icon unchanged.
                ToastHelper.show(activity, "收藏失败，请稍后重试");
            }
        }

        @Override
        public final void onFailure(Call<ApiResult<BaseResponse>> call, Throwable t) {
            activity.requesting = false;
            ToastHelper.show(activity, "收藏失败，请稍后重试");
        }
    }
