/*
 * Builds a tabbed page from a TabLayout linked to a ViewPager whose fragments come from TabItem
 * hosts. attach creates three parallel lists (titles, numbers, fragments) and an adapter that
 * shares them. bindHost appends one entry per TabItem, and bind applies a TabStyle after a short
 * delay. Because the adapter holds the same list objects, entries added after attach appear once
 * it is notified. bind and bindHost both depend on attach having run first.
 */
package com.weldalor.readmi.host.tab;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.weldalor.readmi.R;
import com.weldalor.readmi.host.base.Attachable;
import com.weldalor.readmi.host.base.HostView;
import com.weldalor.readmi.host.base.StyleParams;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * - 带标签栏的数据显示页面.
 */
public class TabBarPage extends HostView {

    private List<String> titles;
    private List<Fragment> fragments;

    private View tabBarView;
    private TabPagerAdapter adapter;

    ViewPager viewPager;
    TabLayout tabLayout;
    /**
     * Badge counts per tab, indexed like titles and fragments; bind reads them when showNumbers is
     * set.
     */
    List<Integer> numbers;

    @Override
    public final void attach(FragmentManager fragmentManager, ViewGroup container) {
        super.attach(fragmentManager, container);

        if (titles == null) {
            titles = new ArrayList<>();
        }
        if (numbers == null) {
            numbers = new ArrayList<>();
        }
        if (fragments == null) {
            fragments = new ArrayList<>();
        }

        // The inflated tab bar root is added to the container, so the lookups below search that
        // root and detach can remove it.
        tabBarView = LayoutInflater.from(context)
                                   .inflate(R.layout.common_top_tab_bar, this.container, false);
        this.container.addView(tabBarView);
        // The adapter receives these same list objects rather than copies, so later bindHost
        // additions reach it.
        adapter = new TabPagerAdapter(this.fragmentManager, titles, numbers, fragments);

        viewPager = tabBarView.findViewById(R.id.common_view_pager);
        viewPager.setAdapter(adapter);

        // 设置viewpager的预加载数量
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the second or third page raises the offscreen limit to 2, which keeps
                // pages up to two away alive. The change is posted 100 ms later rather than made
                // inside the callback, and the limit check stops further posts once it is set.
                if ((position == 1 || position == 2) && viewPager.getOffscreenPageLimit() != 2) {
                    viewPager.postDelayed(() -> setOffscreenLimit(), 100);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            private void setOffscreenLimit() {
                viewPager.setOffscreenPageLimit(2);
            }

        });

