/*
 * Hides the activity's loading indicator once a page finishes loading. The instrumented superclass
 * is called first so that its own page-finished handling still runs.
 */
package com.weldalor.readmi.ui.activity;

import android.webkit.WebView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

// 网页加载监听，加载完成后隐藏加载提示
@NBSInstrumented
final class PageFinishedWebViewClient extends NBSWebViewClient {
    PageFinishedWebViewClient(PhotoAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.hideLoading();
    }

    final PhotoAlbumActivity activity;
}
