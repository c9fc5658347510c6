/*
 * Shows one of three paged lists of the logged-in user's articles (liked, viewed or collected),
 * chosen by an int that newInstance stores in the arguments and onCreateView reads back.
 * onCreateView builds the list and, when the network is up, loads page 1. Later pages come only
 * from the footer's load-more callback, onLoadMore. loadData picks one of three loaders by
 * resourceType. Each loader enqueues a 20-row request whose callback shows the empty view, or adds
 * one ArticleAdapter section per dated group and advances pageIndex, or only ends the load-more; a
 * section binds a date header and article rows whose taps open ArticleDetailActivity.
 */
package com.weldalor.readmi.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import a.a.a.a.b_2;
import a.a.a.a.c_2;
import a.a.a.a.d_2;

import com.brilanex.mediaselector.util.ViewUtils;
import com.weldalor.readmi.R;
import com.weldalor.readmi.api.UserApi;
import com.weldalor.readmi.common.GlideImageLoader;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.model.AlbumBrief;
import com.weldalor.readmi.model.DatedAlbumList;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.ui.activity.ArticleDetailActivity;
import com.weldalor.readmi.ui.activity.base.BaseDetailActivity;
import com.weldalor.readmi.ui.fragment.userlist.BaseFragment;
import com.weldalor.readmi.util.NetworkUtils;
import com.weldalor.readmi.toast.ToastHelper;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All three loaders and their callbacks share pageIndex, resourceType, the adapter and the views.
 * All of these are set up in onCreateView, so loading only makes sense after that method has run.
 */
