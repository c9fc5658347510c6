/*
 * Launch entry that shows nothing and forwards at once. A plain launch opens MainActivity with a
 * fade. An ACTION_VIEW intent that carries a URI is routed by its jump_type query parameter. Type
 * 1 opens a photo album from photo_album_id and photo_album_type: directly when LoginChecker
 * reports the app running, or through MainActivity otherwise. Any other type, or a parse error,
 * finishes the activity when the app is already running and opens MainActivity when it is not. The
 * activity finishes itself on every path.
 */
package com.weldalor.readmi.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.weldalor.readmi.R;
import com.weldalor.readmi.util.LoginChecker;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // Only a view intent with data counts as a deep link. A launcher start or an intent
        // without a URI goes straight to openMain below.
        if (getIntent() != null && Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
            try {
                Uri uri = getIntent().getData();
                // A missing or non-numeric jump_type, for example "jump_type=abc" or no parameter
                // at all, makes Integer.valueOf throw. The outer catch then handles it the same
                // way as the default case.
                int jumpType = Integer.valueOf(uri.getQueryParameter("jump_type"));
                switch (jumpType) {
                    case 0:
                    // Type 0 and every unknown type share this branch.
                    default: {
                        if(LoginChecker.isAppRunning(this)) {
                            finish();
                        } else {
                            openMain(this);
                        }
                        break;
                    }
                    case 1: {
                        String photoAlbumId = uri.getQueryParameter("photo_album_id");
                        // Falls back to 1 when photo_album_type is missing or not a number.
                        // photo_album_id is passed on as read, including null.
                        int photoAlbumType = 1;
                        try {
                            photoAlbumType = Integer.valueOf(uri.getQueryParameter("photo_album_type"));
                        }catch (Exception ex){
                        }
                        // A running app opens the album screen on top of the existing task. A cold
                        // start goes through MainActivity with the album arguments, so the main
                        // screen sits beneath it.
                        if(LoginChecker.isAppRunning(this)) {
                            PhotoAlbumActivity.start(this, photoAlbumType, photoAlbumId, true, 0);
                            finish();
                        } else {
                            startActivity(MainActivity.createIntent(this, photoAlbumType, photoAlbumId));
                            finish();
                        }
                        break;
                    }
                }
            } catch (Exception ex) {
                if(LoginChecker.isAppRunning(this)) {
                    finish();
                } else {
                    openMain(this);
                }
            }
            // The create trace is ended here because the deep-link path returns early and never
            // reaches the end call below.
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        openMain(this);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Starts MainActivity and finishes this activity. Calling overridePendingTransition right
     * after finish applies the fade/hold animation to that switch.
     */
    private void openMain(Context context) {
        startActivity(new Intent(context, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    /**
     * Like the lifecycle overrides that follow, this only brackets the super call with NBS
     * instrumentation calls.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
