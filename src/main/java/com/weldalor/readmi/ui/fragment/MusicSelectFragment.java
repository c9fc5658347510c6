/*
 * Shows a tabbed picker of audio categories. onCreate requests the category list, and each
 * non-null category becomes a MusicFragment page. Its title and fragment are appended to two lists
 * that MusicPagerAdapter reads by reference, so one notifyDataSetChanged publishes them.
 * onCreateContent inflates the panel, wires the close button, sets the adapter on the ViewPager
 * and links the TabLayout to it. Tab appearance is kept in step by a selection listener for later
 * changes and by updateTabStyles after loading. updateMusic and stopPlayback act on whichever page
 * is current, and do nothing until the pager exists and has pages.
 */
package com.weldalor.readmi.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.ContentApi;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.model.AudioCategory;
import com.weldalor.readmi.model.AudioTrack;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.toast.ToastHelper;
import com.weldalor.readmi.ui.fragment.userlist.BaseFragment;
import com.weldalor.readmi.util.ViewUtils;
import com.google.android.material.tabs.TabLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class MusicSelectFragment extends BaseFragment {
    /**
     * Track read from current_music in onCreate; it is put into every category page's arguments
     * under the same key.
     */
    AudioTrack music;
    private ViewPager viewPager;
    /**
     * titles and fragments are index-aligned: entry i of each describes page i, because the
     * response loop appends to both in the same iteration and skips null categories in both.
     */
    List<String> titles;
    List<Fragment> fragments;
    /**
     * Created in onCreate, before any view exists, and only set on the ViewPager in
     * onCreateContent.
     */
    MusicPagerAdapter adapter;
    private TabLayout tabLayout;

    /**
     * Stores the track under current_music, the key onCreate reads back and that each category
     * page also receives.
     */
    public static MusicSelectFragment newInstance(AudioTrack music) {
        MusicSelectFragment fragment = new MusicSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("current_music", music);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only the page at the pager's current index is updated; other pages keep the track they were
     * given. Returns quietly before onCreateContent has set viewPager, or before the category
     * request has added any pages.
     */
    public void updateMusic(AudioTrack music) {
        if (viewPager == null || fragments == null || fragments.size() == 0) {
            return;
        }
        int position = viewPager.getCurrentItem();
        // getCurrentItem can index fragments directly because the adapter serves exactly this
        // list, in this order.
        Fragment fragment = fragments.get(position);
        if (fragment instanceof MusicFragment) {
            ((MusicFragment) fragment).setCurrentMusic(music);
        }
    }

    /**
     * Same lookup as updateMusic: only the visible page is told to stop, and the call does nothing
     * while there are no pages.
     */
    public void stopPlayback() {
        if (viewPager == null || fragments == null || fragments.size() == 0) {
            return;
        }
        int position = viewPager.getCurrentItem();
        Fragment fragment = fragments.get(position);
        if (fragment instanceof MusicFragment) {
            ((MusicFragment) fragment).stopPlayback();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            music = (AudioTrack) getArguments().getSerializable("current_music");
        }
        // Existing lists are kept; the adapter below is handed these same list objects, which the
        // response handler later fills.
        if (titles == null) {
            titles = new ArrayList<>();
        }
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        adapter = new MusicPagerAdapter(getChildFragmentManager(), titles, fragments);
        // The request is asynchronous, so its callback may run before or after onCreateContent;
        // code in it must cope with a tab layout that does not exist yet.
        Call<ApiResult<PageResult<AudioCategory>>> audioCategoryList = ApiClient.create(getContext(), ContentApi.class).getAudioCategoryList();
        audioCategoryList.enqueue(new Callback<ApiResult<PageResult<AudioCategory>>>() {
            @Override
            public void onResponse(Call<ApiResult<PageResult<AudioCategory>>> call, Response<ApiResult<PageResult<AudioCategory>>> response) {
                // Any non-zero code is treated as a failure, and the pager stays empty. A network
                // failure shows a short message from the failure callback below.
                if (response.body() == null || response.body().code != 0) {
                    return;
                }
                PageResult<AudioCategory> categories = response.body().data;
                if (categories == null) {
                    return;
                }
                List<AudioCategory> list = categories.rows;
                if (list == null || list.size() == 0) {
                    return;
                }
                // Example: rows [A, null, B] yield two pages, A at index 0 and B at index 1, with
                // titles "A" and "B" appended in that order.
                for (AudioCategory category : list) {
                    if (category != null) {
                        MusicFragment fragment = new MusicFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("current_music", music);
                        // Each page gets the shared current track plus its own category id.
                        bundle.putInt("category_id", category.audioCategoryId);
                        fragment.setArguments(bundle);
                        titles.add(category.name);
                        fragments.add(fragment);
                    }
                }
                // The adapter reads the shared lists, so this refresh is what makes the new pages
                // and titles appear.
                adapter.notifyDataSetChanged();
                // Sent only after the pages exist, and skipped when the fragment has no context,
                // as after it is detached.
                Intent intent = new Intent("android.intent.action.UPDATE_MUSIC");
                if (getContext() != null) {
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }

                // Runs last so the tabs that setupWithViewPager rebuilt from the new titles get
                // their custom views; if the view is not built yet it returns without styling.
                updateTabStyles();
            }

            @Override
            public void onFailure(Call<ApiResult<PageResult<AudioCategory>>> call, Throwable t) {
                ToastHelper.show(getContext(), R.string.common_operation_failed);
            }
        });
    }

    @Override
    public void onCreateContent(LayoutInflater inflater, ViewGroup container) {
        super.onCreateContent(inflater, container);
        // attachToRoot is true, so the returned view is the container itself and the lookups below
        // search the container.
        View inflate = inflater.inflate(R.layout.fragment_select_music, container, true);
        ImageView clear = inflate.findViewById(R.id.fragment_select_music_close);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Closing is left to whatever listens for this local broadcast; this panel sends 2
                // as edit_panel_name, the template panel sends 1.
                Intent intent = new Intent("android.intent.action.CLOSE_EDIT_PANEL");
                intent.putExtra("edit_panel_name", 2);
                LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
                Analytics.trackEvent(getContext(), "closeaudiopanel");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        viewPager = inflate.findViewById(R.id.fragment_select_music_view_pager);
        viewPager.setAdapter(adapter);
        tabLayout = inflate.findViewById(R.id.fragment_select_music_top_tab_bar);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The built-in indicator is removed; the selected tab is marked by the indicator view
        // inside each custom tab layout instead.
        tabLayout.setSelectedTabIndicator(null);
        // setupWithViewPager repopulates the tabs from getPageTitle whenever the adapter reports a
        // change, so tabs follow pages added later.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The custom view is created lazily here and in updateTabStyles, so whichever runs
                // first installs it and the other reuses it.
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.top_tab_bar_tab_in_edit_photo_album_panel);
                }
                View indicator = tab.getCustomView().findViewById(R.id.top_tab_bar_tab_in_edit_photo_album_panel_indicator);
                ViewUtils.showIndicator(indicator);
                TextView title = tab.getCustomView().findViewById(R.id.top_tab_bar_tab_in_edit_photo_album_panel_title);
                // Selected style: indicator shown, 20sp bold title; onTabUnselected reverts to
                // indicator hidden, 18sp normal weight.
                title.setText(tab.getText());
                title.setTextSize(20);
                title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                Analytics.trackEvent(getContext(), "photoAlbumPageSelectMusicTabClicked");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.top_tab_bar_tab_in_edit_photo_album_panel);
                }
                View indicator = tab.getCustomView().findViewById(R.id.top_tab_bar_tab_in_edit_photo_album_panel_indicator);
                ViewUtils.hideIndicator(indicator);
                TextView title = tab.getCustomView().findViewById(R.id.top_tab_bar_tab_in_edit_photo_album_panel_title);
                title.setText(tab.getText());
                title.setTextSize(18);
                title.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Installs the custom view on every tab and styles tab 0 as selected and the rest as
     * unselected, matching a pager showing its first item. Returns early when the tab layout has
     * not been created.
     */
    final void updateTabStyles() {
        if (tabLayout == null) {
            return;
        }
        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.top_tab_bar_tab_in_edit_photo_album_panel);
                }
                View indicator = tab.getCustomView().findViewById(R.id.top_tab_bar_tab_in_edit_photo_album_panel_indicator);
                // Index 0 gets the selected style; with three tabs, tab 0 is 20sp bold with
                // indicator and tabs 1 and 2 are 18sp normal without.
                if (i == 0) {
                    ViewUtils.showIndicator(indicator);
                } else {
                    ViewUtils.hideIndicator(indicator);
                }

                TextView title = tab.getCustomView().findViewById(R.id.top_tab_bar_tab_in_edit_photo_album_panel_title);
                if (i == 0) {
                    title.setTextSize(20);
                    title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                } else {
                    title.setTextSize(18);
                    title.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                }
                title.setText(tab.getText());
                // The title color is set only here; the selection listeners change size, weight
                // and indicator but leave this color.
                title.setTextColor(Color.parseColor("#FF333333"));

            }
        }

        // The TabLayout's first child is the strip holding one view per tab; each tab's left
        // margin is set to 0.
        ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View view = tabs.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.leftMargin = 0;
        }
    }

    /**
     * Keeps the fragment's own titles and fragments lists rather than copies, so it sees every
     * page the response handler appends once notified.
     */
    static final class MusicPagerAdapter extends FragmentPagerAdapter {
        private List<String> titles;
        private List<Fragment> fragments;

        private MusicPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
            super(fm);
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            // Returns null only when there are no pages, a case in which getCount reports 0.
            if (isEmpty()) {
                return null;
            }
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            if (isEmpty()) {
                return 0;
            }
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are filled alongside fragments, so position i names page i; with no titles
            // the base class title is used.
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
