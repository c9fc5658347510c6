/*
 * Pages through the album list from UserApi.getAlbumList, ten rows per request, adding each page
 * to the items held by ListHost and reporting the server total through CountListener. attach loads
 * the first page as a refresh, and each load-more pull advances the shared page counter before
 * requesting. Failed and offline attempts step the counter back, so the next pull asks for the
 * same page again. Each bound row opens the album in PhotoAlbumActivity when it is openable and
 * otherwise offers a WeChat mini program jump. Its publish card opens a PublishDialog whose text
 * is sent with the album id to ContentApi.submitSquareAlbum.
 */
package com.weldalor.readmi.ui.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.ContentApi;
import com.weldalor.readmi.api.UserApi;
import com.weldalor.readmi.api.model.AlbumDescription;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.BaseResponse;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.common.GlideImageLoader;
import com.weldalor.readmi.constant.StringTable;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.host.list.ListHost;
import com.weldalor.readmi.model.AlbumBase;
import com.weldalor.readmi.ui.activity.PhotoAlbumActivity;
import com.weldalor.readmi.util.DateUtils;
import com.weldalor.readmi.util.NetworkUtils;
import com.weldalor.readmi.toast.ToastHelper;
import com.weldalor.readmi.util.ViewUtils;
import com.weldalor.readmi.widget.ConfirmDialog;
import com.weldalor.readmi.widget.FailDialog;
import com.weldalor.readmi.widget.PublishDialog;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.tencent.mm.opensdk.wrapper.WeChatSdk;
import com.tencent.mm.opensdk.wrapper.model.share.MiniProgram;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;
import java.util.Locale;

public final class MyPhotoAlbumFragment extends ListHost<AlbumBase, RecyclerView.ViewHolder> implements OnLoadMoreListener {

    /**
     * Given body.data.total after each response with code 0, before the rows are handled; while
     * null, counts are simply not reported.
     */
    public CountListener listener;

    /**
     * Last page requested, starting at 1; onLoadMore pre-increments it and a failed or offline
     * load-more decrements it, e.g. page 3 fails, the field returns to 2, and the next pull
     * requests 3 again.
     */
    private int page = 1;
    /**
     * Rows per request; a page that returns fewer rows than this, e.g. 7 against 10, switches the
     * layout to no-more-data.
     */
    private int pageSize = 10;

    /**
     * Finished after a successful publish, and the source of the FailDialog strings.
     */
    Activity activity;

    public MyPhotoAlbumFragment(Activity activity) {
        this.activity = activity;
    }

    /**
     * The first load passes no RefreshLayout, so only the items change and no header or footer
     * state is touched.
     */
    @Override
    public final void attach(FragmentManager fragmentManager, ViewGroup container) {
        super.attach(fragmentManager, container);
        loadAlbums(null, page, pageSize, true);
    }

    /**
     * The pre-increment updates the field before the request, so the field names the page in
     * flight until onLoadFailed steps it back.
     */
    @Override
    public final void onLoadMore(RefreshLayout refreshLayout) {
        loadAlbums(refreshLayout, ++page, pageSize, false);
    }

    /**
     * When offline, the layout call matching isRefresh is made, a load-more page steps back, a
     * toast is shown, and no request is sent.
     */
    private void loadAlbums(final RefreshLayout refreshLayout, int page, int pageSize, final boolean isRefresh) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (isRefresh) {
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
            } else {
                this.page--;
                if (refreshLayout != null) {
                    refreshLayout.finishLoadMore();
                }
            }

