package com.weldalor.readmi.ui.fragment.userlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalor.readmi.R;
import com.weldalor.readmi.common.GlideImageLoader;
import com.weldalor.readmi.model.AlbumSummary;
import com.weldalor.readmi.model.AlbumWithPv;
import com.weldalor.readmi.model.VideoItem;
import com.weldalor.readmi.util.DateUtils;
import com.weldalor.readmi.util.ViewUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of the content tabs (视频, 图文). Lists page by a pos offset: the first load and a
 * pull-down ask from 0 and replace the rows, a load-more asks from the pos the last page returned
 * and appends. Subclasses send the request in loadPage and answer with updatePage or
 * onLoadFailed. getColumnCount 2 lays the rows out in a grid; getType 1 makes a row open the video
 * detail, any other value the article detail (ItemClickListener).
 */
public abstract class BaseListFragment<T extends AlbumSummary> extends Fragment {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View contentContainer;
    private View loadingView;
    private View noDataContainer;
    private View exceptionContainer;
    /** The offset the next load-more asks for, as the server returned it with the last page. */
    private int pos = 0;
    private final List<T> items = new ArrayList<>();
    private final ListAdapter adapter = new ListAdapter();

    /**
     * Requests the page that starts at page (a pos offset). refreshing: the rows replace the list;
     * scroll: the list goes back to the top; firstCreate: the first load of the view. The flags
     * come back unchanged through updatePage.
     */
    public abstract void loadPage(int page, boolean refreshing, boolean scroll, boolean firstCreate);

    public int getColumnCount() {
        return 1;
    }

    public int getType() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_user_base_list, container, false);
        contentContainer = root.findViewById(R.id.fragment_user_base_list_content_container);
        loadingView = root.findViewById(R.id.fragment_user_base_list_loading);
        noDataContainer = root.findViewById(R.id.common_no_data_container);
        exceptionContainer = root.findViewById(R.id.common_exception_container);
        refreshLayout = root.findViewById(R.id.fragment_user_base_list_swipe_refresh);
        refreshLayout.setRefreshHeader(new MaterialHeader(inflater.getContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(inflater.getContext()));
        refreshLayout.setOnRefreshListener(layout -> loadPage(0, true, false, false));
        refreshLayout.setOnLoadMoreListener(layout -> loadPage(pos, false, false, false));
        recyclerView = root.findViewById(R.id.fragment_user_base_list_recycler_view);
        int columns = getColumnCount();
        recyclerView.setLayoutManager(columns > 1
                ? new GridLayoutManager(inflater.getContext(), columns)
                : new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(adapter);
        // A new view starts over from the first page, shown with the loading view.
        show(loadingView);
        loadPage(0, true, false, true);
        return root;
    }

    /**
     * Takes one page: pos is where the next page starts and num how many rows this one holds; an
     * empty page ends load-more.
     */
    public final void updatePage(List<T> rows, int pos, int num, boolean refreshing, boolean scroll, boolean firstCreate) {
        this.pos = pos;
        if (refreshing) {
            items.clear();
        }
        if (rows != null) {
            items.addAll(rows);
        }
        adapter.notifyDataSetChanged();
        if (refreshLayout != null) {
            if (refreshing) {
                refreshLayout.finishRefresh();
                refreshLayout.setNoMoreData(num == 0);
            } else if (num == 0) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                refreshLayout.finishLoadMore();
            }
        }
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        show(items.isEmpty() ? noDataContainer : contentContainer);
    }

    /**
     * Ends the refresh or load-more as failed. Rows already shown stay; with none the exception
     * view is shown.
     */
    public final void onLoadFailed() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
        show(items.isEmpty() ? exceptionContainer : contentContainer);
    }

    // Shows one of the content, loading, no-data and exception views and hides the others.
    private void show(View view) {
        for (View v : new View[]{contentContainer, loadingView, noDataContainer, exceptionContainer}) {
            if (v == view) {
                ViewUtils.show(v);
            } else {
                ViewUtils.hide(v);
            }
        }
    }

    final class ListAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_detail_common_item, parent, false);
            return new ItemViewHolder(view, BaseListFragment.this);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            T item = items.get(position);
            holder.itemView.setOnClickListener(new ItemClickListener(holder, item));
            GlideImageLoader.loadImageWithPlaceholder(holder.itemView.getContext(), holder.coverImage, item.coverImg, 0);
            holder.titleText.setText(item.title);
            holder.supportCountText.setText(item.formatLikeNum);
            boolean video = item instanceof VideoItem;
            holder.playIcon.setVisibility(video ? View.VISIBLE : View.GONE);
            holder.durationText.setVisibility(video ? View.VISIBLE : View.GONE);
            if (video) {
                // playtime is in seconds, shown as mm:ss (95 -> 01:35).
                holder.durationText.setText(DateUtils.formatDate(((VideoItem) item).playtime * 1000L, "mm:ss"));
                holder.viewCountText.setText(((VideoItem) item).formatVv);
            } else if (item instanceof AlbumWithPv) {
                holder.viewCountText.setText(((AlbumWithPv) item).formatPv);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    static final class ItemViewHolder extends RecyclerView.ViewHolder {
        final BaseListFragment<?> fragment;
        final ImageView coverImage;
        final ImageView playIcon;
        final TextView durationText;
        final TextView titleText;
        final TextView viewCountText;
        final TextView supportCountText;

        ItemViewHolder(@NonNull View itemView, BaseListFragment<?> fragment) {
            super(itemView);
            this.fragment = fragment;
            coverImage = itemView.findViewById(R.id.activity_detail_common_item_cover_image);
            playIcon = itemView.findViewById(R.id.activity_detail_common_item_play_image);
            durationText = itemView.findViewById(R.id.activity_detail_common_item_duration);
            titleText = itemView.findViewById(R.id.activity_detail_common_item_title);
            viewCountText = itemView.findViewById(R.id.activity_detail_common_item_page_view_count_or_play_count);
            supportCountText = itemView.findViewById(R.id.activity_detail_common_item_support_count);
        }
    }
}