@NBSInstrumented
public final class HybridArticleFragment extends BaseFragment
		implements OnLoadMoreListener {

    /**
     * Bundle key under which newInstance stores the list type and onCreateView reads it back.
     */
    private static final String RESOURCE_TYPE = "which_hybrid_resource";
    /**
     * The three values loadData dispatches on; any other stored value makes loadData request
     * nothing, and the list stays empty.
     */
    private static final int SUPPORT_TYPE = 0;   // 点过赞的文章
    private static final int VIEWED_TYPE = 1;   // 看过的文章
    private static final int COLLECTED_TYPE = 2;   // 收藏过的文章

    /**
     * Next page to request, counted from 1. Only a successful non-empty page moves it on: page 1
     * returning rows sets it to 2, so the next onLoadMore asks for page 2. Empty, failed or
     * offline loads leave it where it was.
     */
    private int         pageIndex   = 1;
    /**
     * Read from the arguments in onCreateView, not in newInstance, so it holds its value only once
     * the view exists; callbacks and the row click handler read it.
     */
    private int resourceType;            // 那个资源

    /**
     * List adapter shared by all callbacks; each non-empty page adds ArticleAdapter sections to
     * it, and onCreateView replaces it with a new one.
     */
    private c_2 adapter;

    /**
     * Pull-to-refresh is switched off on it in onCreateView, so its footer's load-more is the only
     * route to further pages.
     */
    SmartRefreshLayout refreshLayout;
    // 当数据为空的时候显示
    private ConstraintLayout noDataContainer;
    /**
     * Set by the empty-page branch according to resourceType; that branch null-checks both views
     * before use.
     */
    private ImageView noDataIcon;
    private TextView noDataText;

    /**
     * Made visible in place of the list and the empty view when the network is down as the view is
     * created.
     */
    private ConstraintLayout exceptionContainer;

    /**
     * onCreateView reads the type with getArguments().getInt and no null check, so it relies on
     * the Bundle set here. Passing 1, for example, yields the viewed-articles list.
     */
    public static HybridArticleFragment newInstance(int whichHybridResource) {
        HybridArticleFragment fragment = new HybridArticleFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(RESOURCE_TYPE, whichHybridResource);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.weldalor.readmi.ui.fragment.HybridArticleFragment", container);
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_hybrid, container, false);
        resourceType = getArguments().getInt(RESOURCE_TYPE);
        RecyclerView recyclerView = view.findViewById(R.id.fragment_hybrid_album_list_recycleview);
        refreshLayout = view.findViewById(R.id.fragment_hybrid_album_swipe_refresh);
        // Refresh is disabled and this fragment is the load-more listener, so scrolling to the
        // footer is what calls onLoadMore.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        refreshLayout.setOnLoadMoreListener(this);

        // A fresh adapter and pageIndex 1 each time the view is created, so a recreated view
        // starts again at page 1 instead of carrying on a count for rows it no longer shows.
        adapter = new c_2();
        pageIndex = 1;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        noDataContainer = view.findViewById(R.id.common_no_data_container);
        noDataIcon = view.findViewById(R.id.common_no_data_icon);
        noDataText = view.findViewById(R.id.common_no_data_copy_writing);

        exceptionContainer = view.findViewById(R.id.common_exception_container);

        // Offline at creation: the error view replaces list and empty view and nothing is
        // requested. The tracing end call runs before this early return so it still pairs with the
        // begin call.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ViewUtils.show(exceptionContainer);
            ViewUtils.hide(refreshLayout);
            ViewUtils.hide(noDataContainer);
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                    "com.weldalor.readmi.ui.fragment.HybridArticleFragment");
            return view;
        }

        // isRefresh is false for the first load, so an empty first page brings up the empty view
        // rather than a toast.
        loadData(getContext(), pageIndex, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.weldalor.readmi.ui.fragment.HybridArticleFragment");
        return view;
    }

    /**
     * Only the request differs between the three loaders; they take the same arguments and treat
     * the response the same way.
     */
    private void loadData(Context context, int pageIndex, boolean isRefresh) {
        if (resourceType == SUPPORT_TYPE) {
            loadSupportList(context, pageIndex, isRefresh);
        } else if (resourceType == VIEWED_TYPE) {
            loadViewedList(context, pageIndex, isRefresh);
        } else if (resourceType == COLLECTED_TYPE) {
            loadCollectedList(context, pageIndex, isRefresh);
        }
    }

    /**
     * Requests liked articles, page pageIndex, 20 rows. Without login info it does nothing at all.
     * The final parameter is captured by the callback and names the page being fetched, while the
     * field is what the callback advances.
     */
    private void loadSupportList(Context context, final int pageIndex, final boolean isRefresh) {
        if (SessionManager.getInstance(context).getLoginInfo() != null) {
            UserApi userApi = ApiClient.create(context, UserApi.class);
            userApi.getLikeList(pageIndex, 20, 2)
                    .enqueue(new Callback<ApiResult<PageResult<DatedAlbumList>>>() {
                        @Override
                        public void onResponse(@NonNull Call<ApiResult<PageResult<DatedAlbumList>>> call,
                                      @NonNull Response<ApiResult<PageResult<DatedAlbumList>>> response) {
                            // Only a present result with code 0 is handled. Any other code only
                            // ends the load-more and leaves the list and pageIndex as they were.
                            if (response.body() != null && response.body().code == 0) {
                                // rows holds one DatedAlbumList per date group, each with its own
                                // article list.
                                List<DatedAlbumList> data = response.body().data.rows;
                                if (data == null || data.size() == 0) {
                                    // 接口返回0条数据代表没有更多数据
                                    if(isRefresh){
                                        ToastHelper.show(getContext(), "无更多数据");
                                    }
                                    // finishLoadMore runs on every response, empty or not, and on
                                    // failed calls.
                                    finishLoadMore();

                                    // A false isRefresh means this was the first page, so the
                                    // whole list gives way to the empty view. On a load-more, the
                                    // rows already shown stay and only the toast above appears.
                                    if(!isRefresh){
                                        ViewUtils.show(noDataContainer);
                                        ViewUtils.hide(refreshLayout);
                                        ViewUtils.hide(exceptionContainer);

                                        // Chooses icon and text by resourceType; each of the three
                                        // callbacks carries this same choice for all three types.
                                        if (resourceType == SUPPORT_TYPE) {
                                            if (noDataIcon != null)
                                                noDataIcon.setBackgroundResource(R.mipmap.fragment_hybrid_support_blank);
                                            if (noDataText != null)
                                                noDataText.setText("你还没有赞过文章哦~");
                                        } else if (resourceType == VIEWED_TYPE) {
                                            if (noDataIcon != null)
                                                noDataIcon.setBackgroundResource(R.mipmap.fragment_hybrid_view_blank);
                                            if (noDataText != null)
                                                noDataText.setText("你还没有看过文章哦~");
                                        } else if (resourceType == COLLECTED_TYPE) {
                                            if (noDataIcon != null)
                                                noDataIcon.setBackgroundResource(R.mipmap.fragment_hybrid_collected_blank);
                                            if (noDataText != null)
                                                noDataText.setText("你还没有收藏过文章哦~");
                                        }
                                    }
                                }else {
                                    // Non-empty page: end the footer first, then advance the page
                                    // count and add this page's sections.
                                    finishLoadMore();
                                    // Qualified because the final parameter pageIndex shadows the
                                    // field; the parameter stays the page just loaded, and the
                                    // field carries the next page to onLoadMore.
                                    HybridArticleFragment.this.pageIndex++;
                                    if (data == null || data.size() == 0) return;
                                    if (adapter != null) {
                                        for (int i = 0; i < data.size(); i++) {
                                            // Each date group becomes one section, with its
                                            // createDate as header title and its dataList as rows.
                                            // Two groups with 3 and 5 articles add two sections
                                            // and 8 rows.
                                            adapter.a(new ArticleAdapter(data.get(i).createDate, data.get(i).dataList));
                                        }
                                        // A single full notify after every section of the page has
                                        // been added.
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                            } else {
                                // Null body or a non-zero code.
                                finishLoadMore();
                            }

                        }

                        // A failed call only ends the load-more and leaves pageIndex unchanged.
                        @Override
                        public void onFailure(@NonNull Call<ApiResult<PageResult<DatedAlbumList>>> call,
                                      @NonNull Throwable t) {
                            finishLoadMore();
                        }
                    });
        }
    }

    /**
     * Same flow as loadSupportList, but it requests the browse list. Each response branch affects
     * the views and pageIndex in the same way, and nothing happens without login info.
     */
    private void loadViewedList(Context context, final int pageIndex, final boolean isRefresh) {
        if (SessionManager.getInstance(context).getLoginInfo() != null) {
            UserApi userApi = ApiClient.create(context, UserApi.class);
            userApi.getBrowseList(pageIndex, 20, 2)
                    .enqueue(new Callback<ApiResult<PageResult<DatedAlbumList>>>() {
                        @Override
                        public void onResponse(@NonNull Call<ApiResult<PageResult<DatedAlbumList>>> call,
                                      @NonNull Response<ApiResult<PageResult<DatedAlbumList>>> response) {
                            if (response.body() != null && response.body().code == 0) {
                                List<DatedAlbumList> data = response.body().data.rows;

                                if (data == null || data.size() == 0) {
                                    // 接口返回0条数据代表没有更多数据
                                    if(isRefresh){
                                        ToastHelper.show(getContext(), "无更多数据");
                                    }
                                    finishLoadMore();

                                    // First page empty: empty view shown. An empty load-more keeps
                                    // the list and only the toast is shown.
                                    if(!isRefresh){
                                        ViewUtils.show(noDataContainer);
                                        ViewUtils.hide(refreshLayout);
                                        ViewUtils.hide(exceptionContainer);

                                        if (resourceType == SUPPORT_TYPE) {
                                            if (noDataIcon != null)
                                                noDataIcon.setBackgroundResource(R.mipmap.fragment_hybrid_support_blank);
                                            if (noDataText != null)
                                                noDataText.setText("你还没有赞过文章哦~");
                                        } else if (resourceType == VIEWED_TYPE) {
                                            if (noDataIcon != null)
                                                noDataIcon.setBackgroundResource(R.mipmap.fragment_hybrid_view_blank);
                                            if (noDataText != null)
                                                noDataText.setText("你还没有看过文章哦~");
                                        } else if (resourceType == COLLECTED_TYPE) {
                                            if (noDataIcon != null)
                                                noDataIcon.setBackgroundResource(R.mipmap.fragment_hybrid_collected_blank);
                                            if (noDataText != null)
                                                noDataText.setText("你还没有收藏过文章哦~");
                                        }
                                    }

                                }else {
                                    finishLoadMore();
                                    // Advances the field, not the final parameter of the same
                                    // name, so the next onLoadMore asks for the following page.
                                    HybridArticleFragment.this.pageIndex++;
                                    if (data == null || data.size() == 0) return;
                                    if (adapter != null) {
                                        for (int i = 0; i < data.size(); i++) {
                                            // One section per date group, titled by its
                                            // createDate.
                                            adapter.a(new ArticleAdapter(data.get(i).createDate, data.get(i).dataList));
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                            } else {
                                // Null body or non-zero code: footer ends and the page count
                                // stays.
                                finishLoadMore();
                            }

                        }

                        // Request failed: footer ends and pageIndex is unchanged, so a retry asks
                        // for the same page.
                        @Override
                        public void onFailure(@NonNull Call<ApiResult<PageResult<DatedAlbumList>>> call,
                                      @NonNull Throwable t) {
                            finishLoadMore();
                        }
                    });
        }
    }

    /**
     * Same flow as loadSupportList, but it requests the favorite list; it also does nothing
     * without login info.
     */
    private void loadCollectedList(Context context, final int pageIndex, final boolean isRefresh) {
        if (SessionManager.getInstance(context).getLoginInfo() != null) {
            UserApi userApi = ApiClient.create(context, UserApi.class);
            userApi.getFavoriteList(pageIndex, 20, 2)
                    .enqueue(new Callback<ApiResult<PageResult<DatedAlbumList>>>() {
                        @Override
                        public void onResponse(@NonNull Call<ApiResult<PageResult<DatedAlbumList>>> call,
                                      @NonNull Response<ApiResult<PageResult<DatedAlbumList>>> response) {
                            if (response.body() != null && response.body().code == 0) {
                                List<DatedAlbumList> data = response.body().data.rows;

                                if (data == null || data.size() == 0) {
                                    // 接口返回0条数据代表没有更多数据
                                    if(isRefresh){
                                        ToastHelper.show(getContext(), "无更多数据");
                                    }
                                    finishLoadMore();

                                    // Empty first page swaps the list for the empty view; an empty
                                    // load-more keeps the list.
                                    if(!isRefresh){
                                        ViewUtils.show(noDataContainer);
                                        ViewUtils.hide(refreshLayout);
                                        ViewUtils.hide(exceptionContainer);

                                        if (resourceType == SUPPORT_TYPE) {
                                            if (noDataIcon != null)
                                                noDataIcon.setBackgroundResource(R.mipmap.fragment_hybrid_support_blank);
                                            if (noDataText != null)
                                                noDataText.setText("你还没有赞过文章哦~");
                                        } else if (resourceType == VIEWED_TYPE) {
                                            if (noDataIcon != null)
                                                noDataIcon.setBackgroundResource(R.mipmap.fragment_hybrid_view_blank);
                                            if (noDataText != null)
                                                noDataText.setText("你还没有看过文章哦~");
                                        } else if (resourceType == COLLECTED_TYPE) {
                                            if (noDataIcon != null)
                                                noDataIcon.setBackgroundResource(R.mipmap.fragment_hybrid_collected_blank);
                                            if (noDataText != null)
                                                noDataText.setText("你还没有收藏过文章哦~");
                                        }
                                    }
                                }else {
                                    finishLoadMore();
                                    // Field, not parameter, so the next load-more asks for page
                                    // pageIndex + 1.
                                    HybridArticleFragment.this.pageIndex++;
                                    if (data == null || data.size() == 0) return;
                                    if (adapter != null) {
                                        for (int i = 0; i < data.size(); i++) {
                                            // One section per date group, with createDate as its
                                            // header title.
                                            adapter.a(new ArticleAdapter(data.get(i).createDate, data.get(i).dataList));
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                // Null body or non-zero code ends the footer only.
                                finishLoadMore();
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<ApiResult<PageResult<DatedAlbumList>>> call,
                                      @NonNull Throwable t) {
                            // Failed call: footer ends, page count unchanged.
                            finishLoadMore();
                        }
                    });
        }
    }

    /**
     * The footer calls this; it requests the page pageIndex now holds, passing isRefresh true so
     * that an empty result gives a toast and keeps the rows already shown.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // An offline load-more still calls finishLoadMore. pageIndex is left as is, so the same page is
        // asked for next time.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastHelper.showToast(getContext(), R.string.common_network_unavailable);
            finishLoadMore();
            return;
        }

        // Uses the field pageIndex, which callbacks advance only after a non-empty page.
        loadData(getContext(), pageIndex, true);
    }

    /**
     * Every load path ends the footer through this method. The null check covers any call made
     * before onCreateView has assigned refreshLayout.
     */
    private void finishLoadMore() {
		if (refreshLayout != null) {
			refreshLayout.finishLoadMore();
		}
	}

    /**
     * One dated section: a header showing title and one row per AlbumBrief. The super call passes
     * the item layout through a and the header layout through b in b_2's chained calls. The
     * overrides below create and bind row holders and header holders.
     */
    final class ArticleAdapter extends d_2 {

        /**
         * The group's createDate string, shown in the section header.
         */
        final String        title;
        /**
         * The group's dataList; rows are read from it by index.
         */
        final List<AlbumBrief> articles;

        ArticleAdapter(String title, List<AlbumBrief> articles) {
			super(b_2.a()
				              .a(R.layout.fragment_hybrid_item)
				              .b(R.layout.fragment_hybrid_header)
				              .a());
            this.title = title;
            this.articles = articles;
        }

        /**
         * Row count of this section, so a group with 3 articles reports 3.
         */
        @Override
        public int a() {
            return articles.size();
        }

        /**
         * Creates the row holder; the cast in the two-argument bind expects a holder made here.
         */
        @Override
        public RecyclerView.ViewHolder a(View view) {
            return new ItemViewHolder(view);
        }

        /**
         * location indexes articles directly, from 0 to a() - 1. A new listener is set on each
         * bind, so a reused row opens the article it now shows, held in the final itemData.
         */
        @Override
        public void a(RecyclerView.ViewHolder holder, int location) {
            ItemViewHolder item = (ItemViewHolder) holder;
            final AlbumBrief itemData = articles.get(location);
            item.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Instrumentation enter and exit calls wrap all of the click work.
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                    // The detail screen receives only the item id under BaseDetailActivity's extra
                    // key.
                    intent.putExtra(BaseDetailActivity.EXTRA_RESOURCE_ID, itemData.itemId);
                    getActivity().startActivity(intent);
                    // Only the liked list logs its own event; viewed and collected both log the
                    // viewed-list event.
                    if (resourceType == SUPPORT_TYPE) {
                        Analytics.trackEvent(getActivity(), "me_support_list_item");
                    } else {
                        Analytics.trackEvent(getActivity(), "me_viewed_list_item");
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            // Cover and avatar load through GlideImageLoader from the item's URLs; title and
            // nickname are set directly.
            GlideImageLoader.loadImageWithPlaceholder(getContext(), item.coverImage, itemData.coverImgUrl, 0);
            item.title.setText(itemData.title);
            GlideImageLoader.loadImageWithPlaceholder(getContext(), item.avatarImage, itemData.avatarUrl, 0);
            item.nicknameText.setText(itemData.nickname);

        }

        /**
         * Creates the header holder; the cast in the one-argument bind expects a holder made here.
         */
        @Override
        public RecyclerView.ViewHolder b(View view) {
            return new HeaderViewHolder(view);
        }

        /**
         * Puts this section's date string into the header.
         */
        @Override
        public void a(RecyclerView.ViewHolder holder) {
            HeaderViewHolder header = (HeaderViewHolder) holder;
            header.headerTitle.setText(title);
        }
    }

    /**
     * Holds the section header's tvTitle view, looked up once when the holder is made.
     */
    final class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView headerTitle;

        HeaderViewHolder(View itemView) {
            super(itemView);
            headerTitle = itemView.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Holds one article row's cover, title, round avatar and nickname views, looked up once per
     * created view.
     */
    final class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView  coverImage;
        TextView title;
        CircleImageView avatarImage;
        TextView       nicknameText;
        /**
         * Its own reference to the row view, the same object passed to the ViewHolder constructor.
         */
        private final View itemView;

        ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            coverImage = itemView.findViewById(R.id.fragment_hybrid_common_item_cover_image);
            title = itemView.findViewById(R.id.fragment_hybrid_common_item_title);
            avatarImage = itemView.findViewById(R.id.fragment_hybrid_common_item_page_view_user_avatar_image);
            nicknameText = itemView.findViewById(R.id.fragment_hybrid_common_item_user_nickname);
        }
    }

    /**
     * Tracing starts before super.onCreate so that the base class work is covered, and it ends
     * after it.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
	}

	/**
	 * Resume tracing begins before super.onResume and ends after it.
	 */
	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.weldalor.readmi.ui.fragment.HybridArticleFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.weldalor.readmi.ui.fragment.HybridArticleFragment");
	}

		/**
		 * Reports whether the fragment is visible to the pause tracking before super.onPause runs.
		 */
		@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this.isVisible());
		super.onPause();
	}

	/**
	 * Start tracing brackets super.onStart, like the other lifecycle hooks.
	 */
	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.weldalor.readmi.ui.fragment.HybridArticleFragment");
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.weldalor.readmi.ui.fragment.HybridArticleFragment");
	}

	}
