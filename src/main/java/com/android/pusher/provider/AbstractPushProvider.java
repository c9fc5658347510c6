/*
 * Base for the push providers, holding the application context they attach in isSupported and
 * register.
 */
package com.android.pusher.provider;

import android.content.Context;

import com.android.pusher.PushProvider;

abstract class AbstractPushProvider implements PushProvider {

    Context appContext;

    final void attachContext(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
        // Only the first attached context is kept; later calls still reject null but leave the
        // stored context alone.
        if (this.appContext != null)  return;
        this.appContext = context.getApplicationContext();
    }

    private int status = -1;

}
