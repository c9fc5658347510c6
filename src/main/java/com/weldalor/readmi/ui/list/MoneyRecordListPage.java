/*
 * Shows a paged list of one kind of money record, chosen by recordType: 0 loads getTipsDetail, 2
 * loads getAlbumTipsDetail for the given user, and 1 loads getWithdrawDetail. attach loads page 1
 * as a refresh, and onLoadMore asks for the page after pageIndex. Both go through loadPage, which
 * checks the network, and then requestRecords. Its Retrofit callbacks hand the rows to showRecords
 * or only end the loading state through finishLoading. A successful refresh also passes the page
 * totals to summaryListener. Rows differ by type in their status badge, amount sign and whether
 * the avatar opens the user's home page.
 */
package com.weldalor.readmi.ui.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.OrderApi;
import com.weldalor.readmi.common.GlideImageLoader;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.host.list.ListHost;
import com.weldalor.readmi.model.IncomeSummary;
import com.weldalor.readmi.model.Order;
import com.weldalor.readmi.model.OrderSummary;
import com.weldalor.readmi.model.WithdrawRecords;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.util.DateUtils;
import com.weldalor.readmi.util.NetworkUtils;
import com.weldalor.readmi.util.NumberFormatter;
import com.weldalor.readmi.toast.ToastHelper;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 收益
 */
public final class MoneyRecordListPage extends ListHost implements OnLoadMoreListener {
    /**
     * Pages are 1-based. onLoadMore requests the next page and the index advances once that page
     * arrives, so the first load-more asks for page 2.
     */
    private int pageIndex = 1;
    /**
     * Serves both as the request size and as the short-page threshold in showRecords.
     */
    private int pageSize = 10;
    /**
     * Only 0, 1 and 2 send a request; any other value queues nothing, so the list stays empty.
     */
    private int recordType;
    private Activity activity;
    private String userId;
    /**
     * May stay null, since each use checks it first. It is called only after a successful refresh,
     * never on load-more, with arguments that depend on recordType.
     */
    public PageLoader summaryListener;

    public MoneyRecordListPage(Activity activity, int recordType, String userId) {
        this.activity = activity;
        this.recordType = recordType;
        this.userId = userId;
    }

    @Override
    public final void attach(FragmentManager fragmentManager, ViewGroup viewGroup) {
        super.attach(fragmentManager, viewGroup);
        // The first load passes no RefreshLayout, so the finish and no-more-data calls along this
        // path are all skipped.
        loadPage(null, pageIndex, pageSize, true);
    }

    @Override
    public final void onLoadMore(RefreshLayout refreshLayout) {
        // The field is not advanced here, so a failed or empty load-more asks for the same page
        // again next time. With pageIndex at 1, this requests page 2.
        loadPage(refreshLayout, pageIndex + 1, pageSize, false);
    }

