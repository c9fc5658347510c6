/*
 * Shows a paged, pull-to-refresh list of hybrid resources: all of them in mode 0, or the viewed
 * ones in any other mode, chosen by the "which_hybrid_resource" intent extra. onCreate reads the
 * mode, starts the first load, then wires the refresh and load-more listeners and the adapter.
 * Each load goes through loadPage to one of two near-identical fetch methods. Their callbacks
 * replace or append items in the resources list the adapter was built with, advance the page field
 * and end the refresh or load-more state. Tapping an item opens a video or article detail screen
 * with the item's id.
 */
package com.weldalor.readmi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.b_2;
import b.d;
import b.r;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.ResourceApi;
import com.weldalor.readmi.manager.SessionManager;
import com.weldalor.readmi.model.HybridResource;
import com.weldalor.readmi.model.response.ApiResponse;
import com.weldalor.readmi.model.response.ResourcePage;
import com.weldalor.readmi.network.ServiceFactory;
import com.weldalor.readmi.ui.base.BaseActivity;
import com.weldalor.readmi.ui.adapter.HybridResourceViews;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

import java.util.ArrayList;
import java.util.List;

public class HybridResourcesActivity extends BaseActivity {
    /**
     * Mode taken from the intent; it stays 0 when there is no intent. It selects both the action
     * bar setup and which endpoint loadPage calls.
     */
    private int resourceType;

