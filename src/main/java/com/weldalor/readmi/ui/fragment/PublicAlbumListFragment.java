/*
 * Loads pages of albums for a two-column list. Each call fetches one page of 10 from
 * ArticleApi.getResourceList starting at pos. A reply with code 0 and data passes its rows, pos
 * and num to updatePage; any other reply or a network failure calls onLoadFailed.
 */
package com.weldalor.readmi.ui.fragment;

import android.content.Context;

import com.weldalor.readmi.api.ArticleApi;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.model.AlbumWithPv;
import com.weldalor.readmi.ui.fragment.userlist.BaseListFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PublicAlbumListFragment extends BaseListFragment<AlbumWithPv> {

    @Override
    public final int getColumnCount() {
        // Lays the list out in two columns.
        return 2;
    }

    @Override
    public final void loadPage(final int pos, final boolean refreshing, final boolean scroll, final boolean firstCreate) {
        final Context context = getContext();
        // A detached fragment has no context. It returns without calling either updatePage or
        // onLoadFailed.
        if (context == null) {
            return;
        }

        final ArticleApi article = ApiClient.create(context, ArticleApi.class);
        // pos is sent as the start of the page and 10 as its size; updatePage receives the reply's
        // own pos and num, not these arguments.
        final Call<ApiResult<PageResult<AlbumWithPv>>> call = article.getResourceList(pos, 10);

        call.enqueue(new Callback<ApiResult<PageResult<AlbumWithPv>>>() {
            @Override
            public void onResponse(final Call<ApiResult<PageResult<AlbumWithPv>>> call, final Response<ApiResult<PageResult<AlbumWithPv>>> response) {
                // Counts as success only when response.body() is non-null, its code is 0 and data is
                // non-null. Anything else is reported as a failure.
                if (response.body() != null
                        && response.body().code == 0
                        && response.body().data != null) {
                    final PageResult<AlbumWithPv> resultData = response.body().data;
                    // The refreshing, scroll and firstCreate flags are passed through unchanged
                    // from the call that started this load.
                    updatePage(resultData.rows, resultData.pos, resultData.num, refreshing, scroll, firstCreate);
                } else {
                    onLoadFailed();
                }
            }

            @Override
            public void onFailure(final Call<ApiResult<PageResult<AlbumWithPv>>> call, final Throwable throwable) {
                onLoadFailed();
            }
        });
    }
}
