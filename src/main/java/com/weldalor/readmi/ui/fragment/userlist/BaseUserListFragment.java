/*
 * Shows a pull-to-refresh, paged list of album cards and leaves the actual fetching to subclasses.
 * Every load goes through fetchPage, which may show the loading view and then calls the subclass's
 * loadPage. The subclass answers through loadData, updateRefreshState or clearData, which update
 * the shared items list and the adapter, and choose which of the content, loading, no-data and
 * exception layouts is visible. The first load starts in onCreate, before the views exist;
 * pull-down reloads page 1 and pull-up asks for the next page. Row buttons for like, comment,
 * share and the author menu call the server or open dialogs, and several of them end by reloading
 * page 1.
 */
package com.weldalor.readmi.ui.fragment.userlist;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.ContentApi;
import com.weldalor.readmi.common.GlideImageLoader;
import com.weldalor.readmi.constant.StringTable;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.listener.ListenerRegistry;
import com.weldalor.readmi.listener.StateListener;
import com.weldalor.readmi.model.AlbumBase;
import com.weldalor.readmi.model.AlbumStats;
import com.weldalor.readmi.model.ShareInfo;
import com.weldalor.readmi.api.model.AlbumContent;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.BaseResponse;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.ui.activity.InteractionActivity;
import com.weldalor.readmi.ui.activity.PhotoAlbumActivity;
import com.weldalor.readmi.ui.fragment.BottomPublicFragment;
import com.weldalor.readmi.util.NetworkUtils;
import com.weldalor.readmi.util.NumberFormatter;
import com.weldalor.readmi.toast.ToastHelper;
import com.weldalor.readmi.util.ViewUtils;
import com.weldalor.readmi.widget.ConfirmDialog;
import com.weldalor.readmi.widget.PublishDialog;
import com.weldalor.readmi.widget.ShareDialog;
import com.github.ybq.android.spinkit.c.m;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.wrapper.WeChatSdk;
import com.tencent.mm.opensdk.wrapper.listener.OnWeChatSdkResponseListener;
import com.tencent.mm.opensdk.wrapper.manager.WeChatSdkResponseListenerManager;
import com.tencent.mm.opensdk.wrapper.model.launch.LaunchMiniProgramResponse;
import com.tencent.mm.opensdk.wrapper.model.login.LoginResponse;
import com.tencent.mm.opensdk.wrapper.model.pay.PayResponse;
import com.tencent.mm.opensdk.wrapper.model.share.MiniProgram;
import com.tencent.mm.opensdk.wrapper.model.share.ShareResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base for album-list screens: a subclass supplies loadPage and getListType, and this class owns
 * the views, the paging state and the row actions. It registers itself in ListenerRegistry for
 * state changes and implements the WeChat SDK listener, of which only the share callback does
 * anything.
 */
@NBSInstrumented
public abstract class BaseUserListFragment<T extends AlbumStats> extends Fragment implements StateListener, OnWeChatSdkResponseListener {

