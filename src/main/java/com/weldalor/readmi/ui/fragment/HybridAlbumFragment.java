/*
 * Shows one of three paged lists of the logged-in user's albums, chosen by an int argument: 0
 * liked, 1 viewed, 2 collected. newInstance stores that int, and onCreateView reads it, wires the
 * RecyclerView and the load-more footer, and requests the first page unless the network is down.
 * loadPage routes each request to one of three Retrofit loaders that share one body. Their
 * callbacks append each returned date group as a HybridAlbumAdapter section, advance the shared
 * page counter, and switch between the list, the no-data view and the error view. onLoadMore
 * requests the next page through the same path.
 */
package com.weldalor.readmi.ui.fragment;

import android.content.Context;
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
import com.weldalor.readmi.common.GlideImageLoader;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.model.AlbumBrief;
import com.weldalor.readmi.model.DatedAlbumList;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.ui.activity.PhotoAlbumActivity;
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

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@NBSInstrumented
public final class HybridAlbumFragment extends BaseFragment implements OnLoadMoreListener {
    /**
     * Bundle key written by newInstance and read by onCreateView. Both must use this one constant.
     */
    private static final String EXTRA_HYBRID_RESOURCE = "which_hybrid_resource";



    // UI references.
    private ConstraintLayout noDataContainer;
    /**
     * The error view. It is shown when the network is down at start or when the first request
     * fails. A failed load-more never shows it.
     */
    private ConstraintLayout exceptionContainer;
    /**
     * Holds the list and its load-more footer. Pull-to-refresh is turned off, so only load-more
     * drives requests. It is hidden whenever the no-data or error view is shown.
     */
    private SmartRefreshLayout refreshLayout;


    /**
     * Read from the arguments in onCreateView. loadPage and the no-data switch recognise only 0, 1
     * and 2, and any other value makes loadPage send nothing.
     */
    private int resourceType;
    /**
     * Recreated in every onCreateView. The load callbacks check it for null before appending
     * sections.
     */
    private a.a.a.a.c_2 adapter;
    private ImageView noDataIcon;
    private TextView noDataText;


    private List<DatedAlbumList> albums = new ArrayList<>();

    /**
     * The next page to request. It starts at 1, is reset in onCreateView, and only a reply with
     * rows advances it. Example: the first load asks for page 1 and a reply with rows moves the
     * counter to 2, so the first load-more asks for page 2. An empty or failed reply leaves it
     * unchanged, so a later load-more retries the same page number.
     */
    private int page = 1;

    /**
     * Use this factory method to create a new instance
     *
     * @param which 0:赞过的相册，1：看过的相册，2：收藏过的相册
     * @return A new instance of fragment HybridAlbumFragment.
     */
    public static HybridAlbumFragment newInstance(int which) {
        // This is the only path that sets the arguments. onCreateView calls getArguments() without
        // a null check, so the fragment has to be built here.
        HybridAlbumFragment fragment = new HybridAlbumFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_HYBRID_RESOURCE, which);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.weldalor.readmi.ui.fragment.HybridAlbumFragment", container);
        View view = inflater.inflate(R.layout.fragment_hybrid,
                container,
                false);
        // Bundle.getInt returns 0 for a missing key, so arguments without the key show the liked
        // list.
        resourceType =  getArguments().getInt(EXTRA_HYBRID_RESOURCE);

        // find ui
        RecyclerView listView = view.findViewById(R.id.fragment_hybrid_album_list_recycleview);
        refreshLayout = view.findViewById(R.id.fragment_hybrid_album_swipe_refresh);
        // Refresh is disabled because only the footer's load-more is handled. This class
        // implements OnLoadMoreListener and registers itself on the next lines.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        refreshLayout.setOnLoadMoreListener(this);
        adapter = new a.a.a.a.c_2();
        // Reset together with the new adapter, so a rebuilt view starts again from page 1 with no
        // sections.
        page = 1;

        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(adapter);


