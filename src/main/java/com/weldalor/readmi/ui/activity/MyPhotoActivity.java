/*
 * Shows the signed-in user's uploaded photos as a sectioned grid, filled page by page from
 * UserApi.getPhotoList. onCreate wires the grid and starts the first load; later pages come only
 * through the load-more footer, because pull-to-refresh is off. Each page that has rows adds one
 * PhotoSectionItem per PhotoDayList row to the adapter, appends those photos to the flat photos
 * list and raises page. A tap on a photo opens the preview over that flat list, so preview order
 * follows load order. Three views swap visibility: the list, the empty view and the error view.
 */
package com.weldalor.readmi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.UserApi;
import com.weldalor.readmi.photo.PreviewImageLoader;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.model.PhotoDayList;
import com.weldalor.readmi.model.ImageItem;
import com.weldalor.readmi.model.PreviewItem;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.ui.activity.base.BaseActivity;
import com.weldalor.readmi.ui.fragment.AlbumLongClickFragment;
import com.weldalor.readmi.util.NetworkUtils;
import com.weldalor.readmi.toast.ToastHelper;
import com.brilanex.mediaselector.util.ViewUtils;
import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the signed-in user's uploaded photos in a three-column grid, ten per request, with one
 * section per PhotoDayList headed by its createDate. onLoadMore is the load-more hook.
 */
public class MyPhotoActivity extends BaseActivity implements OnLoadMoreListener {
    ConstraintLayout noDataContainer;
    ImageView noDataIcon;
    TextView noDataText;
    ConstraintLayout exceptionContainer;

