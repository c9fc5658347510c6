/*
 * Runs a resource detail screen and the list of recommended resources shown under it. onCreate
 * inflates the subclass layout, reads "resource_id" from the intent, then calls loadPage and
 * loadPageWithId. Subclasses report back through setItems, onSupportResult and the show/hide
 * methods. Rows are appended to one list that the adapter shares by reference. An awaitingSupport
 * flag, set by subclasses, makes onResume either warn a logged-out user or reload the page; the
 * next onSupportResult then refreshes and clears it. The activity registers with the WeChat SDK
 * listener manager in onCreate and unregisters in onDestroy.
 */
package com.weldalor.readmi.ui.detail;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.weldalor.readmi.R;
import com.weldalor.readmi.manager.LoginManager;
import com.weldalor.readmi.analytics.EventTracker;
import com.weldalor.readmi.model.Article;
import com.weldalor.readmi.model.LikableResource;
import com.weldalor.readmi.model.LoginInfo;
import com.weldalor.readmi.model.Resource;
import com.weldalor.readmi.model.SupportableResource;
import com.weldalor.readmi.model.Video;
import com.weldalor.readmi.ui.ArticleDetailActivity;
import com.weldalor.readmi.ui.VideoDetailActivity;
import com.weldalor.readmi.util.number.NumberFormatUtils;
import com.weldalor.readmi.util.time.DateFormatUtils;
import com.weldalor.readmi.util.ui.ToastUtils;
import com.weldalor.readmi.util.ui.ViewUtils;
import com.google.android.material.button.MaterialButton;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.tencent.mm.opensdk.wrapper.listener.OnWeChatSdkResponseListener;
import com.tencent.mm.opensdk.wrapper.manager.WeChatSdkResponseListenerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * RS is the row type of the recommendation list and RSD the type handed to showItem. Subclasses
 * supply the layout, the top and bottom views and every data load.
 */
public abstract class BaseDetailActivity<RS extends Resource, RSD extends Resource> extends BaseActivity implements OnWeChatSdkResponseListener {

    protected abstract int getResourceType();

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract View getTopView();

    protected abstract View getBottomView();

    protected abstract void onBackClicked();

    protected abstract void onShareClicked();

    protected abstract void onRefreshData();

    /**
     * Called through reloadPage, once from onCreate and again from onResume while a support is
     * pending and a user is logged in.
     */
    protected abstract void loadPage(int resourceId);

    /**
     * Called with currentPage from onCreate and again each time the refresh layout's callback
     * fires, so a subclass chooses which page number to fetch from the value it last passed to
     * setItems.
     */
    protected abstract void loadPageWithId(int page, int resourceId);

    /**
     * Receives every result passed to onSupportResult, whether or not a support was pending.
     */
    protected abstract void showItem(RSD rs);

    private SmartRefreshLayout refreshLayout;

    private ConstraintLayout noDataContainer;

    /**
     * The same list instance is handed to ResourceAdapter, so rows added here appear in the list
     * once notifyDataSetChanged runs.
     */
    private List<RS> items;
    private ResourceAdapter adapter;

    /**
     * Starts at 0 and changes only when setItems gets a non-empty page.
     */
    int currentPage;

    /**
     * Holds -1 when the intent lacks "resource_id". It stays 0 if getIntent returns null, and
     * loading then still runs with id 0.
     */
    int resourceId;

    @Override
    protected final void onNavigationBackClicked() {
        super.onNavigationBackClicked();
        // Resource type 1 is a video, anything else an article
        EventTracker.trackEvent(this, 1 == getResourceType() ? "video_detail_back_button" : "article_detail_back_button");
    }

    @Override
    protected final boolean hasToolbar() {
        return true;
    }

