/*
 * Shows a paged list of comment, like or share records for one user, with the kind fixed by the
 * constructor's type. attach loads page 1. Each onLoadMore raises currentPage and loads the next
 * page. requestPage picks the ContentApi call for the type and enqueues it. Its callback either
 * replaces the items (refresh) or appends them (load-more), then drives the RefreshLayout's finish
 * and no-more-data state. currentPage is shared between onLoadMore and the callbacks, which roll
 * it back when a load-more page cannot be fetched.
 */
package com.weldalor.readmi.ui.list;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.ContentApi;
import com.weldalor.readmi.common.GlideImageLoader;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.host.list.ListHost;
import com.weldalor.readmi.model.Note;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.ui.activity.MyHomeActivity;
import com.weldalor.readmi.util.DateUtils;
import com.weldalor.readmi.util.NetworkUtils;
import com.weldalor.readmi.toast.ToastHelper;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * description: 点赞、评论、分享交互列表
 */

public final class InteractionListFragment extends ListHost<Note, RecyclerView.ViewHolder> implements OnLoadMoreListener {

    /**
     * Number of the last page requested. It is raised before each load-more request and lowered
     * again when that request is dropped offline, rejected by the server or fails.
     */
    public int currentPage = 1;
    /**
     * Never sent to the server, since the ContentApi calls take only userId and page. It serves
     * only as the threshold for the short-page check.
     */
    public int pageSize = 10;
    /**
     * Chooses both the ContentApi endpoint in requestPage and the row text in bindViewHolder.
     */
    public int type;
    public String userId;

    // 0:评论、1:点赞、2：分享
    public InteractionListFragment(int type, String userId) {
        this.type = type;
        this.userId = userId;
    }

    /**
     * The first request runs after super.attach and passes a null RefreshLayout, so every layout
     * call inside requestPage is skipped for it.
     */
    @Override
    public final void attach(@NonNull FragmentManager fm, ViewGroup ct) {
        super.attach(fm, ct);

        // 请求第一页数据
        requestPage(context, null, type, userId, pageSize, currentPage, true);
    }

    /**
     * Pre-increment means the request carries the new page number. For example, after page 1 the
     * first load-more asks for page 2 and leaves currentPage at 2.
     */
    @Override
    public final void onLoadMore(final RefreshLayout refreshLayout) {
        requestPage(context, refreshLayout, type, userId, pageSize, ++currentPage, false);
    }

