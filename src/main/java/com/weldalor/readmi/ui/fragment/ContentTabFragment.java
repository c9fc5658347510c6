/*
 * Hosts a three-tab page of album, video and article lists, each tab backed by a new fragment. The
 * tab bar comes from createProgressView as an AlbumListPresenter and is styled by the TabStyle
 * built in createViewConfig. The stored tabType feeds that style's selectedIndex, and setTabType
 * rebuilds the style and binds it again.
 */
package com.weldalor.readmi.ui.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weldalor.readmi.R;
import com.weldalor.readmi.host.base.ViewStyle;
import com.weldalor.readmi.host.tab.TabBarPage;
import com.weldalor.readmi.host.tab.TabItem;
import com.weldalor.readmi.host.tab.TabStyle;
import com.weldalor.readmi.ui.fragment.userlist.BaseFragment;
import com.weldalor.readmi.util.ViewUtils;
import com.google.android.material.tabs.TabLayout;

// 显示“相册”“视频”“图文”导航标签
public final class ContentTabFragment extends BaseFragment {

    /**
     * Stays 0 until setTabType changes it, and is read only when a style is built.
     */
    private int tabType;

    public void setTabType(int tabType) {
        this.tabType = tabType;
        // The style is rebuilt from the new tabType before the null checks. Binding happens only
        // when both the inherited progressView and the style are non-null.
        ViewStyle viewConfig = createViewConfig();
        if (progressView == null) {
            return;
        }
        if (viewConfig == null) {
            return;
        }
        progressView.bind(viewConfig);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showProgress();

        // Each tab is a title plus a new fragment instance, built and passed to
        // applyProgressConfig one at a time in album, video, article order.
        TabItem.Builder albumTab = new TabItem.Builder();
        albumTab.title = "相册";
        albumTab.fragment = new PhotoAlbumFragment();
        applyProgressConfig(albumTab.build());
        TabItem.Builder videoTab = new TabItem.Builder();
        videoTab.title = "视频";
        videoTab.fragment = new VideoListFragment();
        applyProgressConfig(videoTab.build());
        TabItem.Builder articleTab = new TabItem.Builder();
        articleTab.title = "图文";
        articleTab.fragment = new PublicAlbumListFragment();
        applyProgressConfig(articleTab.build());
    }

    @Override
    public TabBarPage createProgressView() {
        return new com.weldalor.readmi.ui.list.home.AlbumListPresenter();
    }

    // 构建Config对象
    @Override
    public ViewStyle createViewConfig() {
        TabStyle.Builder builder = new TabStyle.Builder();
        builder.textSize = 19;
        // Carries the current tabType into the style as selectedIndex.
        builder.selectedIndex = tabType;
        // Both side margins are 8dp converted to pixels for the current context.
        builder.marginLeft = ViewUtils.dpToPx(getContext(), 8.0F);
        builder.marginRight = ViewUtils.dpToPx(getContext(), 8.0F);
        // Both states share one custom layout and differ only in title text: 22sp and #333333 when
        // selected, 19sp and #666666 otherwise, bold in both. The unselected size matches the 19
        // given as textSize.
        builder.selectedTab = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // The custom layout is set the first time either callback sees a tab, so the view
                // lookups below always have a custom view to search.
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.top_tab_bar_tab);
                }

                // The number view is hidden on every state change, and the title is copied from
                // the tab's own text.
                TextView number = tab.getCustomView().findViewById(R.id.top_tab_bar_tab_number);
                number.setVisibility(View.GONE);
                TextView title = tab.getCustomView().findViewById(R.id.top_tab_bar_tab_title);
                title.setText(tab.getText());
                title.setTextColor(Color.parseColor("#ff333333"));
                title.setTextSize(22);
                title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.top_tab_bar_tab);
                }

                TextView number = tab.getCustomView().findViewById(R.id.top_tab_bar_tab_number);
                number.setVisibility(View.GONE);
                TextView title = tab.getCustomView().findViewById(R.id.top_tab_bar_tab_title);
                title.setText(tab.getText());
                title.setTextColor(Color.parseColor("#ff666666"));
                title.setTextSize(19);
                title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            }

            // Reselecting a tab changes nothing.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        return builder.build();
    }
}
