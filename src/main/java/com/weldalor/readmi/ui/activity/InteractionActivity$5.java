package com.weldalor.readmi.ui.activity;

import android.content.Context;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.BaseResponse;
import com.weldalor.readmi.ui.fragment.InteractionFragment;
import com.weldalor.readmi.util.NumberFormatter;
import com.weldalor.readmi.util.Utils.ToastUtils;

import d.b_2;
import d.d_2;
import d.r;

/**
 * Handles the reply to submitComment. On success, refreshes the comment tab and the comment count.
 * On any failure, it only shows a toast, leaving the typed text in place for a retry.
 */
final class InteractionActivity$5 implements d_2<ApiResult<BaseResponse>> {
    final InteractionActivity activity;
    final Context context;

    InteractionActivity$5(InteractionActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void a(b_2<ApiResult<BaseResponse>> call, r<ApiResult<BaseResponse>> response) {
        // A null result gets the generic failure toast; a nonzero code shows the server's own
        // message.
        if (response.b == null || response.b.code != 0) {
            if (response.b == null) {
                ToastUtils.showToast(context, R.string.common_operation_failed);
                return;
            }
            String errorMessage = response.b.message;
            ToastUtils.showToast(context, errorMessage);
            return;
        }

        // Index 0 is always the comment tab created in onCreate, so the cast holds.
        if (activity.fragments.size() > 0) {
            InteractionFragment fragment = (InteractionFragment)activity.fragments.get(0);
            if (fragment.presenter != null) {
                // reload the comment list from the first page
                fragment.presenter.pageIndex = 1;
                fragment.presenter.loadData(fragment.getContext(), fragment.refreshLayout, fragment.presenter.type,
                        fragment.presenter.albumId, fragment.presenter.pageSize, fragment.presenter.pageIndex, true);
            }

            // The local count goes up by one per accepted comment, e.g. 12 becomes 13. The tab is
            // updated only when its count differs.
            int newCommentCount = ++activity.commentCount;
            if (newCommentCount != fragment.itemCount) {
                fragment.itemCount = newCommentCount;

                fragment.openAlbum();
            }
        }

        // The input is cleared only after success, so failed text is never lost.
        InteractionActivity.hideSoftInput(context, activity.commentInput);
        InteractionActivity.clearInput(activity.commentInput);

        activity.commentView.setText(activity.getResources().getString(R.string.activity_interaction_comment, NumberFormatter.formatCount(activity.commentCount)));

        ToastUtils.showToast(context, R.string.submit_comment_successfully);
    }

    @Override
    public final void a(b_2<ApiResult<BaseResponse>> call, Throwable throwable) {
        ToastUtils.showToast(context, R.string.common_operation_failed);
    }
}
