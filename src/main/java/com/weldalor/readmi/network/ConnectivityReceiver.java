/*
 * Forwards network connectivity changes to every listener held by ListenerRegistry. register
 * lazily creates one shared receiver and registers it on the application context for the
 * connectivity broadcast. unregister detaches it and drops the instance, so a later register
 * builds a fresh one. onReceive skips its first broadcast that carries extras, then reports
 * connected as the inverse of the no-connectivity extra.
 */
package com.weldalor.readmi.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import java.util.ArrayList;

import com.weldalor.readmi.j.observer.ListenerRegistry;

public final class ConnectivityReceiver extends BroadcastReceiver {

    private static ConnectivityReceiver instance;

    /**
     * Per-instance flag, so a receiver recreated after unregister and register skips its first
     * broadcast again.
     */
    private boolean firstEvent = true;

    private ConnectivityReceiver() {
    }

    public static synchronized void register(Context ctx) {
        if (instance == null) {
            instance = new ConnectivityReceiver();
        }
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        ctx.getApplicationContext().registerReceiver(instance, filter);
    }

    public static synchronized void unregister(Context context) {
        if (instance != null) {
            context.getApplicationContext().unregisterReceiver(instance);
            instance = null;
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Ignore when first time receives this event.
            if (firstEvent) {
                firstEvent = false;
                return;
            }
            ListenerRegistry manager = ListenerRegistry.getInstance();
            // Bundle.getBoolean returns false for a missing key, so a broadcast without the
            // no-connectivity extra reports connected as true.
            boolean connected = !extras.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY);
            // Iterates over a copy, so listeners that add or remove themselves during the callback
            // can't disturb the loop. An exception from one listener is swallowed so the rest are
            // still notified.
            for (ConnectivityListener listener : new ArrayList<>(manager.listeners)) {
                try {
                    listener.onConnectivityChanged(connected);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
