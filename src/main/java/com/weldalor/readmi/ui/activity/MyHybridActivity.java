/*
 * Shows a three-tab page of album, article and video lists, all filtered by one resource-type
 * number taken from the launching intent. onCreate picks the screen title from that number, calls
 * initPage, then adds one tab per content kind, and each tab's fragment is built with the same
 * number. The base class gets its tab page manager and tab text style from createPageManager and
 * createPageCallback.
 */
package com.weldalor.readmi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.weldalor.readmi.R;
import com.weldalor.readmi.host.tab.TabBarPage;
import com.weldalor.readmi.host.tab.TabItem;
import com.weldalor.readmi.host.tab.TabStyle;
import com.weldalor.readmi.host.base.ViewStyle;
import com.weldalor.readmi.ui.activity.base.BaseActivity;
import com.weldalor.readmi.ui.fragment.HybridAlbumFragment;
import com.weldalor.readmi.ui.fragment.HybridArticleFragment;
import com.weldalor.readmi.ui.fragment.HybridVideoFragment;
import com.weldalor.readmi.ui.list.home.AlbumListPresenter;
import com.weldalor.readmi.util.ViewUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class MyHybridActivity extends BaseActivity {
    /**
     * Read from the which_hybrid_resource extra, and it stays 0 when the intent is null or lacks
     * the extra. Values 0, 1 and 2 each select a title; any other value keeps the default title
     * but is still passed to all three fragments.
     */
    private int resourceType;

    /**
     * Rejects a null context, then always launches with resource type 2, which selects the
     * collected title.
     */
    public static void start(Context context) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        } else {
            Intent intent = new Intent(context, MyHybridActivity.class);
            intent.putExtra("which_hybrid_resource", 2);
            context.startActivity(intent);
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            resourceType = intent.getIntExtra("which_hybrid_resource", 0);
        }
        if (resourceType == 0) {
            setTitle(R.string.activity_hybrid_resources_supported_title);
        } else if (resourceType == 1) {
            setTitle(R.string.activity_hybrid_resources_viewed_title);
        } else if (resourceType == 2) {
            setTitle(R.string.activity_hybrid_resources_collected_title);
        }
        // initPage runs before the first showPage call, and the tabs are added in call order:
        // album, article, video.
        initPage();

        // Each tab takes a fresh builder holding its title and a fragment created for the current
        // resourceType.
        TabItem.Builder titleBuilder = new TabItem.Builder();
        titleBuilder.title = getResources().getString(R.string.tab_top_navigation_bar_album);
        titleBuilder.fragment = HybridAlbumFragment.newInstance(resourceType);
        showPage(titleBuilder.build());

        titleBuilder = new TabItem.Builder();
        titleBuilder.title = getResources().getString(R.string.tab_top_navigation_bar_article);
        titleBuilder.fragment = HybridArticleFragment.newInstance(resourceType);
        showPage(titleBuilder.build());

        titleBuilder = new TabItem.Builder();
        titleBuilder.title = getResources().getString(R.string.tab_top_navigation_bar_video);
        titleBuilder.fragment = HybridVideoFragment.newInstance(resourceType);
        showPage(titleBuilder.build());
        NBSAppInstrumentation.activityCreateEndIns();

    }

    /**
     * AlbumListPresenter serves as the TabBarPage that manages these tabs.
     */
    @Override
    public final TabBarPage createPageManager() {
        return new AlbumListPresenter();
    }

    @Override
    public final ViewStyle createPageCallback() {
        // Tab text is size 17, and 15 is passed through ViewUtils.dpToPx for each of the two side
        // margins.
        TabStyle.Builder titleSettings = new TabStyle.Builder();
        titleSettings.textSize = 17;
        titleSettings.marginLeft = ViewUtils.dpToPx(this, 15);
        titleSettings.marginRight = ViewUtils.dpToPx(this, 15);
        return titleSettings.build();
    }

    /**
     * The overrides from here on only wrap the super call with instrumentation calls.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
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
}
