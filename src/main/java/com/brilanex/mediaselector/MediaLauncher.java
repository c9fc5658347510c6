/*
 * Starts SelectMediaActivity for a result, passing the selector under "options", from either a
 * Fragment or an Activity. Both are held through weak references, so a launcher that is kept does
 * not keep the screen alive. selector and requestCode are public and are read only when launch
 * runs.
 */
package com.brilanex.mediaselector;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brilanex.mediaselector.ui.activity.SelectMediaActivity;

import java.lang.ref.WeakReference;

/**
 * 启动媒体选择页面，结果回到发起的 Activity 或 Fragment 的 onActivityResult
 */
public final class MediaLauncher {

    public MediaSelector selector;

    public int requestCode = 101;

    private final WeakReference<Activity> activityRef;
    private final WeakReference<Fragment> fragmentRef;

    private MediaLauncher(Activity activity, Fragment fragment) {
        activityRef = new WeakReference<>(activity);
        fragmentRef = new WeakReference<>(fragment);
    }

    public static MediaLauncher getInstance(Activity activity) {
        return new MediaLauncher(activity, null);
    }

    public static MediaLauncher from(Fragment fragment) {
        return new MediaLauncher(null, fragment);
    }

    public void launch() {
        Fragment fragment = fragmentRef.get();
        // A fragment takes precedence and supplies its host activity. If the referent is gone or
        // the fragment has no activity, launch does nothing.
        Activity activity = fragment != null ? fragment.getActivity() : activityRef.get();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, SelectMediaActivity.class);
        // A null selector is replaced by the builder defaults (limit 10, camera shown).
        intent.putExtra("options", selector != null ? selector : MediaSelector.builder().build());
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
