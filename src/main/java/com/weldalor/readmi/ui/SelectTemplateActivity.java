package com.weldalor.readmi.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalor.readmi.helper.ResultCallback;
import com.weldalor.readmi.model.Template;
import com.weldalor.readmi.state.list.ListConfig;
import com.weldalor.readmi.ui.base.BaseActivity;
import com.weldalor.readmi.ui.album2.SelectTemplateAdapter;
import com.weldalor.readmi.util.toast.ViewUtils;

/**
 * Three-column template grid with a footer. A pick returns the Template with result code 11 and
 * closes.
 */
public class SelectTemplateActivity extends BaseActivity implements ResultCallback {
    @Override
    public final void inflateContent(LayoutInflater inflater, ViewGroup container) {
        super.inflateContent(inflater, container);

        container.setBackgroundColor(Color.WHITE);

        SelectTemplateAdapter adapter = new SelectTemplateAdapter(this);
        adapter.attach2(getSupportFragmentManager(), container);

        ListConfig.ListConfigBuilder builder = new ListConfig.ListConfigBuilder();
        builder.footerEnabled = true;
        builder.layoutType = 2;
        builder.spanCount = 3;
        // Argument order is firstRowTop (24dp), rowTop (32dp) and sideSpacing (16dp).
        builder.itemDecoration = new TemplateGridDecoration(ViewUtils.dpToPx(container.getContext(), 24.0F),
                ViewUtils.dpToPx(container.getContext(), 32.0F), ViewUtils.dpToPx(container.getContext(), 16.0F));
        builder.footer = adapter;
        ListConfig listConfig = builder.build();
        adapter.applyConfig(listConfig);
    }

    final class TemplateGridDecoration extends RecyclerView.h {
        private int firstRowTop;
        private int rowTop;
        private int sideSpacing;

        TemplateGridDecoration(int firstRowTop, int rowTop, int sideSpacing) {
            this.firstRowTop = firstRowTop;
            this.rowTop = rowTop;
            this.sideSpacing = sideSpacing;
        }

        @Override
        public final void a(Rect outRect, View view, RecyclerView parent) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
            GridLayoutManager.b_2 lp = (GridLayoutManager.b_2) view.getLayoutParams();
            if (gridLayoutManager == null || lp == null) {
                return;
            }

            // Values below the column count get firstRowTop. With 3 columns, values 0–2 get the
            // 24dp top and everything else gets 32dp.
            int row = lp.c.e();
            int column = lp.a;
            int totalColumn = gridLayoutManager.b;
            // Edges included. With sideSpacing 48 and 3 columns, left/right by column are 48/16,
            // 32/32 and 16/48, so inner gaps and both outer edges are all 48.
            outRect.left = sideSpacing - column * sideSpacing / totalColumn;
            outRect.right = (column + 1) * sideSpacing / totalColumn;
            outRect.top = row < totalColumn ? firstRowTop : rowTop;
        }
    }

    @Override
    public final void onSelect(Object data) {
        Template selectedTemplate = (Template) data;

        Intent intent = new Intent();
        intent.putExtra("template", selectedTemplate);

        // Callers must match result code 11 and read the Template from the "template" extra.
        setResult(11, intent);
        finish();
    }

    @Override
    public final boolean isHomeEnabled() {
        return true;
    }

    @Override
    public final boolean hasTitleBar() {
        return false;
    }

    @Override
    public final boolean shouldHideActionBar() {
        return true;
    }
}