    private SmartRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private ConstraintLayout contentContainer;
    private NestedScrollView noDataContainer;
    private ProgressBar loadingView;
    /**
     * Current page number. It starts at 1, is reset to 1 by pull-down, and is raised by one just
     * before each load-more request, so the second page is asked for as 2.
     */
    private int pageIndex = 1;
    /**
     * Album id of the row whose share button was last tapped; onShareResponse records the share
     * against it.
     */
    private String shareId;
    /**
     * Created in onCreate and handed to the adapter as the same list object, so updateItems and
     * clearData change what the adapter shows once it is notified.
     */
    private List<AlbumStats> items;
    private NestedScrollView exceptionContainer;
    /**
     * When set, the next online pull-down requests page 1 with needEscape true and then clears
     * the flag.
     */
    private boolean reloadPending = false;
    /**
     * Built in onCreateView only when a context is present; notifyAdapter skips the redraw while
     * it is null.
     */
    ListAdapter adapter;
    /**
     * One comment dialog for the whole fragment. Each tap on a row's comment count replaces it,
     * and the request callbacks dismiss whichever dialog the field holds at that moment.
     */
    PublishDialog bottomDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        items = new ArrayList<>();
        // The first load starts here, before onCreateView has set any view fields. It asks for
        // page 1 with the loading view requested and isInitialize true, so loadData appends to the
        // still empty list and ends the load-more state.
        fetchPage(1, true, false, true, false);
        // The contains check keeps the same fragment from being registered twice; onDestroy
        // removes it again.
        ListenerRegistry registry = ListenerRegistry.getInstance();
        if (!registry.listeners.contains(this)) {
            registry.listeners.add(this);
        }
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(
            getClass().getName(),
            "com.weldalor.readmi.ui.fragment.base.BaseUserListFragment",
            container
        );
        // contentContainer is looked up even without a context. Every other view field is set only
        // inside the context check below and stays null otherwise, which the null-checked helpers
        // such as finishRefresh and scrollToTop allow for.
        View root = inflater.inflate(R.layout.fragment_user_base_list, container, false);
        contentContainer = root.findViewById(R.id.fragment_user_base_list_content_container);
        if (getContext() != null) {
            swipeRefresh = root.findViewById(R.id.fragment_user_base_list_swipe_refresh);
            swipeRefresh.setRefreshHeader(new MaterialHeader(getContext()));
            swipeRefresh.setRefreshFooter(new ClassicsFooter(getContext()));
            swipeRefresh.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public final void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    // With no network the page number is left alone and the header closes at once,
                    // so the spinner does not stay open.
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        pageIndex = 1;
                        if (reloadPending) {
                            // A refresh always asks for page 1 with isUserLoadMore true; only the
                            // pending-reload case also passes needEscape true.
                            fetchPage(pageIndex, false, true, false, true);
                            if (reloadPending) {
                                // Clearing the flag makes the escape-to-top reload happen once;
                                // later pull-downs take the plain branch.
                                reloadPending = false;
                            }
                        }
                        // 刷新数据加载
                        else {
                            // Plain pull-down: page 1 with isInitialize false, so loadData
                            // replaces the rows instead of appending.
                            fetchPage(pageIndex, false, false, false, true);
                        }
                    } else {
                        ToastHelper.show(getContext(), R.string.common_network_unavailable);
                        finishRefresh();
                    }
                }
            });
            swipeRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public final void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        // The page is advanced before the request; after the first page, pageIndex
                        // becomes 2. isInitialize true makes loadData append the new rows and
                        // close the footer.
                        pageIndex++;
                        fetchPage(pageIndex, false, false, true, true);
                    } else {
                        ToastHelper.show(getContext(), R.string.common_network_unavailable);
                        // Offline load-more leaves pageIndex unchanged and only closes the footer.
                        finishLoadMore();
                    }
                }
            });
            recyclerView = root.findViewById(R.id.fragment_user_base_list_recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // The adapter shares the fragment's items list rather than a copy.
            adapter = new ListAdapter(items);
            recyclerView.setAdapter(adapter);
            exceptionContainer = root.findViewById(R.id.common_exception_container);
            // 初始加载
            loadingView = root.findViewById(R.id.fragment_user_base_list_loading);
            m data = new m();
            data.a(Color.parseColor("#FFE116"));
            loadingView.setIndeterminateDrawable(data);
            noDataContainer = root.findViewById(R.id.common_no_data_container);
            ImageView noDataCover = root.findViewById(R.id.common_no_data_icon);
            TextView noDataCopyWriting = root.findViewById(R.id.common_no_data_copy_writing);
            noDataCover.setBackgroundResource(R.mipmap.fragment_hybrid_view_blank);
            // The empty-state text depends on the subclass list type 0, 1 or 2; any other value
            // keeps the layout's own text.
            if (getListType() == 0)
                noDataCopyWriting.setText("尚无主页相册");
            else if (getListType() == 1)
                noDataCopyWriting.setText("尚无广场相册");
            else if (getListType() == 2)
                noDataCopyWriting.setText("尚无赞过相册");
            // 无网络时显示
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                // Offline at view creation, the exception layout replaces both the list and the
                // no-data layout; the loading view is not touched here.
                ViewUtils.show(exceptionContainer);
                ViewUtils.hide(contentContainer);
                ViewUtils.hide(noDataContainer);
            }
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(
            getClass().getName(),
            "com.weldalor.readmi.ui.fragment.base.BaseUserListFragment"
        );
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the registry no longer calls this fragment
        // after it is destroyed.
        ListenerRegistry.getInstance().listeners.remove(this);
    }

    @Override
    public final void onStateChanged(boolean newState) {
        // The registry may call this before the view exists, or after onCreateView skipped setup
        // for lack of a context, hence the null check. The new state turns pull-down and pull-up
        // on or off.
        if (swipeRefresh != null)
            swipeRefresh.setEnabled(newState);
    }

    @Override
    public void onLoginResponse(LoginResponse loginResponse) {

    }

    @Override
    public void onPayResponse(PayResponse payResponse) {

    }

    @Override
    public void onShareResponse(ShareResponse response) {
        // Only a zero result code counts as success; any other code leaves the fragment registered
        // and records nothing.
        if (response.getCode() == 0) {
            // Records the share for the album stored in shareId by the last share tap, with record
            // type 3 and no listener.
            SessionManager.getInstance(getContext()).submitRecordWithListener(shareId, 3, null);
            ToastHelper.show(getContext(), R.string.common_share_successfully);
            // Removes this fragment from the SDK listener manager after a successful share, so
            // later responses no longer reach it.
            WeChatSdkResponseListenerManager.open().remove(this);
        }
    }

    @Override
    public void onLaunchResponse(LaunchMiniProgramResponse launchMiniProgramResponse) {

    }

    /**
     * Binds each AlbumStats to a card and wires the card's click, like, comment, menu and share
     * actions. It reads from the same list object the fragment updates.
     */
    final class ListAdapter extends RecyclerView.Adapter {

        List<AlbumStats> items;

        ListAdapter(List<AlbumStats> albumStats) {
            items = albumStats;
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates ItemViewHolder.
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // The item is captured as final by every listener below, so each callback works on the
            // object bound at this position, even if the list changes before the callback runs.
            final AlbumStats item = items.get(position);
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Without a network the tap only shows a toast and ends the tracked click
                    // event before returning.
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        ToastHelper.show(getContext(), "网络异常，请检查~");
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    // Openable albums open the album screen with the item's type, its id and a
                    // fixed 1. Others ask first and then launch a mini program.
                    if (item.openable) {
                        if (getActivity() != null) {
                            PhotoAlbumActivity.start(
                                getContext(),
                                item.type,
                                item.albumId,
                                1
                            );
                        }
                    } else {
                        ConfirmDialog dialog = new ConfirmDialog();
                        dialog.message = v.getContext().getResources().getString(R.string.view_photo_album_on_the_mini_program_dialog_content);
                        dialog.setSureText("跳转");
                        dialog.setCancelText("取消");
                        dialog.listener = new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onSure() {
                                MiniProgram miniProgram = new MiniProgram();
                                // The mini program id and the path pattern come from StringTable;
                                // the path is filled in with the album id using the default
                                // locale.
                                miniProgram.setOriginalId(StringTable.secondConstant());
                                miniProgram.setPath(String.format(Locale.getDefault(), StringTable.fourthConstant(), item.albumId));
                                miniProgram.setVersion(0);
                                WeChatSdk.open().launchMiniProgram(miniProgram);
                            }

                            @Override
                            public void onCancel() {

                            }
                        };
                        dialog.show(getFragmentManager(), "base_confirm_dialog");
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            GlideImageLoader.loadImageWithPlaceholder(getContext(), itemViewHolder.coverImage, item.coverImgUrl, 0);
            itemViewHolder.titleView.setText(item.title);
            // Every count goes through NumberFormatter.formatCount before it is displayed.
            itemViewHolder.playCountView.setText(NumberFormatter.formatCount(item.pv));
            itemViewHolder.shareCountView.setText(NumberFormatter.formatCount(item.shareAmount));
            itemViewHolder.photoCountView.setText(NumberFormatter.formatCount(item.photoNum));
            itemViewHolder.supportCountView.setText(NumberFormatter.formatCount(item.likeAmount));
            itemViewHolder.commentCountView.setText(NumberFormatter.formatCount(item.commentAmount));
            // The like icon is set in both branches because recycled holders keep the previous
            // row's drawable.
            if (item.like) {
                itemViewHolder.supportCountView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.common_support_solid_select, 0, 0, 0);
            } else {
                itemViewHolder.supportCountView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.common_support_solid_normal, 0, 0, 0);
            }
            itemViewHolder.supportCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Sends 1 to like when the item is not liked yet and 2 to undo a like, with
                    // action type 3.
                    if (item != null) {
                        SessionManager.getInstance(getActivity()).submitRecordWithCallback(item.albumId,
                                3, !item.like ? 1 : 2,
                                new Callback<ApiResult<BaseResponse>>() {
                                    @Override
                                    public void onResponse(Call<ApiResult<BaseResponse>> call, Response<ApiResult<BaseResponse>> response) {
                                        if (response.body() != null) {
                                            ApiResult<BaseResponse> resp = response.body();
                                            // Only a zero code changes local state; a failed call
                                            // or a non-zero code leaves the like flag and count as
                                            // they were.
                                            if (resp.code == 0) {
                                                if (response.body() != null) {
                                                    if (response.body().code == 0) {
                                                        // The count follows the flag: an unliked item with
                                                        // likeAmount 5 becomes liked with 6, and a second
                                                        // successful tap brings it back to 5 and unliked.
                                                        if (item.like) {
                                                            item.like = false;
                                                            item.likeAmount = item.likeAmount - 1;
                                                        } else {
                                                            item.like = true;
                                                            item.likeAmount = item.likeAmount + 1;
                                                        }
                                                        // The same object goes back in at its current
                                                        // position if it is still listed, and then every
                                                        // row is redrawn.
                                                        int index = items.indexOf(item);
                                                        if (index != -1) {
                                                            items.remove(index);
                                                            items.add(index, item);
                                                        }
                                                        // A full redraw rebinds the row so the new icon and
                                                        // count show.
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ApiResult<BaseResponse>> call, Throwable t) {

                                    }
                                });
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            itemViewHolder.commentCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Each tap builds a new dialog and stores it in the shared bottomDialog field
                    // so the response callbacks can dismiss it.
                    bottomDialog = new PublishDialog();
                    bottomDialog.listener = new PublishDialog.PublishListener() {
                        @Override
                        public void onPublish(String content) {
                            // Empty text is refused with a toast and the dialog stays open.
                            if (TextUtils.isEmpty(content))
                                ToastHelper.show(v.getContext(), R.string.common_content_can_not_be_empty);
                            else {
                                final Context context = v.getContext();
                                // A row without an album id sends nothing and the dialog stays
                                // open.
                                if (!TextUtils.isEmpty(item.albumId) && !TextUtils.isEmpty(content)) {
                                    AlbumContent albumContent = new AlbumContent();
                                    albumContent.albumId = item.albumId;
                                    albumContent.content = content;
                                    Call<ApiResult<BaseResponse>> call = ApiClient.create(context, ContentApi.class).addAlbumComment(albumContent);
                                    call.enqueue(new Callback<ApiResult<BaseResponse>>() {
                                        @Override
                                        public void onResponse(Call<ApiResult<BaseResponse>> call, Response<ApiResult<BaseResponse>> response) {
                                            // The dialog is dismissed on any server response,
                                            // whether the code signals success or not.
                                            if (bottomDialog != null) {
                                                bottomDialog.dismiss();
                                            }
                                            if (response.body() != null) {
                                                ApiResult<BaseResponse> apiResult = response.body();
                                                if (apiResult.code == 0) {
                                                    ToastHelper.show(context, R.string.submit_comment_successfully);
                                                    // Reloads page 1 with the loading view and
                                                    // isInitialize false, so the list is replaced with
                                                    // fresh counts.
                                                    fetchPage(1, true, false, false, false);
                                                    // The local item still holds the old count, so one
                                                    // is added for the new comment: an album showing 4
                                                    // comments opens the interaction screen with 5.
                                                    InteractionActivity.start(
                                                        context,
                                                        item.albumId,
                                                        item.coverImgUrl,
                                                        item.title,
                                                        item.commentAmount + 1,
                                                        item.likeAmount,
                                                        item.shareAmount
                                                    );
                                                } else
                                                    ToastHelper.show(context, apiResult.message);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ApiResult<BaseResponse>> call, Throwable t) {
                                            if (bottomDialog != null) {
                                                bottomDialog.dismiss();
                                            }
                                            // On a failed request the dialog closes as well and a
                                            // generic failure toast shows.
                                            ToastHelper.show(context, R.string.common_operation_failed);
                                        }
                                    });
                                }
                            }
                        }
                    };
                    bottomDialog.show(getFragmentManager(), "base_bottom_dialog");
                    NBSActionInstrumentation.onClickEventExit();
                }

            });
            int listType = getListType();
            // The menu is made visible only for the user's own albums on list type 0; otherwise
            // this bind hides it.
            if (listType == 0 && item.author) {
                itemViewHolder.moreView.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.moreView.setVisibility(View.GONE);
            }
            itemViewHolder.moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The menu fragment gets the album id and true; either of its callbacks
                    // reloads page 1 with the loading view, replacing the list.
                    BottomPublicFragment fragment =
                            new BottomPublicFragment(item.albumId, true);
                    fragment.listener = new BottomPublicFragment.ActionListener() {
                        @Override
                        public void onVisibilityChanged() {
                            fetchPage(1, true, false, false, false);
                        }

                        @Override
                        public void onDeleted() {
                            fetchPage(1, true, false, false, false);
                        }
                    };
                    fragment.show(getFragmentManager(), null);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            itemViewHolder.shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    ShareInfo shareInfo = item.shareInfo;
                    // Stored so onShareResponse can record the share against this album when the
                    // SDK reports back.
                    shareId = item.albumId;
                    // Only the id, title, cover URL and type are copied into the AlbumBase that
                    // goes to the dialog along with source 3.
                    AlbumBase info = new AlbumBase();
                    info.albumId = item.albumId;
                    info.title = item.title;
                    info.coverImgUrl = item.coverImgUrl;
                    info.type = item.type;
                    final ShareDialog shareDialog = new ShareDialog();
                    shareDialog.setShareData(shareInfo, info, 3);
                    // Both outcomes show a toast and close the dialog.
                    shareDialog.shareCallback = new SessionManager.LoginCallback() {
                        @Override
                        public void onSuccess() {
                            ToastHelper.show(getActivity(), R.string.common_share_successfully);
                            if (shareDialog != null)
                                shareDialog.dismiss();
                        }

                        @Override
                        public void onFailure() {
                            ToastHelper.show(getActivity(), R.string.common_operation_failed);
                            if (shareDialog != null)
                                shareDialog.dismiss();
                        }
                    };
                    shareDialog.show(getFragmentManager(), "base_bottom_dialog");
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        @Override
        public final int getItemCount() {
            // A null or empty list counts as zero rows.
            if (items != null && items.size() != 0)
                return items.size();
            return 0;
        }

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_user_base_list_item, parent, false);
            return new ItemViewHolder(view);
        }

        /**
         * Looks up each card's views once when the holder is created, so binding does not search
         * the layout again.
         */
        final class ItemViewHolder extends RecyclerView.ViewHolder {
            ImageView coverImage;
            TextView titleView;
            ImageView playIcon;
            TextView playCountView;
            TextView shareCountView;
            TextView photoCountView;
            TextView supportCountView;
            TextView commentCountView;
            TextView moreView;
            TextView shareView;

            ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                coverImage = itemView.findViewById(R.id.user_base_list_item_cover_image);
                titleView = itemView.findViewById(R.id.user_base_list_item_title);
                playIcon = itemView.findViewById(R.id.user_base_list_item_play_image);
                playCountView = itemView.findViewById(R.id.user_base_list_item_play_count);
                shareCountView = itemView.findViewById(R.id.user_base_list_item_share_count);
                photoCountView = itemView.findViewById(R.id.user_base_list_item_photo_count);
                supportCountView = itemView.findViewById(R.id.user_base_list_item_support_count);
                commentCountView = itemView.findViewById(R.id.user_base_list_item_comment_count);
                moreView = itemView.findViewById(R.id.user_base_list_item_more);
                shareView = itemView.findViewById(R.id.user_base_list_item_share);
            }
        }
    }

    /**
     * Called by fetchPage. Results should come back through loadData or updateRefreshState.
     */
    protected abstract void loadPage(int page, boolean needEscape, boolean isInitialize, boolean isUserLoadMore);

    /**
     * Selects the empty-state text and whether author rows get the menu: type 0 shows the menu on
     * the user's own albums, and types 0, 1 and 2 each have their own empty text.
     */
    protected abstract int getListType();

    /**
     * 局部加载
     *
     * @param newData      更新的新数据
     * @param needEscape   是否需要回复到列表顶部
     * @param isInitialize 是否追加到已有数据（同时决定结束的刷新状态）
     */
    public final void loadData(List<AlbumStats> newData,
                               boolean needEscape,
                               boolean isInitialize,
                               boolean isUserLoadMore) {
        // Order matters here. The rows change first, then the adapter is told, then the header or
        // footer closes, then an optional scroll, and last the layout switch. A null or empty
        // newData leaves the rows as they were, but the content layout still shows and the no-data
        // layout hides.
        updateItems(newData, isInitialize);
        notifyAdapter();
        // isInitialize picks which indicator to stop: true for the footer after a load-more, false
        // for the header after a pull-down.
        if (isInitialize)
            finishLoadMore();
        else
            finishRefresh();
        // Scrolls back to row 0 only when the caller asks for it.
        if (needEscape)
            scrollToTop();
        // Together, hideNoData and showContent show the list and hide the no-data, loading and
        // exception layouts.
        hideNoData();
        showContent();
    }

    /**
     * 更新上下拉加载状态
     *
     * @param isUserLoadMore 确定刷新状态
     * @param needShow       确定视图状态
     */
    public final void updateRefreshState(boolean isUserLoadMore, boolean needShow) {
        // Closes the footer for a load-more and the header otherwise.
        if (isUserLoadMore)
            finishLoadMore();
        else
            finishRefresh();
        // With needShow true the list shows and the loading and exception layouts hide, but the
        // no-data layout keeps its current visibility. With false, showNoData runs after
        // showContent and hides the list again, so no-data is shown and the list, loading and
        // exception layouts are hidden.
        if (needShow) {
            showContent();
        } else {
            showContent();
            showNoData();
        }
    }

    /**
     * An empty page that replaces the list (pull-down, reload after an edit): the old rows are
     * dropped and the no-data layout shows.
     */
    public final void clearData() {
        // Unlike loadData with an empty list, which keeps the old rows, this empties the shared
        // list before the adapter redraws. updateRefreshState(false, false) then closes the header
        // and shows the no-data layout.
        items.clear();
        notifyAdapter();
        updateRefreshState(false, false);
    }

    /**
     * 触发数据访问的方法
     *
     * @param pageIndex      页面索引
     * @param isShowLoading  是否展示Loading视图
     * @param needEscape     传给loadPage的标志
     * @param isInitialize   传给loadPage的标志
     * @param isUserLoadMore 传给loadPage的标志
     */
    final void fetchPage(int pageIndex,
                         boolean isShowLoading,
                         boolean needEscape,
                         boolean isInitialize,
                         boolean isUserLoadMore) {
        // 初始加载/点赞等操作之后刷新数据需要显示Loading视图
        if (isShowLoading) {
            // The loading view replaces the list and exception layouts until a result call
            // switches views again.
            showLoading();
        }
        // In this class the loading view is hidden only by showContent, which loadData and
        // updateRefreshState call. So the subclass's answer through one of them is what ends the
        // loading state.
        loadPage(pageIndex, needEscape, isInitialize, isUserLoadMore);
    }

    // 展示加载视图
    private void showLoading() {
        // The no-data layout is left as it is.
        ViewUtils.hide(contentContainer);
        ViewUtils.show(loadingView);
        ViewUtils.hide(exceptionContainer);
    }

    // 展示内容布局
    private void showContent() {
        // The no-data layout is left as it is; hideNoData or showNoData decide it.
        ViewUtils.show(contentContainer);
        ViewUtils.hide(loadingView);
        ViewUtils.hide(exceptionContainer);
    }

    // 隐藏无数据布局
    private void hideNoData() {
        ViewUtils.show(contentContainer);
        ViewUtils.hide(noDataContainer);
        ViewUtils.hide(exceptionContainer);
    }

    // 展示无数据布局
    private void showNoData() {
        ViewUtils.show(noDataContainer);
        ViewUtils.hide(contentContainer);
        ViewUtils.hide(exceptionContainer);
    }

    // 更新Adapter关联数据
    private void updateItems(List<AlbumStats> newData, boolean isInitialize) {
        // An empty or null page changes nothing. With 10 rows present, 5 new rows give 15 when
        // isInitialize is true and exactly those 5 when it is false.
        if (newData != null && newData.size() != 0) {
            if (isInitialize) {
                items.addAll(newData);
            } else {
                items.clear();
                items.addAll(newData);
            }
        }
    }

    // 更新Adapter
    private void notifyAdapter() {
        // Skipped once the fragment is detached from its activity, and before onCreateView has
        // built the adapter, as with the load started in onCreate.
        if (getActivity() != null)
            if (adapter != null)
                adapter.notifyDataSetChanged();
    }

    // 停止刷新
    private void finishRefresh() {
        // swipeRefresh stays null if onCreateView found no context or has not run yet.
        if (swipeRefresh != null)
            swipeRefresh.finishRefresh();
    }

    // 停止加载更多
    private void finishLoadMore() {
        if (swipeRefresh != null)
            swipeRefresh.finishLoadMore();
    }

    // 滚动到顶部
    private void scrollToTop() {
        // A smooth scroll, so the list animates back to the first row.
        if (recyclerView != null)
            recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onPause() {
        // The instrumentation records the pause, with the current visibility, before the
        // framework's onPause runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        // The begin and end hooks wrap super.onResume so the tracing covers the framework's own
        // resume work.
        NBSFragmentSession.fragmentSessionResumeBegin(
            getClass().getName(),
            "com.weldalor.readmi.ui.fragment.base.BaseUserListFragment"
        );
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(
            getClass().getName(),
            "com.weldalor.readmi.ui.fragment.base.BaseUserListFragment"
        );
    }

    @Override
    public void onStart() {
        // As in onResume, the tracing calls bracket super.onStart.
        NBSFragmentSession.getInstance().fragmentSessionStarted(
            getClass().getName(),
            "com.weldalor.readmi.ui.fragment.base.BaseUserListFragment"
        );
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(
            getClass().getName(),
            "com.weldalor.readmi.ui.fragment.base.BaseUserListFragment"
        );
    }
}
