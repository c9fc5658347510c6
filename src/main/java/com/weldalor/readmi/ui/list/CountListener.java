/*
 * Callback that receives a single integer count from a list.
 */
package com.weldalor.readmi.ui.list;

public interface CountListener {
    public  void onCount(int num);
}
