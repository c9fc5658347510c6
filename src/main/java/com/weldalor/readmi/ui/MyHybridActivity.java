/*
 * Tabbed screen that reads an int resource type from the launching intent and builds album,
 * article and video tabs, each fragment created from that same type. The type also sets up the
 * action bar: 0 calls q() and 1 sets the viewed-resources title string.
 */
package com.weldalor.readmi.ui;

import android.content.Intent;
import android.os.Bundle;

import com.weldalor.readmi.R;
import com.weldalor.readmi.k.panel.ViewParams;
import com.weldalor.readmi.tab.TabItem;
import com.weldalor.readmi.tab.TopTabFragment;
import com.weldalor.readmi.ui.album.AlbumListFragment;
import com.weldalor.readmi.ui.album.HybridArticleFragment;
import com.weldalor.readmi.ui.album.HybridVideoFragment;
import com.weldalor.readmi.ui.base.BaseActivity;
import com.weldalor.readmi.ui.dialog.ReadmiDialogFragment;

public class MyHybridActivity extends BaseActivity {

    /**
     * Stays 0 when the intent is missing or has no "which_hybrid_resource" extra; every tab
     * fragment receives this value unchanged.
     */
    private int resourceType;

    @Override
    public final boolean shouldHideActionBar() {
        return true;
    }

    @Override
    public final boolean isGestureEnabled() {
        return true;
    }

    @Override
    public final ViewParams createContentConfig() {
        // Only delegates to the base implementation.
        return super.createContentConfig();
    }

    @Override
    public final TopTabFragment createContentPresenter() {
        // The base class receives a ReadmiDialogFragment typed as TopTabFragment.
        return new ReadmiDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        if (intent != null) {
            this.resourceType = intent.getIntExtra("which_hybrid_resource", 0);
        }

        androidx.appcompat.app.a_2 actionBar = b().a();
        // With no action bar the title step is skipped, but the tabs are still built.
        if (actionBar != null) {
            // Values other than 0 or 1 leave the action bar untouched.
            if (this.resourceType == 0) {
                actionBar.q();
            } else if (this.resourceType == 1){
                actionBar.a(this.getResources().getString(R.string.activity_hybrid_resources_viewed_title));
            }
        }

        final TabItem.Builder albumTabBuilder = new TabItem.Builder();
        // Each tab takes its title from a string resource and its fragment from newInstance with
        // resourceType, so all three tabs show the same resource type.
        albumTabBuilder.title = this.getResources().getString(R.string.tab_top_navigation_bar_album);
        albumTabBuilder.fragment = AlbumListFragment.newInstance(this.resourceType);
        this.addTab(albumTabBuilder.build());

        final TabItem.Builder articleTabBuilder = new TabItem.Builder();
        articleTabBuilder.title = this.getResources().getString(R.string.tab_top_navigation_bar_article);
        articleTabBuilder.fragment = HybridArticleFragment.newInstance(this.resourceType);
        this.addTab(articleTabBuilder.build());

        final TabItem.Builder videoTabBuilder = new TabItem.Builder();
        videoTabBuilder.title = this.getResources().getString(R.string.tab_top_navigation_bar_video);
        videoTabBuilder.fragment = HybridVideoFragment.newInstance(this.resourceType);
        this.addTab(videoTabBuilder.build());
    }


}