        noDataContainer = view.findViewById(R.id.common_no_data_container);
        noDataIcon = view.findViewById(R.id.common_no_data_icon);
        noDataText = view.findViewById(R.id.common_no_data_copy_writing);

        // exceptionContainer, noDataContainer and refreshLayout are swapped in groups of three:
        // each outcome shows one of them and hides the other two.
        exceptionContainer  = view.findViewById(R.id.common_exception_container);

        // request data
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ViewUtils.showView(exceptionContainer);
            ViewUtils.hideView(refreshLayout);
            ViewUtils.hideView(noDataContainer);
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                    "com.weldalor.readmi.ui.fragment.HybridAlbumFragment");
            return view;
        }


        // loadMore false marks a first load. An empty reply then shows the no-data view and a
        // failure shows the error view, where a load-more would only toast or keep the list.
        loadPage(getContext(), page, false);

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.weldalor.readmi.ui.fragment.HybridAlbumFragment");
        return view;
    }

    /**
     * Chooses the endpoint by resourceType. The page parameter shadows the field, and the
     * callbacks advance the field, not this copy.
     */
    private void loadPage(Context context, int page, boolean loadMore) {
        if (resourceType == 0) {
            loadSupportedPage(context, page, loadMore);
        } else if (resourceType == 1) {
            loadViewedPage(context, page, loadMore);
        } else if (resourceType == 2) {
            loadCollectedPage(context, page, loadMore);
        }
    }

    /**
     * Sends nothing when SessionManager has no login info, so a logged-out user sees no view
     * change and no request. Otherwise it enqueues getLikeList for the given page and handles the
     * reply on the callback.
     */
    private void loadSupportedPage(Context context, int page, boolean loadMore) {
        if (SessionManager.getInstance(context).getLoginInfo() != null) {
            UserApi userApi = ApiClient.create(context, UserApi.class);
            userApi.getLikeList(page, 20, 3).enqueue(new Callback<ApiResult<PageResult<DatedAlbumList>>>() {
                @Override
                public void onResponse(Call<ApiResult<PageResult<DatedAlbumList>>> call,
                                      Response<ApiResult<PageResult<DatedAlbumList>>> response) {
                    // A null body or a non-zero code only ends the load-more footer.
                    finishLoadMore();
                    // Only a body whose code is 0 is read. Any other response changes no view.
                    if (response.body() != null && response.body().code == 0) {
                        List<DatedAlbumList> datedAlbumLists = response.body().data.rows;
                        // Non-empty rows take the append path. Null or empty rows take the else
                        // branch, which tells a first load apart from a load-more.
                        if (datedAlbumLists != null && datedAlbumLists.size() != 0) {
                            // finishLoadMore runs on both the data path and the empty path.
                            finishLoadMore();

                            // increase page number
                            HybridAlbumFragment.this.page++;

                            if (datedAlbumLists == null || datedAlbumLists.size() == 0) {
                                return;
                            }

                            // Each DatedAlbumList becomes one section whose createDate is the
                            // header text and whose dataList are the rows. Sections are passed to
                            // adapter.a in server order, and one notifyDataSetChanged then redraws
                            // the whole list.
                            if (adapter != null) {

                                for (int i = 0; i < datedAlbumLists.size(); i++) {
                                    adapter.a(new HybridAlbumAdapter(datedAlbumLists.get(i).createDate,
                                            datedAlbumLists.get(i).dataList));
                                }

                                adapter.notifyDataSetChanged();
                            }

                        } else {
                            // During load-more, an empty page only shows a no-more-data toast and
                            // keeps the existing list. During the first load it means the user has
                            // no entries of this kind.
                            if (loadMore) {
                                ToastHelper.showToast(getContext(), "无更多数据");
                            }
                            finishLoadMore();
                            if (!loadMore) {
                                ViewUtils.showView(noDataContainer);
                                ViewUtils.hideView(refreshLayout);
                                ViewUtils.hideView(exceptionContainer);
                                // The icon and message are picked by resourceType, so one block
                                // serves all three lists. The null checks skip a view that
                                // findViewById did not find.
                                switch (resourceType) {
                                    case 0:
                                        if (noDataIcon != null) {
                                            noDataIcon.setBackgroundResource(R.mipmap.fragment_hybrid_support_blank);
                                        }
                                        if (noDataText != null) {
                                            noDataText.setText("你还没有赞过相册哦~");
                                        }

                                        break;

                                    case 1:
                                        if (noDataIcon != null) {
                                            noDataIcon.setBackgroundResource(R.mipmap.fragment_hybrid_view_blank);
                                        }
                                        if (noDataText != null) {
                                            noDataText.setText("你还没有看过相册哦~");
                                        }

                                        break;

                                    case 2:
                                        if (noDataIcon != null) {
                                            noDataIcon.setBackgroundResource(R.mipmap.fragment_hybrid_collected_blank);
                                        }
                                        if (noDataText != null) {
                                            noDataText.setText("你还没有收藏过相册哦~");
                                        }
                                        break;
                                }
                            }

                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResult<PageResult<DatedAlbumList>>> call, Throwable t) {
                    // Network or conversion failure. The footer is always closed, but only a
                    // first-load failure swaps in the error view. A failed load-more leaves the
                    // list as it was, and page is not advanced.
                    finishLoadMore();
                    if (!loadMore) {
                        ViewUtils.showView(exceptionContainer);
                        ViewUtils.hideView(refreshLayout);
                        ViewUtils.hideView(noDataContainer);
                    }
                }
            });
        }
    }

    /**
     * The same flow as loadSupportedPage, including the login check, page handling and view
     * switching, but calling getBrowseList for the viewed list.
     */
    private void loadViewedPage(Context context, int page, boolean loadMore) {
        if (SessionManager.getInstance(context).getLoginInfo() != null) {
            UserApi userApi = ApiClient.create(context, UserApi.class);
            userApi.getBrowseList(page, 20, 3).enqueue(new Callback<ApiResult<PageResult<DatedAlbumList>>>() {
                @Override
                public void onResponse(Call<ApiResult<PageResult<DatedAlbumList>>> call,
                                      Response<ApiResult<PageResult<DatedAlbumList>>> response) {
                    finishLoadMore();
                    // A code-0 body is the only success, as in the liked loader.
                    if (response.body() != null && response.body().code == 0) {
                        List<DatedAlbumList> datedAlbumLists = response.body().data.rows;
                        if (datedAlbumLists != null && datedAlbumLists.size() != 0) {
                            finishLoadMore();

                            // increase page number
                            HybridAlbumFragment.this.page++;

                            if (datedAlbumLists == null || datedAlbumLists.size() == 0) {
                                return;
                            }

                            if (adapter != null) {

                                for (int i = 0; i < datedAlbumLists.size(); i++) {
                                    adapter.a(new HybridAlbumAdapter(datedAlbumLists.get(i).createDate,
                                            datedAlbumLists.get(i).dataList));
                                }

                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            if (loadMore) {
                                ToastHelper.showToast(getContext(), "无更多数据");
                            }
                            finishLoadMore();
                            if (!loadMore) {
                                ViewUtils.showView(noDataContainer);
                                ViewUtils.hideView(refreshLayout);
                                ViewUtils.hideView(exceptionContainer);
                                switch (resourceType) {
                                    case 0:
                                        if (noDataIcon != null) {
                                            noDataIcon.setBackgroundResource(R.mipmap.fragment_hybrid_support_blank);
                                        }
                                        if (noDataText != null) {
                                            noDataText.setText("你还没有赞过相册哦~");
                                        }

                                        break;

                                    case 1:
                                        if (noDataIcon != null) {
                                            noDataIcon.setBackgroundResource(R.mipmap.fragment_hybrid_view_blank);
                                        }
                                        if (noDataText != null) {
                                            noDataText.setText("你还没有看过相册哦~");
                                        }

                                        break;

                                    case 2:
                                        if (noDataIcon != null) {
                                            noDataIcon.setBackgroundResource(R.mipmap.fragment_hybrid_collected_blank);
                                        }
                                        if (noDataText != null) {
                                            noDataText.setText("你还没有收藏过相册哦~");
                                        }
                                        break;
                                }
                            }
                        }
                    }

                }

                @Override
                public void onFailure(Call<ApiResult<PageResult<DatedAlbumList>>> call, Throwable t) {
                    finishLoadMore();
                    if (!loadMore) {
                        ViewUtils.showView(exceptionContainer);
                        ViewUtils.hideView(refreshLayout);
                        ViewUtils.hideView(noDataContainer);
                    }
                }
            });
        }
    }

    /**
     * The same flow as loadSupportedPage, but calling getFavoriteList for the collected list.
     */
    private void loadCollectedPage(Context context, int page, boolean loadMore) {
        if (SessionManager.getInstance(context).getLoginInfo() != null) {
            UserApi userApi = ApiClient.create(context, UserApi.class);
            userApi.getFavoriteList(page, 20, 3).enqueue(new Callback<ApiResult<PageResult<DatedAlbumList>>>() {
                @Override
                public void onResponse(Call<ApiResult<PageResult<DatedAlbumList>>> call,
                                      Response<ApiResult<PageResult<DatedAlbumList>>> response) {
                    finishLoadMore();
                    // A code-0 body is the only success, as in the other two loaders.
                    if (response.body() != null && response.body().code == 0) {
                        List<DatedAlbumList> datedAlbumLists = response.body().data.rows;
                        if (datedAlbumLists != null && datedAlbumLists.size() != 0) {
                            finishLoadMore();

                            // increase page number
                            HybridAlbumFragment.this.page++;

                            if (datedAlbumLists == null || datedAlbumLists.size() == 0) {
                                return;
                            }

                            if (adapter != null) {

                                for (int i = 0; i < datedAlbumLists.size(); i++) {
                                    adapter.a(new HybridAlbumAdapter(datedAlbumLists.get(i).createDate,
                                            datedAlbumLists.get(i).dataList));
                                }

                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            if (loadMore) {
                                ToastHelper.showToast(getContext(), "无更多数据");
                            }

                            finishLoadMore();
                            if (!loadMore) {
                                ViewUtils.showView(noDataContainer);
                                ViewUtils.hideView(refreshLayout);
                                ViewUtils.hideView(exceptionContainer);
                                switch (resourceType) {
                                    case 0:
                                        if (noDataIcon != null) {
                                            noDataIcon.setBackgroundResource(R.mipmap.fragment_hybrid_support_blank);
                                        }
                                        if (noDataText != null) {
                                            noDataText.setText("你还没有赞过相册哦~");
                                        }

                                        break;

                                    case 1:
                                        if (noDataIcon != null) {
                                            noDataIcon.setBackgroundResource(R.mipmap.fragment_hybrid_view_blank);
                                        }
                                        if (noDataText != null) {
                                            noDataText.setText("你还没有看过相册哦~");
                                        }

                                        break;

                                    case 2:
                                        if (noDataIcon != null) {
                                            noDataIcon.setBackgroundResource(R.mipmap.fragment_hybrid_collected_blank);
                                        }
                                        if (noDataText != null) {
                                            noDataText.setText("你还没有收藏过相册哦~");
                                        }
                                        break;
                                }
                            }

                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResult<PageResult<DatedAlbumList>>> call, Throwable t) {
                    finishLoadMore();
                    if (!loadMore) {
                        ViewUtils.showView(exceptionContainer);
                        ViewUtils.hideView(refreshLayout);
                        ViewUtils.hideView(noDataContainer);
                    }
                }
            });
        }
    }

    /**
     * Called by the footer when the user scrolls to the end. Without network it shows a toast and
     * ends the footer at once, so the loading indicator does not keep spinning. Otherwise it
     * requests the current page field with loadMore true.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastHelper.showRes(getContext(), R.string.common_network_unavailable);
            finishLoadMore();
            return;
        }

        loadPage(getContext(), page, true);
    }

    /**
     * Null-safe wrapper that every load outcome calls to end the footer's loading state.
     */
    private void finishLoadMore() {
        if (refreshLayout != null) {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.weldalor.readmi.ui.fragment.HybridAlbumFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.weldalor.readmi.ui.fragment.HybridAlbumFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.weldalor.readmi.ui.fragment.HybridAlbumFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.weldalor.readmi.ui.fragment.HybridAlbumFragment");
    }


    /**
     * One dated section of the list. headerTitle fills the section header and albumItems fill its
     * rows. The overridden a and b methods give the row count, build the holders and bind them.
     */
    final class HybridAlbumAdapter extends a.a.a.a.d_2 {
        final String headerTitle;
        final List<AlbumBrief> albumItems;


        HybridAlbumAdapter(String createDate, List<AlbumBrief> dataList) {
            // The row layout fragment_hybrid_item and the header layout fragment_hybrid_header are
            // passed to the superclass constructor through the a.a.a.a.b_2 call chain.
            super(a.a.a.a.b_2.a().a(R.layout.fragment_hybrid_item).b(R.layout.fragment_hybrid_header).a());
            this.headerTitle = createDate;
            this.albumItems = dataList;
        }

        /**
         * Returns the number of albums in this section, taken from albumItems.
         */
        @Override
        public int a() {
            return albumItems.size();
        }

        @Override
        public RecyclerView.ViewHolder a(View view) {
            return new ItemViewHolder(view);
        }

        /**
         * Binds the album at position into a row. It sets the click target, then the cover and
         * title, then the owner's avatar and nickname.
         */
        @Override
        public void a(RecyclerView.ViewHolder holder, int position) {
            final ItemViewHolder itemHolder = (ItemViewHolder)holder;
            final AlbumBrief album = albumItems.get(position);
            // A new listener is set on every bind, replacing the one left by whatever album a
            // reused holder showed before. A tap therefore opens the album now on screen, passing
            // its type, its itemId and 1 to PhotoAlbumActivity.start.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    PhotoAlbumActivity.start(getContext(),
                            album.type,
                            album.itemId,
                            1);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });


            // Both images are loaded through GlideImageLoader.loadImageWithPlaceholder with 0 as
            // the placeholder argument.
            GlideImageLoader.loadImageWithPlaceholder(getContext(), itemHolder.coverImage, album.coverImgUrl, 0);
            itemHolder.titleText.setText(album.title);

            GlideImageLoader.loadImageWithPlaceholder(getContext(), itemHolder.avatarImage, album.avatarUrl, 0);
            itemHolder.nicknameText.setText(album.nickname);
        }

        @Override
        public RecyclerView.ViewHolder b(View view) {
            return new HeaderViewHolder(view);
        }

        /**
         * Header binding writes this section's createDate into the header's tvTitle view.
         */
        @Override
        public void a(RecyclerView.ViewHolder holder) {
            ((HeaderViewHolder)holder).titleView.setText(headerTitle);
        }

    }

    /**
     * Finds tvTitle once when the holder is created, so binding a header needs no view lookup.
     */
    final class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        HeaderViewHolder(@NonNull View headerView) {
            super(headerView);
            titleView = headerView.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Finds the four row views once when the holder is created, so binding does not search the
     * view tree again.
     */
    final class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView titleText;
        CircleImageView avatarImage;
        TextView nicknameText;

        /**
         * The same view passed to super. This field hides the inherited itemView, and the click
         * listener is set on it.
         */
        private final View itemView;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            coverImage = itemView.findViewById(R.id.fragment_hybrid_common_item_cover_image);
            titleText = itemView.findViewById(R.id.fragment_hybrid_common_item_title);
            avatarImage = itemView.findViewById(R.id.fragment_hybrid_common_item_page_view_user_avatar_image);
            nicknameText = itemView.findViewById(R.id.fragment_hybrid_common_item_user_nickname);
        }
    }
}