    @Override
    public final int getLayoutRes(int viewType) {
        return R.layout.list_item_interaction;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(int viewType, View view) {
        return new InteractionViewHolder(view);
    }

    @Override
    public final void bindViewHolder(int viewType,
                                  final RecyclerView.ViewHolder viewHolder,
                                  int position,
                                  int selectedPosition) {

       // The cast holds because createViewHolder returns only InteractionViewHolder instances.
       final InteractionViewHolder holder = (InteractionViewHolder)viewHolder;
        final Note note = items.get(position);


       //  加载头像
        GlideImageLoader.loadImageWithPlaceholder(
                context,
                holder.avatarView,
                note.user.avatarUrl,
                R.mipmap.common_corn_logo_placeholder
        );

        // The listener is set again on every bind because holders are reused. It captures this
        // row's note, so a tap opens the page of the user who wrote it.
        holder.avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyHomeActivity.class);
                intent.putExtra(MyHomeActivity.USER_ID_EXTRA, note.user.userId);
                context.startActivity(intent);
            }
        });

        // 昵称
        holder.nicknameView.setText(note.user.nickname);

        // 时间
        holder.timeView.setText(DateUtils.formatDate(note.createTime * 1000L, "MM-dd"));

        // Type 0 shows the note's own text, while types 1 and 2 show a fixed string resource.
        switch (type){
            case 0:  //评论
                holder.contentView.setText(note.content);
                break;
            case 1:  //点赞
                holder.contentView.setText(R.string.list_item_support_content);
                break;
            case 2:  //分享
                holder.contentView.setText(R.string.list_item_share_content);
                break;
        }

    }

    /**
     * Offline, the request is skipped. Otherwise the ContentApi call for type is enqueued, and its
     * result is applied on the callback, which replaces the items when isRefresh is true and
     * appends them otherwise.
     */
    public final void requestPage(final Context context,
                             final RefreshLayout refreshLayout,
                             int type ,
                             String userId,
                             final int pageSize,
                             int page,
                             final boolean isRefresh){
        // When offline, no request is made. The layout gets finishRefresh() on refresh or
        // finishLoadMore() on load-more, then a toast is shown.
        if(!NetworkUtils.isNetworkAvailable(this.context)){
            if (isRefresh) {
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
            } else {
                // Undoes the increment made in onLoadMore, so the next load-more asks for the same
                // page again. For example, a failed page 3 puts currentPage back to 2.
                currentPage--;
                if (refreshLayout != null) {
                    refreshLayout.finishLoadMore();
                }
            }

            ToastHelper.show(this.context, R.string.common_network_unavailable);

            return;
        }
        // All three endpoints take userId and page only.
        ContentApi contentApi = ApiClient.create(context, ContentApi.class);
        Call<ApiResult<PageResult<Note>>> call = null;
        switch (type){
            case 0://评论
                call=contentApi.getAlbumCommentList(userId,page);
                break;
            case 1://点赞
                call=contentApi.getAlbumLikeList(userId,page);
                break;
            case 2://分享
                call=contentApi.getAlbumShareList(userId,page);
                break;

        }
        // A type outside 0, 1 and 2 matches no case, so no request is sent.
        if (call == null) {
            return;
        }
        call.enqueue(new Callback<ApiResult<PageResult<Note>>>() {
            @Override
            public void onResponse(Call<ApiResult<PageResult<Note>>> call,Response<ApiResult<PageResult<Note>>> response) {
                // Only a non-null body with code 0 counts as success, and only then are rows read.
                if(response.body()!=null
                        && response.body().code==0){
                    List<Note> data=response.body().data.rows;
                    if(isRefresh){
                        // An empty first page returns before clearItems, so whatever items were
                        // already shown stay in the list.
                        if(data==null||data.size()==0){
                            if (refreshLayout != null) {
                                refreshLayout.setNoMoreData(true);
                            }
                            return;
                        }

                        // Clearing before adding makes a refresh replace the list rather than
                        // extend it.
                        clearItems();
                        addItems(data, true);

                        if (refreshLayout != null) {
                            refreshLayout.setNoMoreData(false);
                        }

                    }else{
                        // Load-more is finished before the empty check, so the loading state ends
                        // whether or not rows came back.
                        if (refreshLayout != null) {
                            refreshLayout.finishLoadMore();
                        }

                        if (data == null || data.size() == 0) {
                            if (refreshLayout != null) {
                                refreshLayout.setNoMoreData(true);
                            } else {
                                // With no layout to mark the end, the user is told by a toast
                                // instead.
                                ToastHelper.show(InteractionListFragment.this.context, R.string.common_no_more_data);
                            }
                            return;
                        }

                        addItems(data, false);
                    }
                    // A page shorter than pageSize, e.g. 7 rows when 10 were asked for, gets the
                    // same setNoMoreData(true) call as an empty page.
                    if (data.size() < pageSize) {
                        if (refreshLayout != null) {
                            refreshLayout.setNoMoreData(true);
                        }
                    }
                } else if (!isRefresh) {
                    // A rejected load-more page rolls the counter back and ends loading, while a
                    // rejected refresh changes nothing.
                    currentPage--;
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadMore();
                    }
                }

            }

            @Override
            public void onFailure(Call<ApiResult<PageResult<Note>>> call,Throwable t) {
                // Only load-more failures are handled here. A failed refresh leaves the list and
                // counter untouched and shows no toast.
                if (!isRefresh) {
                    currentPage--;
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadMore();
                    }
                    ToastHelper.show(InteractionListFragment.this.context, R.string.common_network_unavailable);
                }
            }
        });

    }

    /**
     * Looks up the four row views once per inflated row, so bindViewHolder only sets their
     * content.
     */
    final class InteractionViewHolder extends RecyclerView.ViewHolder {

        CircleImageView avatarView;
        TextView nicknameView;
        TextView timeView;
        TextView contentView;

        InteractionViewHolder(@NonNull View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.list_item_interaction_avatar);
            nicknameView = itemView.findViewById(R.id.list_item_interaction_user_nickname);
            timeView = itemView.findViewById(R.id.list_item_interaction_create_time);
            contentView = itemView.findViewById(R.id.list_item_interaction_content);
        }
    }
}
