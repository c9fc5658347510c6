/*
 * Shows the photos of one album as a grid that loads page by page from the content API. start
 * packs the album id and title into the intent and sets the total-count and preview flags.
 * onCreate reads these extras, shows the loading view and requests page 1. initContent builds the
 * grid adapter and a load-more footer; each footer pull increments page and requests that page.
 * Each response appends its rows to the adapter, writes the total count from page 1 and hides the
 * loading view.
 */
package com.weldalor.readmi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.ContentApi;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.host.list.ListParams;
import com.weldalor.readmi.model.AlbumPhoto;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.ui.activity.base.BaseActivity;
import com.weldalor.readmi.ui.list.PhotoListAdapter;
import com.weldalor.readmi.util.ViewUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

@NBSInstrumented
public class PhotoActivity extends BaseActivity {

    /**
     * Read once from the intent and passed unchanged into every page request; it is null when
     * there is no intent.
     */
    private String albumId;
    /**
     * When true, the count text is set from the page 1 response; when false, the view is made gone
     * after the first non-empty page.
     */
    private boolean showTotalCount;
    private String title;
    /**
     * Copied into the adapter's clickable flag on the first resume only, so later changes do not
     * reach the adapter.
     */
    private boolean canPreview;

    /**
     * 启动照片展示页
     *
     * @param context  上下文
     * @param albumId  套照id
     * @param albumName 套照名称，可以为空
     */
    public static void start(Context context, String albumId, String albumName) {
        // A missing context or an empty album id starts nothing, because the request would have no
        // album to load.
        if (context == null || TextUtils.isEmpty(albumId)) {
            return;
        }

        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putExtra(EXTRA_PHOTO_ALBUM_ID, albumId);
        intent.putExtra(EXTRA_TITLE, albumName);
        // Both flags are always true here, and onCreate also falls back to true when either extra
        // is absent.
        intent.putExtra(EXTRA_IS_SHOW_PHOTO_TOTAL_COUNT, true);
        intent.putExtra(EXTRA_CAN_PREVIEW_PHOTO, true);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

		// Lets the next onResume apply the preview flag and the title exactly once.
		this.firstResume = true;

        Intent intent = getIntent();
        if (intent != null) {
            albumId = intent.getStringExtra(EXTRA_PHOTO_ALBUM_ID);
            title = intent.getStringExtra(EXTRA_TITLE);
            showTotalCount = intent.getBooleanExtra(EXTRA_IS_SHOW_PHOTO_TOTAL_COUNT, true);
            canPreview = intent.getBooleanExtra(EXTRA_CAN_PREVIEW_PHOTO, true);
        }

        // The first page is requested with a null refresh layout, so the callback never touches
        // the footer for it; the loading view is hidden on every outcome.
        showLoading();
        loadPhotos(null, this, albumId, page);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public final void initContent(LayoutInflater layoutInflater, ViewGroup parent) {
        super.initContent(layoutInflater, parent);

        View view = layoutInflater.inflate(R.layout.activity_photo, parent, true);

        ConstraintLayout photoListContainer = view.findViewById(R.id.activity_photo_photo_container);
        // The response callback drops any page that arrives while this adapter is still null.
        photoAdapter = new PhotoListAdapter();
        photoAdapter.attach2(getSupportFragmentManager(), photoListContainer);

        ListParams.ListParamsBuilder paramsBuilder = new ListParams.ListParamsBuilder();
        // GridSpacingDecoration casts the layout manager to GridLayoutManager, so this layout mode
        // must yield a grid manager, and spanCount 4 sets its columns.
        paramsBuilder.layoutMode = 2;
        paramsBuilder.spanCount = 4;
        paramsBuilder.itemDecoration = new GridSpacingDecoration(ViewUtils.dp(this, 4.0F));
        ListParams params = paramsBuilder.build();
        photoAdapter.bind(params);

        SmartRefreshLayout refreshLayout = (SmartRefreshLayout) findViewById(R.id.activity_photo_refresh);
        // Pull-to-refresh is off, so after the first page only the load-more footer sends further
        // requests.
        refreshLayout.setEnableRefresh(false);
        ClassicsFooter classicsFooter = new ClassicsFooter(this);
        refreshLayout.setRefreshFooter(classicsFooter);
        refreshLayout.setOnLoadMoreListener(refreshLayout2 -> loadNextPage(refreshLayout2));

        totalCountView = view.findViewById(R.id.activity_photo_photo_total_count);
    }

    /**
     * Worked case: if page 3 fails during load-more, page drops back to 2, and the next pull
     * increments it and asks for 3 again.
     */
    private void loadNextPage(RefreshLayout refreshLayout) {
        page++;
        loadPhotos(refreshLayout, this, albumId, page);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        // Only the first resume applies these settings; returning from another screen keeps the
        // current title and clickable state.
        if (this.firstResume) {
            // If the adapter does not exist yet, the preview flag is not applied, because
            // firstResume is cleared regardless.
            if (this.photoAdapter != null) {
                this.photoAdapter.clickable = this.canPreview;
            }
            // A null or empty title falls back to the fixed download-photos label.
            if (TextUtils.isEmpty(this.title)) {
                this.setTitle("下载照片");
            } else {
                this.setTitle(this.title);
            }
            // 第一次显示界面时执行的代码
            this.firstResume = false;
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * page arrives as a parameter, so the callback steps back and checks the page number this
     * request used, not the field's later value.
     */
    private void loadPhotos(RefreshLayout refreshLayout, Context context, String albumId, int page) {
        ApiClient.create(context, ContentApi.class)
            .getAlbumPhotoList(albumId, page)
            .enqueue(new Callback<ApiResult<PageResult<AlbumPhoto>>>() {

                @Override
                public void onResponse(Call<ApiResult<PageResult<AlbumPhoto>>> call, Response<ApiResult<PageResult<AlbumPhoto>>> response) {
                    ApiResult<PageResult<AlbumPhoto>> apiResult = response.body();
                    // A response without body or data, or one that arrives while the adapter is
                    // still null, is dropped and handled like a failure.
                    if (apiResult == null || apiResult.data == null || photoAdapter == null) {
                        if (refreshLayout != null) {
                            refreshLayout.finishLoadMore(false);
                            // Only load-more requests carry a refresh layout, so the counter is
                            // never stepped back for the first page.
                            PhotoActivity.this.page = page - 1;
                        }
                        hideLoading();
                        return;
                    }
                    List<AlbumPhoto> photoList = apiResult.data.rows;
                    if (refreshLayout != null) {
                        // The footer is finished as a success before the rows are checked, so an
                        // empty page still ends its spinner normally.
                        refreshLayout.finishLoadMore();
                    }

                    // A null or empty page adds nothing and returns before the total count is
                    // touched.
                    if (photoList == null || photoList.size() == 0) {
                        if (refreshLayout != null) {
                            // Marks the end of the list so the footer stops offering more pages.
                            refreshLayout.setNoMoreData(true);
                        }
                        hideLoading();
                        return;
                    }

                    photoAdapter.addItems(photoList, false);

                    // The total is written only from page 1; later pages keep that text. For
                    // example, a total of 37 is shown once, and pages 2 and 3 leave it unchanged.
                    if (showTotalCount) {
                        if (page == 1) {
                            totalCountView.setText(getResources().
                                    getString(R.string.activity_photo_photo_total_count, apiResult.data.total));
                        }
                    } else {
                        // The view is made gone only after a non-empty page, so an empty first
                        // page leaves it in its layout state.
                        ViewUtils.gone(totalCountView);
                    }

                    hideLoading();
                }

                @Override
                public void onFailure(Call<ApiResult<PageResult<AlbumPhoto>>> call, Throwable t) {
                    // Failures hide the loading view and end a load-more, stepping the page counter
                    // back so the next load-more asks for the same page. No message is shown and
                    // the request is not retried.
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadMore(false);
                        PhotoActivity.this.page = page - 1;
                    }
                    hideLoading();
                }
            });
    }

    /**
     * These lifecycle and key overrides only wrap the superclass calls in the NBS instrumentation
     * hooks.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    // 带间距的网格分隔
    static final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing; // 间距
        private boolean reversed; // 是否按从右到左的方向计算左右间距

        /**
         * spacing is in pixels; initContent passes 4 dp converted by ViewUtils.dp.
         */
        GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
            this.reversed = false;
        }

        @Override
        public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                         @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            RecyclerView.Adapter adapter = parent.getAdapter();
            GridLayoutManager layoutManager = (GridLayoutManager)parent.getLayoutManager();
            GridLayoutManager.LayoutParams viewLayoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();

            // Without an adapter, a layout manager or layout params, the offsets stay as they were
            // passed in.
            if (adapter == null || layoutManager == null || viewLayoutParams == null) {
                return;
            }

            // the column this item along
            int columnIndex = viewLayoutParams.getSpanIndex();

            // the total column count
            int spanCount = layoutManager.getSpanCount();

            if (reversed) {
                outRect.left = spacing - columnIndex * spacing / spanCount;
                int rightSpacingAmount = columnIndex + 1;
                outRect.right = rightSpacingAmount * spacing / spanCount;
            } else {
                // Splits the spacing so that each gap between neighbours adds up to spacing. With
                // spacing 8 and 4 columns: column 0 gets left 0 and right 6, column 1 left 2 and
                // right 4, column 2 left 4 and right 2, column 3 left 6 and right 0.
                outRect.left = columnIndex * spacing / spanCount;
                int rightSpacingAmount = columnIndex + 1;
                outRect.right = spacing - rightSpacingAmount * spacing / spanCount;
            }

            // Every item, including the first row, gets top spacing, and none gets a bottom
            // offset.
            outRect.top = spacing;
        }
    }


    private PhotoListAdapter photoAdapter;
    /**
     * The page number of the most recent request. It starts at 1, is incremented by loadNextPage
     * and is stepped back after a failed load-more.
     */
    private int page = 1;
    /**
     * Set in initContent and given text only from the page 1 response.
     */
    private TextView totalCountView;

    private boolean firstResume;

    /*  页面跳转协议  */
    private static final String EXTRA_PHOTO_ALBUM_ID = "photo_album_id";
    /**
     * These keys are shared by start and onCreate, so renaming one breaks the read-back of that
     * extra.
     */
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_IS_SHOW_PHOTO_TOTAL_COUNT = "is_show_photo_total_count";
    private static final String EXTRA_CAN_PREVIEW_PHOTO = "can_preview_photo";
}
