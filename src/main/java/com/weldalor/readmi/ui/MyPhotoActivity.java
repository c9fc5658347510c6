package com.weldalor.readmi.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.b_2;
import b.d;
import b.r;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.UserApi;
import com.weldalor.readmi.helper.PreviewImageLoader;
import com.weldalor.readmi.helper.UserSession;
import com.weldalor.readmi.model.PhotoList;
import com.weldalor.readmi.model.PhotoUrl;
import com.weldalor.readmi.model.PreviewItem;
import com.weldalor.readmi.model.dto.MessageEnvelope;
import com.weldalor.readmi.model.dto.PagedList;
import com.weldalor.readmi.net.ApiFactory;
import com.weldalor.readmi.ui.album.PhotoPreviewFragment;
import com.weldalor.readmi.ui.base.BaseActivity;
import com.weldalor.readmi.util.NetworkUtils;
import com.weldalor.readmi.h.toast.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the signed-in user's uploaded photos in a three-column grid, ten per request, with one
 * section per PhotoList headed by its createDate. The interface method a(j) is the load-more hook.
 */
public class MyPhotoActivity extends BaseActivity implements com.scwang.smartrefresh.layout.d.a_2 {
    ConstraintLayout noDataContainer;
    ImageView noDataIcon;
    TextView noDataText;
    ConstraintLayout exceptionContainer;

    /**
     * Flat list of every loaded photo across all pages, in load order. A preview opened from any
     * cell pages through this whole list, not just the tapped section.
     */
    List<PhotoUrl> photos = new ArrayList<>();
    io.github.luizgrp.sectionedrecyclerviewadapter.c adapter;
    SmartRefreshLayout refreshLayout;
    /**
     * Next page to request, starting at 1. It advances only after a non-empty page arrives, so an
     * empty, failed or non-zero-code response makes the next load-more ask for the same page
     * again.
     */
    int page = 1;

    /**
     * Returns null, not an empty list, when photos is empty. The click handler calls it only after
     * checking the photo list is non-empty, so it gets a list there.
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
     * Does nothing without login info. isLoadMore decides how an empty page is shown: a toast on
     * load-more, or the blank-state setup on the first load.
     */
    private void loadPhotos(Context context, int currPage, boolean isLoadMore) {
        if (UserSession.getInstance(context).getLoginInfo() == null) {
            return;
        }
        UserApi apiService = ApiFactory.createService(context, UserApi.class);
        b_2<MessageEnvelope<PagedList<PhotoList>>> request =
                apiService.getPhotoList(currPage, 10);
        request.a(new d<MessageEnvelope<PagedList<PhotoList>>>() {
            @Override
            public final void a(b_2<MessageEnvelope<PagedList<PhotoList>>> call, r<MessageEnvelope<PagedList<PhotoList>>> response) {
                // A missing body or a non-zero code is ignored entirely, leaving the views, the
                // list and page unchanged.
                if (response.b_4 != null && response.b_4.code == 0) {
                    MessageEnvelope<PagedList<PhotoList>> messageEnvelope = response.b_4;
                    List<PhotoList> photoLists = messageEnvelope.data.list;
                    boolean hasNoData = photoLists == null || photoLists.size() == 0;
                    if (hasNoData) {
                        if (isLoadMore) {
                            ToastUtils.showMessage(MyPhotoActivity.this, "无更多数据");
                        }
                        refreshComplete();

                        // Only the first load switches to the blank state; an empty load-more page
                        // keeps the photos already on screen.
                        if (!isLoadMore) {
                            com.brilanex.mediaselector.b.b_2.a(noDataContainer);
                            com.brilanex.mediaselector.b.b_2.b(refreshLayout);
                            com.brilanex.mediaselector.b.b_2.b(exceptionContainer);
                            noDataIcon.setBackgroundResource(R.mipmap.activity_photo_blank);
                            noDataText.setText("你还没有上传过照片哦~");
                        }
                    } else {
                        com.brilanex.mediaselector.b.b_2.a(refreshLayout);
                        com.brilanex.mediaselector.b.b_2.b(noDataContainer);
                        com.brilanex.mediaselector.b.b_2.b(exceptionContainer);
                        refreshComplete();
                        page++;

                        if (photoLists == null || photoLists.size() == 0) {
                            return;
                        }
                        if (adapter == null) {
                            return;
                        }

                        // Photos are appended to the flat list in the same order the sections are
                        // added, so the flat list follows the grid's order.
                        for (int i = 0; i < photoLists.size(); i++) {
                            adapter.a(new PhotoSectionItem(
                                    photoLists.get(i).createDate, photoLists.get(i).photoList));
                            photos.addAll(photoLists.get(i).photoList);
                        }

                        adapter.a.a();
                    }
                }
            }

            @Override
            public final void a(b_2<MessageEnvelope<PagedList<PhotoList>>> call, Throwable t) {

            }
        });
    }

