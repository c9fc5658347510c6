/*
 * Shows items in a RecyclerView inside the attached container; subclasses supply item layouts,
 * view holders and binding. attach creates the items list if needed, a vertical linear layout
 * manager and an adapter that shares that list. bind may wrap the RecyclerView in a
 * SmartRefreshLayout for refresh and load-more, switch to a grid or horizontal layout, and add
 * decorations and scroll listeners. addItems and removeItem change the shared list and notify the
 * adapter, while clearItems only empties it. The latest scroll state is passed on to
 * bindViewHolder.
 */
package com.weldalor.readmi.host.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalor.readmi.host.base.HostView;
import com.weldalor.readmi.host.base.StyleParams;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public abstract class ListHost<DT, VH extends RecyclerView.ViewHolder> extends HostView {

    /**
     * Public and shared with the adapter by reference; assigning a new list after attach leaves
     * the adapter on the old one.
     */
    public List<DT> items;

    /**
     * True once bind has wrapped the RecyclerView in a refresh layout; detach uses it to decide
     * which view to remove.
     */
    private boolean refreshWrapped;
    private SmartRefreshLayout refreshLayout;
    protected ListAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ConstraintLayout.LayoutParams recyclerParams;
    /**
     * Last state from onScrollStateChanged, one of the RecyclerView.SCROLL_STATE_ constants,
     * starting at 0 (idle).
     */
    int scrollState;

    @Override
    public void attach(FragmentManager fragmentManager, ViewGroup container) {
        super.attach(fragmentManager, container);

        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        this.layoutManager = new LinearLayoutManager(this.context);
        this.layoutManager.setOrientation(RecyclerView.VERTICAL);
        // The adapter holds this same list, so later changes to items show after a notify call.
        this.adapter = new ListAdapter(this.items);

        this.recyclerView = new RecyclerView(this.context);
        this.recyclerView.setNestedScrollingEnabled(false);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Stored on every change, so the next bindViewHolder call gets the current state.
                ListHost.this.scrollState = newState;

                // refresh the list once scrolling has stopped
                if (ListHost.this.isAutoLoadEnabled()) {
                    // Only the idle state triggers a refresh, and only when a subclass returns
                    // true from isAutoLoadEnabled.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        ListHost.this.notifyDataChanged();
                    }
                }
            }
        });

        // Kept in a field because bind reuses these match-parent params when it moves the
        // RecyclerView into a refresh layout.
        this.recyclerParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams
            .MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        container.addView(this.recyclerView, this.recyclerParams);
    }

    protected boolean isAutoLoadEnabled() {
        return false;
    }

    @Override
    public final void bind(StyleParams style) {
        super.bind(style);

        if (style instanceof ListParams) {
            ListParams params = (ListParams) style;

            boolean refreshEnabled = params.refreshEnabled;
            boolean loadMoreEnabled = params.loadMoreEnabled;

            // Without either flag the RecyclerView stays directly in the container.
            if (refreshEnabled || loadMoreEnabled) {
                refreshWrapped = true;

                this.refreshLayout = new SmartRefreshLayout(this.context);
                // The new layout starts with both refresh and load-more marked finished.
                this.refreshLayout.finishRefresh();
                this.refreshLayout.finishLoadMore();
                if (refreshEnabled) {
                    this.refreshLayout.setRefreshHeader(new MaterialHeader(this.context));
                    OnRefreshListener headerListener = params.headerListener;
                    if (headerListener != null) {
                        this.refreshLayout.setOnRefreshListener(headerListener);
                    }
                }
                if (loadMoreEnabled) {
                    this.refreshLayout.setRefreshFooter(new ClassicsFooter(this.context));
                    OnLoadMoreListener footerListener = params.footerListener;
                    if (footerListener != null) {
                        this.refreshLayout.setOnLoadMoreListener(footerListener);
                    }
                }
                // Set even when no header or footer was added, so each feature stays off unless
                // its flag is true.
                this.refreshLayout.setEnableRefresh(refreshEnabled);
                this.refreshLayout.setEnableLoadMore(loadMoreEnabled);

                // remove recycler view from attached parent
                ViewGroup oldParent = (ViewGroup) this.recyclerView.getParent();
                if (oldParent != null) {
                    oldParent.removeView(this.recyclerView);
                    // After an earlier wrapping bind, the parent is the old refresh layout rather
                    // than the container; that layout is removed too, so repeated binds leave one
                    // wrapper.
                    if (oldParent != this.container) {
                        this.container.removeView(oldParent);
                    }
                }
                // add SmartRefreshLayout
                ConstraintLayout.LayoutParams p = new ConstraintLayout.LayoutParams
                    (ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
                // The wrapper gets wrap-content height, while the RecyclerView inside keeps the
                // match-parent params from attach.
                this.container.addView(this.refreshLayout, p);
                this.refreshLayout.addView(this.recyclerView, this.recyclerParams);
            }

            // layout mode 2 means grid
            if (params.layoutMode == 2) {
                // Grid mode replaces the linear manager; a span count of 3 with vertical
                // orientation lays items out in rows of three.
                GridLayoutManager l = new GridLayoutManager(this.context, params.spanCount);
                l.setOrientation(params.orientation);
                recyclerView.setLayoutManager(l);
            } else {
                // The linear manager is only switched to horizontal here; a vertical value leaves
                // its current orientation.
                if (params.orientation == RecyclerView.HORIZONTAL) {
                    layoutManager.setOrientation(RecyclerView.HORIZONTAL);
                }
            }

            // Each bind adds another decoration and scroll listener, and none are removed here.
            RecyclerView.ItemDecoration itemDecoration = params.itemDecoration;
            if (itemDecoration != null) {
                recyclerView.addItemDecoration(itemDecoration);
            }

            recyclerView.setNestedScrollingEnabled(params.nestedScrollEnabled);

            if (params.scrollListener != null) {
                recyclerView.addOnScrollListener(params.scrollListener);
            }
        }
    }

    public void detach() {
        super.detach();

        if (refreshWrapped) {
            container.removeView(refreshLayout);
        } else {
            container.removeView(recyclerView);
        }
    }

    /**
     * indexOf gives -1 for an item not in the list, and remove(-1) then throws
     * IndexOutOfBoundsException. With duplicates only the first equal item goes: [a, b, a] minus a
     * gives [b, a] and notifies position 0.
     */
    protected final void removeItem(DT dt) throws IndexOutOfBoundsException {
        int position = this.items.indexOf(dt);
        this.items.remove(position);
        if (adapter != null) {
            this.adapter.notifyItemRemoved(position);
        }
    }

    protected final int getItemSize() {
        return this.items.size();
    }

    /**
     * Does not notify the adapter; call notifyDataChanged afterwards to refresh the view.
     */
    public final void clearItems() {
        this.items.clear();
    }

    public final void notifyDataChanged() {
        if (adapter == null) {
            return;
        }

        this.adapter.notifyDataSetChanged();
    }

    /**
     * Null or empty input changes nothing and sends no notification. With addFirst the batch keeps
     * its order at the front: [c, d] plus [a, b] gives [a, b, c, d].
     */
    public final void addItems(List<DT> items, boolean addFirst) {
        if (items != null && items.size() != 0) {
            if (addFirst) {
                this.items.addAll(0, items);
            } else {
                this.items.addAll(items);
            }

            // update UI
            this.notifyDataChanged();
        }
    }

    protected abstract int getLayoutRes(int viewType);

    protected int getItemType(int position) {
        return 0;
    }

    /**
     * scrollState is the last value recorded by the scroll listener.
     */
    protected abstract void bindViewHolder(int itemType, VH holder, int pos, int scrollState);

    protected abstract VH createViewHolder(int itemType, View view);

    @Override
    public final boolean canSkipAttach() {
        return false;
    }

    public final class ListAdapter extends RecyclerView.Adapter<VH> {

        private List<DT> items;

        private ListAdapter(List<DT> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public final VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            VH holder;
            // If getLayoutRes, inflation or createViewHolder throws, the holder is built again
            // from android.R.layout.simple_list_item_1; an exception on that second try
            // propagates.
            try {
                holder = ListHost.this.createViewHolder(viewType, LayoutInflater.from(parent.getContext())
                    .inflate(getLayoutRes(viewType), parent, false));
            } catch (Exception e) {
                holder = ListHost.this.createViewHolder(viewType, LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false));
            }

            return holder;
        }

        @Override
        public final void onBindViewHolder(@NonNull VH holder, int position) {
            // Any exception from bindViewHolder is caught and dropped, and the holder keeps
            // whatever it showed before.
            try {
                ListHost.this.bindViewHolder(this.getItemViewType(position), holder, position, scrollState);
            } catch (Exception e) {
            }
        }

        @Override
        public final int getItemCount() {
            return items == null || items.size() == 0 ? 0 : items.size();
        }

        @Override
        public final int getItemViewType(int position) {
            int viewType = 0;
            // An exception in getItemType falls back to view type 0.
            try {
                viewType = ListHost.this.getItemType(position);
            } catch (Exception e) {
            }

            return viewType;
        }

    }
}
