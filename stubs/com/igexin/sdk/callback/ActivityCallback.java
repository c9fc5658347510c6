// Stand-in for the Getui SDK's PushActivity callback type, which no registry serves: the events that
// com.igexin.sdk.PushActivity forwards.
package com.igexin.sdk.callback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

public interface ActivityCallback {
    void onActivityConfigurationChanged(Activity activity, Configuration newConfig);

    void onActivityCreate(Activity activity, Bundle savedInstanceState);

    boolean onActivityCreateOptionsMenu(Activity activity, Menu menu);

    void onActivityDestroy(Activity activity);

    boolean onActivityKeyDown(Activity activity, int keyCode, KeyEvent event);

    void onActivityNewIntent(Activity activity, Intent intent);

    void onActivityPause(Activity activity);

    void onActivityRestart(Activity activity);

    void onActivityResume(Activity activity);

    void onActivityStart(Activity activity, Intent intent);

    void onActivityStop(Activity activity);
}
