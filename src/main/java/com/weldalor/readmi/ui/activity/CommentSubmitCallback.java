/*
 * Handles the server reply to a comment sent from InteractionActivity. A reply with no body, or
 * with a nonzero code, only shows a toast. A successful reply does four things: it restarts the
 * first fragment's list at page one, raises the activity's comment count, clears and hides the
 * input, and rewrites the comment tab label.
 */
package com.weldalor.readmi.ui.activity;

import android.content.Context;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.BaseResponse;
import com.weldalor.readmi.ui.fragment.InteractionFragment;
import com.weldalor.readmi.util.NumberFormatter;
import com.weldalor.readmi.toast.ToastHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class CommentSubmitCallback implements Callback<ApiResult<BaseResponse>> {
    /**
     * Activity whose package-private fields are read and changed on success; the callback keeps it
     * until the call completes.
     */
    final InteractionActivity activity;
    final Context context;

    CommentSubmitCallback(InteractionActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onResponse(Call<ApiResult<BaseResponse>> call, Response<ApiResult<BaseResponse>> response) {
        // A missing body gives the generic failure toast; a body with a nonzero code shows the
        // server's own message instead.
        if (response.body() == null || response.body().code != 0) {
            if (response.body() == null) {
                ToastHelper.showToast(context, R.string.common_operation_failed);
                return;
            }
            String errorMessage = response.body().message;
            ToastHelper.showToast(context, errorMessage);
            return;
        }

        // Index 0 is the comment tab's fragment, so only the comment list is refreshed and
        // recounted.
        if (activity.fragments.size() > 0) {
            InteractionFragment fragment = (InteractionFragment)activity.fragments.get(0);
            if (fragment.presenter != null) {
                // reload the comment list from the first page
                fragment.presenter.currentPage = 1;
                fragment.presenter.requestPage(fragment.getContext(), fragment.refreshLayout, fragment.presenter.type,
                        fragment.presenter.userId, fragment.presenter.pageSize, fragment.presenter.currentPage, true);
            }

            // The pre-increment writes the new total back to the activity before using it; e.g. 5
            // becomes 6 in both the activity field and the fragment's itemCount.
            int newCommentCount = ++activity.commentCount;
            if (newCommentCount != fragment.itemCount) {
                fragment.itemCount = newCommentCount;

                // The view is only refreshed when the fragment's count actually changed.
                fragment.updateExceptionView();
            }
        }

        InteractionActivity.hideSoftInput(context, activity.commentInput);
        InteractionActivity.clearInput(activity.commentInput);

        // Uses the count that was just incremented, so the label shows the new total.
        activity.commentView.setText(activity.getResources().getString(R.string.activity_interaction_comment, NumberFormatter.formatCount(activity.commentCount)));

        ToastHelper.showToast(context, R.string.submit_comment_successfully);
    }

    @Override
    public final void onFailure(Call<ApiResult<BaseResponse>> call, Throwable throwable) {
        ToastHelper.showToast(context, R.string.common_operation_failed);
    }
}
