/*
 * A base fragment for the upgrade UI that records, under its own lock, whether it sits between
 * onResume and onPause. It closes by finishing its host activity, and subclasses must handle key
 * presses.
 */
package com.tencent.bugly.beta.ui;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * 升级组件的UI包装类<br>
 */
public abstract class BetaFragment extends Fragment {
    protected boolean resumed = false;

    public abstract boolean handleKeyDown(int i, KeyEvent keyEvent);

    public synchronized boolean isActive() {
        return this.resumed;
    }

    /**
     * Does nothing once detached, since getActivity() then returns null.
     */
    public synchronized void close() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        synchronized (this) {
            this.resumed = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        synchronized (this) {
            this.resumed = false;
        }
    }
}
