/*
 * Shows the user's withdrawal records with a single total amount above them. onCreate binds the
 * shared empty-state and error views. With a network available, it embeds a MoneyRecordListPage
 * for record type 1 and hands load-more to the SmartRefreshLayout footer. The page calls back
 * through the PageLoader method load, which picks list or empty state and writes the total.
 * Offline, the page is never created, so the exception view is the only state shown.
 */
package com.weldalor.readmi.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.weldalor.readmi.R;
import com.weldalor.readmi.ui.activity.base.BaseActivity;
import com.weldalor.readmi.ui.list.MoneyRecordListPage;
import com.weldalor.readmi.ui.list.PageLoader;
import com.weldalor.readmi.util.NetworkUtils;
import com.weldalor.readmi.util.NumberFormatter;
import com.weldalor.readmi.util.ViewUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;

@NBSInstrumented
public class MoneyWithdrawActivity extends BaseActivity implements PageLoader {

    /**
     * The list, no-data and exception containers are toggled so that only one of them is visible
     * at a time.
     */
    private ConstraintLayout listContainer;
    private ConstraintLayout noDataContainer;
    private ConstraintLayout exceptionContainer;

    private ImageView noDataIcon;
    private TextView noDataText;

    private SmartRefreshLayout refreshLayout;

    /**
     * Single total line for withdrawals; the second number passed to load is not displayed here.
     */
    private TextView recordAmountText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_withdraw);

        recordAmountText = findViewById(R.id.money_record_amount);

        listContainer = findViewById(R.id.activity_money_record_list_container);
        noDataContainer = findViewById(R.id.common_no_data_container);
        noDataIcon = findViewById(R.id.common_no_data_icon);
        noDataText = findViewById(R.id.common_no_data_copy_writing);
        exceptionContainer = findViewById(R.id.common_exception_container);

        // Offline, the exception view is shown and onCreate returns before the page or the refresh
        // layout is set up, closing the create trace on this exit as well.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ViewUtils.show(exceptionContainer);
            ViewUtils.hide(refreshLayout);
            ViewUtils.hide(noDataContainer);
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        // record type 1: withdrawal records
        final MoneyRecordListPage fragment = new MoneyRecordListPage(this, 1, "");
        // Registering this activity as summaryListener is what routes the page's results into
        // load; it is set before the page is attached to listContainer.
        fragment.summaryListener = this;
        fragment.attach2(getSupportFragmentManager(), listContainer);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.activity_money_record_swipe_refresh);
        // Refresh by pull is disabled; the layout is used only for its load-more footer, and the
        // page receives each load-more request as OnLoadMoreListener.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnLoadMoreListener(fragment);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Visibility here follows hasNextPage alone: true shows the list, and false shows the
     * withdrawal no-data view. The total is written in both cases, and the second int is not read.
     */
    @Override
    public final void load(int amount, int unused, boolean hasNextPage, boolean itemsLoaded) {
        if (hasNextPage) {
            ViewUtils.show(refreshLayout);
            ViewUtils.hide(noDataContainer);
            ViewUtils.hide(exceptionContainer);
        } else {
            ViewUtils.show(noDataContainer);
            ViewUtils.hide(refreshLayout);
            ViewUtils.hide(exceptionContainer);
            ViewUtils.hide(exceptionContainer);
            // The shared no-data icon and text are set to the withdrawal-specific values each time
            // the empty state is chosen.
            noDataIcon.setBackgroundResource(R.mipmap.common_money_no_data);
            noDataText.setText("暂无提现记录~");
        }
        // Skipped when the layout has no total view; otherwise the amount is formatted by
        // NumberFormatter.formatPercent.
        if (recordAmountText != null) {
            recordAmountText.setText(NumberFormatter.formatPercent(amount));
        }
    }

    @Override
    public void onRestart() {
        // The lifecycle overrides below only notify the NBS agent around the superclass call.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The key code is reported first, and the superclass result is returned unchanged.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

}
