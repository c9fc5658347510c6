/*
 * Builds a three-tab album screen on BaseFragment. It supplies a MyHomeAlbumAdapter as the page
 * provider and a tab bar config with 8 dp side margins. The config's listener styles each tab's
 * view. onViewCreated then adds the photo-album, graphic-list and video-list pages. The listener's
 * two callbacks share one layout and differ only in the title, which is 22 sp and darker in a and
 * 19 sp and lighter in b.
 */
package com.weldalor.readmi.ui.album;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weldalor.readmi.R;
import com.weldalor.readmi.ui.myhome.MyHomeAlbumAdapter;
import com.weldalor.readmi.ui.userlist.BaseFragment;
import com.weldalor.readmi.util.ui.ViewUtils;
import com.weldalor.readmi.widget.bar.BarListener;
import com.weldalor.readmi.tabs.TabConfig;
import com.weldalor.readmi.tabs.TabFragment;
import com.weldalor.readmi.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;

public final class ContentTabsFragment extends BaseFragment {

    @Override
    public final TabFragment createPageProvider() {
        return new MyHomeAlbumAdapter();
    }

    @Override
    public final BarListener createTabBarConfig() {
        TabConfig.Builder builder = new TabConfig.Builder();
        builder.numberTextSize = 19;
        // getContext() is used for the dp-to-pixel margins, so this config must be built while the
        // fragment has a context.
        builder.leftMargin = ViewUtils.dpToPx(getContext(), 8.0f);
        builder.rightMargin = ViewUtils.dpToPx(getContext(), 8.0f);
        builder.tabListener = new TabLayout.c() {
            @Override
            public final void a(TabLayout.Tab tab) {
                // When tab.f is still null, tab.a is called with the tab layout before the
                // findViewById calls below dereference tab.f.
                if (tab.f == null) {
                    tab.a(R.layout.top_tab_bar_tab);
                }
                TextView numberText = (TextView) tab.f.findViewById(R.id.top_tab_bar_tab_number);
                // The number view in the shared layout is hidden, so only the title text from
                // tab.c shows.
                numberText.setVisibility(View.GONE);
                TextView titleText = (TextView) tab.f.findViewById(R.id.top_tab_bar_tab_title);
                titleText.setText(tab.c);
                titleText.setTextColor(Color.parseColor("#ff333333"));
                titleText.setTextSize(22.0f);
                titleText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            }

            @Override
            public final void b(TabLayout.Tab tab) {
                if (tab.f == null) {
                    tab.a(R.layout.top_tab_bar_tab);
                }
                TextView numberText = (TextView) tab.f.findViewById(R.id.top_tab_bar_tab_number);
                numberText.setVisibility(View.GONE);
                TextView titleText = (TextView) tab.f.findViewById(R.id.top_tab_bar_tab_title);
                titleText.setText(tab.c);
                titleText.setTextColor(Color.parseColor("#ff666666"));
                titleText.setTextSize(19.0f);
                titleText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            }
        };
        return builder.build();
    }

    @Override
    public final void onViewCreated(View view, Bundle saVedInstanceState) {
        super.onViewCreated(view, saVedInstanceState);

        // setupTabs runs before any addTabItem call, so the tabs exist before the pages are added.
        setupTabs();

        TabItem.Builder builder = new TabItem.Builder();
        builder.title = "相册";
        builder.fragment = new PhotoAlbumFragment();
        addTabItem(builder.build());

        // A new builder is made for each item, so the title and fragment of the previous tab are
        // not carried over.
        builder = new TabItem.Builder();
        builder.title = "图文";
        builder.fragment = new GraphicListFragment();
        addTabItem(builder.build());

        builder = new TabItem.Builder();
        builder.title = "视频";
        builder.fragment = new VideoListFragment();
        addTabItem(builder.build());
    }
}
