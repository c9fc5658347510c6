package com.weldalor.readmi.network;

/**
 * 网络连接状态改变监听器
 */
public interface ConnectivityListener {

	/** 连接状态变化回调 */
	void onConnectivityChanged(boolean isAvailable);

}
