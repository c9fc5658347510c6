/*
 * Hosts a tab bar over a ViewPager inside a BasePanel container, paging through fragments supplied
 * by bound TabItem objects. bindItem appends each item's title and fragment to two parallel lists.
 * TabPagerAdapter holds those same list references and reads them directly. onAttached inflates
 * the bar, sets the adapter on the pager and ties the TabLayout to it. refresh removes the
 * inflated bar from the container again.
 */
package com.weldalor.readmi.tab;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.c;
import androidx.fragment.app.h;
import androidx.fragment.app.l;
import androidx.viewpager.widget.ViewPager;

import com.weldalor.readmi.R;
import com.weldalor.readmi.k.panel.BasePanel;
import com.weldalor.readmi.k.panel.Bindable;
import com.weldalor.readmi.k.panel.BindingParams;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class TopTabFragment extends BasePanel {

    private List<String> titles = new ArrayList<>();
    private List<c> fragments = new ArrayList<>();

    private View tabBarView;
    private TabPagerAdapter pagerAdapter;

    @Override
    public final void onAttached(h manager, ViewGroup parent) {
        super.onAttached(manager, parent);
        if (titles == null) {
            titles = new ArrayList<>();
        }

        if (fragments == null) {
            fragments = new ArrayList<>();
        }

        // Inflated without attaching, then added to the container, so tabBarView is the bar itself;
        // refresh removes it again.
        tabBarView = LayoutInflater.from(context).inflate(
                R.layout.common_top_tab_bar, container, false);
        container.addView(tabBarView);

        // The adapter gets the same list objects, not copies, so items added later in bindItem
        // show up after notifyDataSetChanged.
        pagerAdapter = new TabPagerAdapter(fragmentManager, titles, fragments);

        ViewPager viewPager = tabBarView.findViewById(R.id.common_view_pager);
        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side of the current one alive, so nearby tabs are not recreated
        // on every swipe.
        viewPager.setOffscreenPageLimit(2);

        TabLayout tabLayout = tabBarView.findViewById(R.id.common_top_tab_bar);
        // Mode 0 is TabLayout's scrollable mode, so tabs keep their width instead of being
        // squeezed to fit the bar.
        tabLayout.setTabMode(0);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FFFFE116"));
        tabLayout.setTabTextColors(TabLayout.a(Color.parseColor("#FF8E9FB4"), Color.parseColor("#FF27333F")));
        tabLayout.setSelectedTabIndicator(R.drawable.top_tab_bar_indicator);
        tabLayout.setTabIndicatorFullWidth(false);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public final void bindItem(Bindable item) {
        super.bindItem(item);
        if (item instanceof TabItem) {
            titles.add(((TabItem) item).title);
            fragments.add(((TabItem) item).fragment);
            // The adapter is null until onAttached runs. Items bound earlier simply accumulate in
            // the lists and appear once the adapter is created.
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void bindItemData(BindingParams data) {
        super.bindItemData(data);
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final void refresh() {
        super.refresh();
        container.removeView(tabBarView);
    }

    static final class TabPagerAdapter extends l {
        private List<String> titles;
        private List<c> fragments;

        private TabPagerAdapter(h fm, List<String> titles, List<c> fragments) {
            super(fm);
            this.titles = titles;
            this.fragments = fragments;
        }

        /**
         * Treats a null or empty fragment list as no pages, so a returns null and the count is 0.
         */
        private boolean isEmpty() {
            return (fragments == null) || (fragments.size() == 0);
        }

        @Override
        public final c a(int position) {
            if (isEmpty()) {
                return null;
            }

            // Positions come from the pager and stay below the count, so the index is in range.
            return fragments.get(position);
        }

        @Override
        public final int b() {
            return isEmpty() ? 0 : fragments.size();
        }

        @Override
        public final CharSequence b(int position) {
            // Falls back to the superclass title when there are no titles. bindItem grows both
            // lists together, so index N names fragment N.
            if (titles == null || titles.size() == 0) {
                return super.b(position);
            }
            return titles.get(position);
        }
    }
}
