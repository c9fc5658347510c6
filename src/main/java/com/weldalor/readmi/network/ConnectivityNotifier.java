/*
 * Process-wide broadcaster of connectivity changes: callers add ConnectivityListener objects to
 * the public listeners list, and notifyConnectivity passes the boolean to each one in order.
 */
package com.weldalor.readmi.network;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络连接状态改变事件通知器
 */
public final class ConnectivityNotifier {

	private static ConnectivityNotifier instance;

	public List<ConnectivityListener> listeners = new ArrayList<>();

	private ConnectivityNotifier() { }

	public static ConnectivityNotifier getInstance() {
		if (instance == null) { instance = new ConnectivityNotifier(); }
		return instance;
	}

	/**
	 * 通知网络连接状态
	 */
	public final void notifyConnectivity(boolean value) {
		// Iterates a copy so listeners can unregister during a callback; a listener that throws is
		// skipped and the rest still run.
		for (ConnectivityListener listener : new ArrayList<>(this.listeners)) {
			try {
				listener.onConnectivityChanged(value);
			}
			catch (Exception e) {
				continue;
			}
		}
	}

}
