/*
 * Process-wide holder of connectivity listeners, created lazily by the first getInstance call.
 * Only instance creation is synchronized, and the listener list is a plain ArrayList.
 * ConnectivityReceiver reads that package-private list directly and calls each listener on every
 * change it reports.
 */
package com.weldalor.readmi.connectivity;

import java.util.ArrayList;
import java.util.List;

public final class ConnectivityRegistry {
    private static ConnectivityRegistry instance;
    
    List<ConnectivityListener> listeners;
    
    private ConnectivityRegistry() {
        listeners = new ArrayList<>();
    }
    
    public static synchronized ConnectivityRegistry getInstance() {
        if (instance == null) {
            instance = new ConnectivityRegistry();
        }
        return instance;
    }
    
    /**
     * ArrayList.add always succeeds, so this method returns true, and a listener added twice is
     * called twice.
     */
    public final boolean addListener(ConnectivityListener listener) {
        if (listeners.add(listener)) {
            return true;
        }
        return false;
    }
    
    /**
     * Removes a single occurrence, matched by equals, and returns false if the listener was not
     * present.
     */
    public final boolean removeListener(ConnectivityListener listener) {
        if (listeners.remove(listener)) {
            return true;
        }
        return false;
    }
    
    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }
}
