/*
 * Loads articles for a two-column list, one page at a time, from ImageTextService and passes each
 * result to the BaseListFragment hooks. A reply with code 0 and non-null data goes to
 * onPageLoaded, and every other outcome goes to onLoadFailed.
 */
package com.weldalor.readmi.ui.content;

import android.content.Context;

import b.b_2;
import b.d;
import b.r;

import com.weldalor.readmi.api.ImageTextService;
import com.weldalor.readmi.model.Article;
import com.weldalor.readmi.model.api.BaseResponse;
import com.weldalor.readmi.model.api.PageData;
import com.weldalor.readmi.network.ApiClient;
import com.weldalor.readmi.ui.content.base.BaseListFragment;

public final class PageListFragment extends BaseListFragment<Article> {

    @Override
    public final void loadPage(int page, int done, final boolean reset, final boolean smoothScroll, final boolean remote) {
        Context context = getContext();
        // Without an attached context no client can be created, so the request is skipped and
        // neither onPageLoaded nor onLoadFailed is called.
        if (context == null) {
            return;
        }

        ImageTextService _networkService = ApiClient.create(context, ImageTextService.class);
        // Sends a fixed page size of 10 along with the caller's page and done values, while reset,
        // smoothScroll and remote are not sent but carried through unchanged to onPageLoaded.
        _networkService.getList(page, 10, done).a(new d<BaseResponse<PageData<Article>>>() {
            @Override
            public void a(b_2<BaseResponse<PageData<Article>>> call, r<BaseResponse<PageData<Article>>> response) {
                if (response.b_4 != null && response.b_4.code == 0) {
                    PageData<Article> data = response.b_4.data;
                    // A reply with code 0 but no data is still reported as a failure rather than
                    // as an empty page.
                    if (data == null) {
                        PageListFragment.this.onLoadFailed();
                        return;
                    }

                    PageListFragment.this.onPageLoaded(data.list, data.page, data.total, reset, smoothScroll, remote);
                } else {
                    PageListFragment.this.onLoadFailed();
                }
            }

            @Override
            public void a(b_2<BaseResponse<PageData<Article>>> call, Throwable t) {
                PageListFragment.this.onLoadFailed();
            }
        });
    }

    @Override
    public final void reload() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        ImageTextService _networkService = ApiClient.create(context, ImageTextService.class);
        // getLatest takes no paging arguments, and the fragment itself is passed to a instead of
        // an inline handler like the one in loadPage.
        _networkService.getLatest().a(this);
    }

    @Override
    public final int getColumnCount() {
        return 2;
    }
}
