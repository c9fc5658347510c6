/*
 * One callback per lifecycle stage, each given a context, a view and an object of the listener's
 * type.
 */
package com.tencent.bugly.beta.ui;

import android.content.Context;
import android.view.View;

public interface UILifecycleListener<T> {

    void onCreate(Context context, View view, T obj);

    void onDestroy(Context context, View view, T obj);

    void onPause(Context context, View view, T obj);

    void onResume(Context context, View view, T obj);

    void onStart(Context context, View view, T obj);

    void onStop(Context context, View view, T obj);
}
