/*
 * Shows a loading indicator inside a host container. attach inflates the loading layout, adds it
 * to the container and keeps its progress bar. bind swaps in the indicator drawable from
 * LoadingParams, and detach removes the view again.
 */
package com.weldalor.readmi.host.loading;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;

import com.weldalor.readmi.R;
import com.weldalor.readmi.host.base.HostView;
import com.weldalor.readmi.host.base.StyleParams;

/**
 * - 数据加载过程的样式
 */
public final class LoadingPage extends HostView {

    private View loadingView;

    private ProgressBar progressBar;

    @Override
    public final void attach(FragmentManager fragmentManager, ViewGroup container) {
        super.attach(fragmentManager, container);
        // The view is inflated with the container supplying layout params but is not attached, so
        // the explicit addView below adds it exactly once.
        loadingView = LayoutInflater.from(context).inflate(
                R.layout.common_loading, container, false);
        progressBar = loadingView.findViewById(R.id.common_loading);
        container.addView(loadingView);
    }

    @Override
    public final void bind(final StyleParams params) {
        super.bind(params);

        if (params instanceof LoadingParams) {
            LoadingParams loadingParams = (LoadingParams) params;
            // If bind runs before attach there is no progress bar yet, and the indicator is not
            // applied.
            if (progressBar != null) {
                progressBar.setIndeterminateDrawable(loadingParams.indicator);
            }
        }
    }

    @Override
    public final boolean canSkipAttach() {
        return false;
    }

    @Override
    public final void detach() {
        super.detach();
        // When detach runs before attach, loadingView is null and nothing was added, so there is
        // nothing to remove.
        if (loadingView == null) {
            return;
        }

        container.removeView(loadingView);
    }
}
