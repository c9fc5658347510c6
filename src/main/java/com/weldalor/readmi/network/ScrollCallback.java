package com.weldalor.readmi.network;

/**
 * 通用RecyclerView滑动回调
 */
public interface ScrollCallback {

}
