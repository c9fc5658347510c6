package com.weldalor.readmi.ui.activity;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.BaseResponse;
import com.weldalor.readmi.util.ToastUtils;
import com.google.android.material.button.MaterialButton;

import d.b_2;
import d.d_2;
import d.r;

/**
 * Handles the favourite toggle result. collected is the requested state. On failure
 * article.favourite and the icon keep their previous values.
 */
final class ArticleDetailActivity$7 implements d_2<ApiResult<BaseResponse>> {
        final ArticleDetailActivity activity;
        final boolean collected;
        final MaterialButton collectButton;

        ArticleDetailActivity$7(ArticleDetailActivity activity, boolean collected, MaterialButton collectButton) {
            this.activity = activity;
            this.collected = collected;
            this.collectButton = collectButton;
        }

        @Override
        public final void a(b_2<ApiResult<BaseResponse>> call, r<ApiResult<BaseResponse>> response) {
            // requesting is cleared before any other check on both paths, so the collect button
            // never stays locked after a response or a network error.
            activity.requesting = false;
            if (response.b != null && response.b.code == 0) {
                if (collected) {
                    activity.article.favourite = true;
                    collectButton.setIconResource(R.mipmap.common_collected_brown);
                    ToastUtils.show(activity, "已收藏");
                } else {
                    activity.article.favourite = false;
                    collectButton.setIconResource(R.mipmap.common_collect_brown);
                    ToastUtils.show(activity, "已取消收藏");
                }
            } else {
                ToastUtils.show(activity, "收藏失败，请稍后重试");
            }
        }

        @Override
        public final void a(b_2<ApiResult<BaseResponse>> call, Throwable t) {
            activity.requesting = false;
            ToastUtils.show(activity, "收藏失败，请稍后重试");
        }
    }