    /**
     * Load-more callback. When offline, it shows a toast and ends the load at once without
     * touching page; otherwise it requests the current page.
     */
    @Override
    public final void a(j layout) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showMessage(context, R.string.common_network_unavailable, new Object[0]);
            refreshComplete();
            return;
        }
        loadPhotos(context, page, true);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_my_photo);
        // Assigned before any cell exists, so it is in place before the first preview can be
        // opened.
        com.previewlibrary.b_2.a_2.a.a = new PreviewImageLoader();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_photo_recyclerview);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.activity_photo_list_swipe_refresh);
        refreshLayout.d(false);
        refreshLayout.a(new ClassicsFooter(context));
        refreshLayout.a(this);
        adapter = new io.github.luizgrp.sectionedrecyclerviewadapter.c();
        GridLayoutManager manager = new GridLayoutManager(3);
        manager.g = new GridLayoutManager.c() {
            @Override
            public final int a(int position) {
                // Item types that are a multiple of 6 take all three columns
                if (adapter.a(position) % 6 != 0) {
                    return 1;
                }
                return 3;
            }
        };
        recyclerView.a(new MyPhotoGridDecoration(com.brilanex.mediaselector.b.b_2.a(this, 8.0F)));
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        noDataContainer = (ConstraintLayout) findViewById(R.id.common_no_data_container);
        noDataIcon = (ImageView) findViewById(R.id.common_no_data_icon);
        noDataText = (TextView) findViewById(R.id.common_no_data_copy_writing);
        exceptionContainer = (ConstraintLayout) findViewById(R.id.common_exception_container);
        // Offline at start, no request is made and page stays 1. Nothing here retries later; a
        // load happens only through load-more.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            com.brilanex.mediaselector.b.b_2.a(exceptionContainer);
            com.brilanex.mediaselector.b.b_2.b(refreshLayout);
            com.brilanex.mediaselector.b.b_2.b(noDataContainer);
            return;
        }
        loadPhotos(context, page, false);
    }

    /**
     * One section: the header shows title, and the items are that PhotoList's photos, inflated
     * from activity_photo_item and activity_photo_header.
     */
    final class PhotoSectionItem extends io.github.luizgrp.sectionedrecyclerviewadapter.d {
        final String title;
        final List<PhotoUrl> photos;

        PhotoSectionItem(String str, List<PhotoUrl> photos) {
            super(io.github.luizgrp.sectionedrecyclerviewadapter.b_2.a()
                            .a(R.layout.activity_photo_item)
                            .b(R.layout.activity_photo_header)
                            .a());
            this.title = str;
            this.photos = photos;
        }

        @Override
        public final int a() {
            return photos.size();
        }

        @Override
        public final RecyclerView.w a(View view) {
            return new PhotoViewHolder(view);
        }

        @Override
        public final RecyclerView.w b(View view) {
            return new HeaderViewHolder(view);
        }

        @Override
        public final void a(RecyclerView.w w) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) w;
            headerViewHolder.title.setText(this.title);
        }

        /**
         * position indexes this section's photos, not the whole adapter.
         */
        @Override
        public final void a(RecyclerView.w w, final int position) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) w;
            String imgUrl = photos.get(position).imgUrl;
            com.bumptech.glide.c_2.b(MyPhotoActivity.this.context).a(imgUrl)
                    .a(photoViewHolder.image);
            photoViewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    MyPhotoActivity activity = MyPhotoActivity.this;
                    // The preview opens at the first occurrence of this URL in the flat list, so a
                    // URL loaded twice always opens at its earlier copy.
                    String url = photos.get(position).imgUrl;

                    if (activity.photos == null || activity.photos.size() <= 0) {
                        return;
                    }

                    List<String> photoSet = new ArrayList<>();
                    for (int i = 0; i < activity.photos.size(); i++) {
                        photoSet.add(activity.photos.get(i).imgUrl);
                    }

                    int loc = photoSet.indexOf(url);

                    com.previewlibrary.a_2
                            .a(activity)
                            .a(MyPhotoActivity.toMediaList(photoSet))
                            .a(PhotoPreviewFragment.class)
                            .a(loc)
                            .b()
                            .a()
                            .a(com.previewlibrary.a_2.a_3.Number)
                            .c();
                }
            });
        }
    }

    final class HeaderViewHolder extends RecyclerView.w {
        private final TextView title;

        HeaderViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tvTitle);
        }
    }

    final class PhotoViewHolder extends RecyclerView.w {
        private final View root;
        private final ImageView image;

        PhotoViewHolder(View itemView) {
            super(itemView);

            root = itemView;
            image = itemView.findViewById(R.id.imgItem);
        }
    }

    /**
     * Tolerates a null refreshLayout, so it can be called before onCreate assigns it.
     */
    final void refreshComplete() {
        if (refreshLayout != null) {
            refreshLayout.i();
        }
    }

    @Override
    public final boolean isHomeEnabled() {
        return true;
    }

    @Override
    public final boolean isGestureEnabled() {
        return true;
    }

    /**
     * Puts spacing above every item. When adapter.a(position) is 1, only a left inset is set;
     * other items share spacing between left and right by column.
     */
    static final class MyPhotoGridDecoration extends RecyclerView.h {
        private int spacing;
        private boolean includeEdge;

        MyPhotoGridDecoration(int spacing) {
            this.spacing = spacing;
            this.includeEdge = false;
        }

        @Override
        public final void a(Rect outRect, View view, RecyclerView parent) {
            RecyclerView.a_2 adapter = parent.getAdapter();
            GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
            GridLayoutManager.b_2 lp = (GridLayoutManager.b_2) view.getLayoutParams();
            if (adapter == null || gridLayoutManager == null || lp == null) {
                return;
            }

            int position = RecyclerView.h(view);

            // includeEdge is always false here. With spacing 24 and 3 columns: column 0 gets left
            // 0 and right 16, column 1 gets 8 and 8, column 2 gets 16 and 0. Each inner gap is 24
            // and the outer edges get nothing. Because right(c) is spacing minus the same floor
            // that is left(c+1), gaps stay exact even when spacing isn't divisible by the column
            // count.
            int column = lp.a;
            int totalColumn = gridLayoutManager.b;
            if (adapter.a(position) == 1) {
                outRect.left = spacing;
            } else {
                if (includeEdge) {
                    outRect.left = spacing - column * spacing / totalColumn;
                    outRect.right = (column + 1) * spacing / totalColumn;
                } else {
                    outRect.left = column * spacing / totalColumn;
                    outRect.right = spacing - (column + 1) * spacing / totalColumn;
                }
            }

            outRect.top = spacing;
        }
    }
}
