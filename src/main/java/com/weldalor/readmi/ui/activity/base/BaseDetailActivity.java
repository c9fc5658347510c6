/*
 * Runs a detail screen for one resource, with a list of related items that loads page by page
 * below it. Subclasses supply the layout, views and requests. onCreate reads the resource id and
 * passes it to requestData and loadPage; the subclass answers through onDetailLoaded, which calls
 * bindDetail, and through onPageLoaded, which appends to the list the adapter also holds. The
 * scrolling view hides a top bar when moved and shows it again once scrolling stops. The flags
 * dataLoaded and awaitingLogin are shared between the callbacks: the first between onPageLoaded
 * and the scroll listener, the second between setAwaitingLogin, onResume and onDetailLoaded.
 */
package com.weldalor.readmi.ui.activity.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalor.readmi.R;
import com.weldalor.readmi.common.GlideImageLoader;
import com.weldalor.readmi.model.AlbumSummary;
import com.weldalor.readmi.model.AlbumWithPv;
import com.weldalor.readmi.model.AuthSession;
import com.weldalor.readmi.model.CommentItem;
import com.weldalor.readmi.model.LikedVideoItem;
import com.weldalor.readmi.model.VideoItem;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.photo.PhotoAlbumPrefs;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.ui.activity.ArticleDetailActivity;
import com.weldalor.readmi.ui.activity.LoginActivity;
import com.weldalor.readmi.ui.activity.VideoDetailActivity;
import com.weldalor.readmi.util.DateUtils;
import com.weldalor.readmi.util.NumberFormatter;
import com.weldalor.readmi.util.anim.AnimUtils;
import com.weldalor.readmi.toast.ToastHelper;
import com.weldalor.readmi.util.ViewUtils;
import com.google.android.material.button.MaterialButton;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.tencent.mm.opensdk.wrapper.listener.OnWeChatSdkResponseListener;
import com.tencent.mm.opensdk.wrapper.manager.WeChatSdkResponseListenerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情页基类: 推荐列表、顶部bar显示/隐藏、点赞按钮等公共逻辑
 */
public abstract class BaseDetailActivity<RS extends AlbumSummary, RSD extends AlbumSummary> extends BaseActivity implements OnWeChatSdkResponseListener {
    /**
     * Extra read in onCreate; only the values 1 and 2 are passed on to PhotoAlbumPrefs, and a
     * missing extra reads as 0.
     */
    public static final String EXTRA_PUSH_TYPE = "push_type";
    public static final String EXTRA_RESOURCE_ID = "resource_id";
    /**
     * getResourceType returns one of these. navigateBack treats any value other than VIDEO as an
     * article, while sendUpdateBroadcast treats any value other than ARTICLE as a video.
     */
    protected static final int RESOURCE_TYPE_ARTICLE = 2;
    protected static final int RESOURCE_TYPE_VIDEO = 1;
    /**
     * Shown by onResume when a login was awaited but no session exists on return.
     */
    private static final String LOGIN_AWARE_MSG = "点赞失败，请先登录~";
    /**
     * Local broadcast actions; sendUpdateBroadcast picks one by resource type.
     */
    private static final String UPDATE_ARTICLE_DATA_ACTION_NAME = "update_article_data";
    private static final String UPDATE_VIDEO_DATA_ACTION_NAME = "update_video_data";
    /**
     * Extra keys of the update broadcast; the resource id key is the same string as
     * EXTRA_RESOURCE_ID.
     */
    private static final String UPDATE_EXTRA_IS_COLLECTED_KEY = "is_resource_collected";
    private static final String UPDATE_EXTRA_RESOURCE_ID_KEY = "resource_id";
    /**
     * 滑动布局{@link NestedScrollView 滑动布局}滑动多少时顶部bar执行隐藏动画
     */
    private final int MAX_SCROLL_DY = 20;
    /**
     * Used only for the load-more footer, since onCreate turns pull-to-refresh off.
     */
    private SmartRefreshLayout refreshLayout;
    /**
     * Built over the same list instance as items, so appendItems changes what it shows once
     * notifyDataSetChanged runs.
     */
    private DetailAdapter adapter;

