package com.weldalor.readmi.ui.fragment;

import android.content.Context;

import com.weldalor.readmi.api.VideoApi;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.model.VideoItem;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.ui.fragment.userlist.BaseListFragment;

import d.b_2;
import d.d_2;
import d.r;

/**
 * Paged VideoItem list fetched ten per request. getType() returning 1 makes ItemClickListener open
 * VideoDetailActivity for its items.
 */
public final class VideoListFragment extends BaseListFragment<VideoItem> {

    @Override
    public final void loadPage(final int pageNum, final boolean refresh, final boolean showState,
                            final boolean finish) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        VideoApi api = ApiClient.create(context, VideoApi.class);
        b_2<ApiResult<PageResult<VideoItem>>> call = api.getResourceList(pageNum, 10);

        call.a(new d_2<ApiResult<PageResult<VideoItem>>>() {
            @Override
            public void a(b_2<ApiResult<PageResult<VideoItem>>> call,
                                   r<ApiResult<PageResult<VideoItem>>> response) {
                // A null response.b, a nonzero code or null data all count as failure. They go to
                // onLoadFailed, the same as a failed call.
                if (response.b == null || response.b.code != 0 || response.b.data == null) {
                    onLoadFailed();
                    return;
                }

                PageResult<VideoItem> result = response.b.data;
                // Unlike the album lists, an empty page still reaches updatePage, together with
                // pos and num.
                updatePage(result.rows, result.pos, result.num, refresh, showState, finish);
            }

            @Override
            public void a(b_2<ApiResult<PageResult<VideoItem>>> call, Throwable t) {
                onLoadFailed();
            }
        });
    }

    @Override
    public final int getType() {
        return 1;
    }
}