        tabLayout = tabBarView.findViewById(R.id.common_top_tab_bar);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FFFFE116"));
        // Unselected tabs use the first colour and the selected tab uses the second.
        tabLayout.setTabTextColors(Color.parseColor("#ff666666"),
                                   Color.parseColor("#ff333333"));
        tabLayout.setSelectedTabIndicator(R.drawable.top_tab_bar_indicator);
        tabLayout.setTabIndicatorFullWidth(false);
        // Linking to the ViewPager makes the TabLayout create one tab per adapter page, titled by
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public final void bind(StyleParams params) {
        super.bind(params);

        if (params instanceof TabStyle) {
            final TabStyle style = (TabStyle) params;

            // A listener is added each time bind runs with one. When it is set, the first tab
            // keeps its default view in the styling loop below.
            TabLayout.BaseOnTabSelectedListener tab = style.selectedTab;
            if (tab != null) {
                tabLayout.addOnTabSelectedListener(tab);
            }

            // Styling is posted 100 ms later on the container and applies to the tabs that exist
            // when it runs.
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final int textSize = style.textSize;
                    final boolean showNumbers = style.showNumbers;

                    // A text size of 0 leaves the tab views as they are. Otherwise each tab gets
                    // the custom tab layout, its number badge is shown or hidden, and its title is
                    // copied in bold at the given size.
                    if (textSize != 0) {
                        for (int i = 0; i < tabLayout.getTabCount(); i++) {
                            if (tab != null && i == 0) {
                                continue;
                            }
                            TabLayout.Tab tabItem = tabLayout.getTabAt(i);

                            if (tabItem == null) {
                                continue;
                            }

                            if (tabItem.getCustomView() == null) {
                                tabItem.setCustomView(R.layout.top_tab_bar_tab);
                            }

                            if (showNumbers) {
                                TextView number = tabItem.getCustomView().findViewById(
                                        R.id.top_tab_bar_tab_number);
                                number.setVisibility(View.VISIBLE);
                                // numbers is indexed like the tabs, so with showNumbers every tab
                                // position needs a matching bindHost entry.
                                number.setText(String.valueOf(numbers.get(i)));
                            }
                            else {
                                tabItem.getCustomView().findViewById(R.id.top_tab_bar_tab_number)
                                            .setVisibility(View.GONE);
                            }

                            TextView title = tabItem.getCustomView().findViewById(R.id.top_tab_bar_tab_title);
                            title.setText(tabItem.getText());
                            // The custom title takes the TabLayout's colour state list, so it
                            // still switches between the two text colours on selection.
                            title.setTextColor(tabItem.parent.getTabTextColors());
                            title.setTextSize(textSize);
                            title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                        }
                    }

                    int marginLeft = style.marginLeft;
                    int marginRight = style.marginRight;

                    // A margin of 0 leaves that side unchanged. The tab views are the children of
                    // the TabLayout's first child, and their layout params are cast to
                    // LinearLayout ones; requestLayout applies the new margins.
                    if (marginLeft != 0 || marginRight != 0) {
                        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
                        for (int i = 0; i < tabStrip.getChildCount(); i++) {
                            View tabView = tabStrip.getChildAt(i);
                            LinearLayout.LayoutParams params
                                    = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                            if (marginLeft != 0) {
                                params.leftMargin = marginLeft;
                            }

                            if (marginRight != 0) {
                                params.rightMargin = marginRight;
                            }
                        }
                        tabStrip.requestLayout();
                    }

                    // selectedIndex defaults to 0 and must name an existing tab, since getTabAt
                    // returns null for other indices.
                    viewPager.setCurrentItem(style.selectedIndex);
                    tabLayout.getTabAt(style.selectedIndex).select();
                }
            }, 100);
        }
    }


    @Override
    public final void bindHost(final Attachable attachable) {
        super.bindHost(attachable);

        // attach must run first because it creates the lists. Each TabItem appends one entry to
        // all three lists at the same index, and the adapter is refreshed only if it already
        // exists.
        if (attachable instanceof TabItem) {

            titles.add(((TabItem) attachable).title);
            numbers.add(((TabItem) attachable).number);
            fragments.add(((TabItem) attachable).fragment);

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final boolean canSkipAttach() {
        return true;
    }

	@Override
	public final void detach() {
		super.detach();
		container.removeView(tabBarView);
	}

	/**
	 * Pager adapter over the lists it is handed. A null or empty fragment list gives a count of 0,
	 * and titles fall back to the base adapter when the title list is empty.
	 */
	static final class TabPagerAdapter extends FragmentPagerAdapter {

        private List<String> titles;
        private List<Integer> numbers;
        private List<Fragment> fragments;

        private TabPagerAdapter(FragmentManager fragmentManager,
                                List<String> titles, List<Integer> numbers, List<Fragment> fragments) {
            super(fragmentManager);
            this.numbers = numbers;
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public final Fragment getItem(int position) {
            // Only called for positions below getCount, which is 0 for an empty list.
            return isEmpty() ? null : fragments.get(position);
        }

        @Override
        public final int getCount() {
            return isEmpty() ? 0 : fragments.size();
        }

        @Nullable
        @Override
        public final CharSequence getPageTitle(int position) {
            if (titles != null && titles.size() != 0) {
                return titles.get(position);
            }

            return super.getPageTitle(position);
        }

        private boolean isEmpty() {
            return fragments == null || fragments.size() == 0;
        }
    }
}
