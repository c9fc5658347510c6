/*
 * Shows a scrollable tab bar over a pager whose pages are built from a channel list fetched by the
 * subclass. onCreate makes the two lists, onCreateView hands those same list objects to the pager
 * adapter, and onViewCreated calls requestChannels when the network is up. The two a callbacks
 * then either refill the lists in place and notify the adapter, or switch which containers are
 * visible. The fragment adds itself to the FragmentRegistry listener list in onCreate and removes
 * itself in onDestroy, and onVisibilityChanged repeats the request while no pages exist.
 */
package com.weldalor.readmi.ui.tabs.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.c;
import androidx.fragment.app.l;
import androidx.viewpager.widget.ViewPager;

import b.b_2;
import b.d;
import b.r;

import com.weldalor.readmi.R;
import com.weldalor.readmi.entity.Channel;
import com.weldalor.readmi.entity.response.ApiResponse;
import com.weldalor.readmi.entity.response.ChannelListData;
import com.weldalor.readmi.manager.FragmentRegistry;
import com.weldalor.readmi.utils.NetworkUtils;
import com.weldalor.readmi.utils.ui.ToastUtils;
import com.weldalor.readmi.utils.ui.ViewVisibilityUtil;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：顶部带有Tab Bar的Fragment基类
 */
public abstract class BaseTopTabFragment extends BaseFragment implements d<ApiResponse<ChannelListData<Channel>>>,
        FragmentRegistry.NetworkChangeListener {
    /**
     * Titles and pages are always appended together, so index i of one list matches index i of the
     * other; the adapter reads both lists directly.
     */
    private List<String> channelNames;
    private List<c> channelFragments;
    private TabPagerAdapter pagerAdapter;

    /**
     * 子Fragment
     *
     * @return Fragment
     */
    protected abstract c createChannelFragment();

    /**
     * 频道回调结果
     *
     * @param call     call
     * @param response response
     */
    @Override
    public final void a(b_2<ApiResponse<ChannelListData<Channel>>> call, r<ApiResponse<ChannelListData<Channel>>> response) {
        // Only a non-null b_4 with code 0 counts as success; anything else shows the error layout.
        if (response.b_4 != null && response.b_4.code == 0) {
            List<Channel> channelList = response.b_4.data.channels;
            // An empty or missing channel list leaves any earlier pages untouched and shows the
            // no-data container; the content container is shown again after this branch.
            if (channelList == null || channelList.size() == 0) {
                showContentState();
            } else {

                // The lists are cleared and refilled in place rather than replaced, because the
                // adapter holds these same list objects.
                channelFragments.clear();
                channelNames.clear();
                int count;
                if (channelList != null && (count = channelList.size()) != 0) {
                    for (int i = 0; i < count; i++) {
                        Channel channel = channelList.get(i);
                        // Null entries are skipped in both lists, so for channels [A, null, B] the
                        // pager gets two pages titled with the names of A and B.
                        if (channel != null) {
                            c fragment = createChannelFragment();
                            Bundle bundle = new Bundle();
                            // Each page receives its own Channel under the "channel" key in its
                            // arguments.
                            bundle.putSerializable("channel", channel);
                            fragment.setArguments(bundle);
                            channelFragments.add(fragment);
                            channelNames.add(channel.name);
                        }
                    }
                }
                // getActivity() is null while the fragment is detached, so the adapter is notified
                // only while attached.
                if (getActivity() != null) {
                    if (pagerAdapter != null) {
                        // 通知ViewPager数据已变化
                        synchronized (pagerAdapter) {
                            if (pagerAdapter.b != null) {
                                pagerAdapter.b.onChanged();
                            }
                        }
                        pagerAdapter.a.notifyChanged();
                    }
                }
                // Shows the pager's container and hides the no-data container.
                showEmptyState();

            }

            // Runs after both branches, so every successful response leaves the content container
            // visible.
            ViewVisibilityUtil.show(contentContainer);
            return;
        } else {
            showErrorState();
        }
    }

    /**
     * 频道回调结果
     *
     * @param call      call
     * @param throwable throwable
     */
    @Override
    public final void a(b_2<ApiResponse<ChannelListData<Channel>>> call, Throwable throwable) {
        // A failed call takes the same path as a non-zero code.
        showErrorState();
    }

    @Override
    public final void onVisibilityChanged(boolean networkAvailable) {
        // Only a change to available triggers a request, and only while no pages have been built,
        // so loaded tabs are not fetched again.
        if (networkAvailable) {
            if (channelFragments == null || channelFragments.size() == 0) {
                showEmptyState();
                showLoadingAndRequest();
            }
        }
    }

    /**
     * Implemented by the subclass; it is invoked with the content container hidden, and the a
     * callbacks change the visible containers again.
     */
    protected abstract void requestChannels();

    private ConstraintLayout contentContainer;
    private ConstraintLayout noDataContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so both lists exist by the time the adapter is built.
        if (channelFragments == null) {
            channelFragments = new ArrayList<>();
        }
        if (channelNames == null) {
            channelNames = new ArrayList<>();
        }
        // Paired with the removal in onDestroy, so the registry stops referencing the fragment
        // once it is destroyed.
        FragmentRegistry.getInstance().listeners.add(this);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_base_top_tab_bar, container, false);
        contentContainer = view.findViewById(R.id.fragment_base_top_tab_bar_content_container);
        TabLayout tabLayout = view.findViewById(R.id.fragment_base_top_tab_bar_tab_bar);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        ViewPager viewPager = view.findViewById(R.id.fragment_base_top_tab_bar_view_pager);
        // The adapter keeps references to the fragment's own lists, so later in-place edits are
        // what it reports.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), channelFragments, channelNames);
        viewPager.setAdapter(pagerAdapter);

        // The tabs follow the pager's adapter, so they are rebuilt when the adapter is notified.
        tabLayout.setupWithViewPager(viewPager);
        noDataContainer = view.findViewById(R.id.common_no_data_container);

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentRegistry.getInstance().listeners.remove(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a network the no-data container is shown with a toast, and the request waits for
        // onVisibilityChanged.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            showLoadingAndRequest();
        } else {
            showContentState();
            ToastUtils.showToast(getContext(), R.string.common_network_unavailable);
        }
    }

    /**
     * Ends with both containers shown: showContentState hides the content and shows the no-data
     * view, then the content is shown again.
     */
    private void showErrorState() {
        showContentState();
        ViewVisibilityUtil.show(contentContainer);
    }

    private void showLoadingAndRequest() {
        ViewVisibilityUtil.hide(contentContainer);
        requestChannels();
    }

    private void showEmptyState() {
        ViewVisibilityUtil.show(contentContainer);
        ViewVisibilityUtil.hide(noDataContainer);
    }

    /**
     * Shows the no-data container and hides the content container.
     */
    private void showContentState() {
        ViewVisibilityUtil.show(noDataContainer);
        ViewVisibilityUtil.hide(contentContainer);
    }

    /**
     * Reads the outer fragment's lists; with no pages, a returns null and b returns 0.
     */
    final class TabPagerAdapter extends l {
        private List<c> fragments;
        private List<String> titles;

        TabPagerAdapter(FragmentManager fm, List<c> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        private boolean isEmpty() {
            return fragments == null || fragments.size() == 0;
        }

        @Override
        public final c a(int i) {
            if (isEmpty()) {
                return null;
            }
            return fragments.get(i);
        }

        @Override
        public final int b() {
            if (isEmpty()) {
                return 0;
            }
            return fragments.size();
        }

        @Override
        public final CharSequence b(int position) {
            if (titles == null || titles.size() == 0) {
                // Falls back to the superclass title when no titles exist.
                return super.b(position);
            }

            return titles.get(position);
        }
    }
}
