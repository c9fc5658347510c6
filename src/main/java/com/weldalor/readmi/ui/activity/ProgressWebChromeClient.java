/*
 * On every progress change, enables the crash reporter's JavaScript monitoring on the WebView and
 * passes the progress to ThirdPartyInit. Both happen before the default WebChromeClient handling.
 */
package com.weldalor.readmi.ui.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.weldalor.readmi.module.thirdparty.ThirdPartyInit;
import com.tencent.bugly.crashreport.CrashReport;

// 网页加载进度监听
final class ProgressWebChromeClient extends WebChromeClient {
    ProgressWebChromeClient(PhotoAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        CrashReport.setJavascriptMonitor(view, true);
        ThirdPartyInit instance = ThirdPartyInit.INSTANCE;
        ThirdPartyInit.trackWebProgress(view, newProgress);
        super.onProgressChanged(view, newProgress);
    }

    final PhotoAlbumActivity activity;
}
