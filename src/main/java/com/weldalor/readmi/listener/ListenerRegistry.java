/*
 * Keeps one process-wide StateListener registry and pushes a boolean state to each listener in
 * list order. getInstance creates the registry on first use, and callers add or remove entries
 * through the public listeners list.
 */
package com.weldalor.readmi.listener;

import java.util.ArrayList;
import java.util.List;

public final class ListenerRegistry {
    private static ListenerRegistry instance;
    public List<StateListener> listeners;

    private ListenerRegistry() {
        listeners = new ArrayList<>();
    }

    public static ListenerRegistry getInstance() {
        if (instance == null) {
            instance = new ListenerRegistry();
        }
        return instance;
    }

    public final void notifyListeners(boolean state) {
        // A snapshot is taken before looping; a throwing listener never stops the others.
        for (StateListener listener : new ArrayList<>(listeners)) {
            try {
                listener.onStateChanged(state);
            } catch (Exception ignored) {
            }
        }
    }
}
