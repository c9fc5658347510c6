/*
 * Shows a tabbed picker of template categories for one template type. onCreate requests the
 * categories for templateType, and each non-null one becomes a TemplateCategoryFragment page
 * carrying the current template, the category id, the type and a flag to show the selected
 * indicator. Titles and pages go into two lists that TemplatePagerAdapter reads by reference, so
 * notifyDataSetChanged publishes them. onCreateContent inflates the panel and wires the close
 * button, a broadcast on each page change, and tab styling. updateTemplate passes a new selection
 * to the current page only.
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
import com.weldalor.readmi.model.AlbumTemplate;
import com.weldalor.readmi.model.Category;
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

public final class TemplateSelectFragment extends BaseFragment {
    /**
     * Read from current_template in onCreate and handed on to every category page.
     */
    AlbumTemplate template;
    /**
     * Read from template_type; it is sent with the category request and handed to each page.
     */
    int templateType;
    private ViewPager viewPager;
    /**
     * Index-aligned with fragments: both get an entry in the same loop iteration, and null
     * categories add to neither.
     */
    List<String> titles;
    List<Fragment> fragments;
    /**
     * Created in onCreate and only set on the ViewPager in onCreateContent.
     */
    TemplatePagerAdapter adapter;
    private TabLayout tabLayout;

    /**
     * Packs the template and type under the keys onCreate reads back.
     */
    public static TemplateSelectFragment newInstance(int templateType, AlbumTemplate template) {
        TemplateSelectFragment fragment = new TemplateSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("current_template", template);
        bundle.putInt("template_type", templateType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reaches only the page at the current pager index; other pages keep their earlier selection.
     * Nothing happens until the pager exists and at least one page has been added.
     */
    public void updateTemplate(AlbumTemplate template) {
        if (viewPager == null || fragments == null || fragments.size() == 0) {
            return;
        }
        int position = viewPager.getCurrentItem();
        Fragment fragment = fragments.get(position);
        if (fragment instanceof TemplateCategoryFragment) {
            ((TemplateCategoryFragment) fragment).setTemplate(template);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // No default is passed, so a missing template_type reads as 0.
            templateType = getArguments().getInt("template_type");
            template = (AlbumTemplate) getArguments().getSerializable("current_template");
        }
        if (titles == null) {
            titles = new ArrayList<>();
        }
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        adapter = new TemplatePagerAdapter(getChildFragmentManager(), titles, fragments);
        // Asynchronous; the callback may finish before or after onCreateContent has built the
        // tabs.
        Call<ApiResult<PageResult<Category>>> templateCategoryList = ApiClient.create(getContext(), ContentApi.class).getTemplateCategoryList(templateType);
        templateCategoryList.enqueue(new Callback<ApiResult<PageResult<Category>>>() {
            @Override
            public void onResponse(Call<ApiResult<PageResult<Category>>> call, Response<ApiResult<PageResult<Category>>> response) {
                // A non-zero code or a missing body leaves the pager empty. Network failures show
                // a short message from the failure callback below.
                if (response.body() == null || response.body().code != 0) {
                    return;
                }
                PageResult<Category> categories = response.body().data;
                if (categories == null) {
                    return;
                }
                List<Category> list = categories.rows;
                if (list == null || list.size() == 0) {
                    return;
                }
                // Example: rows [A, B] produce pages 0 and 1 titled "A" and "B", each set to show
                // the selected indicator.
                for (Category category : list) {
                    if (category != null) {
                        TemplateCategoryFragment fragment = new TemplateCategoryFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("current_template", template);
                        bundle.putInt("category_id", category.categoryId);
                        bundle.putInt("template_type", templateType);
                        bundle.putBoolean("is_show_selected_indicator", true);
                        fragment.setArguments(bundle);
                        titles.add(category.name);
                        fragments.add(fragment);
                    }
                }
                // The adapter shares these lists, so this call reveals the new pages; tab styling
                // follows so the new tabs get custom views. No broadcast is sent here, unlike the
                // music panel; one is sent on page changes instead.
                adapter.notifyDataSetChanged();
                updateTabStyles();
            }

            @Override
            public void onFailure(Call<ApiResult<PageResult<Category>>> call, Throwable t) {
                ToastHelper.show(getContext(), R.string.common_operation_failed);
            }
        });
    }

    @Override
    public void onCreateContent(LayoutInflater inflater, ViewGroup container) {
        super.onCreateContent(inflater, container);
        // With attachToRoot true the container is returned, so the lookups below search it.
        View inflate = inflater.inflate(R.layout.fragment_select_template, container, true);
        ImageView clear = inflate.findViewById(R.id.fragment_select_template_close);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                Intent intent = new Intent("android.intent.action.CLOSE_EDIT_PANEL");
                // This panel sends 1 as edit_panel_name; the music panel sends 2 with the same
                // action.
                intent.putExtra("edit_panel_name", 1);
                LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
                Analytics.trackEvent(getContext(), "closetemplatepanel");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        viewPager = inflate.findViewById(R.id.fragment_select_template_view_pager);
        viewPager.setAdapter(adapter);
        // Only onPageSelected acts; the scroll callbacks are left empty.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                try {

                    // Announces each page change by local broadcast; any exception from building
                    // or sending it is caught and ignored, so the page change itself carries on.
                    Intent intent = new Intent("android.intent.action.UPDATE_TEMPLATE");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                } catch (Exception ignored) {

                }
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout = inflate.findViewById(R.id.fragment_select_template_top_tab_bar);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // No built-in indicator; selection is shown by the indicator view inside each custom tab.
        tabLayout.setSelectedTabIndicator(null);
        // Tabs are rebuilt from getPageTitle each time the adapter reports a change.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Installs the custom tab view on first use; updateTabStyles may already have done
                // so.
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.top_tab_bar_tab_in_edit_photo_album_panel);
                }
                View indicator = tab.getCustomView().findViewById(R.id.top_tab_bar_tab_in_edit_photo_album_panel_indicator);
                ViewUtils.showIndicator(indicator);

                TextView title = tab.getCustomView().findViewById(R.id.top_tab_bar_tab_in_edit_photo_album_panel_title);
                title.setText(tab.getText());
                title.setTextSize(20);
                // Selected: indicator shown and 20sp bold title. Swiping also selects tabs through
                // the link set up above, so this event is sent for swipes as well as taps.
                title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                Analytics.trackEvent(getContext(), "photoAlbumPageSelectTemplateTabClicked");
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
                // Unselected: indicator hidden, 18sp normal weight.
                title.setTextSize(18);
                title.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Installs custom views on all tabs and styles tab 0 as selected and the rest as unselected;
     * exits early if the tab layout is not built yet.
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
                // The title color is set only here; the listeners change size, weight and
                // indicator but keep this color.
                title.setTextColor(Color.parseColor("#FF333333"));
            }
        }

        // The TabLayout's first child is the strip of tab views; each one's left margin is set to
        // 0.
        ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View view = tabs.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.leftMargin = 0;
        }
    }

    /**
     * Holds the fragment's lists by reference, so pages appended later appear after
     * notifyDataSetChanged.
     */
    static final class TemplatePagerAdapter extends FragmentPagerAdapter {
        private List<String> titles;
        private List<Fragment> fragments;

        private TemplatePagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
            super(fm);
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            // Null is returned only when there are no pages, when getCount is also 0.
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
            // Position i maps to the title added with page i; without titles the base class title
            // is used.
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