    /**
     * Every loaded photo across all sections, in the order it was added; the preview's start index
     * is counted in this list.
     */
    List<ImageItem> photos = new ArrayList<>();
    io.github.luizgrp.sectionedrecyclerviewadapter.c adapter;
    SmartRefreshLayout refreshLayout;
    /**
     * Next page to request, starting at 1; it is raised only after a page with rows, so an empty
     * or failed page is asked for again on the next load more.
     */
    int page = 1;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyPhotoActivity.class));
    }

    /**
     * Returns null rather than an empty list when there are no photos; its only caller passes a
     * list known to have at least one entry.
     */
    private static List<PreviewItem> toMediaList(List<String> photos) {
        if (photos.size() == 0) {
            return null;
        }
        List<PreviewItem> result = new ArrayList<>();
        for (String mUrl : photos) {
            result.add(new PreviewItem(mUrl));
        }
        return result;
    }

    /**
     * currPage picks the page. isLoadMore decides what an empty or failed result does: on the
     * first load it swaps in the empty or error view, while on load more the list stays shown.
     */
    private void loadPhotos(Context context, int currPage, boolean isLoadMore) {
        // With no stored session, no request is made and no view changes.
        if (SessionManager.getInstance(context).getLoginInfo() == null) {
            return;
        }
        // ApiClient adds the session's Auth-Token header and delivers callbacks on the main
        // thread, so the callbacks below can touch views directly.
        UserApi apiService = ApiClient.create(context, UserApi.class);
        Call<ApiResult<PageResult<PhotoDayList>>> request =
                apiService.getPhotoList(currPage, 10);
        request.enqueue(new Callback<ApiResult<PageResult<PhotoDayList>>>() {
            @Override
            public final void onResponse(Call<ApiResult<PageResult<PhotoDayList>>> call, Response<ApiResult<PageResult<PhotoDayList>>> response) {
                // A missing body or a non-zero code is handled as a failed request.
                if (response.body() == null || response.body().code != 0) {
                    // Passes a null throwable; onFailure never reads it.
                    onFailure(call, null);
                    return;
                }
                if (response.body() != null && response.body().code == 0) {
                    ApiResult<PageResult<PhotoDayList>> messageEnvelope = response.body();
                    List<PhotoDayList> photoLists = messageEnvelope.data.rows;
                    boolean hasNoData = photoLists == null || photoLists.size() == 0;
                    if (hasNoData) {
                        // A load more that returns no rows leaves page unchanged and only shows a
                        // toast, while an empty first page shows the empty view.
                        if (isLoadMore) {
                            ToastHelper.showMessage(MyPhotoActivity.this, "无更多数据");
                        }
                        refreshComplete();

                        if (!isLoadMore) {
                            ViewUtils.show(noDataContainer);
                            ViewUtils.hide(refreshLayout);
                            ViewUtils.hide(exceptionContainer);
                            noDataIcon.setBackgroundResource(R.mipmap.activity_photo_blank);
                            noDataText.setText("你还没有上传过照片哦~");
                        }
                    } else {
                        ViewUtils.show(refreshLayout);
                        ViewUtils.hide(noDataContainer);
                        ViewUtils.hide(exceptionContainer);
                        refreshComplete();
                        // Raised before the adapter check, so page moves on even when the rows are
                        // not added.
                        page++;

                        if (photoLists == null || photoLists.size() == 0) {
                            return;
                        }
                        if (adapter == null) {
                            return;
                        }

                        for (int i = 0; i < photoLists.size(); i++) {
                            // Each row becomes its own section headed by its createDate, placed
                            // after the sections from earlier pages.
                            adapter.a(new PhotoSectionItem(
                                    photoLists.get(i).createDate, photoLists.get(i).photos));
                            // Kept in the same order as the sections, so a photo's index here
                            // matches its place in the grid without headers.
                            photos.addAll(photoLists.get(i).photos);
                        }

                        // The whole adapter is refreshed once per page, after all of its sections
                        // are added.
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public final void onFailure(Call<ApiResult<PageResult<PhotoDayList>>> call, Throwable t) {
                // The list and page stay as they were. A failed first load shows the exception
                // view, as an offline start does.
                refreshComplete();
                if (!isLoadMore) {
                    ViewUtils.show(exceptionContainer);
                    ViewUtils.hide(refreshLayout);
                    ViewUtils.hide(noDataContainer);
                }
            }
        });
    }

    @Override
    public final void onLoadMore(RefreshLayout layout) {
        // When offline, the footer is finished at once so it stops its loading state, and page is
        // not touched.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastHelper.showMessage(this, R.string.common_network_unavailable);
            refreshComplete();
            return;
        }
        // Requests the page after the last one that returned rows.
        loadPhotos(this, page, true);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_my_photo);
        // The loader goes into a static field, so it is in place before any preview is opened from
        // this screen.
        com.previewlibrary.b_2.a_2.a.a = new PreviewImageLoader();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_photo_recyclerview);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.activity_photo_list_swipe_refresh);
        // Only the load-more footer is used; onCreate loads the first page itself.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnLoadMoreListener(this);
        adapter = new io.github.luizgrp.sectionedrecyclerviewadapter.c();
        // Three spans per row; the lookup below decides which items take one span and which take
        // all three.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize(int position) {
                // Item types that are a multiple of 6 take all three columns
                if (adapter.a(position) % 6 != 0) {
                    return 1;
                }
                return 3;
            }
        });
        // 8 dp converted to pixels, used both as the gap between columns and as the space above
        // each item.
        recyclerView.addItemDecoration(new MyPhotoGridDecoration(ViewUtils.dpToPx(this, 8.0F)));
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        noDataContainer = (ConstraintLayout) findViewById(R.id.common_no_data_container);
        noDataIcon = (ImageView) findViewById(R.id.common_no_data_icon);
        noDataText = (TextView) findViewById(R.id.common_no_data_copy_writing);
        exceptionContainer = (ConstraintLayout) findViewById(R.id.common_exception_container);
        // When offline at start, the error view is shown and no request is made.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ViewUtils.show(exceptionContainer);
            ViewUtils.hide(refreshLayout);
            ViewUtils.hide(noDataContainer);
            return;
        }
        // The first load uses page 1, the field's starting value.
        loadPhotos(this, page, false);
    }

    /**
     * One section: the header shows title, and the items are that PhotoDayList's photos, inflated
     * from activity_photo_item and activity_photo_header.
     */
    final class PhotoSectionItem extends io.github.luizgrp.sectionedrecyclerviewadapter.d {
        final String title;
        final List<ImageItem> photos;

        /**
         * The two layouts go to the base class at construction; photos is stored as given, as a
         * reference.
         */
        PhotoSectionItem(String str, List<ImageItem> photos) {
            super(io.github.luizgrp.sectionedrecyclerviewadapter.b_2.a()
                            .a(R.layout.activity_photo_item)
                            .b(R.layout.activity_photo_header)
                            .a());
            this.title = str;
            this.photos = photos;
        }

        @Override
        public final int a() {
            // One item per photo in this section's row.
            return photos.size();
        }

        @Override
        public final RecyclerView.ViewHolder a(View view) {
            return new PhotoViewHolder(view);
        }

        @Override
        public final RecyclerView.ViewHolder b(View view) {
            return new HeaderViewHolder(view);
        }

        @Override
        public final void a(RecyclerView.ViewHolder w) {
            // The holder was built by b(View) above, so the cast to HeaderViewHolder holds.
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) w;
            headerViewHolder.title.setText(this.title);
        }

        @Override
        public final void a(RecyclerView.ViewHolder w, final int position) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) w;
            // position is the photo's index inside this section, not in the whole grid.
            String imgUrl = photos.get(position).imgUrl;
            Glide.with(MyPhotoActivity.this).load(imgUrl)
                    .into(photoViewHolder.image);
            photoViewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    MyPhotoActivity activity = MyPhotoActivity.this;
                    // The URL is read again from this section's list when the tap happens.
                    String url = photos.get(position).imgUrl;

                    if (activity.photos == null || activity.photos.size() <= 0) {
                        return;
                    }

                    List<String> photoSet = new ArrayList<>();
                    for (int i = 0; i < activity.photos.size(); i++) {
                        photoSet.add(activity.photos.get(i).imgUrl);
                    }

                    // indexOf finds the first equal URL. For example, a tap on the second photo of
                    // the second section, after a first section of 4 photos, gives 5 when all URLs
                    // differ. If a URL appears twice, the preview opens at its first copy.
                    int loc = photoSet.indexOf(url);

                    // The chain is given the activity, every loaded URL as PreviewItems,
                    // AlbumLongClickFragment's class and loc.
                    com.previewlibrary.a_2
                            .a(activity)
                            .a(MyPhotoActivity.toMediaList(photoSet))
                            .a(AlbumLongClickFragment.class)
                            .a(loc)
                            .b()
                            .a()
                            .a(com.previewlibrary.a_2.a_3.Number)
                            .c();
                }
            });
        }
    }

    final class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;

        HeaderViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tvTitle);
        }
    }

    final class PhotoViewHolder extends RecyclerView.ViewHolder {
        private final View root;
        private final ImageView image;

        PhotoViewHolder(View itemView) {
            super(itemView);

            // The whole cell is the tap target.
            root = itemView;
            image = itemView.findViewById(R.id.imgItem);
        }
    }

    /**
     * Does nothing until onCreate has set refreshLayout.
     */
    final void refreshComplete() {
        if (refreshLayout != null) {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public final boolean shouldShowBackButton() {
        return true;
    }

    @Override
    public final boolean isGestureEnabled() {
        return true;
    }

    /**
     * Puts spacing above every item. When the item's view type is 1, only a left inset is set;
     * other items share spacing between left and right by column.
     */
    static final class MyPhotoGridDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        private boolean includeEdge;

        MyPhotoGridDecoration(int spacing) {
            this.spacing = spacing;
            this.includeEdge = false;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.Adapter adapter = parent.getAdapter();
            GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            if (adapter == null || gridLayoutManager == null || lp == null) {
                return;
            }

            int position = parent.getChildAdapterPosition(view);

            // The item's column within its row, from 0 to spanCount - 1.
            int column = lp.getSpanIndex();
            int totalColumn = gridLayoutManager.getSpanCount();
            if (adapter.getItemViewType(position) == 1) {
                // Only left is set here; right keeps whatever value outRect already had.
                outRect.left = spacing;
            } else {
                if (includeEdge) {
                    outRect.left = spacing - column * spacing / totalColumn;
                    outRect.right = (column + 1) * spacing / totalColumn;
                } else {
                    // With spacing 24 px and 3 columns, column 0 gets left 0 and right 16, column
                    // 1 gets left 8 and right 8, and column 2 gets left 16 and right 0. Every
                    // inner gap is then 24 px and the outer edges get none.
                    outRect.left = column * spacing / totalColumn;
                    outRect.right = spacing - (column + 1) * spacing / totalColumn;
                }
            }

            // Applies to every item, including headers and the first row.
            outRect.top = spacing;
        }
    }
}
