/*
 * Shows a web page in a WebView under a given title, both taken from the launching Intent's
 * extras. start checks its arguments and launches the activity; setupViews reads the extras into
 * the screen title and webPageUrl, and initContent inflates the layout and finds the WebView.
 * onCreate gives the WebView a client that hides the loading indicator and detaches the state view
 * when a page finishes. If the device is offline at creation, a state view is attached instead of
 * loading. The activity listens for connectivity from onCreate until onDestroy and reloads the URL
 * when the connection returns.
 */
package com.weldalor.readmi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.weldalor.readmi.R;
import com.weldalor.readmi.connectivity.ConnectivityRegistry;
import com.weldalor.readmi.ui.activity.base.BaseActivity;
import com.weldalor.readmi.util.NetworkUtils;
import com.weldalor.readmi.toast.ToastHelper;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

/**
 * 用户协议展示界面
 */
@NBSInstrumented
public class UserAgreementActivity extends BaseActivity implements ConnectivityRegistry.ConnectivityListener {

    private WebView webView;
    /**
     * Set from the "web_page_url" extra in setupViews; it stays null if the extra is absent, and
     * loadUrl then ignores it.
     */
    private String webPageUrl;

    /**
     * Throws IllegalArgumentException for a null context or an empty title or URL before any
     * Intent is built. Pages launched through here therefore always carry non-empty extras. It
     * calls startActivity on the given context and adds no task flags.
     */
    public static void start(Context context, String title, String webPageUrl) throws IllegalArgumentException {
        if (context == null) throw new IllegalArgumentException("Context must not be null");
        if (TextUtils.isEmpty(title)) throw new IllegalArgumentException("Title must not be empty");
        if (TextUtils.isEmpty(webPageUrl))
            throw new IllegalArgumentException("WebPageUrl must not be empty");
        Intent intent = new Intent(context, UserAgreementActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("web_page_url", webPageUrl);
        context.startActivity(intent);
    }

    @Override
    public final void setupViews() {
        super.setupViews();

        Intent intent = getIntent();
        // Without an intent there are no extras to read, so the user gets a failure toast and the
        // activity closes.
        if (intent == null) {
            ToastHelper.show(this, "操作失败，请稍后重试");
            finish();
            return;
        }

        String title = intent.getStringExtra("title");
        webPageUrl = intent.getStringExtra("web_page_url");

        setTitle(title);
    }

    @Override
    public final void initContent(LayoutInflater inflater, ViewGroup contentParent) {
        super.initContent(inflater, contentParent);

        View inflate = inflater.inflate(R.layout.activity_user_agreement, contentParent, true);

        webView = inflate.findViewById(R.id.activity_user_agreement_web_view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        // If webView is still null here, the cache mode and page client are skipped, and later
        // loadUrl calls do nothing.
        if (webView != null) {
            // LOAD_NO_CACHE makes each load fetch the page from the network rather than reuse a
            // cached copy.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            NBSWebLoadInstrument.setWebViewClient(webView, new NBSWebViewClient() {
                @Override
                public void onPageFinished(WebView webView, String s) {
                    super.onPageFinished(webView, s);
                    hideLoading();
                    // Removes the offline state view, if one was attached below, once the page
                    // content is on screen.
                    if (stateManager != null) stateManager.detach();
                }

            });
        }

        ConnectivityRegistry connectivityRegistry = ConnectivityRegistry.getInstance();
        // The listener is registered before the connectivity check, so a reconnect after an
        // offline start still triggers the load. It is removed again in onDestroy.
        connectivityRegistry.addListener(this);

        // When offline at creation, the state view goes into the content container and nothing
        // loads. The page is loaded later by onConnectivityChanged.
        if (!NetworkUtils.isConnected(this)) {
            if (contentContainer != null && stateManager != null)
                stateManager.attach(getSupportFragmentManager(), contentContainer);
        } else {
            showLoading();
            loadUrl(webPageUrl);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ConnectivityRegistry connectivityRegistry = ConnectivityRegistry.getInstance();
        connectivityRegistry.removeListener(this);
    }

    private void loadUrl(String url) {
        // Does nothing when the WebView is missing or the URL is null or empty, so a launch
        // without the extra shows a blank page instead of failing.
        if (webView != null && !TextUtils.isEmpty(url)) webView.loadUrl(url);
    }

    @Override
    public final void onConnectivityChanged(boolean isConnected) {
        // Only a change to connected triggers a load; a disconnect leaves the current page in
        // place. Every reconnect reloads the URL, even if the page had already loaded.
        if (isConnected) loadUrl(webPageUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
