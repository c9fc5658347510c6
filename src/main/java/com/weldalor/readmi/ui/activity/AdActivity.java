/*
 * Displays a web page in a WebView that fills this activity. start() puts the target address into
 * the Intent extra "url", and onCreate reads it back. When the intent is absent or the address is
 * null or empty, onCreate reports the problem and finishes instead of loading. Each lifecycle
 * override wraps the superclass call between performance-tracing begin and end calls.
 */
package com.weldalor.readmi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.weldalor.readmi.R;
import com.weldalor.readmi.ui.activity.base.BaseActivity;
import com.weldalor.readmi.toast.ToastHelper;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class AdActivity extends BaseActivity {

    /**
     * Address taken from the launching Intent in onCreate; it is passed to the WebView only after
     * the empty check succeeds.
     */
    private String url;

    /**
     * The extra key "url" must stay identical to the one read in onCreate, otherwise the activity
     * sees an empty address and closes at once.
     */
    public static void start(Context context, String url) {
        final Intent intent = new Intent(context, AdActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ad);

        // 获取意图
        final Intent intent = getIntent();
        // Each early return first calls activityCreateEndIns, so on every exit path the tracing
        // begun with startTracing is closed.
        if (intent == null) {
            showErrorAndFinish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        // 链接不能为空
        url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            showErrorAndFinish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        // 初始化web view
        final WebView webView = findViewById(R.id.activity_ad_web);
        final WebSettings webSettings = webView.getSettings();
        // Lets page media play without a tap and enables JavaScript for the page; with
        // LOAD_NO_CACHE each visit is fetched from the network instead of the cache.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 加载web page
        webView.loadUrl(url);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Shared by both failure checks in onCreate: it reports through ToastHelper, then finish()
     * closes the activity so no empty WebView remains on screen.
     */
    private void showErrorAndFinish() {
        ToastHelper.show(this, "出现异常，请稍后重试");
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the key code, then returns whatever the superclass decides.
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
