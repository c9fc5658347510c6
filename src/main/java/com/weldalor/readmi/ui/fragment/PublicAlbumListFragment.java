package com.weldalor.readmi.ui.fragment;

import android.content.Context;

import com.weldalor.readmi.api.ArticleApi;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.model.AlbumWithPv;
import com.weldalor.readmi.ui.fragment.userlist.BaseListFragment;

/**
 * Public albums in a two-column list, requested 10 per page.
 */
public final class PublicAlbumListFragment extends BaseListFragment<AlbumWithPv> {

    @Override
    public final int getColumnCount() {
        return 2;
    }

    @Override
    public final void loadPage(final int pos, final boolean refreshing, final boolean scroll, final boolean firstCreate) {
        final Context context = getContext();
        // A detached fragment has no context. It returns without calling either onPageLoaded or
        // onLoadFailed.
        if (context == null) {
            return;
        }

        final ArticleApi article = ApiClient.create(context, ArticleApi.class);
        final d.b_2<ApiResult<PageResult<AlbumWithPv>>> call = article.getResourceList(pos, 10);

        call.a(new d.d_2<ApiResult<PageResult<AlbumWithPv>>>() {
            @Override
            public void a(final d.b_2<ApiResult<PageResult<AlbumWithPv>>> call, final d.r<ApiResult<PageResult<AlbumWithPv>>> response) {
                // Counts as success only when response.b is non-null, its code is 0 and data is
                // non-null. Anything else is reported as a failure.
                if (response.b != null
                        && response.b.code == 0
                        && response.b.data != null) {
                    final PageResult<AlbumWithPv> resultData = response.b.data;
                    // Paging continues from the pos and num the server returns, not from the
                    // requested pos.
                    onPageLoaded(resultData.rows, resultData.pos, resultData.num, refreshing, scroll, firstCreate);
                } else {
                    onLoadFailed();
                }
            }

            @Override
            public void a(final d.b_2<ApiResult<PageResult<AlbumWithPv>>> call, final Throwable throwable) {
                onLoadFailed();
            }
        });
    }
}
