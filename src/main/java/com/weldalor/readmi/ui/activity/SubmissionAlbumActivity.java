/*
 * Shows the user's submission albums, or an empty state that offers to pick an album to submit.
 * onCreate shows the loading view. initContent inflates the layout and wires the create card and
 * the empty-state select card to SelectMyAlbumActivity and the back button to finish. Each online
 * onResume attaches a new SubmissionPhotoAlbumAdapter to the list container. The adapter reports
 * its album count through onCount, which hides the loading view and switches between the list with
 * its create row and the empty state. Without a network, onResume skips the adapter and goes
 * straight to the empty state.
 */
package com.weldalor.readmi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.weldalor.readmi.R;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.ui.activity.base.BaseActivity;
import com.weldalor.readmi.ui.list.CountListener;
import com.weldalor.readmi.ui.list.SubmissionPhotoAlbumAdapter;
import com.weldalor.readmi.util.NetworkUtils;
import com.weldalor.readmi.util.ViewUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;

@NBSInstrumented
public class SubmissionAlbumActivity extends BaseActivity implements CountListener {

    /**
     * Host view that the adapter is attached to in onResume. It is visible only when onCount
     * reports albums.
     */
    private ConstraintLayout listContainer;

    /**
     * Row holding the create card. It is shown and hidden together with the list.
     */
    private ConstraintLayout createContainer;
    private CardView createCard;

    /**
     * Looked up in onResume only after the network check passes, so it stays null until the first
     * online resume.
     */
    private SmartRefreshLayout refreshLayout;

    /**
     * Empty state, shown when offline or when the adapter reports zero albums. Its back button
     * finishes the activity and its select card opens album selection.
     */
    private ConstraintLayout noDataContainer;
    private CardView noDataSelectCard;
    private ImageView noDataBackButton;

    /**
     * Launches the screen with a plain intent. A null context is rejected before any intent is
     * built.
     */
    public static void start(Context context) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
        Intent intent = new Intent(context, SubmissionAlbumActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        // The loading view stays up until onCount arrives or the offline branch of onResume hides
        // it.
        showLoading();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public final void initContent(LayoutInflater layoutInflater, ViewGroup container) {
        super.initContent(layoutInflater, container);

        // attachToRoot is true, so the inflated views are added to container and the returned view
        // is container itself. The lookups below search inside it.
        View layout = layoutInflater.inflate(R.layout.activity_submission_album, container, true);
        listContainer = (ConstraintLayout) layout.findViewById(R.id.activity_submission_album_list_container);

        createContainer = (ConstraintLayout) layout.findViewById(R.id.activity_submission_album_create_container);
        createCard = (CardView) layout.findViewById(R.id.activity_submission_album_create);
        // Opens album selection without logging analytics, unlike the empty-state select card,
        // which goes to the same screen.
        createCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                Intent intent = new Intent(SubmissionAlbumActivity.this, SelectMyAlbumActivity.class);
                startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        noDataContainer = (ConstraintLayout) layout.findViewById(R.id.activity_submission_album_no_data_container);
        noDataBackButton = (ImageView) layout.findViewById(R.id.submission_no_data_back);
        noDataBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        noDataSelectCard = (CardView) layout.findViewById(R.id.submission_no_data_select);
        noDataSelectCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                Analytics.trackEvent(SubmissionAlbumActivity.this, "submissionPageSelectAlbumPublishButtonClicked");
                Intent intent = new Intent(SubmissionAlbumActivity.this, SelectMyAlbumActivity.class);
                startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // Without a network nothing is attached, the empty state replaces the loading view, and
        // the resume trace is ended before the early return.
        if(!NetworkUtils.isNetworkAvailable(this)) {
            hideLoading();
            ViewUtils.show(noDataContainer);
            ViewUtils.hide(listContainer);
            ViewUtils.hide(createContainer);
            NBSAppInstrumentation.activityResumeEndIns();
            return;
        }
        // A new adapter is built and attached on every online resume, so returning from
        // SelectMyAlbumActivity reloads the list, and its count arrives through onCount.
        SubmissionPhotoAlbumAdapter viewAdapter = new SubmissionPhotoAlbumAdapter();
        viewAdapter.callback = this;
        viewAdapter.attach2(getSupportFragmentManager(), listContainer);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.activity_submission_album_swipe_refresh);
        // Pull-to-refresh is turned off. Only load-more through the footer is active, and the
        // adapter itself serves as the load-more listener.
        refreshLayout.setEnableRefresh(false);
        // 设置加载更多动画
        ClassicsFooter classicsFooter = new ClassicsFooter(this);
        refreshLayout.setRefreshFooter(classicsFooter);

        refreshLayout.setOnLoadMoreListener(viewAdapter);

        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        // This overload is used for persistable state. It shows the loading view like the other
        // onCreate but starts no trace.
        super.onCreate(savedInstanceState, persistentState);

        showLoading();
    }

    @Override
    public final void onCount(int count) {
        hideLoading();
        if (count > 0) {
            // The screen starts full screen with the action bar hidden, per the overrides below.
            // Only a non-empty list brings the action bar and the light status bar back.
            setLightStatusBar();
            showActionBar();
            setNavigationBarStyle();

            ViewUtils.hide(noDataContainer);

            ViewUtils.show(refreshLayout);
            ViewUtils.show(listContainer);
            ViewUtils.show(createContainer);
        } else {
            ViewUtils.show(noDataContainer);

            ViewUtils.hide(listContainer);

            ViewUtils.hide(refreshLayout);

            ViewUtils.hide(createContainer);

        }
    }

    /**
     * Both overrides return true, so the empty and loading states appear without an action bar.
     */
    @Override
    public final boolean isFullScreen() {
        return true;
    }

    @Override
    public final boolean shouldHideActionBar() {
        return true;
    }

    /**
     * Like the lifecycle overrides that follow, this only brackets the super call with NBS
     * instrumentation calls.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
