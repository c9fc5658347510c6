/*
 * Shows the current user's photo albums in pages fetched from UserApi.getAlbumList. attach and
 * refresh load page 1 with isRefresh true, and onLoadMore loads the next page. Every successful
 * response also passes the server's total to the optional CountListener. Each row shows cover,
 * tags, date, title and counts. Tapping a row opens the album in-app or, after confirmation, in a
 * mini program. The delete button opens BottomPublicFragment, whose callbacks call refresh, and
 * the share button opens ShareDialog. currentPage is the state shared between onLoadMore, refresh
 * and the failure path in finishFailedPage.
 */
package com.weldalor.readmi.ui.list;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.UserApi;
import com.weldalor.readmi.common.GlideImageLoader;
import com.weldalor.readmi.constant.StringTable;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.host.list.ListHost;
import com.weldalor.readmi.model.AlbumBase;
import com.weldalor.readmi.model.ShareInfo;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.photo.SessionManager.LoginCallback;
import com.weldalor.readmi.ui.activity.PhotoAlbumActivity;
import com.weldalor.readmi.ui.fragment.BottomPublicFragment;
import com.weldalor.readmi.util.DateUtils;
import com.weldalor.readmi.util.NetworkUtils;
import com.weldalor.readmi.util.NumberFormatter;
import com.weldalor.readmi.toast.ToastHelper;
import com.weldalor.readmi.util.ViewUtils;
import com.weldalor.readmi.widget.ConfirmDialog;
import com.weldalor.readmi.widget.ShareDialog;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import com.tencent.mm.opensdk.wrapper.WeChatSdk;
import com.tencent.mm.opensdk.wrapper.model.share.MiniProgram;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * description: 相册列表
 */

public final class PhotoAlbumListFragment extends ListHost<AlbumBase, RecyclerView.ViewHolder> implements OnLoadMoreListener {
    //  创建相册页的我的列表
    public static int TYPE_CREATED_ALBUMS = 0;
    //  相册总数回调
    public CountListener listener;
    // 我的相册页
    public static int TYPE_MY_ALBUMS = 1;

    /**
     * Number of the last page requested. It is raised by onLoadMore, reset to 1 by refresh and
     * lowered again when a load-more request cannot be completed.
     */
    private int currentPage = 1;
    /**
     * Sent to getAlbumList and also used as the threshold for the short-page check.
     */
    private int pageSize = 10;

    /**
     * Compared with TYPE_CREATED_ALBUMS and TYPE_MY_ALBUMS only in the share click, to choose the
     * analytics event name.
     */
    int type;

    public PhotoAlbumListFragment(int type){
        this.type=type;
    }

    /**
     * The first load runs after super.attach with a null RefreshLayout, so requestPage skips every
     * layout call for it.
     */
    @Override
    public final void attach(@NonNull FragmentManager fm, ViewGroup ct) {
        super.attach(fm, ct);

        requestPage(null,currentPage,pageSize,true);
    }

    /**
     * Pre-increment means the request carries the new page. From page 1, this asks for page 2.
     */
    @Override
    public final void onLoadMore(final RefreshLayout refreshLayout) {
        requestPage(refreshLayout,++currentPage,pageSize,false);
    }
    /**
     * Always ends with currentPage at 1 and reloads the first page. The null layout means the
     * items are replaced, but no RefreshLayout state is touched.
     */
    public final void refresh(){
        if(1!=currentPage){
            currentPage=1;
        }
        requestPage(null,currentPage,pageSize,true);

    }

