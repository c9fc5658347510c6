/*
 * Pages a list of submission items fetched through AlbumApi.getUserSubmitList into this
 * RecyclerView adapter, and binds each one to a card showing cover, date, title and review status.
 * setupList starts the first request as a refresh, and a(j) requests each following page. Both go
 * through loadPage, which checks connectivity, posts the request and, on success, replaces or
 * appends the items. pageNumber is the shared paging state and advances only when a load-more
 * response succeeds. Tapping a card opens the album in PhotoAlbumActivity or, after confirmation,
 * in a WeChat mini program, and a rejected card can show its failure reason in a dialog.
 */
package com.weldalor.readmi.ui.album2;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.h;
import androidx.recyclerview.widget.RecyclerView;

import b.b_2;
import b.d;
import b.r;

import com.bumptech.glide.Glide;
import com.weldalor.readmi.R;
import com.weldalor.readmi.api.AlbumApi;
import com.weldalor.readmi.base.list.BaseRecyclerAdapter;
import com.weldalor.readmi.config.AppConfig;
import com.weldalor.readmi.model.SquareSubmitItem;
import com.weldalor.readmi.model.response.BaseResponse;
import com.weldalor.readmi.model.response.PageData;
import com.weldalor.readmi.net.ApiClient;
import com.weldalor.readmi.ui.PhotoAlbumActivity;
import com.weldalor.readmi.util.NetworkUtil;
import com.weldalor.readmi.util.date.DateUtil;
import com.weldalor.readmi.util.view.ToastUtils;
import com.weldalor.readmi.util.view.ViewUtils;
import com.weldalor.readmi.widget.ConfirmDialog;
import com.weldalor.readmi.widget.PublishFailDialog;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.d.a_2;
import com.tencent.mm.opensdk.wrapper.WeChatSdk;
import com.tencent.mm.opensdk.wrapper.model.share.MiniProgram;

import java.util.List;
import java.util.Locale;

public final class SubmissionAlbumAdapter extends BaseRecyclerAdapter implements a_2 {
    /**
     * Last page successfully loaded by the load-more path; it starts at 1, so the first load-more
     * asks for page 2.
     */
    private int pageNumber = 1;

    /**
     * Not passed to getUserSubmitList; it is only compared with a returned list's size, so with 10
     * a page of 7 items leads to f(true) while a full page of 10 does not.
     */
    private int pageSize = 10;
    /**
     * Optional callback given the response's total after each successful response, on both paths
     * and even when the page is empty; a null listener is skipped.
     */
    public OnCountChangedListener listener;

