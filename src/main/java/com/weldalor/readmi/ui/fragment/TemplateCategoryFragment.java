/*
 * Shows one category's templates in a three-column grid. onCreate reads the page's arguments, and
 * onCreateContent builds a SelectTemplateAdapter from them, attaches it to the container and binds
 * grid settings that include a spacing decoration. A loading indicator is shown in onViewCreated
 * and hidden by the callback handed to the adapter, on either answer or failure. onDetach detaches
 * the adapter again.
 */
package com.weldalor.readmi.ui.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalor.readmi.listener.ResultCallback;
import com.weldalor.readmi.host.list.ListParams;
import com.weldalor.readmi.model.AlbumTemplate;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.ui.fragment.userlist.BaseFragment;
import com.weldalor.readmi.ui.list.SelectTemplateAdapter;
import com.weldalor.readmi.util.ViewUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class TemplateCategoryFragment extends BaseFragment {
    private AlbumTemplate template;
    private int templateType;
    private int categoryId;
    private ResultCallback<AlbumTemplate> listener;
    private boolean showSelectedIndicator;
    private SelectTemplateAdapter adapter;

    /**
     * Marks the template as selected in the grid; a call made before onCreateContent has built the
     * adapter is dropped.
     */
    public void setTemplate(AlbumTemplate template) {
        if (adapter == null) {
            return;
        }
        adapter.setSelected(template);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            template = (AlbumTemplate) getArguments().getSerializable("current_template");
            // template_type and category_id read as 0 when absent, and is_show_selected_indicator
            // as false.
            templateType = getArguments().getInt("template_type", 0);
            categoryId = getArguments().getInt("category_id");
            listener = (ResultCallback<AlbumTemplate>) getArguments().getSerializable("on_select_listener");
            showSelectedIndicator = getArguments().getBoolean("is_show_selected_indicator");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (adapter != null) {
            adapter.detach();
        }
    }

    @Override
    public void onCreateContent(LayoutInflater inflater, ViewGroup container) {
        super.onCreateContent(inflater, container);
        // The callback only ends the loading state, so success and failure both just hide it.
        adapter = new SelectTemplateAdapter(template, templateType, categoryId, listener, showSelectedIndicator, new Callback<ApiResult<PageResult<AlbumTemplate>>>() {
            @Override
            public void onResponse(Call<ApiResult<PageResult<AlbumTemplate>>> call, Response<ApiResult<PageResult<AlbumTemplate>>> response) {
                hideLoading();
            }

            @Override
            public void onFailure(Call<ApiResult<PageResult<AlbumTemplate>>> call, Throwable t) {
                hideLoading();
            }
        });
        adapter.attach(getChildFragmentManager(), container);
        ListParams.ListParamsBuilder builder = new ListParams.ListParamsBuilder();
        builder.layoutMode = 2;
        builder.spanCount = 3;
        // First-row top 24dp, later-row top 32dp and horizontal spacing 16dp, each converted to
        // pixels with the container's density.
        builder.itemDecoration = new GridSpacingDecoration(ViewUtils.dpToPx(container.getContext(), 24), ViewUtils.dpToPx(container.getContext(), 32), ViewUtils.dpToPx(container.getContext(), 16));
        ListParams params = builder.build();
        adapter.bind(params);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pairs with hideLoading in the adapter callback built in onCreateContent.
        showLoading();
    }

    final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int firstRowTopMargin;  //第一行顶部偏移
        private int rowTopMargin;  //行上下间隔
        private int horizontalSpacing;  //每个item之间水平间隔

        GridSpacingDecoration(int firstRowTopMargin, int rowTopMargin, int horizontalSpacing) {
            this.firstRowTopMargin = firstRowTopMargin;
            this.rowTopMargin = rowTopMargin;
            this.horizontalSpacing = horizontalSpacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // No offsets are set when the layout manager or the item's params are missing.
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            if (layoutManager == null || lp == null) {
                return;
            }
            int position = lp.getViewAdapterPosition();
            int column = lp.getSpanIndex();
            int spanCount = layoutManager.getSpanCount();
            // Splits horizontalSpacing so the outer edges and the gaps between columns all equal
            // it. Example with spacing 48 and 3 spans: column 0 gets left 48, right 16; column 1
            // gets 32 and 32; column 2 gets 16 and 48. Each gap is then 16+32 or 32+16 = 48, and
            // every item gives up 64. Integer division can drop a pixel when spacing is not a
            // multiple of spanCount.
            outRect.left = horizontalSpacing - column * horizontalSpacing / spanCount;
            outRect.right = (column + 1) * horizontalSpacing / spanCount;

            // Adapter positions below spanCount are taken as the first row, which holds when each
            // item fills one span.
            if (position < spanCount) {
                outRect.top = firstRowTopMargin;
            } else {
                outRect.top = rowTopMargin;
            }
        }

    }
}
