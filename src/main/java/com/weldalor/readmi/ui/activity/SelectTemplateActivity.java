/*
 * Shows every template of one template type in a three-column grid with load more, and starts
 * PhotoAlbumActivity with the one the user picks. initContent builds a SelectTemplateAdapter for
 * the type, attaches it to the container and binds it with list settings. Those settings make the
 * adapter the footer listener and use a TemplateGridDecoration for spacing. The adapter reports a
 * pick through onResult.
 */
package com.weldalor.readmi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalor.readmi.host.list.ListParams;
import com.weldalor.readmi.listener.ResultCallback;
import com.weldalor.readmi.model.AlbumTemplate;
import com.weldalor.readmi.ui.activity.base.BaseActivity;
import com.weldalor.readmi.ui.list.SelectTemplateAdapter;
import com.weldalor.readmi.util.ViewUtils;

/**
 * Three-column grid of every template of one template type, with a load-more footer. A pick opens
 * the album screen with that template.
 */
public class SelectTemplateActivity extends BaseActivity implements ResultCallback {
    /**
     * The type travels as the template_type extra; initContent reads it back with 0 as the
     * default.
     */
    public static void start(Context context, int templateType) {
        Intent intent = new Intent(context, SelectTemplateActivity.class);
        intent.putExtra("template_type", templateType);
        context.startActivity(intent);
    }

    @Override
    public final void initContent(LayoutInflater inflater, ViewGroup container) {
        super.initContent(inflater, container);

        container.setBackgroundColor(Color.WHITE);

        // Argument order as in TemplateCategoryFragment: the template type, then category 0 (all).
        SelectTemplateAdapter adapter = new SelectTemplateAdapter(null, getIntent().getIntExtra("template_type", 0), 0, this, false, null);
        adapter.attach2(getSupportFragmentManager(), container);

        // Turns load more on and sets layout mode 2 with three spans; the decoration below spaces
        // items by that span count.
        ListParams.ListParamsBuilder builder = new ListParams.ListParamsBuilder();
        builder.loadMoreEnabled = true;
        builder.layoutMode = 2;
        builder.spanCount = 3;
        // Spacing in dp: 24 above the first row, 32 above later rows, and 16 at the sides and
        // between columns.
        builder.itemDecoration = new TemplateGridDecoration(ViewUtils.dpToPx(container.getContext(), 24.0F),
                ViewUtils.dpToPx(container.getContext(), 32.0F), ViewUtils.dpToPx(container.getContext(), 16.0F));
        // The adapter handles the footer itself, so load more goes straight to it.
        builder.footerListener = adapter;
        ListParams listParams = builder.build();
        adapter.bind(listParams);
    }

    final class TemplateGridDecoration extends RecyclerView.ItemDecoration {
        private int firstRowTop;
        private int rowTop;
        private int sideSpacing;

        TemplateGridDecoration(int firstRowTop, int rowTop, int sideSpacing) {
            this.firstRowTop = firstRowTop;
            this.rowTop = rowTop;
            this.sideSpacing = sideSpacing;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            if (gridLayoutManager == null || lp == null) {
                return;
            }

            // This is the item's layout position, not a row number; positions below the span count
            // get the first-row top, which matches the first row when each item takes one span.
            int row = lp.getViewLayoutPosition();
            int column = lp.getSpanIndex();
            int totalColumn = gridLayoutManager.getSpanCount();
            // With sideSpacing 48 px and 3 columns, column 0 gets left 48 and right 16, column 1
            // gets left 32 and right 32, and column 2 gets left 16 and right 48. Outer edges and
            // inner gaps are then all 48 px.
            outRect.left = sideSpacing - column * sideSpacing / totalColumn;
            outRect.right = (column + 1) * sideSpacing / totalColumn;
            outRect.top = row < totalColumn ? firstRowTop : rowTop;
        }
    }

    @Override
    public final void onResult(Object data) {
        // data must be an AlbumTemplate; any other type throws ClassCastException here.
        AlbumTemplate selectedTemplate = (AlbumTemplate) data;

        // Opens the template itself, as the create tab's template strips do.
        PhotoAlbumActivity.start(this, selectedTemplate.templateType, selectedTemplate, 1);
    }

    @Override
    public final boolean shouldShowBackButton() {
        return true;
    }

    @Override
    public final boolean shouldHideActionBar() {
        return true;
    }
}