    @Override
    protected final boolean hasBackButton() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews and every findViewById below, because those look views up in
        // this layout.
        setContentView(getLayoutId());
        // Created before the adapter, which keeps this exact reference.
        items = new ArrayList<>();
        initViews();
        refreshLayout = findViewById(R.id.activity_detail_common_swipe_refresh);
        refreshLayout.a(new ClassicsFooter(this));
        refreshLayout.setNestedScrollingEnabled(true);
        refreshLayout.a(new com.scwang.smartrefresh.layout.d.a_2() {
            @Override
            public void a(j refreshlayout) {
                // Pages with the fields as they stand when the callback fires, not as they were
                // when it was registered.
                loadPageWithId(currentPage, resourceId);
            }
        });
        RecyclerView mRecyclerView = findViewById(R.id.activity_detail_common_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The RecyclerView does not take part in nested scrolling itself; the refresh layout
        // around it has it enabled.
        mRecyclerView.setNestedScrollingEnabled(false);
        adapter = new ResourceAdapter(items);
        mRecyclerView.setAdapter(adapter);
        MaterialButton toIndexButton = findViewById(R.id.activity_detail_common_to_index_button);
        toIndexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the screen first, then gives the subclass its hook.
                BaseDetailActivity.this.onBackPressed();
                BaseDetailActivity.this.onBackClicked();
            }
        });
        MaterialButton shareButton = findViewById(R.id.activity_detail_common_share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseDetailActivity.this.onShareClicked();
            }
        });
        noDataContainer = findViewById(R.id.common_no_data_container);
        Intent intent = getIntent();
        if (intent != null) {
            resourceId = intent.getIntExtra("resource_id", -1);
        }
        // With an id, the forced reload shows the top view and hides the bottom view before
        // loading. The page request follows with currentPage 0.
        if (resourceId != -1) {
            reloadPage(resourceId, true);
            loadPageWithId(currentPage, resourceId);
        }
        // Must stay paired with the remove in onDestroy so the manager drops this activity.
        WeChatSdkResponseListenerManager.open().add(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WeChatSdkResponseListenerManager.open().remove(this);
    }

    private void reloadPage(int resourceId, boolean force) {
        // Only the first load from onCreate forces the view reset; a reload from onResume keeps
        // what is on screen.
        if (force) {
            updateButtonVisibility();
        }
        loadPage(resourceId);
    }

    /**
     * Set by subclasses through setAwaitingSupport; cleared here, in onResume or in
     * onSupportResult.
     */
    private boolean awaitingSupport;

    @Override
    public void onResume() {
        super.onResume();
        LoginInfo loginInfo = LoginManager.getInstance(this).getLoginInfo();
        // A pending support with no login shows a toast, clears the flag and skips the reload.
        // With a login and an id, the page reloads without touching visibility, and the flag stays
        // set until onSupportResult.
        if (awaitingSupport) {
            if (loginInfo == null) {
                ToastUtils.showToast(this, "点赞失败，请先登录~");
                awaitingSupport = false;
                return;
            }
            if (resourceId != -1) {
                reloadPage(resourceId, false);
            }
        }
    }

    /**
     * Rows are appended, never replaced. A null or empty page leaves items, currentPage and the
     * adapter untouched, but the load-more is still ended.
     */
    public final void setItems(List<RS> items, int currentPage) {
        if (items != null && items.size() != 0) {
            addItems(items);
            setCurrentPage(currentPage);
            notifyAdapterChanged();
        }
        finishRefresh();
    }

    public final void setAwaitingSupport(boolean awaitingSupport) {
        // Assigning an equal value is skipped, which ends in the same state as a plain assignment.
        if (this.awaitingSupport == awaitingSupport) {
            return;
        }
        this.awaitingSupport = awaitingSupport;
    }

    private void setCurrentPage(int currentPage) {
        if (currentPage != this.currentPage) {
            this.currentPage = currentPage;
        }
    }

    private void addItems(List<RS> items) {
        if (items == null || items.size() == 0) return;
        this.items.addAll(items);
    }

    public final void onSupportResult(RSD rsd) {
        // The result is shown first. A pending support also calls onRefreshData once and then
        // clears the flag, so later results only call showItem.
        showItem(rsd);
        if (awaitingSupport) {
            onRefreshData();
            awaitingSupport = false;
        }
    }

    /**
     * Hides the top view and shows the bottom one; the reverse of updateButtonVisibility.
     */
    public final void showContentView() {
        ViewUtils.hide(getTopView());
        ViewUtils.show(getBottomView());
    }

    public final void showNoData() {
        ViewUtils.hide(getTopView());
        ViewUtils.show(noDataContainer);
    }

    /**
     * Shows the top view and then calls showContentView, which hides it again, so the end state is
     * no-data hidden, top hidden and bottom shown.
     */
    public final void hideNoData() {
        ViewUtils.hide(noDataContainer);
        ViewUtils.show(getTopView());
        showContentView();
    }

    private void updateButtonVisibility() {
        ViewUtils.show(getTopView());
        ViewUtils.hide(getBottomView());
    }

    private void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void finishRefresh() {
        // Skipped when onCreate has not yet found the layout.
        if (refreshLayout != null) refreshLayout.i();
    }

    // When operate is set, toggles the support state and count before showing them on the button
    public static void updateSupportButton(MaterialButton button, Resource model, boolean operate) {
        if (model == null || button == null) return;
        // The button text uses this local count. With operate set, supportTotal 10 and supported
        // true, count becomes 9, supportTotal 9, supported false, and the icon is hollow. Without
        // operate the model is left as it is.
        int count = model.supportTotal;
        if (operate) {
            if (model instanceof SupportableResource) {
                SupportableResource supportable = (SupportableResource) model;
                if (supportable.supported) {
                    model.supportTotal = --count;
                    supportable.supported = false;
                } else {
                    model.supportTotal = ++count;
                    supportable.supported = true;
                }
            }
            if (model instanceof LikableResource) {
                LikableResource likable = (LikableResource) model;
                if (likable.liked) {
                    model.supportTotal = --count;
                    likable.liked = false;
                } else {
                    model.supportTotal = ++count;
                    likable.liked = true;
                }
            }
        }
        button.setText(NumberFormatUtils.format(count));
        // The icon follows the flag left after any toggle: solid when set, hollow when clear.
        if (model instanceof SupportableResource) {
            SupportableResource supportable = (SupportableResource) model;
            if (supportable.supported) {
                button.setIconResource(R.mipmap.common_support_white_solid);
            } else {
                button.setIconResource(R.mipmap.common_support_white_hollow);
            }
        }
        if (model instanceof LikableResource) {
            LikableResource likable = (LikableResource) model;
            if (likable.liked) {
                button.setIconResource(R.mipmap.common_support_white_solid);
            } else {
                button.setIconResource(R.mipmap.common_support_white_hollow);
            }
        }
    }

    /**
     * Binds the shared row list to the item layout and opens a tapped row's own detail screen.
     */
    final class ResourceAdapter extends RecyclerView.Adapter<ResourceAdapter.ItemViewHolder> {

        private List<RS> items;

        ResourceAdapter(List<RS> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the list is null, where items.size() would throw.
            return (items == null || items.size() == 0) ? 0 : items.size();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_detail_common_item, parent, false);
            return new ItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // The click opens a detail screen of the row's type with its resource id, then
            // finishes this one so detail screens do not stack. Rows of any other type are logged
            // nowhere and open nothing.
            final RS item = items.get(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item instanceof Article) {
                        EventTracker.trackEvent(BaseDetailActivity.this, "article_detail_recommend_list_item");
                        Intent intent = new Intent(BaseDetailActivity.this, ArticleDetailActivity.class);
                        intent.putExtra("resource_id", item.resourceId);
                        BaseDetailActivity.this.startActivity(intent);
                        BaseDetailActivity.this.finish();
                    } else if (item instanceof Video) {
                        EventTracker.trackEvent(BaseDetailActivity.this, "video_detail_recommend_list_item");
                        Intent intent = new Intent(BaseDetailActivity.this, VideoDetailActivity.class);
                        intent.putExtra("resource_id", item.resourceId);
                        BaseDetailActivity.this.startActivity(intent);
                        BaseDetailActivity.this.finish();
                    }
                }
            });
            // Activity.isDestroyed exists from API 17 only. Older devices load with the
            // application context, and newer ones bind to this activity and skip a destroyed one,
            // since Glide rejects destroyed activities.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                RequestManager requestManager = Glide.with(BaseDetailActivity.this.getApplicationContext());
                requestManager.load(item.coverUrl).into(holder.coverImage);
            } else {
                if (!BaseDetailActivity.this.isDestroyed()) {
                    RequestManager requestManager = Glide.with(BaseDetailActivity.this);
                    requestManager.load(item.coverUrl).into(holder.coverImage);
                }
            }
            // Reset on every bind because holders are recycled. Only video rows turn these views
            // back on.
            holder.playIcon.setVisibility(View.GONE);
            holder.durationText.setVisibility(View.GONE);
            holder.titleText.setText(item.title);
            holder.supportCountText.setText(item.supportCount);
            if (item instanceof Article) {
                holder.countText.setText(((Article) item).viewCount);
            }
            if (item instanceof Video) {
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.durationText.setVisibility(View.VISIBLE);
                // The duration is scaled by 1000 before formatting as mm:ss, so a duration of 125
                // passes 125000.
                holder.durationText.setText(DateFormatUtils.format(((Video) item).duration * 1000, "mm:ss"));
                holder.countText.setText(((Video) item).playCount);
                Drawable drawable = getResources().getDrawable(R.mipmap.common_play_count_gray);
                // setCompoundDrawables draws nothing unless bounds are set, so the drawable's
                // minimum size is used.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.countText.setCompoundDrawables(drawable, null, null, null);
            }
        }

        /**
         * Finds its views once per inflated row so that binding does not search the view tree
         * again.
         */
        final class ItemViewHolder extends RecyclerView.ViewHolder {

            ImageView coverImage;

            ImageView playIcon;

            TextView durationText;

            TextView titleText;

            TextView countText;

            TextView supportCountText;

            ItemViewHolder(View itemView) {
                super(itemView);
                coverImage = itemView.findViewById(R.id.activity_detail_common_item_cover_image);
                playIcon = itemView.findViewById(R.id.activity_detail_common_item_play_image);
                durationText = itemView.findViewById(R.id.activity_detail_common_item_duration);
                titleText = itemView.findViewById(R.id.activity_detail_common_item_title);
                countText = itemView.findViewById(R.id.activity_detail_common_item_page_view_count_or_play_count);
                supportCountText = itemView.findViewById(R.id.activity_detail_common_item_support_count);
            }
        }

    }

}
