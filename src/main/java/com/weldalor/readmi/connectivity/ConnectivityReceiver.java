/*
 * Turns system connectivity broadcasts into a connected flag for each listener in
 * ConnectivityRegistry. register creates one shared receiver if none exists and attaches it to the
 * application context. unregister detaches that receiver and drops the instance, so the next
 * register starts with a fresh one that skips its first broadcast again.
 */
package com.weldalor.readmi.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;

public final class ConnectivityReceiver extends BroadcastReceiver {
    private static ConnectivityReceiver instance;
    
    private boolean skipInitial;
    
    private ConnectivityReceiver() {
        // A new instance starts by skipping because CONNECTIVITY_ACTION is sticky, so registering
        // delivers the current state at once rather than a change.
        skipInitial = true;
    }
    
    public static synchronized void register(final Context context) {
        if (instance == null) {
            instance = new ConnectivityReceiver();
        }
        context.getApplicationContext().registerReceiver(
                instance,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
    
    public static synchronized void unregister(final Context context) {
        if (instance != null) {
            context.getApplicationContext().unregisterReceiver(instance);
            instance = null;
        }
    }
    
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        Bundle extras = intent.getExtras();
        // A broadcast without extras returns before skipInitial is checked, so it does not use up
        // the skip.
        if (extras == null) {
            return;
        }
        // 跳过第一次调用
        if (skipInitial) {
            skipInitial = false;
            return;
        }
        
        // A missing extra reads as false, which makes connected true; when EXTRA_NO_CONNECTIVITY
        // is true, connected is false.
        boolean connected = !extras.getBoolean(
                ConnectivityManager.EXTRA_NO_CONNECTIVITY);
        ConnectivityRegistry registry =
                ConnectivityRegistry.getInstance();
        // Copying the list first lets a listener add or remove listeners during its callback
        // without a ConcurrentModificationException on the shared list.
        final List<ConnectivityRegistry.ConnectivityListener> listeners =
                new ArrayList<>(registry.listeners);
        for (int i = 0, count = listeners.size(); i < count; i++) {
            try {
                listeners.get(i).onConnectivityChanged(connected);
                
            } catch (Exception e) {
                // A failing listener is only logged and the loop continues, so the remaining
                // listeners are still notified.
                Log.w("ConnectivityReceiver", "Connectivity listener failed", e);
            }
        }
    }
}