    @Override
    public final void bindViewHolder(int viewType, RecyclerView.ViewHolder vh, final int position, final int selectedPosition) {

        // The cast holds because createViewHolder returns only PhotoAlbumViewHolder instances.
        final PhotoAlbumViewHolder holder=(PhotoAlbumViewHolder)vh;
        final AlbumBase album=items.get(position);

        // Listeners are rebuilt on every bind because holders are reused. Each one captures this
        // row's album.
        holder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(album.openable){
                    PhotoAlbumActivity.start(context,album.type,album.albumId,1);
                }else{
                    // For an album that cannot be opened in-app, the user is asked to confirm
                    // before leaving the app. Cancelling runs the empty onCancel.
                    final ConfirmDialog dialog=new ConfirmDialog();
                    dialog.message=v.getContext().getResources().getString(R.string.view_photo_album_on_the_mini_program_dialog_content);
                    dialog.setSureText("跳转");
                    dialog.setCancelText("取消");
                    dialog.listener=new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onSure() {
                            // The mini program's path is built by formatting the StringTable
                            // template with albumId under the default locale. It is then launched
                            // through WeChatSdk.
                            MiniProgram miniProgram=new MiniProgram();
                            miniProgram.setOriginalId(StringTable.secondConstant());
                            String thumbPath=String.format(Locale.getDefault(),StringTable.fourthConstant(),album.albumId);
                            miniProgram.setPath(thumbPath);
                            miniProgram.setVersion(0);
                            WeChatSdk.open().launchMiniProgram(miniProgram);
                        }

                        @Override
                        public void onCancel() {

                        }
                    };
                    dialog.show(fragmentManager,"base_confirm_dialog");
                }
            }
        });


        // A placeholder resource of 0 is passed here, unlike the interaction list, which passes a
        // real placeholder image.
        GlideImageLoader.loadImageWithPlaceholder(
                context,
                holder.coverView,
                album.coverImgUrl,
                0
        );
        // singleType selects between the single_type and multiple_type background drawables for
        // both tags.
        boolean singleType=false;
        if(!album.isPublic&&album.isSingle){
            singleType=true;
        }

            // Any album type other than 2 or 5 forces singleType. For example, a public
            // multi-person album of type 3 gets single_type backgrounds, while the same album with
            // type 2 gets multiple_type ones.
            if(2!=album.type&&5!=album.type){
                singleType=true;
            }

        // Public takes precedence, so a public multi-person album shows only the public tag. The
        // multi-person tag appears only when the album is private. Each branch sets visibility
        // because a reused holder may carry the previous row's state.
        if (album.isPublic) {
            ViewUtils.show(holder.tagView);
            holder.tagView.setText("主页可见");
            holder.tagView.setTextColor(Color.parseColor("#FF333333"));
            if(singleType){
                holder.tagView.setBackgroundResource(R.drawable.my_photo_album_list_item_tag_yellow_background_single_type);
            }else{
                holder.tagView.setBackgroundResource(R.drawable.my_photo_album_list_item_tag_yellow_background_multiple_type);
            }

        } else if (!album.isSingle) {
            ViewUtils.show(holder.tagView);
            holder.tagView.setText("多人");
            holder.tagView.setTextColor(Color.parseColor("#FFFFFFFF"));
            if(singleType){
                holder.tagView.setBackgroundResource(R.drawable.my_photo_album_list_item_tag_blue_background_single_type);
            }else{
                holder.tagView.setBackgroundResource(R.drawable.my_photo_album_list_item_tag_blue_background_multiple_type);
            }

        } else {
            ViewUtils.hide(holder.tagView);
        }
        // 2：横版影集，5：3D影集
        switch (album.type){
            // Only types 2 and 5 get a type tag, each with its own text and backgrounds picked by
            // singleType.
            case 2:
                holder.typeTagView.setText(R.string.common_landscape_photo_album);
                if(singleType){
                    holder.typeTagView.setBackgroundResource(R.drawable.my_photo_album_list_item_landscape_photo_album_type_tag_background_single_type);
                }else{
                    holder.typeTagView.setBackgroundResource(R.drawable.my_photo_album_list_item_landscape_photo_album_type_tag_background_multiple_type);
                }

                ViewUtils.show(holder.typeTagView);
                break;
            case 5:
                holder.typeTagView.setText(R.string.common_3d_photo_album);
                if(singleType){
                    holder.typeTagView.setBackgroundResource(R.drawable.my_photo_album_list_item_3d_photo_album_type_tag_background_single_type);
                }else{
                    holder.typeTagView.setBackgroundResource(R.drawable.my_photo_album_list_item_3d_photo_album_type_tag_background_multiple_type);
                }

                ViewUtils.show(holder.typeTagView);
                break;
            // Hiding explicitly clears a tag left visible by an earlier row bound to this holder.
            default:
                ViewUtils.hide(holder.typeTagView);
                break;
        }

        // The L literal makes the product a long, so a seconds timestamp becomes milliseconds
        // without int overflow. For example, 1700000000 becomes 1700000000000.
        holder.createTimeView.setText(DateUtils.formatDate(album.createTimestamp * 1000L, "yyyy-MM-dd"));

        holder.titleView.setText(album.title);

        // INVISIBLE rather than GONE keeps the row layout the same whether or not the user is the
        // author.
        if (!album.isAuthor) {
            holder.deleteView.setVisibility(View.INVISIBLE);
        } else {
            holder.deleteView.setVisibility(View.VISIBLE);
        }

        // The sheet receives the album's id and current public flag. Both of its callbacks reload
        // page 1, so the list reflects a deleted album or a changed visibility.
        holder.deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomPublicFragment bottomPublicFragment=new BottomPublicFragment(album.albumId,album.isPublic);
                bottomPublicFragment.listener=new BottomPublicFragment.ActionListener() {
                    @Override
                    public void onVisibilityChanged() {
                        refresh();
                    }

                    @Override
                    public void onDeleted() {
                        refresh();
                    }


                };

                bottomPublicFragment.show(fragmentManager,null);
            }
        });

        // Raw counts pass through NumberFormatter.formatCount before display.
        holder.playCountView.setText(NumberFormatter.formatCount(album.pv));

        holder.supportCountView.setText(NumberFormatter.formatCount(album.likeAmount));

        holder.commentCountView.setText(NumberFormatter.formatCount(album.commentAmount));

        // The analytics event depends on which screen constructed this list. A type matching
        // neither constant logs nothing but still opens the dialog.
        holder.shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type==TYPE_CREATED_ALBUMS){
                    Analytics.logEvent(context,"createAlbumPageMyListShareButtonClicked");
                }else if(type==TYPE_MY_ALBUMS){
                    Analytics.logEvent(context,"myAlbumPageShareButtonClicked");
                }
                ShareInfo shareInfo=album.shareInfo;
                final ShareDialog dialog=new ShareDialog();
                dialog.setShareData(shareInfo,album,3);
                // Either callback shows a toast through appContext and dismisses the dialog it was
                // created with.
                dialog.listener=new LoginCallback() {
                    @Override
                    public void onSuccess() {
                        ToastHelper.show(appContext, R.string.common_share_successfully);
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure() {
                        ToastHelper.show(appContext, R.string.common_share_successfully);
                        dialog.dismiss();
                    }
                };
                dialog.show(fragmentManager,"base_bottom_dialog");

            }
        });

    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(int viewType, View layout) {
        return new PhotoAlbumViewHolder(layout);
    }

    @Override
    public final int getLayoutRes(int viewType) {
        return R.layout.list_item_my_photo_album;
    }


    /**
     * Offline, the request is skipped and the pending refresh or load-more is ended. Otherwise
     * getAlbumList(page, pageSize) is enqueued, and its callback replaces or appends items
     * depending on isRefresh.
     */
    private void requestPage(final RefreshLayout refreshLayout,
                             int page,
                             final int pageSize,
                             final boolean isRefresh){
        // The offline branch mirrors finishFailedPage and adds a toast.
        if(!NetworkUtils.isNetworkAvailable(this.context)){
            if (isRefresh) {
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
            } else {
                currentPage--;
                if (refreshLayout != null) {
                    refreshLayout.finishLoadMore();
                }
            }


            ToastHelper.show(this.context, R.string.common_network_unavailable);

            return;
        }

        ApiClient.create(this.context, UserApi.class)
                .getAlbumList(page, pageSize)
                .enqueue(new Callback<ApiResult<PageResult<AlbumBase>>>() {
                    @Override
                    public void onResponse(Call<ApiResult<PageResult<AlbumBase>>> call,
                                           Response<ApiResult<PageResult<AlbumBase>>> response) {

                        if (response.body() != null
                                && response.body().code == 0) {

                            List<AlbumBase> data = response.body().data.rows;

                            // The total is reported on every successful response, load-more pages
                            // included, and before any items change.
                            if(listener!=null){
                                listener.onCount(response.body().data.total);
                            }




                            // On this refresh path finishRefresh() runs on success as well as when offline.
                            if (isRefresh) {
                                if (refreshLayout != null) {
                                    refreshLayout.finishRefresh();
                                }

                                // An empty first page clears the items shown and returns.
                                if (data == null || data.size() == 0) {
                                    clearItems();
                                    notifyDataChanged();
                                    if (refreshLayout != null) {
                                        refreshLayout.setNoMoreData(true);
                                    }

                                    return;
                                }

                                // Clearing first makes a refresh replace the list. No-more-data is
                                // reset so a later load-more is allowed again.
                                clearItems();

                                if (refreshLayout != null) {
                                    refreshLayout.setNoMoreData(false);
                                }
                                addItems(data, true);
                            } else {
                                if (refreshLayout != null) {
                                    refreshLayout.finishLoadMore();
                                }

                                // An empty load-more page only marks the end. The counter stays on
                                // this page.
                                if (data == null || data.size() == 0) {
                                    if (refreshLayout != null) {
                                        refreshLayout.setNoMoreData(true);
                                    }
                                    return;
                                }

                                addItems(data, false);
                            }

                            // A page shorter than pageSize, e.g. 4 rows when 10 were asked for,
                            // gets the same setNoMoreData(true) call as an empty page.
                            if (data.size() < pageSize) {
                                if (refreshLayout != null) {
                                    refreshLayout.setNoMoreData(true);
                                }
                            }

                        } else {
                            // A body that is null or carries a non-zero code is handled like a
                            // network failure, but no toast is shown.
                            finishFailedPage(refreshLayout, isRefresh);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResult<PageResult<AlbumBase>>> call, Throwable t) {
                        // Unlike the interaction list, a failed refresh here also ends the refresh
                        // state and shows a toast.
                        finishFailedPage(refreshLayout, isRefresh);
                        ToastHelper.show(context, R.string.common_network_unavailable);
                    }
                });

    }

    /**
     * Ends whichever loading state was pending. On load-more it also rolls the page back, so a
     * failed page 3 leaves currentPage at 2 and the next onLoadMore asks for page 3 again.
     */
    private void finishFailedPage(RefreshLayout refreshLayout, boolean isRefresh) {
        if (isRefresh) {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
        } else {
            if (refreshLayout != null) {
                refreshLayout.finishLoadMore();
            }
            currentPage--;
        }
    }



    /**
     * Looks up the ten row views once per inflated row, so bindViewHolder only fills them in.
     */
    final class PhotoAlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView tagView;
        TextView createTimeView;
        TextView titleView;
        TextView deleteView;
        TextView playCountView;
        TextView supportCountView;
        TextView commentCountView;
        TextView shareView;
        TextView typeTagView;

        PhotoAlbumViewHolder(@NonNull View itemView) {
            super(itemView);

            coverView = itemView.findViewById(R.id.my_photo_album_list_item_cover_image);

            tagView = itemView.findViewById(R.id.my_photo_album_list_item_tag);

            typeTagView=itemView.findViewById(R.id.my_photo_album_list_item_type_tag);

            createTimeView = itemView.findViewById(R.id.my_photo_album_list_item_create_time);

            titleView = itemView.findViewById(R.id.my_photo_album_list_item_title);

            deleteView = itemView.findViewById(R.id.my_photo_album_list_item_delete);

            playCountView = itemView.findViewById(R.id.my_photo_album_list_item_play_count);

            supportCountView = itemView.findViewById(R.id.my_photo_album_list_item_support_count);

            commentCountView = itemView.findViewById(R.id.my_photo_album_list_item_comment_count);

            shareView = itemView.findViewById(R.id.my_photo_album_list_item_share);
        }
    }
}
