package com.weldalor.readmi.ui.fragment;

import android.content.Context;

import com.weldalor.readmi.api.UserApi;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.model.AlbumStats;
import com.weldalor.readmi.model.UserDetail;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.ui.fragment.userlist.BaseUserListFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the album page returned by getUserPublicAlbumList for request.userId. getListType()
 * reports 0 for this list.
 */
public final class LatestListFragment extends BaseUserListFragment<AlbumStats> {

    UserDetail request;

    public LatestListFragment() {
    }

    public LatestListFragment(UserDetail request) {
        this.request = request;
    }

    /**
     * Without a context there is no request and no state callback. Otherwise exactly one of
     * updateRefreshState, clearData or loadData runs per call.
     */
    @Override
    public final void loadPage(final int pageNum, final boolean needEscape, final boolean isInitialize, final boolean isUserLoadMore) {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        if (request == null) {
            updateRefreshState(isInitialize, isUserLoadMore);
            return;
        }

        UserApi api = ApiClient.create(context, UserApi.class);
        Call<ApiResult<PageResult<AlbumStats>>> call = api.getUserPublicAlbumList(request.userId, pageNum);
        call.enqueue(new Callback<ApiResult<PageResult<AlbumStats>>>() {
            @Override
            public void onResponse(Call<ApiResult<PageResult<AlbumStats>>> call, Response<ApiResult<PageResult<AlbumStats>>> response) {
                // A null response.body() or a nonzero code leaves the list untouched and only finishes
                // the refresh state.
                if (response.body() == null || response.body().code != 0) {
                    updateRefreshState(isInitialize, isUserLoadMore);
                } else {
                    PageResult<AlbumStats> result = response.body().data;
                    // Zero rows never append to the list. An empty page that replaces the list
                    // (isInitialize false) clears it and shows the no-data layout.
                    if (result != null && result.rows.size() == 0 && !isInitialize) {
                        clearData();
                    } else if (result == null || result.rows.size() == 0) {
                        updateRefreshState(isInitialize, isUserLoadMore);
                    } else {
                        loadData(result.rows, needEscape, isInitialize, isUserLoadMore);
                    }
                }
            }

            // A failed call is treated like a bad code.
            @Override
            public void onFailure(Call<ApiResult<PageResult<AlbumStats>>> call, Throwable t) {
                updateRefreshState(isInitialize, isUserLoadMore);
            }
        });
    }


    @Override
    public final int getListType() {
        return 0;
    }
}
