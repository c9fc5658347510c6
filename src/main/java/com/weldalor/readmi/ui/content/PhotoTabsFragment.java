/*
 * Builds a top tab bar with three tabs, album, image-text and video, each backed by its own list
 * fragment. createTabConfig sets 19-size tab text, 8 dp of padding on each side and a listener
 * whose two callbacks restyle a tab's title view. createListAdapter supplies a TopTabAdapter, and
 * onViewCreated adds the pages once the base view exists.
 */
package com.weldalor.readmi.ui.content;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weldalor.readmi.R;
import com.weldalor.readmi.ui.component.tab.TopTabAdapter;
import com.weldalor.readmi.ui.content.base.BaseTabsFragment;
import com.weldalor.readmi.util.view.ViewUtils;
import com.weldalor.readmi.widget.config.TabConfig;
import com.weldalor.readmi.widget.tab.TabAdapter;
import com.weldalor.readmi.widget.tab.TabPage;
import com.weldalor.readmi.widget.tab.TopTabBar;
import com.google.android.material.tabs.TabLayout;

public final class PhotoTabsFragment extends BaseTabsFragment {

    @Override
    public final TabConfig createTabConfig() {
        TopTabBar.Builder topTabBarBuilder = new TopTabBar.Builder();

        topTabBarBuilder.textSize = 19;
        // Both paddings are given as 8 dp and converted to pixels for the current context's
        // density, so start and end stay equal on every screen.
        topTabBarBuilder.tabPaddingStart = ViewUtils.dp2px(getContext(), 8);
        topTabBarBuilder.tabPaddingEnd = ViewUtils.dp2px(getContext(), 8);

        topTabBarBuilder.onTabSelectedListener = new TabLayout.c() {
            @Override
            public void a(TabLayout.f tab) {
                // When f is null, a is called with the top_tab_bar_tab layout first, because the
                // next line reads the title view through f.
                if (tab.f == null) {
                    tab.a(R.layout.top_tab_bar_tab);
                }
                TextView title = tab.f.findViewById(R.id.top_tab_bar_tab_title);
                title.setText(tab.c);
                title.setTextColor(tab.g.getTabTextColors());
                // Size 22 in bold here, against 19 in normal weight in b, sets this tab's title
                // apart from the others. The value 19 also matches the builder's textSize.
                title.setTextSize(22);
                title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            }

            @Override
            public void b(TabLayout.f tab) {
                if (tab.f == null) {
                    tab.a(R.layout.top_tab_bar_tab);
                }
                TextView title = tab.f.findViewById(R.id.top_tab_bar_tab_title);
                title.setText(tab.c);
                title.setTextColor(tab.g.getTabTextColors());
                title.setTextSize(19);
                title.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            }
        };

        return topTabBarBuilder.build();
    }

    @Override
    public final TabAdapter createListAdapter() {
        return new TopTabAdapter();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pages are added in this order: 相册 (album), then 图文 (image-text), then 视频 (video). Each
        // call to onViewCreated builds new fragment instances for all three.
        final TabPage.Builder PageFragment1 = new TabPage.Builder();
        PageFragment1.title = "相册";
        PageFragment1.fragment = new AlbumListFragment();
        addPage(PageFragment1.build());

        final TabPage.Builder PageFragment2 = new TabPage.Builder();
        PageFragment2.title = "图文";
        PageFragment2.fragment = new PageListFragment();
        addPage(PageFragment2.build());

        final TabPage.Builder PageFragment3 = new TabPage.Builder();
        PageFragment3.title = "视频";
        PageFragment3.fragment = new VideoListFragment();
        addPage(PageFragment3.build());
    }
}
