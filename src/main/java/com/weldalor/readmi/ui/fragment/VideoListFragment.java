/*
 * Loads video items page by page from VideoApi.getResourceList and passes each page to
 * BaseListFragment.updatePage. A failed call, a missing body, a nonzero code or null data all go
 * to onLoadFailed instead. The three flags of loadPage are not read here. They travel unchanged
 * into updatePage together with the page's rows, pos and num.
 */
package com.weldalor.readmi.ui.fragment;

import android.content.Context;

import com.weldalor.readmi.api.VideoApi;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.model.VideoItem;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.ui.fragment.userlist.BaseListFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class VideoListFragment extends BaseListFragment<VideoItem> {

    @Override
    public final void loadPage(final int pageNum, final boolean refresh, final boolean showState,
                            final boolean finish) {
        // Without a context the method returns before any request, so neither updatePage nor
        // onLoadFailed is called.
        Context context = getContext();
        if (context == null) {
            return;
        }

        VideoApi api = ApiClient.create(context, VideoApi.class);
        // Every page is requested with the same fixed second argument of 10.
        Call<ApiResult<PageResult<VideoItem>>> call = api.getResourceList(pageNum, 10);

        call.enqueue(new Callback<ApiResult<PageResult<VideoItem>>>() {
            @Override
            public void onResponse(Call<ApiResult<PageResult<VideoItem>>> call,
                                   Response<ApiResult<PageResult<VideoItem>>> response) {
                // A null response.body(), a nonzero code or null data all count as failure. They go to
                // onLoadFailed, the same as a failed call.
                if (response.body() == null || response.body().code != 0 || response.body().data == null) {
                    onLoadFailed();
                    return;
                }

                PageResult<VideoItem> result = response.body().data;
                // Rows are forwarded as they came, even when the page holds none.
                updatePage(result.rows, result.pos, result.num, refresh, showState, finish);
            }

            @Override
            public void onFailure(Call<ApiResult<PageResult<VideoItem>>> call, Throwable t) {
                onLoadFailed();
            }
        });
    }

    @Override
    public final int getType() {
        // ItemClickListener compares this value with 1, so rows in this list open
        // VideoDetailActivity rather than ArticleDetailActivity.
        return 1;
    }
}