    /**
     * Shown by resetView and hidden by hideNoData.
     */
    private ConstraintLayout noDataContainer;
    //=============================数据===============================
    private List<RS> items;
    /**
     * Page number passed to loadPage. It starts at the int default 0 and changes only when
     * onPageLoaded gets a non-empty page.
     */
    int page;
    /**
     * 当前推荐(此次)刷新是否请求到数据
     */
    boolean dataLoaded;
    /**
     * Starts false, so hideTopBar does nothing until showTopBar has run once.
     */
    private boolean topBarShown;
    /**
     * 是否需要登陆后再进行的一些操作
     */
    private boolean awaitingLogin;

    /**
     * 详情资源id
     */
    String resourceId;

    /**
     * Calls super first, then logs a back-button event chosen by getResourceType.
     */
    @Override
    protected final void navigateBack() {
        super.navigateBack();
        if (getResourceType() == RESOURCE_TYPE_VIDEO) {
            Analytics.onEvent(this, "video_detail_back_button");
        } else {
            Analytics.onEvent(this, "article_detail_back_button");
        }
    }

    /**
     * 资源类型 {@link #RESOURCE_TYPE_VIDEO} {@link #RESOURCE_TYPE_ARTICLE}
     */
    protected abstract int getResourceType();

    /**
     * 资源对应的布局id
     */
    protected abstract int getLayoutResId();

    /**
     * 请求指定资源的详情数据
     */
    protected abstract void requestData(String resourceId);

    /**
     * 初始化各种view
     */
    protected abstract void initViews();

    /**
     * {@link #requestData(String)}获取数据后会回调该方法
     *
     * @param d 资源详情数据
     */
    protected abstract void bindDetail(RSD d);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come first: initViews, getScrollView and the findViewById calls below all need the
        // inflated layout.
        setContentView(getLayoutResId());

        // Created before initViews and the adapter, so the adapter and onPageLoaded work on one
        // shared list.
        items = new ArrayList<>();
        initViews();

