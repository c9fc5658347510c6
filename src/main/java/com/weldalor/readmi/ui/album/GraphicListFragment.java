/*
 * Loads pages of ArticleResource items into a two-column list for the album screen's graphic tab,
 * using BaseListFragment. loadItems requests ten items per page for a channel and page number. It
 * passes the items, total and page count to showItems along with the caller's progress and scroll
 * flags. A failed call, a null response.b, a non-zero code or null page data all end in showError.
 * refresh instead requests the channel list and passes this fragment to the call's a method.
 */
package com.weldalor.readmi.ui.album;

import android.content.Context;

import com.weldalor.readmi.api.ArticleApi;
import com.weldalor.readmi.model.ArticleResource;
import com.weldalor.readmi.model.network.ApiResponse;
import com.weldalor.readmi.model.network.PageData;
import com.weldalor.readmi.net.ApiClient;
import com.weldalor.readmi.ui.userlist.BaseListFragment;

import b.d;
import b.r;

public final class GraphicListFragment extends BaseListFragment<ArticleResource> {

    @Override
    public final int getSpanCount() {
        return 2;
    }

    @Override
    public final void loadItems(final int channelId, final int pageNumber, final boolean showProgress, final boolean scrollToEnd, final boolean scrollToTop) {
        Context context = getContext();
        // With no context, no request is made and the list is left unchanged.
        if (context == null) {
            return;
        }

        ApiClient.create(context, ArticleApi.class).getResourceList(channelId, 10, pageNumber).a(new d<ApiResponse<PageData<ArticleResource>>>() {
            @Override
            public final void a(b.b<ApiResponse<PageData<ArticleResource>>> call, r<ApiResponse<PageData<ArticleResource>>> response) {
                // Only code 0 counts as success; any other code is shown as an error, just like a
                // missing response.b.
                if (response.b == null || response.b.code != 0) {
                    showError();
                    return;
                }
                PageData<ArticleResource> pageData = response.b.data;
                if (pageData == null) {
                    showError();
                    return;
                }
                showItems(pageData.items, pageData.total, pageData.pageCount, showProgress, scrollToEnd, scrollToTop);
            }

            @Override
            public final void a(b.b<ApiResponse<PageData<ArticleResource>>> call, Throwable t) {
                showError();
            }
        });
    }

    @Override
    public final void refresh() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        ApiClient.create(context, ArticleApi.class).getChannelList().a(this);
    }
}
