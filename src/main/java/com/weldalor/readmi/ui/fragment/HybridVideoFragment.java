/*
 * Shows a signed-in user's liked, browsed or favorited videos as a list grouped by date, loading
 * 20 per request as the user pulls the footer. newInstance stores which list to show, and
 * onCreateView reads it into resourceType, wires the list and footer, and then either shows the
 * offline view or requests page 1. loadData routes to one of three loaders with identical response
 * handling. A page with rows adds one VideoSectionAdapter per date group to adapter and advances
 * page, and an empty first page swaps in the no-data view. Each response or failure stops the
 * footer, and tapping an item opens its detail screen.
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

import com.brilanex.mediaselector.util.ViewUtils;
import com.weldalor.readmi.R;
import com.weldalor.readmi.api.UserApi;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.common.GlideImageLoader;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.model.AlbumBrief;
import com.weldalor.readmi.model.DatedAlbumList;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.ui.activity.VideoDetailActivity;
import com.weldalor.readmi.ui.activity.base.BaseDetailActivity;
import com.weldalor.readmi.ui.fragment.userlist.BaseFragment;
import com.weldalor.readmi.util.NetworkUtils;
import com.weldalor.readmi.toast.ToastHelper;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is also the load-more listener of its own refresh layout, so onLoadMore below is
 * what a footer pull triggers.
 */
@NBSInstrumented
public final class HybridVideoFragment extends BaseFragment implements com.scwang.smart.refresh.layout.listener.OnLoadMoreListener {

    /**
     * whichResource is stored under the key that onCreateView reads back. 0, 1 and 2 select the
     * getLikeList, getBrowseList and getFavoriteList requests, and any other value makes loadData
     * send nothing.
     */
    public static HybridVideoFragment newInstance(final int whichResource) {
        HybridVideoFragment fragment = new HybridVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("which_hybrid_resource", whichResource);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This NBS begin call is matched by an end call on both return paths below, including the
        // offline one.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.weldalor.readmi.ui.fragment.HybridVideoFragment", container);
        View rootView = inflater.inflate(R.layout.fragment_hybrid, container, false);

        // Expects the argument bundle written by newInstance. resourceType is set here, before any
        // request or bind can read it.
        this.resourceType = getArguments().getInt("which_hybrid_resource");
        RecyclerView recyclerView = rootView.findViewById(R.id.fragment_hybrid_album_list_recycleview);
        refreshLayout = rootView.findViewById(R.id.fragment_hybrid_album_swipe_refresh);
        // Pull-to-refresh is off, so only the load-more footer is used, and this fragment handles
        // its events.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        refreshLayout.setOnLoadMoreListener(this);

        // A new adapter and page 1 are set on every view creation, so a recreated view starts
        // again from the first page.
        this.adapter = new a.a.a.a.c_2();
        this.page = 1;
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The list (refreshLayout), the no-data view and the exception view are toggled together
        // by the offline branch and the loaders, so only one of the three is shown.
        noDataContainer = rootView.findViewById(R.id.common_no_data_container);
        noDataIcon = rootView.findViewById(R.id.common_no_data_icon);
        noDataText = rootView.findViewById(R.id.common_no_data_copy_writing);
        exceptionContainer = rootView.findViewById(R.id.common_exception_container);

        // When offline, only the exception view is shown and no first request is sent.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ViewUtils.show(exceptionContainer);
            ViewUtils.hide(refreshLayout);
            ViewUtils.hide(noDataContainer);
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.weldalor.readmi.ui.fragment.HybridVideoFragment");
            return rootView;
        }

        // First load: loadMore is false, so an empty result shows the no-data view instead of a
        // toast.
        loadData(getContext(), page, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.weldalor.readmi.ui.fragment.HybridVideoFragment");
        return rootView;
    }



