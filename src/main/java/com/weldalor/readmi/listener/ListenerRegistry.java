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
        // Lazy and unsynchronized: concurrent first calls can create two instances.
        if (instance == null) {
            instance = new ListenerRegistry();
        }
        return instance;
    }

    public final void notifyListeners(boolean state) {
        // Size is fixed before looping; a throwing listener never stops the others.
        for (int i = 0, size = listeners.size(); i < size; i++) {
            try {
                listeners.get(i).onStateChanged(state);
            } catch (Exception ignored) {
            }
        }
    }
}
