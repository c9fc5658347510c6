/*
 * Shared base for detail screens that reads a content id from the launching intent and fills a
 * list of related items beneath the content, one page at a time. onCreate starts the first load.
 * initViews is not called here, so subclasses run it once their layout holds its view ids; it
 * registers a reloading listener on the refresh layout, builds the adapter and wires the back and
 * share buttons. getContentType picks videos (1) or articles (any other value). Each successful
 * response appends to the one items list that the adapter also holds, so a notify is enough to
 * show new rows. The activity adds itself to the WeChat SDK listener manager on create and removes
 * itself on destroy.
 */
package com.weldalor.readmi.ui.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.b_2;
import b.d;
import b.r;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.weldalor.readmi.R;
import com.weldalor.readmi.analytics.Analytics;
import com.weldalor.readmi.api.ArticleApi;
import com.weldalor.readmi.api.VideoApi;
import com.weldalor.readmi.model.ArticleItem;
import com.weldalor.readmi.model.ContentItem;
import com.weldalor.readmi.model.VideoItem;
import com.weldalor.readmi.model.response.ApiResponse;
import com.weldalor.readmi.model.response.ListResponse;
import com.weldalor.readmi.network.ApiClient;
import com.weldalor.readmi.ui.ArticleDetailActivity;
import com.weldalor.readmi.ui.VideoDetailActivity;
import com.weldalor.readmi.format.DateFormatter;
import com.google.android.material.button.MaterialButton;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.tencent.mm.opensdk.wrapper.listener.OnWeChatSdkResponseListener;
import com.tencent.mm.opensdk.wrapper.manager.WeChatSdkResponseListenerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseDetailActivity<RS extends ContentItem, RSD extends ContentItem> extends BaseActivity implements OnWeChatSdkResponseListener {

    private RecommendAdapter adapter;//推荐列表适配器
    private SmartRefreshLayout refreshLayout;

    /**
     * Page sent with the next list request. It starts at 0 and is replaced by the page number each
     * successful response reports, e.g. 0 becomes 1 when the server answers with page 1.
     */
    private int page;
    /**
     * Passed to the adapter by reference. Callbacks append here, so rows loaded before initViews
     * creates the adapter still appear once it exists.
     */
    private List<RS> items;

    protected int resourceId;//内容ID

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        if (intent != null) {
            // A missing resource_id extra yields -1, which skips the initial load below. If
            // getIntent returned null, the field keeps its default 0 and the load still runs with
            // id 0.
            resourceId = intent.getIntExtra("resource_id", -1);
        }

        // Created before any subclass can call initViews, so the adapter built there wraps this
        // same list.
        items = new ArrayList<>();

        // Paired with the removal in onDestroy.
        WeChatSdkResponseListenerManager.open().add(this);

        if (resourceId != -1) {
            // page is still 0 here, so the first request asks for page 0.
            loadContent(this, page, resourceId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        WeChatSdkResponseListenerManager.open().remove(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like the back key, then logs an event named for the content
        // type. The result of super is returned in every case.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            Analytics.onEvent(BaseDetailActivity.this, getContentType() == 1 ? "video_detail_back_button" : "article_detail_back_button");
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Called from the share button wired in initViews.
     */
    abstract protected void share();

    /**
     * Looks up views in the current content view, so it must run after a layout containing these
     * ids is set. A missing id makes findViewById return null and the next call on it throw.
     */
    protected final void initViews() {
        refreshLayout = findViewById(R.id.activity_detail_common_swipe_refresh);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setNestedScrollingEnabled(true);
        // Reloads with the current page field, so each trigger requests the page the last
        // successful response reported.
        refreshLayout.a(new com.scwang.smartrefresh.layout.d.a_2() {
            @Override
            public final void a(@NonNull j refreshLayout) {
                loadContent(BaseDetailActivity.this, page, resourceId);
            }
        });

        RecyclerView recyclerView = findViewById(R.id.activity_detail_common_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);

        // Wraps the activity's own items list rather than a copy, which is why the callbacks only
        // need to notify.
        adapter = new RecommendAdapter(items);
        recyclerView.setAdapter(adapter);

        MaterialButton indexButton = findViewById(R.id.activity_detail_common_to_index_button);
        indexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Back navigation is requested first, then the subclass hook onBackClicked runs.
                onBackPressed();
                onBackClicked();
            }
        });

        MaterialButton shareButton = findViewById(R.id.activity_detail_common_share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                share();
            }
        });
    }

    /**
     * 1 selects video content. The code treats any other value as article content, both when
     * choosing the list request and when naming analytics events.
     */
    abstract protected int getContentType();


    /**
     * Hook run after the index button has triggered back navigation.
     */
    abstract protected void onBackClicked();

    /**
     * Dispatches on getContentType: 1 fetches the video list and anything else fetches the article
     * list. Both append to the same items list.
     */
    private void loadContent(Context context, int page, int resourceId) {
        if (1 == getContentType()) {
            loadVideoList(context, page, resourceId);
        } else {
            loadRecommend(context, page, resourceId);
        }
    }

    /**
     * Fetches one page of articles for this resource id and appends them to items. Both callback
     * overloads end by calling i() on the refresh layout when it exists, whether or not the
     * response had data.
     */
    private void loadRecommend(Context context, int page, int resourceId) {
        // Requests 10 items per page. An empty item list adds nothing but still updates the page
        // and notifies the adapter. A null list skips the update but still finishes the load-more.
        ApiClient.create(context, ArticleApi.class).getArticleList(page, 10, resourceId).a(new d<ApiResponse<ListResponse<ArticleItem>>>() {
            @Override
            public final void a(@NonNull b_2<ApiResponse<ListResponse<ArticleItem>>> call, @NonNull r<ApiResponse<ListResponse<ArticleItem>>> response) {
                if (response.b_4 != null && response.b_4.data != null && response.b_4.data.items != null) {
                    List<ArticleItem> i = response.b_4.data.items;
                    if (i != null && i.size() != 0) {
                        items.addAll((Collection<? extends RS>) i);
                    }

                    // The server's page number is taken as is, e.g. field 0 and reported page 1
                    // gives 1 for the next trigger. An equal value leaves the field untouched.
                    int p = response.b_4.data.page;
                    if (p != BaseDetailActivity.this.page) {
                        BaseDetailActivity.this.page = p;
                    }

                    // adapter is null until initViews runs. The rows are still in items and show
                    // once the adapter is created over the same list.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                if (refreshLayout != null) {
                    refreshLayout.i();
                }
            }

            // The Throwable overload only calls i(), leaving items and page unchanged, so the next
            // trigger asks for the same page again.
            @Override
            public final void a(@NonNull b_2<ApiResponse<ListResponse<ArticleItem>>> call, @NonNull Throwable t) {
                if (refreshLayout != null) {
                    refreshLayout.i();
                }
            }
        });
    }

    /**
     * Video counterpart of loadRecommend, with the same page size, the same merge into items, the
     * same page update and the same i() call in both callback overloads.
     */
    private void loadVideoList(Context context, int page, int resourceId) {
        ApiClient.create(context, VideoApi.class).getVideoList(page, 10, resourceId).a(new d<ApiResponse<ListResponse<VideoItem>>>() {
            @Override
            public final void a(@NonNull b_2<ApiResponse<ListResponse<VideoItem>>> call, @NonNull r<ApiResponse<ListResponse<VideoItem>>> response) {
                if (response.b_4 != null && response.b_4.data != null && response.b_4.data.items != null) {
                    List<VideoItem> i = response.b_4.data.items;
                    if (i != null && i.size() != 0) {
                        // Videos go into the same items list, and onBindViewHolder tells them
                        // apart from articles with instanceof.
                        items.addAll((Collection<? extends RS>) i);
                    }

                    int p = response.b_4.data.page;
                    if (p != BaseDetailActivity.this.page) {
                        BaseDetailActivity.this.page = p;
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                if (refreshLayout != null) {
                    refreshLayout.i();
                }
            }

            @Override
            public final void a(@NonNull b_2<ApiResponse<ListResponse<VideoItem>>> call, @NonNull Throwable t) {
                if (refreshLayout != null) {
                    refreshLayout.i();
                }
            }
        });
    }

    /**
     * Adapter over the shared items list. Each row shows a cover, title and counts, and a click
     * opens the detail screen that matches the item's type.
     */
    final class RecommendAdapter extends RecyclerView.Adapter {

        private List<RS> items;

        RecommendAdapter(@Nullable List<RS> items) {
            this.items = items;
        }

        @Override
        public final int getItemCount() {
            // A null list and an empty list both give 0 rows.
            if (items != null && items.size() != 0) {
                return items.size();
            }
            return 0;
        }

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches the row itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_detail_common_item, parent, false);
            return new RecommendViewHolder(v);
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final RecommendViewHolder drawerViewHolder = (RecommendViewHolder) holder;

            // Typed as ContentItem so the instanceof checks below can choose article or video
            // handling for each row.
            final ContentItem item = this.items.get(position);

            // A click starts the detail activity for the item's type with the item's id as
            // resource_id, then finishes this one, so opening a related item replaces the current
            // screen instead of stacking on it. Items that are neither ArticleItem nor VideoItem
            // do nothing on click.
            drawerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (item instanceof ArticleItem) {
                        Analytics.onEvent(BaseDetailActivity.this, "article_detail_recommend_list_item");

                        Intent intent = new Intent(BaseDetailActivity.this, ArticleDetailActivity.class);
                        intent.putExtra("resource_id", item.id);
                        startActivity(intent);
                        finish();
                    } else if (item instanceof VideoItem) {
                        Analytics.onEvent(BaseDetailActivity.this, "video_detail_recommend_list_item");

                        Intent intent = new Intent(BaseDetailActivity.this, VideoDetailActivity.class);
                        intent.putExtra("resource_id", item.id);
                        startActivity(intent);
                        finish();
                    }
                }
            });

            RequestManager requestManager;
            // Activity.isDestroyed exists only from API 17, so older devices load through the
            // application context. From API 17 the load is skipped for a destroyed activity,
            // because Glide.with rejects a destroyed activity.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                requestManager = Glide.with(getApplicationContext());
                requestManager.load(item.cover).into(drawerViewHolder.coverView);
            } else {
                if (!isDestroyed()) {
                    requestManager = Glide.with(BaseDetailActivity.this);
                    requestManager.load(item.cover).into(drawerViewHolder.coverView);
                }
            }
            // Holders are reused across rows, so the video-only views are hidden on every bind and
            // shown again only for video items.
            drawerViewHolder.playIcon.setVisibility(View.GONE);
            drawerViewHolder.durationView.setVisibility(View.GONE);
            drawerViewHolder.titleView.setText(item.title);
            drawerViewHolder.supportCountView.setText(item.supportCount);
            // Articles put their page view count in the shared count view.
            if (item instanceof ArticleItem) {
                ArticleItem i = (ArticleItem) item;
                drawerViewHolder.countView.setText(i.pageViewCount);
            }
            if (item instanceof VideoItem) {
                drawerViewHolder.playIcon.setVisibility(View.VISIBLE);
                drawerViewHolder.durationView.setVisibility(View.VISIBLE);
                VideoItem i = (VideoItem) item;
                // duration is multiplied by 1000 before formatting, e.g. 95 becomes 95000, which
                // is passed with the mm:ss pattern.
                drawerViewHolder.durationView.setText(DateFormatter.format2(i.duration * 1000, "mm:ss"));
                drawerViewHolder.countView.setText(i.playCount);

                Drawable drawable = getResources().getDrawable(R.mipmap.common_play_count_gray);
                // setCompoundDrawables draws using the bounds already set on the drawable, so they
                // are sized to its minimum width and height first. The drawable sits to the left
                // of the count.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                drawerViewHolder.countView.setCompoundDrawables(drawable, null, null, null);
            }
        }

        /**
         * Holds the six row views, looked up once when the row is inflated, so binding does not
         * search the view tree again.
         */
        final class RecommendViewHolder extends RecyclerView.ViewHolder {
            ImageView coverView;
            ImageView playIcon;
            TextView durationView;
            TextView titleView;
            TextView countView;
            TextView supportCountView;

            RecommendViewHolder(View itemView) {
                super(itemView);
                coverView = itemView.findViewById(R.id.activity_detail_common_item_cover_image);
                playIcon = itemView.findViewById(R.id.activity_detail_common_item_play_image);
                durationView = itemView.findViewById(R.id.activity_detail_common_item_duration);
                titleView = itemView.findViewById(R.id.activity_detail_common_item_title);
                countView = itemView.findViewById(R.id.activity_detail_common_item_page_view_count_or_play_count);
                supportCountView = itemView.findViewById(R.id.activity_detail_common_item_support_count);
            }
        }
    }
}