            ToastHelper.show(context, R.string.common_network_unavailable);
            return;
        }
        ApiClient
                .create(context, UserApi.class)
                .getAlbumList(page, pageSize)
                .enqueue(new Callback<ApiResult<PageResult<AlbumBase>>>() {
                    @Override
                    public final void onResponse(Call<ApiResult<PageResult<AlbumBase>>> call, Response<ApiResult<PageResult<AlbumBase>>> response) {
                        // Retrofit leaves body null for unsuccessful HTTP responses, which then
                        // fall through to onLoadFailed like a non-zero code.
                        ApiResult<PageResult<AlbumBase>> body = response.body();

                        if (body != null && body.code == 0) {
                            List<AlbumBase> list = body.data.rows;

                            if (listener != null) {
                                listener.onCount(body.data.total);
                            }

                            // On refresh, an empty page keeps the current rows and only sets
                            // no-more-data, while a non-empty page replaces every row and reopens
                            // load-more.
                            if (isRefresh) {
                                if (refreshLayout != null) {
                                    refreshLayout.finishRefresh();
                                }
                                if (list == null || list.size() == 0) {
                                    if (refreshLayout != null) {
                                        refreshLayout.setNoMoreData(true);
                                    }
                                    return;
                                }
                                // Clearing before addItems(list, true) makes a refresh a full
                                // replacement rather than an append.
                                clearItems();
                                if (refreshLayout != null) {
                                    refreshLayout.setNoMoreData(false);
                                }
                                addItems(list, true);
                            } else {
                                if (refreshLayout != null) {
                                    refreshLayout.finishLoadMore();
                                }
                                // An empty load-more page keeps the advanced page value;
                                // setNoMoreData stops further pulls, so that value is not reused.
                                if (list == null || list.size() == 0) {
                                    if (refreshLayout != null) {
                                        refreshLayout.setNoMoreData(true);
                                    }
                                    return;
                                }
                                addItems(list, false);
                            }

                            // Reached only with a non-empty list; a short page such as 4 rows
                            // against a pageSize of 10 means nothing lies beyond it.
                            if (list.size() < pageSize) {
                                if (refreshLayout != null) {
                                    refreshLayout.setNoMoreData(true);
                                }
                            }
                        } else {
                            // A non-zero code or missing body gets the same indicator and page
                            // handling as a transport failure, but no toast.
                            onLoadFailed(refreshLayout, isRefresh);
                        }
                    }

                    @Override
                    public final void onFailure(Call<ApiResult<PageResult<AlbumBase>>> call, Throwable t) {
                        onLoadFailed(refreshLayout, isRefresh);
                        ToastHelper.show(context, "加载失败");
                    }
                });
    }

    /**
     * Ends whichever indicator matches the request kind and undoes the page increment for
     * load-more only, since a refresh never advanced the counter.
     */
    private void onLoadFailed(RefreshLayout refreshLayout, boolean isRefresh) {
        if (refreshLayout != null) {
            if (isRefresh) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }
        }
        if (!isRefresh) {
            page--;
        }
    }

    @Override
    public final int getLayoutRes(int viewType) {
        // One row layout serves every view type.
        return R.layout.list_item_select_my_photo_album;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(int viewType, View view) {
        return new AlbumViewHolder(view);
    }

    @Override
    public final void bindViewHolder(int viewType, RecyclerView.ViewHolder viewHolder, int position, int gravity) {
        final AlbumViewHolder vh = (AlbumViewHolder) viewHolder;
        final AlbumBase album = items.get(position);

        // The listener captures this row's album, so rebinding a recycled holder replaces it with
        // the newly bound album.
        vh.itemView.setOnClickListener(v -> {
            // Openable albums open in the app; any other album leads to a confirm dialog offering
            // the mini program jump.
            if (album.openable) {
                PhotoAlbumActivity.start(context, album.type, album.albumId, 1);
            } else {
                // The album can only be viewed in the WeChat mini program.
                final ConfirmDialog dialog = new ConfirmDialog();
                dialog.message = v.getContext().getResources().
                        getString(R.string.view_photo_album_on_the_mini_program_dialog_content);
                dialog.setSureText("跳转");
                dialog.setCancelText("取消");
                dialog.listener = new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onSure() {
                        MiniProgram miniProgram = new MiniProgram();
                        // The mini program id and the path format both come from StringTable, with
                        // albumId formatted into the path.
                        miniProgram.setOriginalId(StringTable.secondConstant());
                        miniProgram.setPath(String.format(Locale.getDefault(), StringTable.fourthConstant(), album.albumId));
                        miniProgram.setVersion(0);

                        WeChatSdk.open().launchMiniProgram(miniProgram);
                    }

                    @Override
                    public void onCancel() {

                    }
                };
                dialog.show(fragmentManager, "base_confirm_dialog");
            }
        });

        GlideImageLoader.loadImageWithPlaceholder(context,vh.coverImage,album.coverImgUrl,0);

        // The shared row layout's tag is always hidden in this list.
        ViewUtils.hide(vh.tagText);
        // createTimestamp is treated as seconds; multiplying by the long 1000L gives milliseconds
        // without int overflow.
        vh.createTimeText.setText(DateUtils.formatDate(1000L * album.createTimestamp, "yyyy-MM-dd"));
        vh.titleText.setText(album.title);

        // Each tap builds a fresh PublishDialog whose listener submits the entered text together
        // with this row's albumId.
        vh.publishCard.setOnClickListener((v) -> {
            PublishDialog publishDialog = new PublishDialog();
            publishDialog.listener = new PublishDialog.PublishListener() {
                @Override
                public void onPublish(String text) {
                    AlbumDescription description = new AlbumDescription();
                    description.description = text;
                    description.albumId = album.albumId;

                    ApiClient
                            .create(context, ContentApi.class)
                            .submitSquareAlbum(description)
                            .enqueue(new Callback<ApiResult<BaseResponse>>() {
                                @Override
                                public final void onResponse(Call<ApiResult<BaseResponse>> call, Response<ApiResult<BaseResponse>> response) {
                                    ApiResult<BaseResponse> body = response.body();
                                    // Success finishes the hosting activity after the toast.
                                    if (body != null && body.code == 0) {
                                        ToastHelper.show(context, "投稿成功");
                                        if (activity != null) {
                                            activity.finish();
                                        }
                                    } else if (body != null && body.code == 12011) {
                                        FailDialog dialog = new FailDialog(
                                                activity.getResources().getString(R.string.fragment_publish_fail_title),
                                                activity.getResources().getString(R.string.fragment_publish_fail_text),
                                                activity.getResources().getString(R.string.fragment_publish_fail_action_text));
                                        dialog.show(fragmentManager, "base_fail_dialog");
                                    } else {
                                        ToastHelper.show(context, "投稿失败");
                                    }
                                }

                                @Override
                                public final void onFailure(Call<ApiResult<BaseResponse>> call, Throwable t) {
                                    // Transport failures append the throwable's message to the
                                    // toast.
                                    ToastHelper.show(context, "投稿失败：" + t.getMessage());
                                }
                            });
                    // The dialog is dismissed right after enqueueing, so the outcome appears as a
                    // toast, dialog or finish once it has closed.
                    publishDialog.dismiss();
                }
            };
            publishDialog.show(fragmentManager, PublishDialog.getDialogKey());
        });
    }

    /**
     * Inner holder that looks up each row view by id once per inflated row.
     */
    final class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView tagText;

        TextView createTimeText;
        TextView titleText;

        CardView publishCard;

        AlbumViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.select_my_photo_album_list_item_cover_image);
            tagText = itemView.findViewById(R.id.select_my_photo_album_list_item_tag);
            createTimeText = itemView.findViewById(R.id.select_my_photo_album_list_item_create_time);
            titleText = itemView.findViewById(R.id.select_my_photo_album_list_item_title);
            publishCard = itemView.findViewById(R.id.select_my_photo_album_list_item_publish);
        }
    }
}
