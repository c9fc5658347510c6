/*
 * Handles a tap on one list row: it checks the network, then opens a detail screen for the row's
 * item. The screen depends on the owning fragment's getType: 1 opens VideoDetailActivity and any
 * other value opens ArticleDetailActivity. Either way the item's itemId is passed under
 * EXTRA_RESOURCE_ID and an analytics event is logged.
 */
package com.weldalor.readmi.ui.fragment.userlist;

import android.content.Intent;
import android.view.View;

import com.weldalor.readmi.model.AlbumSummary;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.ui.activity.ArticleDetailActivity;
import com.weldalor.readmi.ui.activity.VideoDetailActivity;
import com.weldalor.readmi.ui.activity.base.BaseDetailActivity;
import com.weldalor.readmi.util.NetworkUtils;
import com.weldalor.readmi.toast.ToastHelper;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
final class ItemClickListener implements View.OnClickListener {

    /**
     * The holder gives access to the owning fragment. Its context, activity and type are read at
     * click time, not at construction.
     */
    private final BaseListFragment.ItemViewHolder holder;
    private final AlbumSummary item;

    ItemClickListener(BaseListFragment.ItemViewHolder holder, AlbumSummary item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Offline taps stop here with a toast. The instrumentation exit is called before returning
        // so enter and exit stay paired.
        if (!NetworkUtils.isNetworkAvailable(holder.fragment.getContext())) {
            ToastHelper.showToast(holder.fragment.getContext(), "网络异常，请检查~");
            NBSActionInstrumentation.onClickEventExit();
            return;
        }

        // A fragment that is no longer in an activity ignores the tap, but still closes the
        // instrumentation bracket below.
        if (holder.fragment.getActivity() != null) {
            // VideoListFragment reports 1 from getType, so its rows take this branch.
            if (1 == holder.fragment.getType()) {
                // 观看视频
                Intent intent = new Intent(holder.fragment.getActivity(), VideoDetailActivity.class);
                intent.putExtra(BaseDetailActivity.EXTRA_RESOURCE_ID, item.itemId);
                holder.fragment.getActivity().startActivity(intent);
                Analytics.trackEvent(holder.fragment.getActivity(), "video_list_item");
            } else {
                // 查看文章
                Intent intent = new Intent(holder.fragment.getActivity(), ArticleDetailActivity.class);
                intent.putExtra(BaseDetailActivity.EXTRA_RESOURCE_ID, item.itemId);
                holder.fragment.getActivity().startActivity(intent);
                Analytics.trackEvent(holder.fragment.getActivity(), "article_list_item");
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