    /**
     * With no network nothing is requested. The layout gets finishRefresh() on a refresh and
     * finishLoadMore() on a load-more, as showRecords does on each path, and then a toast is shown.
     */
    private void loadPage(final RefreshLayout refreshLayout,
                          final int pageIndex,
                          final int pageSize,
                          final boolean refresh) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (refresh) {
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

        // The parameters shadow the fields of the same names and are passed through unchanged; the
        // pageIndex field itself only moves in showRecords.
        requestRecords(refreshLayout, pageIndex, pageSize, refresh);
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(int intent, View convertView) {
        return new MoneyRecordViewHolder(convertView);
    }

    @Override
    public final int getLayoutRes(int viewType) {
        return R.layout.list_item_money;
    }

    @Override
    public final void bindViewHolder(int intent, RecyclerView.ViewHolder viewHolder, int position, int layoutRes) {
        MoneyRecordViewHolder moneyRecordViewHolder = (MoneyRecordViewHolder) viewHolder;

        // Every item is an Order, since in this class items are only added by showRecords, from
        // each response's orderList.
        final Order order = (Order) items.get(position);

        moneyRecordViewHolder.titleView.setText(order.user.nickname);
        // createTime is multiplied by 1000 in long arithmetic, so it is read as seconds and the
        // product cannot overflow the int range.
        moneyRecordViewHolder.dateView.setText(DateUtils.formatDate(order.createTime * 1000L, "yyyy-MM-dd HH:mm"));
        GlideImageLoader.loadImageWithPlaceholder(context,
                moneyRecordViewHolder.avatarView, order.user.avatarUrl, 0);
        // Withdrawal records (type 1) get no avatar listener. recordType is fixed per page, so
        // rows of one page never mix the two cases.
        if (recordType != 1) {
            moneyRecordViewHolder.avatarView.setOnClickListener(new MoneyRecordClickListener(this, order));
        }
        // Status 0, 10 and 20 pick the review, success and failure text, color and icon. Every
        // other type hides both status views.
        if (recordType == 1) {
            moneyRecordViewHolder.statusTextView.setVisibility(View.VISIBLE);
            moneyRecordViewHolder.statusImageView.setVisibility(View.VISIBLE);
            if (order.status == 0) {//审核中
                moneyRecordViewHolder.statusTextView.setText("审核中");
                moneyRecordViewHolder.statusTextView.setTextColor(context.getResources().getColor(R.color.review_color));
                moneyRecordViewHolder.statusImageView.setImageResource(R.mipmap.money_record_review);
            } else if (order.status == 10) {//成功
                moneyRecordViewHolder.statusTextView.setText("提现成功");
                moneyRecordViewHolder.statusTextView.setTextColor(context.getResources().getColor(R.color.success_color));
                moneyRecordViewHolder.statusImageView.setImageResource(R.mipmap.money_record_success);
            } else if (order.status == 20) {//失败
                moneyRecordViewHolder.statusTextView.setText("提现失败");
                moneyRecordViewHolder.statusTextView.setTextColor(context.getResources().getColor(R.color.nopass_color));
                moneyRecordViewHolder.statusImageView.setImageResource(R.mipmap.money_record_fail);
            }
        } else {
            moneyRecordViewHolder.statusTextView.setVisibility(View.GONE);
            moneyRecordViewHolder.statusImageView.setVisibility(View.GONE);
        }

        // The sign follows the type: type 1 is always minus and type 2 always plus. Type 0 uses
        // plus only when feeType is 1, so feeType 2 shows a minus amount in black.
        if (recordType == 1) {//提现
            moneyRecordViewHolder.amountView.setText("-" + NumberFormatter.formatPercent(order.totalFee));
            moneyRecordViewHolder.amountView.setTextColor(context.getResources().getColor(R.color.black));
        } else if (recordType == 2) {
            moneyRecordViewHolder.amountView.setText("+" + NumberFormatter.formatPercent(order.totalFee));
            moneyRecordViewHolder.amountView.setTextColor(context.getResources().getColor(R.color.amount_color));
        } else if (recordType == 0) {
            if (order.feeType == 1) {
                moneyRecordViewHolder.amountView.setText("+" + NumberFormatter.formatPercent(order.totalFee));
                moneyRecordViewHolder.amountView.setTextColor(context.getResources().getColor(R.color.amount_color));
            } else {
                moneyRecordViewHolder.amountView.setText("-" + NumberFormatter.formatPercent(order.totalFee));
                moneyRecordViewHolder.amountView.setTextColor(context.getResources().getColor(R.color.black));
            }
        }
    }

    final class MoneyRecordViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatarView;
        TextView titleView;
        TextView dateView;
        TextView amountView;
        ImageView statusImageView;
        TextView statusTextView;

        MoneyRecordViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.money_item_icon);
            titleView = itemView.findViewById(R.id.money_item_title);
            dateView = itemView.findViewById(R.id.money_item_date);
            amountView = itemView.findViewById(R.id.money_item_amount);
            statusTextView = itemView.findViewById(R.id.money_item_status_text);
            statusImageView = itemView.findViewById(R.id.money_item_status_img);
        }
    }

    /**
     * The three checks are independent, but recordType matches at most one, so exactly one request
     * is queued for 0, 1 or 2. Each callback runs later, after this method has returned.
     */
    private void requestRecords(final RefreshLayout refreshLayout, final int pageIndex, final int pageSize, final boolean refresh) {
        if (recordType == 0) {
            ApiClient.create(context, OrderApi.class).getTipsDetail(pageIndex, pageSize).enqueue(new Callback<ApiResult<IncomeSummary>>() {
                @Override
                public final void onResponse(Call<ApiResult<IncomeSummary>> call, Response<ApiResult<IncomeSummary>> response) {
                    // A null body, a non-zero code or a failed call leaves the list and summary
                    // as they were and only ends the loading state.
                    if (response.body() != null && response.body().code == 0) {
                        IncomeSummary incomeSummary = response.body().data;
                        List<Order> orders = incomeSummary.orderList;
                        // The summary gets incomeFee and expendFee, whether this page has rows,
                        // and true as the last argument.
                        if (refresh && summaryListener != null) {
                            summaryListener.load(incomeSummary.incomeFee, incomeSummary.expendFee,
                                    orders.size() != 0, true);
                        }
                        showRecords(refreshLayout, orders, pageSize, refresh);
                    } else {
                        finishLoading(refreshLayout, refresh);
                    }
                }

                @Override
                public final void onFailure(Call<ApiResult<IncomeSummary>> call, Throwable t) {
                    finishLoading(refreshLayout, refresh);
                    // Of the three requests, only the type 0 one shows a toast on failure.
                    ToastHelper.showToast(context, R.string.common_network_unavailable);
                }
            });
        }

        if (recordType == 2) {
            ApiClient.create(context, OrderApi.class)
                    .getAlbumTipsDetail(pageIndex, pageSize, userId)
                    .enqueue(new Callback<ApiResult<OrderSummary>>() {
                        @Override
                        public final void onResponse(Call<ApiResult<OrderSummary>> call, Response<ApiResult<OrderSummary>> response) {
                            if (response.body() != null && response.body().code == 0) {
                                OrderSummary orderSummary = response.body().data;
                                List<Order> orders = orderSummary.orderList;
                                if (refresh && summaryListener != null) {
                                    // For type 2 the last argument comes from the response's
                                    // isAuthor instead of being true.
                                    summaryListener.load(orderSummary.tipsAmount, orderSummary.tipsNum,
                                            orders.size() != 0, orderSummary.isAuthor);
                                }
                                showRecords(refreshLayout, orders, pageSize, refresh);
                            } else {
                                finishLoading(refreshLayout, refresh);
                            }
                        }

                        @Override
                        public final void onFailure(Call<ApiResult<OrderSummary>> call, Throwable t) {
                            finishLoading(refreshLayout, refresh);
                        }
                    });
        }

        if (recordType == 1) {//提现
            ApiClient.create(context, OrderApi.class).getWithdrawDetail(pageIndex, pageSize).enqueue(new Callback<ApiResult<WithdrawRecords>>() {
                @Override
                public final void onResponse(Call<ApiResult<WithdrawRecords>> call, Response<ApiResult<WithdrawRecords>> response) {
                    if (response.body() != null && response.body().code == 0) {
                        WithdrawRecords records = response.body().data;
                        List<Order> orders = records.orderList;
                        if (refresh && summaryListener != null) {
                            // Withdrawals pass 0 as the second amount.
                            summaryListener.load(records.withdrawAmount, 0,
                                    orders.size() != 0, true);
                        }
                        showRecords(refreshLayout, orders, pageSize, refresh);
                    } else {
                        finishLoading(refreshLayout, refresh);
                    }
                }

                @Override
                public final void onFailure(Call<ApiResult<WithdrawRecords>> call, Throwable t) {
                    finishLoading(refreshLayout, refresh);
                }
            });
        }
    }

    /**
     * A null layout, as on the first load from attach, means there is no loading state to end.
     */
    private void finishLoading(RefreshLayout refreshLayout, boolean refresh) {
        if (refreshLayout == null) {
            return;
        }
        if (refresh) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * On refresh, finishRefresh() is called and the list is cleared only when the new page has
     * rows. An empty or null page calls setNoMoreData(true) and keeps the existing items.
     * Load-more calls finishLoadMore() and appends.
     */
    private void showRecords(RefreshLayout refreshLayout, List<Order> orders, int pageSize, boolean refresh) {
        if (refresh) {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
            if (orders == null || orders.size() == 0) {
                if (null != refreshLayout) {
                    refreshLayout.setNoMoreData(true);
                }
                return;
            }
            // Clearing happens only after a non-empty refresh page, so a refresh that fails or
            // comes back empty keeps what is already shown.
            clearItems();
            if (null != refreshLayout) {
                // setNoMoreData(false) follows a refresh that returned rows. Every empty or short
                // page gets setNoMoreData(true) instead.
                refreshLayout.setNoMoreData(false);
            }
            addItems(orders, true);
        } else {
            if (refreshLayout != null) {
                refreshLayout.finishLoadMore();
            }
            if (orders == null || orders.size() == 0) {
                if (null != refreshLayout) {
                    refreshLayout.setNoMoreData(true);
                }
                return;
            }
            addItems(orders, false);
            // Advances only after a non-empty load-more page is appended. Starting from 1, loading
            // page 2 sets it to 2, and the next onLoadMore asks for 3.
            pageIndex++;
        }

        // A page shorter than pageSize is treated as the last one. With pageSize 10, receiving 7
        // orders calls setNoMoreData(true).
        if (orders.size() < pageSize && null != refreshLayout) {
            refreshLayout.setNoMoreData(true);
        }
    }
}
