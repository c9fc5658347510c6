/*
 * Lists the user's submitted albums with their review status, one page at a time. attach runs a
 * reset load of the current page, and onLoadMore asks for page + 1, handing the RefreshLayout to
 * loadPhotoAlbums. loadPhotoAlbums uses it to end the refresh or load-more, set the no-more-data
 * state, and show a network toast on failure. A reset with rows clears the list and refills it,
 * while a later page stores its number in page and appends its rows. Each successful response
 * reports the server's total to callback. A row click opens the album in-app if it is openable,
 * and otherwise offers to open it in a mini program.
 */
package com.weldalor.readmi.ui.list;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.ContentApi;
import com.weldalor.readmi.common.GlideImageLoader;
import com.weldalor.readmi.constant.StringTable;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.host.list.ListHost;
import com.weldalor.readmi.model.ReviewedAlbum;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.ui.activity.PhotoAlbumActivity;
import com.weldalor.readmi.util.DateUtils;
import com.weldalor.readmi.util.NetworkUtils;
import com.weldalor.readmi.toast.ToastHelper;
import com.weldalor.readmi.util.ViewUtils;
import com.weldalor.readmi.widget.ConfirmDialog;
import com.weldalor.readmi.widget.FailDialog;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.tencent.mm.opensdk.wrapper.WeChatSdk;
import com.tencent.mm.opensdk.wrapper.model.share.MiniProgram;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Locale;
import java.util.List;

/**
 * 审核相册适配器
 */
public final class SubmissionPhotoAlbumAdapter extends ListHost<ReviewedAlbum, RecyclerView.ViewHolder> implements OnLoadMoreListener {

    /**
     * Advanced when a load-more page arrives. attach reloads with its current value.
     */
    private int page = 1;     // 页码
    /**
     * Only decides whether a page is the last one: a page with fewer rows than this sets
     * no-more-data. It is not sent with the request.
     */
    private int pageSize = 10;  // 每页显示数量
    /**
     * Public and optional, and set by the caller after construction. It receives data.total from
     * every successful response, whether a reset or a load-more.
     */
    public CountListener callback;   // 回调监听器