        // 显示/隐藏顶部bar
        View scrollView = getScrollView();
        // The scroll-distance listener only applies to a NestedScrollView; the touch listener
        // below is set on any non-null scroll view.
        if (scrollView != null) {
            if (scrollView instanceof NestedScrollView) {
                NestedScrollView nestedScrollView = (NestedScrollView) scrollView;
                nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public final void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // 一次上拉刷新请求到数据后, 不执行隐藏动画
                        if (dataLoaded) {
                            // A page append just set this flag; the first scroll event after it is
                            // skipped and the flag cleared, so content growth does not hide the
                            // bar.
                            dataLoaded = false;
                            return;
                        }

                        // MAX_SCROLL_DY is 20. A move from scrollY 270 to 300 (30) hides the bar;
                        // a move of 15 does not.
                        if (Math.abs(scrollY - oldScrollY) > MAX_SCROLL_DY) {
                            hideTopBar();
                        }
                    }
                });
            }

            // On finger lift, the bar is shown once the scroll position stops changing. This is
            // checked 300 ms after lift, then every 100 ms.
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                private final int MSG_SHOW_TOP_BAR = 1;
                // Starts at 0. A view still at scrollY 0 when the first check runs therefore shows
                // the bar at once.
                private int lastScrollY;
                // The no-argument Handler binds to the looper of the thread that creates it, here
                // the main thread, since this runs in onCreate.
                private Handler handler = new Handler() {
                    @Override
                    public final void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        View view = (View) msg.obj;
                        if (msg.what == MSG_SHOW_TOP_BAR) {
                            // Example: lift at scrollY 500 during a fling. At 300 ms scrollY is
                            // 800, which differs from 0, so 800 is stored and another check is
                            // posted. At 400 ms it is still 800, so the bar is shown.
                            if (lastScrollY == view.getScrollY()) {
                                showTopBar();
                            } else {
                                // int what, Object(view), delay(ms)
                                handler.sendMessageDelayed(handler.obtainMessage(MSG_SHOW_TOP_BAR, view), 100);
                                lastScrollY = view.getScrollY();
                            }
                        }
                    }
                };

                @Override
                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    // 手指放开后经过一段时间判断是否执行显示
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // int what, Object(view), delay(ms)
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_SHOW_TOP_BAR, view), 300);
                    }
                    // Returning false leaves the touch unconsumed, so the scroll view still
                    // handles the gesture itself.
                    return false;
                }
            });
        }

        refreshLayout = findViewById(R.id.activity_detail_common_swipe_refresh);
        // Only load-more is used; its footer calls loadPage.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public final void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // page moves forward only when onPageLoaded gets items. After an empty page, the
                // same page is requested again.
                loadPage(page, resourceId);
            }
        });

        RecyclerView recyclerView = findViewById(R.id.activity_detail_common_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Stops the RecyclerView from acting as a nested-scrolling child, so the outer scroll view
        // drives scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new DetailAdapter(items);
        recyclerView.setAdapter(adapter);

        noDataContainer = findViewById(R.id.common_no_data_container);

        // 获取资源id
        Intent intent = getIntent();
        // With no intent, resourceId stays null and pushType stays 0, so nothing is requested
        // below.
        if (intent != null) {
            resourceId = intent.getStringExtra(EXTRA_RESOURCE_ID);
            pushType = intent.getIntExtra(EXTRA_PUSH_TYPE, 0);
        }
        if (pushType == 1 || pushType == 2) {
            PhotoAlbumPrefs.setPushIndexTabSelect(this, pushType);
        }

        // With a null or empty id, neither the detail nor any recommendations are requested.
        if (!TextUtils.isEmpty(resourceId)) {
            // Requests the detail with the loading state shown, then the first recommendation
            // page. Both answer asynchronously through the subclass.
            refreshResource(resourceId, true);
            loadPage(page, resourceId);
        }

        // 注册微信回调事件
        WeChatSdkResponseListenerManager.open().add(this);
    }

    @Override
    public void onDestroy() {
        // Matches the WeChat listener registration in onCreate; hideTopBar only animates if the
        // bar is currently shown.
        super.onDestroy();
        // 移除微信回调事件
        WeChatSdkResponseListenerManager.open().remove(this);

        hideTopBar();
    }

    /**
     * 显示指定 {@link #resourceId}的内容
     * @param showLoading 是否显示加载界面
     */
    private void refreshResource(String resourceId, boolean showLoading) {
        // onCreate passes true. onResume passes false, so a re-request after login keeps the
        // current content on screen.
        if (showLoading) {
            showLoading2();
        }
        // 请求指定资源数据
        requestData(resourceId);
    }

    /**
     * 资源详情数据返回后调用该方法
     */
    public final void onDetailLoaded(RSD data) {
        // Subclasses call this when the detail arrives. Work deferred until login runs only after
        // the new detail is bound.
        bindDetail(data);
        // 对于需要在用户登陆后才可操作的数据
        if (awaitingLogin) {
            loadExtraData();
            // Cleared after loadExtraData, so the deferred work runs once per login wait.
            awaitingLogin = false;
        }
    }

    /**
     * 登录后重新获取详情时, 执行登录前未完成的操作
     */
    protected abstract void loadExtraData();

    /**
     * 加载指定页的 {@link #resourceId} 相关推荐
     */
    protected abstract void loadPage(int page, String resourceId);

    /**
     * The hide is undone by showContent. The end state is the no-data container and scroll view
     * shown and the list view hidden.
     */
    public final void resetView() {
        ViewUtils.show(noDataContainer);
        ViewUtils.hide(getScrollView());
        showContent();
    }

    /**
     * 隐藏滑动布局, 显示{@link #getListView()}
     */
    private void showLoading2() {
        // The loading state: the scroll view is hidden and the view from getListView is shown in
        // its place.
        ViewUtils.hide(getScrollView());
        ViewUtils.show(getListView());
    }

    /**
     * Reverse of showLoading2.
     */
    public final void showContent() {
        ViewUtils.show(getScrollView());
        ViewUtils.hide(getListView());
    }

    public final void hideNoData() {
        ViewUtils.show(getScrollView());
        ViewUtils.hide(noDataContainer);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The session is read on every resume, so a return from LoginActivity is picked up here.
        AuthSession authInfo = SessionManager.getInstance(this).getLoginInfo();

        // Flow: a subclass sets awaitingLogin and opens login. On return without a session, a
        // toast is shown and the flag cleared. With a session and an id, the detail is requested
        // again, and onDetailLoaded then runs loadExtraData. With an empty id the flag stays set.
        if (awaitingLogin) {
            if (null == authInfo) {
                ToastHelper.show(this, LOGIN_AWARE_MSG);
                awaitingLogin = false;
            } else {
                if (!TextUtils.isEmpty(resourceId)) {
                    // 登录后重新请求指定资源
                    refreshResource(resourceId, false);
                }
            }
        }
    }

    /**
     * 设置是否需要登录后再进行一些操作
     */
    public final void setAwaitingLogin(boolean awaitingLogin) {
        // An unchanged value returns early; the result is the same as assigning.
        if (this.awaitingLogin == awaitingLogin)
            return;

        this.awaitingLogin = awaitingLogin;
    }

    /**
     * With renew, flips the like state of a CommentItem or LikedVideoItem and moves likeNum by
     * one. Without it, only displays. Example: likeNum 9, like false becomes 10, like true, with
     * the solid icon. Other AlbumSummary types keep their count and icon.
     */
    public static void updateSupportButton(MaterialButton btnSupport, AlbumSummary item, boolean renew) {
        // A null item or button leaves everything untouched.
        if (item == null) return;
        if (btnSupport == null) return;

        if (renew) {
            int supportCount = item.likeNum;
            if (item instanceof CommentItem) {
                if (((CommentItem) item).like) {
                    supportCount--;
                    item.likeNum = supportCount;
                    ((CommentItem) item).like = false;
                } else {
                    supportCount++;
                    item.likeNum = supportCount;
                    ((CommentItem) item).like = true;
                }
            }
            if (item instanceof LikedVideoItem) {
                if (((LikedVideoItem) item).like) {
                    supportCount--;
                    item.likeNum = supportCount;
                    ((LikedVideoItem) item).like = false;
                } else {
                    supportCount++;
                    item.likeNum = supportCount;
                    ((LikedVideoItem) item).like = true;
                }
            }

            // Shows the count after the toggle; for types other than the two above it is the
            // unchanged likeNum.
            btnSupport.setText(NumberFormatter.formatCount(supportCount));
        } else {
            btnSupport.setText(NumberFormatter.formatCount(item.likeNum));
        }

        // The icon follows the like flag as it stands after any toggle.
        if (item instanceof CommentItem) {
            if (((CommentItem) item).like) {
                btnSupport.setIconResource(R.mipmap.common_support_white_solid);
            } else {
                btnSupport.setIconResource(R.mipmap.common_support_white_hollow);
            }
        }
        if (item instanceof LikedVideoItem) {
            if (((LikedVideoItem) item).like) {
                btnSupport.setIconResource(R.mipmap.common_support_white_solid);
            } else {
                btnSupport.setIconResource(R.mipmap.common_support_white_hollow);
            }
        }
    }

    /**
     * May return null: onCreate skips the scroll listeners then.
     */
    protected abstract View getScrollView();

    protected abstract View getListView();

    /**
     * @param items    推荐内容
     * @param lastPage 下一次加载的页码
     */
    public final void onPageLoaded(List<RS> items, int lastPage) {
        // A null or empty page only ends the load-more. page keeps its value, so the next
        // load-more asks for the same page again.
        if (items == null || items.size() == 0) {
            finishRefresh();
            return;
        }

        // lastPage is the next page to request, as returned by the subclass; it replaces page only
        // after the items are added.
        appendItems(items);
        setPage(lastPage);
        refreshAdapter();
        finishRefresh();

        // Set last, so the scroll event caused by the grown content is the one the scroll listener
        // skips.
        dataLoaded = true;
    }

    /**
     * 设置下一次加载的页码
     */
    private void setPage(int page) {
        // Same result as plain assignment; the check only skips a write of an equal value.
        if (page != this.page) {
            this.page = page;
        }
    }

    /**
     * 将当前页的推荐列表追加到items上
     */
    private void appendItems(List<RS> gameList) {
        // Empty pages add nothing, and items already in the list are not filtered out again.
        if (gameList == null || gameList.size() == 0) {
            return;
        }
        items.addAll(gameList);
    }

    /**
     * 刷新本界面的RecyclerView
     */
    private void refreshAdapter() {
        // Rebinds the whole list rather than only the appended range.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 结束刷新
     */
    private void finishRefresh() {
        // 结束刷新
        if (refreshLayout != null) {
            // Ends the footer's loading state; onPageLoaded calls this for empty pages too, so the
            // footer never stays stuck.
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * May return null; showTopBar and hideTopBar then do nothing.
     */
    protected abstract View getTopBar();

    /**
     * Guarded by topBarShown, so repeated calls from the touch handler start the animator only
     * once per hide. The values run from the bar's width to 0.
     */
    public final void showTopBar() {
        if (topBarShown) return;
        if (getTopBar() == null) return;
        AnimUtils.createTranslationAnimator(getTopBar(), 500L, 0L, 0, new float[]{getTopBar().getWidth(), 0}).start();
        ViewUtils.show(getTopBar());
        topBarShown = true;
    }

    public final void hideTopBar() {
        if (!topBarShown) return;
        if (getTopBar() == null) return;

        // Values run from 0 to the bar's width. Visibility is not changed here, only the animator
        // and the flag.
        AnimUtils.createTranslationAnimator(getTopBar(), 500L, 0L, 0, new float[]{0, getTopBar().getWidth()}).start();
        topBarShown = false;
    }

    /**
     * Opens the login screen without result handling; onResume detects the login afterwards.
     */
    protected static void startLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * A null context or empty id sends nothing. The broadcast goes through LocalBroadcastManager,
     * so only receivers in this app get it.
     */
    protected static void sendUpdateBroadcast(Context context, int resourceType, String resourceId, boolean isCollected) {
        if (context != null && !TextUtils.isEmpty(resourceId)) {

            Intent intent = new Intent(
                    resourceType == RESOURCE_TYPE_ARTICLE ? UPDATE_ARTICLE_DATA_ACTION_NAME : UPDATE_VIDEO_DATA_ACTION_NAME
            );
            intent.putExtra(UPDATE_EXTRA_RESOURCE_ID_KEY, resourceId);
            intent.putExtra(UPDATE_EXTRA_IS_COLLECTED_KEY, isCollected);

            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            manager.sendBroadcast(intent);
        }
    }

    // ---------------------------------------------
    // 推荐
    // ---------------------------------------------

    /** 推送类型 */
    private int pushType;

    /**
     * Renders the recommendation list, with one row layout for both article and video items.
     */
    final class DetailAdapter extends RecyclerView.Adapter{

        private List<RS> items;

        DetailAdapter(@NonNull List<RS> items) {
            this.items = items;
        }

        @Override
        public final int getItemCount() {
            // A null or empty list gives 0 rows.
            if (items == null || items.size() == 0) {
                return 0;
            }

            return items.size();
        }

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_detail_common_item, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final ItemViewHolder vh = (ItemViewHolder) holder;

            // Read as the common base type; subtype checks below pick the click target and the
            // extra fields.
            final AlbumSummary item = items.get(position);
            // AlbumWithPv opens ArticleDetailActivity and VideoItem opens VideoDetailActivity,
            // each with the item's id; other types do nothing. finish closes this screen after the
            // new one starts.
            vh.itemView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public final void onClick(android.view.View v) {
                    if (item instanceof AlbumWithPv) {
                        Analytics.onEvent(BaseDetailActivity.this, "article_detail_recommend_list_item");
                        // 跳转到当前详情页面
                        Intent intent = new android.content.Intent(BaseDetailActivity.this, ArticleDetailActivity.class);
                        intent.putExtra(EXTRA_RESOURCE_ID, item.itemId);
                        startActivity(intent);

                        // 结束当前页面 跳转到指定资源的页面
                        finish();
                    } else if (item instanceof VideoItem) {
                        Analytics.onEvent(BaseDetailActivity.this, "video_detail_recommend_list_item");
                        // 跳转到当前详情页面
                        Intent intent = new android.content.Intent(BaseDetailActivity.this, VideoDetailActivity.class);
                        intent.putExtra(EXTRA_RESOURCE_ID, item.itemId);
                        startActivity(intent);

                        finish();
                    }
                }
            });

            // Loads the cover with a placeholder argument of 0.
            GlideImageLoader.loadImageWithPlaceholder(BaseDetailActivity.this, vh.coverImage, item.coverImg, 0);

            // Reset on every bind because holders are recycled; only VideoItem rows make these
            // visible again.
            vh.playIcon.setVisibility(android.view.View.GONE);
            vh.durationText.setVisibility(android.view.View.GONE);

            vh.titleText.setText(item.title);
            vh.supportCountText.setText(item.formatLikeNum);

            // The view count comes from formatPv for articles and formatVv for videos.
            if (item instanceof AlbumWithPv) {
                vh.viewCountText.setText(((AlbumWithPv) item).formatPv);
            }
            if (item instanceof VideoItem) {
                vh.playIcon.setVisibility(android.view.View.VISIBLE);
                vh.durationText.setVisibility(android.view.View.VISIBLE);

                // playtime is multiplied by 1000, so it is taken as seconds and passed as
                // milliseconds; for example 95 becomes 95000, formatted with the pattern mm:ss.
                vh.durationText.setText(DateUtils.formatDate(((VideoItem) item).playtime * 1000, "mm:ss"));
                vh.viewCountText.setText(((VideoItem) item).formatVv);

                Drawable drawable= getResources().getDrawable(R.mipmap.common_play_count_gray);
                // setCompoundDrawables draws using the drawable's own bounds, so they are set to
                // its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                vh.viewCountText.setCompoundDrawables(drawable,null,null,null);
            }
        }

        /**
         * Looks up the six row views once per inflated row, so binding does no view searches.
         */
        final class ItemViewHolder extends RecyclerView.ViewHolder {
            ImageView coverImage;
            ImageView playIcon;
            TextView durationText;
            TextView titleText;
            TextView viewCountText;
            TextView supportCountText;

            ItemViewHolder(@NonNull View itemView) {
                super(itemView);

                coverImage = itemView.findViewById(R.id.activity_detail_common_item_cover_image);
                playIcon = itemView.findViewById(R.id.activity_detail_common_item_play_image);
                durationText = itemView.findViewById(R.id.activity_detail_common_item_duration);
                titleText = itemView.findViewById(R.id.activity_detail_common_item_title);
                viewCountText = itemView.findViewById(R.id.activity_detail_common_item_page_view_count_or_play_count);
                supportCountText = itemView.findViewById(R.id.activity_detail_common_item_support_count);
            }
        }
    }
}
