/*
 * Style object for ListHost. It holds the refresh and load-more flags, layout mode, orientation,
 * span count, an item decoration, the nested scrolling flag, and the refresh, load-more and scroll
 * listeners, all copied one to one from ListParamsBuilder. The fields are package-private, so
 * ListHost reads them directly.
 */
package com.weldalor.readmi.host.list;

import androidx.recyclerview.widget.RecyclerView;

import com.weldalor.readmi.host.base.ViewStyle;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public final class ListParams extends ViewStyle {

    boolean refreshEnabled;
    boolean loadMoreEnabled;

    int layoutMode;
    int orientation;
    int spanCount;
    RecyclerView.ItemDecoration itemDecoration;
    boolean nestedScrollEnabled;
    OnRefreshListener headerListener;
    OnLoadMoreListener footerListener;
    RecyclerView.OnScrollListener scrollListener;

    public ListParams(ListParamsBuilder b) {
        super(b);

        this.refreshEnabled = b.refreshEnabled;
        this.loadMoreEnabled = b.loadMoreEnabled;

        this.layoutMode = b.layoutMode;
        this.orientation = b.orientation;
        this.spanCount = b.spanCount;
        this.itemDecoration = b.itemDecoration;
        this.nestedScrollEnabled = b.nestedScrollEnabled;

        this.headerListener = b.headerListener;
        this.footerListener = b.footerListener;
        this.scrollListener = b.scrollListener;
    }

    public static final class ListParamsBuilder extends ViewStyle.ViewStyleBase {

        public int layoutMode;
        public int orientation;
        public int spanCount;
        public boolean refreshEnabled;
        public boolean loadMoreEnabled;
        public RecyclerView.ItemDecoration itemDecoration;
        /**
         * Package-private, unlike the other builder fields, so only code in this package can set
         * it; otherwise it stays false.
         */
        boolean nestedScrollEnabled;
        public OnRefreshListener headerListener;
        public OnLoadMoreListener footerListener;
        public RecyclerView.OnScrollListener scrollListener;

        public ListParamsBuilder() {
            // layout mode 1 means linear, 2 means grid
            this.layoutMode = 1;
            // Vertical by default; in linear mode ListHost switches to horizontal only when this
            // equals RecyclerView.HORIZONTAL.
            this.orientation = RecyclerView.VERTICAL;
            // The span count is read only in grid mode.
            this.spanCount = 2;
        }

        public final ListParams build() {
            return new ListParams(this);
        }
    }
}
