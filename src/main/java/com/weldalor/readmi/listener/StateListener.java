/*
 * Receives the boolean that ListenerRegistry.notifyListeners broadcasts to every registered
 * listener.
 */
package com.weldalor.readmi.listener;

public interface StateListener {
    public void onStateChanged(boolean state);
}