    @Override
    public final int getLayoutRes(int viewType) {
        return R.layout.list_item_submission_photo_album;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(int viewType, View itemView) {
        return new PhotoAlbumViewHolder(itemView);
    }

    @Override
    public final void bindViewHolder(int viewType, RecyclerView.ViewHolder holder, int position, int realPosition) {
        PhotoAlbumViewHolder viewHolder = (PhotoAlbumViewHolder) holder;
        final ReviewedAlbum album = items.get(position);

        // 查看相册
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Openable albums open in PhotoAlbumActivity with their type and albumId. Any
                // other album gets a confirm dialog that offers the mini program instead.
                if (album.openable) {
                    PhotoAlbumActivity.start(context, album.type, album.albumId, 1);
                } else {
                    ConfirmDialog confirmDialog = new ConfirmDialog();
                    confirmDialog.message = v.getContext().getResources().getString(R.string.view_photo_album_on_the_mini_program_dialog_content);
                    confirmDialog.setSureText("跳转");
                    confirmDialog.setCancelText("取消");
                    confirmDialog.listener = new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onSure() {
                            // 跳转小程序
                            MiniProgram miniProgram = new MiniProgram();
                            // The mini program's id and path format come from StringTable. The
                            // path is formatted in the default locale, with albumId as its only
                            // argument.
                            miniProgram.setOriginalId(StringTable.secondConstant());
                            miniProgram.setPath(String.format(Locale.getDefault(), StringTable.fourthConstant(), album.albumId));
                            miniProgram.setVersion(0);
                            WeChatSdk.open().launchMiniProgram(miniProgram);
                        }

                        @Override
                        public void onCancel() {

                        }
                    };
                    // Uses the inherited fragmentManager under the tag base_confirm_dialog.
                    confirmDialog.show(fragmentManager, "base_confirm_dialog");
                }
            }
        });
        GlideImageLoader.loadImageWithPlaceholder(context, viewHolder.coverImage, album.coverImgUrl, 0);
        // tagText is hidden on every bind; this list never shows a tag.
        ViewUtils.hide(viewHolder.tagText);
        // createTimestamp holds seconds, and multiplying by 1000L happens in long arithmetic, so a
        // large seconds value cannot overflow int before formatting.
        viewHolder.createTimeText.setText(DateUtils.formatDate(album.createTimestamp * 1000L, "yyyy-MM-dd"));
        viewHolder.titleText.setText(album.title);

        // 审核状态
        // 0审核中，1通过，2不通过
        if (album.status == 0) {
            // Status 0, 1 and 2 each set all five views. For any other status none of them are
            // touched, so a recycled row keeps the previous album's status styling and failText
            // visibility.
            viewHolder.statusContainer.setBackground(context.getResources().getDrawable(R.drawable.activity_submission_album_review_background));
            viewHolder.statusText.setText("审核中");
            viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.review_color));
            viewHolder.statusImage.setImageResource(R.mipmap.activity_submission_review_icon);
            viewHolder.statusImage.setBackgroundColor(context.getResources().getColor(R.color.wave_color));
            viewHolder.failText.setVisibility(View.GONE);
        } else if (album.status == 1) {
            viewHolder.statusContainer.setBackground(context.getResources().getDrawable(R.drawable.activity_submission_album_pass_background));
            viewHolder.statusText.setText("已通过");
            viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.pass_color));
            viewHolder.statusImage.setImageResource(R.mipmap.activity_submission_pass_icon);
            viewHolder.statusImage.setBackgroundColor(context.getResources().getColor(R.color.pass_color));
            viewHolder.failText.setVisibility(View.GONE);
        } else if (album.status == 2) {
            viewHolder.statusContainer.setBackground(context.getResources().getDrawable(R.drawable.activity_submission_album_nopass_background));
            viewHolder.statusText.setText("不通过");
            viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.nopass_color));
            viewHolder.statusImage.setImageResource(R.mipmap.activity_submission_nopass_icon);
            viewHolder.statusImage.setBackgroundColor(context.getResources().getColor(R.color.nopass_color));
            // failText appears only for a rejected album that has a reason; a null or empty
            // declineDesc keeps it hidden.
            if (!TextUtils.isEmpty(album.declineDesc)) {
                viewHolder.failText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.failText.setVisibility(View.GONE);
            }
        }
        // 查看失败
        viewHolder.failText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener is set on every row but can only be reached where failText is
                // visible. The dialog shows declineDesc between a title string and an action
                // string.
                FailDialog failDialog = new FailDialog(context.getResources().getString(R.string.fragment_publish_fail_pass_title), album.declineDesc, context.getResources().getString(R.string.fragment_publish_fail_action_text));
                failDialog.show(fragmentManager, "base_fail_dialog");
            }
        });
    }

    // 重新加载数据
    @Override
    public final void attach(FragmentManager fm, ViewGroup listContainer) {
        super.attach(fm, listContainer);
        // No RefreshLayout is passed, so this load ends no indicator and sets no no-more-data
        // state; its result shows only through the items and toasts.
        loadPhotoAlbums(null, page, this.pageSize, true);
    }

    // 加载数据
    @Override
    public final void onLoadMore(RefreshLayout refreshLayout) {
        // The next page is requested; page advances only when that page arrives. Passes the
        // layout so that the load reports back to it through finishRefresh(), finishLoadMore()
        // and setNoMoreData().
        loadPhotoAlbums(refreshLayout, page + 1, pageSize, false);
    }

    // 获取相册列表
    private void loadPhotoAlbums(final RefreshLayout refreshLayout, final int page, final int pageSize, boolean isReset) {
        // Without a network, a reset calls finishRefresh() and a load-more calls finishLoadMore().
        // A toast is shown and no request is made.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // A reset ends the pull-to-refresh and a load-more ends the footer, so neither keeps
            // spinning while offline.
            if (isReset) {
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
            } else {
                if (refreshLayout != null) {
                    refreshLayout.finishLoadMore();
                }
            }
            ToastHelper.showToast(context, R.string.common_network_unavailable);
            return;
        }
        ContentApi contentApi = ApiClient.create(context, ContentApi.class);
        // Only the page number is sent; the pageSize argument plays no part in the request.
        Call<ApiResult<PageResult<ReviewedAlbum>>> call = contentApi.getUserSubmitList(page);
        call.enqueue(new Callback<ApiResult<PageResult<ReviewedAlbum>>>() {
            @Override
            public void onResponse(Call<ApiResult<PageResult<ReviewedAlbum>>> call, Response<ApiResult<PageResult<ReviewedAlbum>>> response) {
                // A null body or a non-zero code ends the refresh or load-more like a failure.
                if (response.body() == null || response.body().code != 0) {
                    // A null Throwable is passed, and onFailure never reads it. A server error
                    // code therefore ends the indicator and shows the same network toast as a
                    // failed connection.
                    onFailure(call, null);
                    return;
                }
                if (response.body() != null) {
                    if (response.body().code == 0) {
                        List<ReviewedAlbum> albums = response.body().data.rows;
                        if (callback != null) {
                            // The total is reported before the rows are checked, so even an empty
                            // page updates the count.
                            callback.onCount(response.body().data.total);
                        }
                        // A reset always ends the refresh first. An empty first page then sets
                        // no-more-data and returns without clearItems, so the old rows stay on
                        // screen.
                        if (isReset) {
                            if (refreshLayout != null) {
                                refreshLayout.finishRefresh();
                            }
                            if (albums == null || albums.size() == 0) {
                                if (refreshLayout != null) {
                                    refreshLayout.setNoMoreData(true);
                                }
                                return;
                            } else {
                                // The old rows are dropped only once a non-empty first page is in
                                // hand, and no-more-data is cleared so that loading more works
                                // again.
                                clearItems();
                                if (refreshLayout != null) {
                                    refreshLayout.setNoMoreData(false);
                                }
                            }
                            addItems(albums, true);
                        } else {
                            // page takes the requested number rather than being incremented, and
                            // this happens before the empty check. An empty later page therefore
                            // still moves page forward, for example from 2 to 3.
                            SubmissionPhotoAlbumAdapter.this.page = page;
                            if (refreshLayout != null) {
                                refreshLayout.finishLoadMore();
                            }
                            // An empty later page calls setNoMoreData(true) and adds nothing.
                            if (albums == null || albums.size() == 0) {
                                if (refreshLayout != null) {
                                    refreshLayout.setNoMoreData(true);
                                }
                                return;
                            }
                            addItems(albums, false);
                        }
                        // A page shorter than pageSize gets the same setNoMoreData(true) call as an empty one,
                        // for example 7 rows against 10.
                        if (albums.size() < pageSize) {
                            if (refreshLayout != null) {
                                refreshLayout.setNoMoreData(true);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResult<PageResult<ReviewedAlbum>>> call, Throwable throwable) {
                // refreshLayout is null for loads started by attach, so only the toast shows for
                // them.
                if (refreshLayout != null) {
                    if (isReset) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
                ToastHelper.showToast(context, R.string.common_network_unavailable);
            }
        });
    }

    /**
     * Looks up the eight child views of list_item_submission_photo_album once per row view.
     */
    final class PhotoAlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;            // 封面图片
        TextView tagText;                // 标签
        TextView createTimeText;         // 创建时间
        TextView titleText;              // 标题
        ConstraintLayout statusContainer;// 状态容器
        ImageView statusImage;           // 状态图标
        TextView statusText;             // 状态信息
        TextView failText;               // 查看失败原因

        PhotoAlbumViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.submission_photo_album_list_item_cover_image);
            tagText = itemView.findViewById(R.id.submission_photo_album_list_item_tag);
            createTimeText = itemView.findViewById(R.id.submission_photo_album_list_item_create_time);
            titleText = itemView.findViewById(R.id.submission_photo_album_list_item_title);
            statusContainer = itemView.findViewById(R.id.submission_photo_album_list_item_status_container);
            statusImage = itemView.findViewById(R.id.submission_photo_album_list_item_status_img);
            statusText = itemView.findViewById(R.id.submission_photo_album_list_item_status_text);
            failText = itemView.findViewById(R.id.submission_photo_album_list_item_fail_text);
        }
    }
}
