/*
 * Builds a tab bar with a ViewPager by inflating common_top_tab_bar into the container and linking
 * a scrollable TabLayout to a pager adapter. Tabs come from addTabItem, which appends each
 * TabItem's title, count and fragment to three parallel lists that the adapter shares by
 * reference. setupView must run before addTabItem and applyTabConfig, because it creates the
 * lists, the adapter and tabLayout. applyTabConfig adds an optional tab listener and then, after a
 * delay, restyles the tabs with custom title and number views and adjusts their margins.
 */
package com.weldalor.readmi.tabs;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.h;
import androidx.fragment.app.l;
import androidx.viewpager.widget.ViewPager;

import com.weldalor.readmi.R;
import com.weldalor.readmi.widget.base.BaseTabArg;
import com.weldalor.readmi.widget.base.BaseTabFragment;
import com.weldalor.readmi.widget.base.BaseTabItemArg;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class TabFragment extends BaseTabFragment {

	private List<String> titles;

	List<Integer> numbers;

	private List<androidx.fragment.app.c> fragments;

	TabLayout tabLayout;

	private View tabBarView;

	private TabPagerAdapter adapter;

	@Override public final void setupView(h fragmentManager, ViewGroup container) {
		super.setupView(fragmentManager, container);
		// Lists are created only when absent, so tabs added before a repeated setup survive.
		if (this.titles == null) {this.titles = new ArrayList<>();}
		if (this.numbers == null) {this.numbers = new ArrayList<>();}
		if (this.fragments == null) {this.fragments = new ArrayList<>();}
		// Inflated unattached and added explicitly so that removeTabBar can remove exactly this
		// view.
		this.tabBarView = LayoutInflater.from(context).inflate(R.layout.common_top_tab_bar, this.container, false);
		this.container.addView(this.tabBarView);
		// The adapter holds these same list objects, so additions made by addTabItem reach it
		// directly.
		this.adapter = new TabPagerAdapter(this.fragmentManager, this.titles, this.numbers, this.fragments);
		ViewPager viewPager = this.tabBarView.findViewById(R.id.common_view_pager);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(2);
		this.tabLayout = this.tabBarView.findViewById(R.id.common_top_tab_bar);
		this.tabLayout.setTabMode(0); // 可滚动模式
		this.tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FFFFE116"));
		this.tabLayout.setTabTextColors(TabLayout.a(
				 Color.parseColor("#ff666666")
				,Color.parseColor("#ff333333")
		));
		this.tabLayout.setSelectedTabIndicator(R.drawable.top_tab_bar_indicator);
		this.tabLayout.setTabIndicatorFullWidth(false);
		this.tabLayout.setBackgroundColor(Color.WHITE);
		// Called last so the tabs are built from the adapter's titles.
		this.tabLayout.setupWithViewPager(viewPager);
	}

	@Override public final void addTabItem(BaseTabItemArg item) {
		super.addTabItem(item);
		if (item instanceof TabItem) {
			TabItem tab = (TabItem) item;
			titles.add(tab.title);
			numbers.add(tab.count);
			fragments.add(tab.fragment);
			// The adapter is null before setupView; notifying lets the pager and tabs pick up the
			// new page.
			if (this.adapter != null) {this.adapter.notifyDataSetChanged();}
		}
	}

	@Override public final void applyTabConfig(BaseTabArg config) {
		super.applyTabConfig(config);
		if (config instanceof TabConfig) {
			TabConfig tabConfig = (TabConfig) config;
			TabLayout.b_2 listener = tabConfig.tabListener;
			if (listener != null) {this.tabLayout.a(listener);}
			// Styling runs once, 100 ms later on the container's queue, against whatever tabs
			// exist at that moment.
			container.postDelayed(new Runnable() {
				@Override public final void run() {
					int size = tabConfig.numberTextSize;
					boolean show = tabConfig.showNumber;
					// A zero text size skips all custom tab views, so showNumber alone has no
					// effect.
					if (size != 0) {
						for (int i = 0; i < tabLayout.getTabCount(); i++) {
							// With a listener set, the first tab keeps its default look.
							if (listener != null && i == 0) {continue;}
							TabLayout.f tab = tabLayout.a(i);
							if (tab == null) {continue;}
							if (tab.f == null) {tab.a(R.layout.top_tab_bar_tab);}
							if (show) {
								TextView textNumber = tab.f.findViewById(R.id.top_tab_bar_tab_number);
								textNumber.setVisibility(View.VISIBLE);
								// numbers is indexed by tab position: three items with counts 5, 0
								// and 12 show 0 on the second tab.
								textNumber.setText(String.valueOf(numbers.get(i)));
							}
							else {tab.f.findViewById(R.id.top_tab_bar_tab_number).setVisibility(View.GONE);}
							TextView textTitle = tab.f.findViewById(R.id.top_tab_bar_tab_title);
							textTitle.setText(tab.c);
							// Reuses the TabLayout's text colors so the custom title matches the
							// other tab text; the size is in sp.
							textTitle.setTextColor(tab.g.getTabTextColors());
							textTitle.setTextSize(size);
							textTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
						}
					}
					int lm = tabConfig.leftMargin;
					int rm = tabConfig.rightMargin;
					// A zero margin leaves that side untouched; each non-zero value is written
					// into every child of the TabLayout's first child.
					if (lm != 0 || rm != 0) {
						ViewGroup container = (ViewGroup) tabLayout.getChildAt(0);
						for (int i = 0; i < container.getChildCount(); i++) {
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getChildAt(i).getLayoutParams();
							if (lm != 0) {
								params.leftMargin = lm;//左间距
							}
							if (rm != 0) {
								params.rightMargin = rm;//右间距
							}
						}
						// Changing the layout param fields does not trigger a new measure by
						// itself, so a layout pass is requested.
						container.requestLayout();
					}
				}
			}, 100L);
		}
	}

	@Override public final boolean hasTabs() { return true; }

	@Override public final void removeTabBar() {
		super.removeTabBar();
		this.container.removeView(this.tabBarView);
	}

	/**
	 * Shares the fragment's lists by reference; the page count and pages come from fragments, and
	 * the titles come from titles.
	 */
	static final class TabPagerAdapter extends l {

		private List<String> titles;

		private List<Integer> numbers;

		private List<androidx.fragment.app.c> fragments;

		private TabPagerAdapter(h fm, List<String> titles, List<Integer> numbers, List<androidx.fragment.app.c> fragments) {
			super(fm);
			this.numbers = numbers;      // 各标签的数量
			this.titles = titles;      // 各标签的标题
			this.fragments = fragments;      // 各标签的页面

		}

		private boolean isEmpty() { return this.fragments == null || this.fragments.size() == 0; }

		@Override public final androidx.fragment.app.c a(int position) {
			// Empty or absent fragments yield a null page and a count of 0.
			if (isEmpty()) {return null;}
			return this.fragments.get(position);
		}

		@Override public final int b() {
			if (isEmpty()) {return 0;}
			return fragments.size();
		}

		@Override public final CharSequence b(int position) {
			// Without titles, the superclass title is used.
			if (this.titles == null || this.titles.size() == 0) {return super.b(position);}
			return this.titles.get(position);
		}

	}

}