    /**
     * Page number of the next page to load. It starts at 1, and every successful load advances
     * it. A refresh resets it to 1, so a refresh fetches page 1 and the following load-more
     * fetches page 2.
     */
    private int page = 1;
    private SmartRefreshLayout refreshLayout;
    private HybridResourceViews.HybridResourceAdapter adapter;
    /**
     * Handed to the adapter at construction; the callbacks only clear and add to this one instance
     * and never reassign the field.
     */
    private List<HybridResource> resources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hybrid_resources);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives 0, so an intent without it opens the all-resources mode.
            resourceType = intent.getIntExtra("which_hybrid_resource", 0);
        }

        androidx.appcompat.app.a_2 actionBar = b().a();
        if (actionBar != null) {
            actionBar.a(true);
            // Only modes 0 and 1 get their own action bar call; any other value gets neither but
            // still loads viewed resources through loadPage.
            if (resourceType == 0) {
                actionBar.q();
            } else if (resourceType == 1) {
                actionBar.a(getResources().getString(R.string.activity_hybrid_resources_viewed_title));
            }
        }

        resources = new ArrayList<>();
        // The first load starts before refreshLayout and adapter are assigned below, and the
        // callbacks check both for null before using them.
        loadPage(this, page, false);

        refreshLayout = findViewById(R.id.activity_hybrid_resources_swipe_refresh);
        refreshLayout.a(new MaterialHeader(this));
        refreshLayout.a(new ClassicsFooter(this));

        refreshLayout.a(new com.scwang.smartrefresh.layout.d.c() {
            @Override
            public final void a_(j refreshLayout) {
                if (page != 1) {
                    page = 1;
                }
                loadPage(HybridResourcesActivity.this, page, true);
            }
        });

        refreshLayout.a(new com.scwang.smartrefresh.layout.d.a_2() {
            @Override
            public final void a(j refreshLayout) {
                // Load-more uses the current page field; it only moves forward after a successful
                // response.
                loadPage(HybridResourcesActivity.this, page, false);
            }
        });

        RecyclerView recyclerView = findViewById(R.id.activity_hybrid_resources_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HybridResourceViews.HybridResourceAdapter(this, resources, resourceType, -1);
        adapter.listener = new HybridResourceViews.OnResourceClickListener() {
            @Override
            public final void onResourceClick(HybridResource resource) {
                Intent intent;
                // type 1 is a video, everything else opens as an article
                if (1 == resource.type) {
                    intent = new Intent(HybridResourcesActivity.this, VideoDetailActivity.class);
                } else {
                    intent = new Intent(HybridResourcesActivity.this, ArticleDetailActivity.class);
                }
                // The detail screen gets the id under "resource_id" whichever class was picked.
                intent.putExtra("resource_id", resource.id);
                startActivity(intent);
            }
        };
        recyclerView.setAdapter(adapter);
    }

    // Mode 0 lists all resources, any other mode lists the viewed ones
    private void loadPage(Context context, int page, boolean isRefresh) {
        if (resourceType == 0) {
            fetchResources(context, page, isRefresh);
        } else {
            fetchViewedResources(context, page, isRefresh);
        }
    }

    private void fetchResources(Context context, final int page, final boolean isRefresh) {
        // When the session has no user, no request is made and the refresh or load-more state is
        // not ended here.
        if (SessionManager.getInstance(context).getUser() == null) {
            return;
        }

        // Page size sent to the server, and also the threshold for the last-page check below.
        int limit = 20;
        ResourceApi service = ServiceFactory.create(context, ResourceApi.class);
        b_2<ApiResponse<ResourcePage<HybridResource>>> call = service.listResources(page, limit);
        call.a(new d<ApiResponse<ResourcePage<HybridResource>>>() {
            @Override
            public final void a(b_2<ApiResponse<ResourcePage<HybridResource>>> call, r<ApiResponse<ResourcePage<HybridResource>>> response) {
                // A missing body, a non-zero code or a failure finishes the refresh or load-more
                // animation and returns early without changing page.
                ApiResponse<ResourcePage<HybridResource>> body = response.b_4;
                if (body == null) {
                    finishLoading(isRefresh);
                    return;
                }
                if (body.code != 0) {
                    finishLoading(isRefresh);
                    return;
                }
                List<HybridResource> resources = body.data.items;
                // A page shorter than the limit is taken as the last one, e.g. 13 of 20 items, so
                // further load-more is turned off via c(false). A later refresh turns it back on
                // before checking again.
                if (isRefresh && refreshLayout != null) {
                    refreshLayout.c(true);
                }
                if (resources != null && resources.size() < limit) {
                    if (refreshLayout != null) {
                        refreshLayout.c(false);
                    }
                }
                // Null or empty items leave the list as it was, even on a refresh. Otherwise a
                // refresh replaces the contents and a load-more appends, e.g. 20 shown plus 20
                // more gives 40.
                if (resources != null && resources.size() != 0) {
                    if (isRefresh) {
                        HybridResourcesActivity.this.resources.clear();
                    }
                    HybridResourcesActivity.this.resources.addAll(resources);
                }
                RecyclerView.a_2 adapter = HybridResourcesActivity.this.adapter;
                if (adapter != null) {
                    adapter.a.a();
                }
                // Ends loading with the same call finishLoading would pick for this kind of load,
                // but only after the list has been updated.
                if (isRefresh) {
                    if (refreshLayout != null) {
                        refreshLayout.h();
                    }
                } else {
                    if (refreshLayout != null) {
                        refreshLayout.i();
                    }
                }
                // Advances after every successful load, so the next load-more asks for the
                // following page.
                HybridResourcesActivity.this.page++;
            }

            @Override
            public final void a(b_2<ApiResponse<ResourcePage<HybridResource>>> call, Throwable t) {
                // A failed call only ends loading; page and list stay as they were, so the next
                // load-more asks for the same page again.
                finishLoading(isRefresh);
            }
        });
    }

    /**
     * Same flow as fetchResources, against listViewedResources. Missing bodies, non-zero codes and
     * failures end loading without advancing page. Each success applies the 20-item last-page
     * check, replaces or appends items and increments page.
     */
    private void fetchViewedResources(Context context, final int page, final boolean isRefresh) {
        if (SessionManager.getInstance(context).getUser() == null) {
            return;
        }

        int limit = 20;
        ResourceApi service = ServiceFactory.create(context, ResourceApi.class);
        b_2<ApiResponse<ResourcePage<HybridResource>>> call = service.listViewedResources(page, limit);
        call.a(new d<ApiResponse<ResourcePage<HybridResource>>>() {
            @Override
            public final void a(b_2<ApiResponse<ResourcePage<HybridResource>>> call, r<ApiResponse<ResourcePage<HybridResource>>> response) {
                ApiResponse<ResourcePage<HybridResource>> body = response.b_4;
                if (body == null) {
                    finishLoading(isRefresh);
                    return;
                }
                if (body.code != 0) {
                    finishLoading(isRefresh);
                    return;
                }

                List<HybridResource> resources = body.data.items;
                if (isRefresh && refreshLayout != null) {
                    refreshLayout.c(true);
                }
                if (resources != null && resources.size() < limit) {
                    if (refreshLayout != null) {
                        refreshLayout.c(false);
                    }
                }
                if (resources != null && resources.size() != 0) {
                    if (isRefresh) {
                        HybridResourcesActivity.this.resources.clear();
                    }
                    HybridResourcesActivity.this.resources.addAll(resources);
                }
                RecyclerView.a_2 adapter = HybridResourcesActivity.this.adapter;
                if (adapter != null) {
                    adapter.a.a();
                }
                if (isRefresh) {
                    if (refreshLayout != null) {
                        refreshLayout.h();
                    }
                } else {
                    if (refreshLayout != null) {
                        refreshLayout.i();
                    }
                }
                // This increment also happens when the returned page was empty or null, just as in
                // fetchResources.
                HybridResourcesActivity.this.page++;

            }

            @Override
            public final void a(b_2<ApiResponse<ResourcePage<HybridResource>>> call, Throwable t) {
                // Only ends loading, leaving page unchanged so a retry requests the same page.
                finishLoading(isRefresh);
            }
        });
    }

    /**
     * Shared exit for missing bodies, non-zero codes and failed calls. It uses h() after a refresh
     * and i() after a load-more, the same pair the success path uses, and does nothing if the
     * layout has not been assigned yet.
     */
    private void finishLoading(boolean isRefresh) {
        if (refreshLayout == null) {
            return;
        }
        if (isRefresh) {
            refreshLayout.h();
        } else {
            refreshLayout.i();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item acts as back, yet the item is still passed to super and super's
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