    /**
     * The page parameter shadows the field, and the callbacks advance the field through
     * HybridVideoFragment.this.page. A resourceType other than 0, 1 or 2 sends nothing and leaves
     * the footer as it is.
     */
    private void loadData(Context context, int page, boolean loadMore) {
        if (resourceType == 0) {
            loadSupportList(context, page, loadMore);
        } else if (resourceType == 1) {
            loadViewedList(context, page, loadMore);
        } else if (resourceType == 2) {
            loadCollectedList(context, page, loadMore);
        }
    }

    private void loadSupportList(Context context, int page, boolean loadMore) {
        // Without login info the method returns before any request is built.
        if (SessionManager.getInstance(context).getLoginInfo() == null) {
            return;
        }
        // Sends one asynchronous request for pageSize rows. Retrofit delivers the callback on the
        // Android main thread, which the view changes inside it depend on.
        ApiClient.create(context, UserApi.class)
                .getLikeList(page, pageSize, 1)
                .enqueue(new Callback<ApiResult<PageResult<DatedAlbumList>>>() {
                    @Override
                    public void onResponse(Call<ApiResult<PageResult<DatedAlbumList>>> call, Response<ApiResult<PageResult<DatedAlbumList>>> response) {
                        // Only code 0 with a body is handled. Any other code, a null body or a
                        // failure only stops the load-more footer.
                        if (response.body() != null && response.body().code == 0) {
                            // Each row is one date group: createDate becomes a section title and
                            // dataList its videos.
                            final List<DatedAlbumList> rows = response.body().data.rows;
                            // An empty or missing page leaves page unchanged, so the next footer
                            // pull asks for the same page again. Example: pages 1 and 2 returned
                            // rows, so page is 3; page 3 comes back empty, and the next pull
                            // requests page 3 again.
                            if (rows == null || rows.size() == 0) {
                                if (loadMore) {
                                    // The toast appears only on a footer pull.
                                    ToastHelper.show(getContext(), "无更多数据");
                                }
                                finishLoadMore();
                                // Only an empty first load replaces the list with the no-data
                                // view. An empty footer pull keeps the rows already shown.
                                if (!loadMore) {  //展示无数据的内容
                                    ViewUtils.show(noDataContainer);
                                    ViewUtils.hide(refreshLayout);
                                    ViewUtils.hide(exceptionContainer);
                                    // The icon and text follow resourceType: the support, view or
                                    // collected blank image for 0, 1 or 2. Each view is
                                    // null-checked before use.
                                    if (resourceType == 0) {
                                        if (noDataIcon != null) {
                                            noDataIcon.setBackgroundResource(R.mipmap.fragment_hybrid_support_blank);
                                        }
                                        if (noDataText != null) {
                                            noDataText.setText("你还没有赞过视频哦~");
                                        }
                                    } else if (resourceType == 1) {
                                        if (noDataIcon != null) {
                                            noDataIcon.setBackgroundResource(R.mipmap.fragment_hybrid_view_blank);
                                        }
                                        if (noDataText != null) {
                                            noDataText.setText("你还没有看过视频哦~");
                                        }
                                    } else if (resourceType == 2) {
                                        if (noDataIcon != null) {
                                            noDataIcon.setBackgroundResource(R.mipmap.fragment_hybrid_collected_blank);
                                        }
                                        if (noDataText != null) {
                                            noDataText.setText("你还没有收藏过视频哦~");
                                        }
                                    }
                                }
                                return;
                            }
                            // Example: page is 1 and 20 rows come back; the footer stops and page
                            // becomes 2, which the next onLoadMore passes to loadData.
                            finishLoadMore();
                            HybridVideoFragment.this.page++;
                            if (rows == null || rows.size() == 0) {
                                return;
                            }
                            if (adapter != null) {
                                for (int i = 0; i < rows.size(); i++) {
                                    // Each row becomes one VideoSectionAdapter and is handed to
                                    // adapter.a in response order.
                                    adapter.a(new VideoSectionAdapter(rows.get(i).createDate, rows.get(i).dataList));
                                }
                                // One notifyDataSetChanged is called after the whole page, not
                                // once per section.
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            finishLoadMore();
                        }
                    }

                    // Request failures produce no toast and only stop the load-more footer.
                    @Override
                    public void onFailure(Call<ApiResult<PageResult<DatedAlbumList>>> call, Throwable t) {
                        finishLoadMore();
                    }
                });
    }

    /**
     * Same flow as loadSupportList, with the getBrowseList request and identical response
     * handling.
     */
    private void loadViewedList(Context context, int page, boolean loadMore) {
        if (SessionManager.getInstance(context).getLoginInfo() == null) {
            return;
        }
        ApiClient.create(context, UserApi.class)
                .getBrowseList(page, pageSize, 1)
                .enqueue(new Callback<ApiResult<PageResult<DatedAlbumList>>>() {
                    @Override
                    public void onResponse(Call<ApiResult<PageResult<DatedAlbumList>>> call, Response<ApiResult<PageResult<DatedAlbumList>>> response) {
                        if (response.body() != null && response.body().code == 0) {
                            final List<DatedAlbumList> rows = response.body().data.rows;
                            if (rows == null || rows.size() == 0) {
                                if (loadMore) {
                                    ToastHelper.show(getContext(), "无更多数据");
                                }
                                finishLoadMore();
                                if (!loadMore) {  //展示无数据的内容
                                    ViewUtils.show(noDataContainer);
                                    ViewUtils.hide(refreshLayout);
                                    ViewUtils.hide(exceptionContainer);
                                    if (resourceType == 0) {
                                        if (noDataIcon != null) {
                                            noDataIcon.setBackgroundResource(R.mipmap.fragment_hybrid_support_blank);
                                        }
                                        if (noDataText != null) {
                                            noDataText.setText("你还没有赞过视频哦~");
                                        }
                                    } else if (resourceType == 1) {
                                        if (noDataIcon != null) {
                                            noDataIcon.setBackgroundResource(R.mipmap.fragment_hybrid_view_blank);
                                        }
                                        if (noDataText != null) {
                                            noDataText.setText("你还没有看过视频哦~");
                                        }
                                    } else if (resourceType == 2) {
                                        if (noDataIcon != null) {
                                            noDataIcon.setBackgroundResource(R.mipmap.fragment_hybrid_collected_blank);
                                        }
                                        if (noDataText != null) {
                                            noDataText.setText("你还没有收藏过视频哦~");
                                        }
                                    }
                                }
                                return;
                            }
                            finishLoadMore();
                            HybridVideoFragment.this.page++;
                            if (rows == null || rows.size() == 0) {
                                return;
                            }
                            if (adapter != null) {
                                for (int i = 0; i < rows.size(); i++) {
                                    adapter.a(new VideoSectionAdapter(rows.get(i).createDate, rows.get(i).dataList));
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            finishLoadMore();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResult<PageResult<DatedAlbumList>>> call, Throwable t) {
                        finishLoadMore();
                    }
                });

    }

    /**
     * Same flow again, with the getFavoriteList request.
     */
    private void loadCollectedList(Context context, int page, boolean loadMore) {
        if (SessionManager.getInstance(context).getLoginInfo() == null) {
            return;
        }
        ApiClient.create(context, UserApi.class)
                .getFavoriteList(page, pageSize, 1)
                .enqueue(new Callback<ApiResult<PageResult<DatedAlbumList>>>() {
                    @Override
                    public void onResponse(Call<ApiResult<PageResult<DatedAlbumList>>> call, Response<ApiResult<PageResult<DatedAlbumList>>> response) {
                        if (response.body() != null && response.body().code == 0) {
                            final List<DatedAlbumList> rows = response.body().data.rows;
                            if (rows == null || rows.size() == 0) {
                                if (loadMore) {
                                    ToastHelper.show(getContext(), "无更多数据");
                                }
                                finishLoadMore();
                                if (!loadMore) {  //展示无数据的内容
                                    ViewUtils.show(noDataContainer);
                                    ViewUtils.hide(refreshLayout);
                                    ViewUtils.hide(exceptionContainer);
                                    if (resourceType == 0) {
                                        if (noDataIcon != null) {
                                            noDataIcon.setBackgroundResource(R.mipmap.fragment_hybrid_support_blank);
                                        }
                                        if (noDataText != null) {
                                            noDataText.setText("你还没有赞过视频哦~");
                                        }
                                    } else if (resourceType == 1) {
                                        if (noDataIcon != null) {
                                            noDataIcon.setBackgroundResource(R.mipmap.fragment_hybrid_view_blank);
                                        }
                                        if (noDataText != null) {
                                            noDataText.setText("你还没有看过视频哦~");
                                        }
                                    } else if (resourceType == 2) {
                                        if (noDataIcon != null) {
                                            noDataIcon.setBackgroundResource(R.mipmap.fragment_hybrid_collected_blank);
                                        }
                                        if (noDataText != null) {
                                            noDataText.setText("你还没有收藏过视频哦~");
                                        }
                                    }
                                }
                                return;
                            }
                            finishLoadMore();
                            HybridVideoFragment.this.page++;
                            if (rows == null || rows.size() == 0) {
                                return;
                            }
                            if (adapter != null) {
                                for (int i = 0; i < rows.size(); i++) {
                                    adapter.a(new VideoSectionAdapter(rows.get(i).createDate, rows.get(i).dataList));
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            finishLoadMore();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResult<PageResult<DatedAlbumList>>> call, Throwable t) {
                        finishLoadMore();
                    }
                });
    }

    /**
     * Every response and failure ends here. The null check lets it run even when refreshLayout was
     * never assigned.
     */
    private void finishLoadMore() {
        if (refreshLayout != null) {
            refreshLayout.finishLoadMore();  //停止加载更多
        }
    }

    /**
     * Each footer pull checks the network again. Offline shows a toast and stops the footer at
     * once. Online loads the current page with loadMore set to true, so an empty reply shows a
     * toast instead of the no-data view.
     */
    @Override
    public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastHelper.showRes(getContext(), R.string.common_network_unavailable);
            finishLoadMore();
        } else {
            loadData(getContext(), page, true);
        }
    }

    // 用于 RecycleView Header 展示
    final class HeaderViewHolder extends RecyclerView.ViewHolder {

        /**
         * The section header binding sets this view to the section's createDate.
         */
        private final TextView headerTitle;

        HeaderViewHolder(final View view) {
            super(view);
            headerTitle = view.findViewById(R.id.tvTitle);
        }
    }

    // RecycleView 按日期分组的视频列表
    final class VideoSectionAdapter extends a.a.a.a.d_2 {

        /**
         * The videos of one date group, read by both the count override and the item binding.
         */
        private final List<AlbumBrief> videos;

        /**
         * Header text, taken from the row's createDate.
         */
        private final String sectionTitle;

        VideoSectionAdapter(final String videoTitle, final List<AlbumBrief> videos) {
            // The superclass argument is built from the fragment_hybrid_item and
            // fragment_hybrid_header layout ids through the a.a.a.a.b_2 chain.
            super(a.a.a.a.b_2.a().a(R.layout.fragment_hybrid_item).b(R.layout.fragment_hybrid_header).a());
            this.sectionTitle = videoTitle;
            this.videos = videos;
        }

        @Override
        public int a() {
            return videos.size();
        }

        @Override
        public RecyclerView.ViewHolder a(final View view) {
            // Wraps a row view in a VideoItemViewHolder, which the item binding below casts back
            // to.
            return new VideoItemViewHolder(view);
        }

        @Override
        public void a(final RecyclerView.ViewHolder viewHolder, final int position) {
            // The cast works only for holders made by the override above, and position indexes
            // this section's own videos list.
            final VideoItemViewHolder holder = (VideoItemViewHolder) viewHolder;
            final AlbumBrief video = videos.get(position);
            // A new listener is set on each bind, so a recycled view opens the video it currently
            // shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The detail screen receives only the video's itemId.
                    Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                    intent.putExtra(BaseDetailActivity.EXTRA_RESOURCE_ID, video.itemId);
                    getActivity().startActivity(intent);
                    // The analytics event is me_support_list_item for resourceType 0, and
                    // me_viewed_list_item for both 1 and 2.
                    if (resourceType == 0) {
                        Analytics.trackEvent(getActivity(), "me_support_list_item");
                    } else {
                        Analytics.trackEvent(getActivity(), "me_viewed_list_item");
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            // Cover and avatar are loaded through GlideImageLoader, while title and nickname are
            // set as plain text.
            GlideImageLoader.loadImageWithPlaceholder(getContext(), holder.coverImage, video.coverImgUrl, 0);
            holder.titleText.setText(video.title);
            GlideImageLoader.loadImageWithPlaceholder(getContext(), holder.avatarImage, video.avatarUrl, 0);
            holder.nicknameText.setText(video.nickname);
        }

        @Override
        public RecyclerView.ViewHolder b(View view) {
            // Wraps a header view in a HeaderViewHolder, which the header binding below casts back
            // to.
            return new HeaderViewHolder(view);
        }

        @Override
        public void a(final RecyclerView.ViewHolder holder) {
            // Sets the header to this section's date text.
            final HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            viewHolder.headerTitle.setText(sectionTitle);
        }
    }

    // RecycleView Item
    final class VideoItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Keeps the view passed to super. It hides the inherited itemView field but refers to the
         * same view.
         */
        private final View itemView;

        ImageView coverImage;

        TextView titleText;

        CircleImageView avatarImage;

        TextView nicknameText;

        VideoItemViewHolder(final View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.coverImage = itemView.findViewById(R.id.fragment_hybrid_common_item_cover_image);
            this.titleText = itemView.findViewById(R.id.fragment_hybrid_common_item_title);
            this.avatarImage = itemView.findViewById(R.id.fragment_hybrid_common_item_page_view_user_avatar_image);
            this.nicknameText = itemView.findViewById(R.id.fragment_hybrid_common_item_user_nickname);
        }
    }

    /**
     * The next page to request. It starts at 1, is reset in onCreateView and rises only after a
     * page that has rows.
     */
    private int page = 1;

    /**
     * Rows per request, sent with each of the three list calls.
     */
    private final int pageSize = 20;

    /**
     * Receives one VideoSectionAdapter per date group through a. It is recreated in onCreateView.
     */
    private a.a.a.a.c_2 adapter;

    private List<DatedAlbumList> videos = new ArrayList<>();

    /**
     * 0, 1 or 2 from the argument bundle. It picks the request, the no-data icon and text, and the
     * click analytics event.
     */
    private int resourceType;

    /**
     * Holds the list and its footer, and is hidden whenever the offline or no-data view is shown.
     */
    private SmartRefreshLayout refreshLayout;

    private ConstraintLayout noDataContainer;          //没有数据的容器

    private ImageView noDataIcon;                       //没有数据的图标

    private TextView noDataText;                        //没有数据的文字

    private ConstraintLayout exceptionContainer;       //异常的容器

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // NBS tracing starts before super.onCreate, and the end of onCreate is reported after it
        // returns.
        NBSTraceEngine.startTracingInFragment(HybridVideoFragment.this.getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(HybridVideoFragment.this.getClass().getName());
    }

    @Override
    public void onPause() {
        // The pause is reported together with the fragment's visibility before super.onPause runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(HybridVideoFragment.this.getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resume and start are each bracketed by NBS begin and end calls around the super call.
        NBSFragmentSession.fragmentSessionResumeBegin(HybridVideoFragment.this.getClass().getName(), "com.weldalor.readmi.ui.fragment.HybridVideoFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(HybridVideoFragment.this.getClass().getName(), "com.weldalor.readmi.ui.fragment.HybridVideoFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(HybridVideoFragment.this.getClass().getName(), "com.weldalor.readmi.ui.fragment.HybridVideoFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(HybridVideoFragment.this.getClass().getName(), "com.weldalor.readmi.ui.fragment.HybridVideoFragment");
    }
}
