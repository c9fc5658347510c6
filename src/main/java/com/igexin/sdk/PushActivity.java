/*
 * Serves as an Activity with no behaviour of its own and forwards each lifecycle, configuration,
 * menu, key and intent hook to the callback held by the ActivityCallbackManager singleton. Every
 * hook re-reads that callback and skips forwarding when it is null, so with nothing registered the
 * activity acts like a plain empty Activity. Around create, restart, resume and start it also
 * calls the NBS agent's instrumentation, and start and stop are reported to its application state
 * monitor.
 */
package com.igexin.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

import com.igexin.sdk.callback.ActivityCallbackManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class PushActivity extends Activity {
    public NBSTraceUnit _nbs_trace;

    /**
     * The framework handles the change first; the callback is notified afterwards.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (ActivityCallbackManager.getInstance().getCallback() != null) {
            ActivityCallbackManager.getInstance().getCallback().onActivityConfigurationChanged(this, newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Tracing starts before super.onCreate, and activityCreateEndIns closes it after the
    	// callback, so the trace spans both the framework's work and the callback's.
    	NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        if (ActivityCallbackManager.getInstance().getCallback() != null) {
            ActivityCallbackManager.getInstance().getCallback().onActivityCreate(this, savedInstanceState);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With no callback the menu is reported as shown (true); otherwise the callback's return
        // value decides.
        if (ActivityCallbackManager.getInstance().getCallback() != null) {
            return ActivityCallbackManager.getInstance().getCallback().onActivityCreateOptionsMenu(this, menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The superclass tears down first, and the callback runs after it.
        super.onDestroy();
        if (ActivityCallbackManager.getInstance().getCallback() != null) {
            ActivityCallbackManager.getInstance().getCallback().onActivityDestroy(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        if (ActivityCallbackManager.getInstance().getCallback() != null) {
            // A callback returning true consumes the key; otherwise the default Activity handling
            // applies, such as BACK finishing the activity.
            if (ActivityCallbackManager.getInstance().getCallback().onActivityKeyDown(this, keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent means later getIntent calls, including the one onStart
        // passes to the callback, return this newest intent rather than the launch intent.
        setIntent(intent);
        if (ActivityCallbackManager.getInstance().getCallback() != null) {
            ActivityCallbackManager.getInstance().getCallback().onActivityNewIntent(this, intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ActivityCallbackManager.getInstance().getCallback() != null) {
            ActivityCallbackManager.getInstance().getCallback().onActivityPause(this);
        }
    }

    @Override
    protected void onRestart() {
    	// The begin and end calls bracket both super.onRestart and the callback, following the
    	// same pattern as onResume.
    	NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        if (ActivityCallbackManager.getInstance().getCallback() != null) {
            ActivityCallbackManager.getInstance().getCallback().onActivityRestart(this);
        }
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
    	NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        if (ActivityCallbackManager.getInstance().getCallback() != null) {
            ActivityCallbackManager.getInstance().getCallback().onActivityResume(this);
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
    	// The state monitor is told before super.onStart runs, and activityStartEndIns closes the
    	// span after the callback.
    	NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        if (ActivityCallbackManager.getInstance().getCallback() != null) {
            // The intent passed here is whatever setIntent last stored, so after onNewIntent it
            // reflects the most recent launch.
            ActivityCallbackManager.getInstance().getCallback().onActivityStart(this, getIntent());
        }
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
    	// The stop is reported to the monitor ahead of the framework and callback, mirroring
    	// onStart.
    	NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
        if (ActivityCallbackManager.getInstance().getCallback() != null) {
            ActivityCallbackManager.getInstance().getCallback().onActivityStop(this);
        }
    }
}