    // Loads one page of the user's submissions; a refresh replaces the list, otherwise the page is appended.
    private void loadPage(j refreshLayout, int page, int size, boolean isRefresh) {
        // When offline, no request is made: the layout, if given, gets q() for a refresh or p()
        // otherwise, and the network-unavailable toast is shown.
        if (!NetworkUtil.isConnected(this.context)) {
            if (isRefresh) {
                if (refreshLayout != null) {
                    refreshLayout.q();
                }
            } else if (refreshLayout != null) {
                refreshLayout.p();
            }
            ToastUtils.show(this.context, R.string.common_network_unavailable);
        } else if (isRefresh) {
            // Refresh request; only the page number is sent to the API, and the failure callback
            // below is empty.
            ApiClient.create(this.context, AlbumApi.class).getUserSubmitList(page).a(new d<BaseResponse<PageData<SquareSubmitItem>>>() {
                @Override
                public void a(b_2<BaseResponse<PageData<SquareSubmitItem>>> call, Throwable throwable) {
                }

                @Override
                public void a(b_2<BaseResponse<PageData<SquareSubmitItem>>> call, r<BaseResponse<PageData<SquareSubmitItem>>> response) {
                    // Only a non-null body with code 0 is handled; any other response changes
                    // nothing on the refresh path.
                    if (response.b_4 != null && response.b_4.code == 0) {
                        List<SquareSubmitItem> list = response.b_4.data.list;
                        if (SubmissionAlbumAdapter.this.listener != null) {
                            SubmissionAlbumAdapter.this.listener.onCountChanged(response.b_4.data.total);
                        }
                        if (refreshLayout != null) {
                            refreshLayout.q();
                        }
                        // An empty or null list returns before clearItems, so the items already
                        // shown stay in place; f(true) is called when a layout exists.
                        if (list == null || list.size() == 0) {
                            j layout = refreshLayout;
                            if (layout != null) {
                                layout.f(true);
                                return;
                            }
                            return;
                        }
                        // Clearing first makes the new page replace the list rather than extend
                        // it, and f(false) is called before the items are added.
                        SubmissionAlbumAdapter.this.clearItems();
                        j layout = refreshLayout;
                        if (layout != null) {
                            layout.f(false);
                        }
                        SubmissionAlbumAdapter.this.addItems(list, true);
                        // A short page, for example 4 items against a size of 10, is followed by
                        // f(true).
                        if (list.size() < size && refreshLayout != null) {
                            refreshLayout.f(true);
                        }
                    }
                }
            });
        } else {
            // Load-more request; unlike the refresh path, a failure calls p() on the layout and
            // shows the network toast.
            ApiClient.create(this.context, AlbumApi.class).getUserSubmitList(page).a(new d<BaseResponse<PageData<SquareSubmitItem>>>() {
                @Override
                public void a(b_2<BaseResponse<PageData<SquareSubmitItem>>> call, Throwable throwable) {
                    if (refreshLayout != null) {
                        refreshLayout.p();
                    }
                    ToastUtils.show(SubmissionAlbumAdapter.this.context, R.string.common_network_unavailable);
                }

                @Override
                public void a(b_2<BaseResponse<PageData<SquareSubmitItem>>> call, r<BaseResponse<PageData<SquareSubmitItem>>> response) {
                    if (response.b_4 != null && response.b_4.code == 0) {
                        // The page is recorded only here, so a failed or rejected request leaves
                        // pageNumber unchanged and the next attempt asks for the same page again.
                        SubmissionAlbumAdapter.this.pageNumber = page;
                        List<SquareSubmitItem> list = response.b_4.data.list;
                        if (SubmissionAlbumAdapter.this.listener != null) {
                            SubmissionAlbumAdapter.this.listener.onCountChanged(response.b_4.data.total);
                        }
                        if (refreshLayout != null) {
                            refreshLayout.p();
                        }
                        if (list == null || list.size() == 0) {
                            j layout = refreshLayout;
                            if (layout != null) {
                                layout.f(true);
                                return;
                            }
                            return;
                        }
                        // Appends after the existing items without clearing them.
                        SubmissionAlbumAdapter.this.addItems(list, false);
                        if (list.size() < size && refreshLayout != null) {
                            refreshLayout.f(true);
                        }
                    } else {
                        // A body that is null or has a non-zero code is handled the same way as a
                        // network failure.
                        if (refreshLayout != null) {
                            refreshLayout.p();
                        }
                        ToastUtils.show(SubmissionAlbumAdapter.this.context, R.string.common_network_unavailable);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view) {
        return new SubmissionViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        // Layout resource for each card; SubmissionViewHolder expects every id it looks up to
        // exist in it.
        return R.layout.submission_photo_album_list_item;
    }

    @Override
    public void setupList(h fragmentManager, ViewGroup container) {
        super.setupList(fragmentManager, container);
        int i = this.pageNumber;
        if (i != i) {
            this.pageNumber = i;
        }
        // The first load passes no layout, so loadPage skips every layout call. It uses
        // pageNumber, which is 1 unless a load-more has already succeeded.
        loadPage(null, this.pageNumber, this.pageSize, true);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, Object obj) {
        SubmissionViewHolder submissionViewHolder = (SubmissionViewHolder) viewHolder;
        final SquareSubmitItem squareSubmitItem = (SquareSubmitItem) obj;
        submissionViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Items flagged inApp open directly in PhotoAlbumActivity; all others first show a
                // confirmation dialog before launching the WeChat mini program.
                if (squareSubmitItem.inApp) {
                    PhotoAlbumActivity.loadAlbum(SubmissionAlbumAdapter.this.context, squareSubmitItem.id, 1);
                    return;
                }
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.message = view.getContext().getResources().getString(R.string.view_photo_album_on_the_mini_program_dialog_content);
                dialog.setSureText("跳转");
                dialog.setCancelText("取消");
                dialog.listener = new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onSure() {
                        MiniProgram miniProgram = new MiniProgram();
                        miniProgram.setOriginalId(AppConfig.getMiniProgramOriginalId());
                        // The item id is filled into the configured path template, formatted with
                        // the device's default locale.
                        miniProgram.setPath(String.format(Locale.getDefault(), AppConfig.getMiniProgramPath(), squareSubmitItem.id));
                        miniProgram.setVersion(0);
                        WeChatSdk.open().launchMiniProgram(miniProgram);
                    }
                };
                dialog.show(SubmissionAlbumAdapter.this.fragmentManager, "base_confirm_dialog");
            }
        });
        Glide.with(this.context).load(squareSubmitItem.coverUrl).into(submissionViewHolder.coverImage);
        // The tag view is hidden for every item.
        ViewUtils.hide(submissionViewHolder.tagView);
        // createTime is in seconds. Widening to long before multiplying by 1000 avoids int
        // overflow: 1,700,000,000 × 1000 is far beyond the int limit of about 2.1 billion.
        submissionViewHolder.createTimeView.setText(DateUtil.format(((long) squareSubmitItem.createTime) * 1000, "yyyy-MM-dd"));
        submissionViewHolder.titleView.setText(squareSubmitItem.title);
        // Reset to GONE (8) first because holders are reused; only the status 2 branch with a
        // non-empty failReason makes it VISIBLE (0) again.
        submissionViewHolder.failText.setVisibility(8);
        // Statuses 0, 1 and 2 each set their own background, label, text color and icon; any other
        // value leaves those views as the holder's previous binding set them.
        if (squareSubmitItem.status == 0) {
            submissionViewHolder.statusContainer.setBackground(this.context.getResources().getDrawable(R.drawable.activity_submission_album_review_background));
            submissionViewHolder.statusText.setText("审核中");
            submissionViewHolder.statusText.setTextColor(this.context.getResources().getColor(R.color.review_color));
            submissionViewHolder.statusImage.setImageResource(R.mipmap.activity_submission_review_icon);
            submissionViewHolder.statusImage.setBackgroundColor(this.context.getResources().getColor(R.color.wave_color));
            submissionViewHolder.failText.setVisibility(8);
        } else if (squareSubmitItem.status == 1) {
            submissionViewHolder.statusContainer.setBackground(this.context.getResources().getDrawable(R.drawable.activity_submission_album_pass_background));
            submissionViewHolder.statusText.setText("已通过");
            submissionViewHolder.statusText.setTextColor(this.context.getResources().getColor(R.color.pass_color));
            submissionViewHolder.statusImage.setImageResource(R.mipmap.activity_submission_pass_icon);
            submissionViewHolder.statusImage.setBackgroundColor(this.context.getResources().getColor(R.color.pass_color));
            submissionViewHolder.failText.setVisibility(8);
        } else if (squareSubmitItem.status == 2) {
            submissionViewHolder.statusContainer.setBackground(this.context.getResources().getDrawable(R.drawable.activity_submission_album_nopass_background));
            submissionViewHolder.statusText.setText("不通过");
            submissionViewHolder.statusText.setTextColor(this.context.getResources().getColor(R.color.nopass_color));
            submissionViewHolder.statusImage.setImageResource(R.mipmap.activity_submission_nopass_icon);
            submissionViewHolder.statusImage.setBackgroundColor(this.context.getResources().getColor(R.color.nopass_color));
            // A rejection without a reason keeps the fail text hidden, so its dialog cannot be
            // opened.
            if (!TextUtils.isEmpty(squareSubmitItem.failReason)) {
                submissionViewHolder.failText.setVisibility(0);
            }
        }
        // The listener is attached on every bind but can only be tapped while the text is visible;
        // it shows the item's failReason under a fixed title.
        submissionViewHolder.failText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new PublishFailDialog(SubmissionAlbumAdapter.this.context.getResources().getString(R.string.fragment_publish_fail_pass_title), squareSubmitItem.failReason).show(SubmissionAlbumAdapter.this.fragmentManager, "base_publish_dialog");
            }
        });
    }

    /**
     * Calls loadPage for pageNumber + 1 in non-refresh mode, passing on the layout it receives so
     * loadPage can call p() and f() on it.
     */
    @Override
    public void a(j refreshLayout) {
        // The next page is requested; the page number advances only when that page is received.
        int i = this.pageNumber + 1;
        loadPage(refreshLayout, i, this.pageSize, false);
    }

    /**
     * Holds the card's child views, each looked up once by id when the holder is created so that
     * binding does not search the layout again.
     */
    final class SubmissionViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView createTimeView;
        TextView failText;
        TextView statusText;
        ConstraintLayout statusContainer;
        ImageView statusImage;
        TextView tagView;
        TextView titleView;

        SubmissionViewHolder(View view) {
            super(view);
            this.coverImage = (ImageView) view.findViewById(R.id.submission_photo_album_list_item_cover_image);
            this.tagView = (TextView) view.findViewById(R.id.submission_photo_album_list_item_tag);
            this.createTimeView = (TextView) view.findViewById(R.id.submission_photo_album_list_item_create_time);
            this.titleView = (TextView) view.findViewById(R.id.submission_photo_album_list_item_title);
            this.statusContainer = (ConstraintLayout) view.findViewById(R.id.submission_photo_album_list_item_status_container);
            this.statusImage = (ImageView) view.findViewById(R.id.submission_photo_album_list_item_status_img);
            this.statusText = (TextView) view.findViewById(R.id.submission_photo_album_list_item_status_text);
            this.failText = (TextView) view.findViewById(R.id.submission_photo_album_list_item_fail_text);
        }
    }
}
