/*
 * Hosts one pending BetaFragment. onCreate reads the int "frag" extra and looks that fragment up
 * in PendingFragments. If one is found, it is attached to the content view and its entry is
 * dropped; otherwise the activity finishes at once. Key presses go to the attached fragment first,
 * and a caller-set runnable runs after destruction.
 */
package com.tencent.bugly.beta.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.global.DismissClickListener;

/**
 * 升级组件的容器Activity<br>
 */
public class BetaActivity extends androidx.fragment.app.FragmentActivity {

    /**
     * Not assigned in this class; onDestroy runs it after the superclass teardown, and null means
     * nothing runs.
     */
    public Runnable onDestroyRunnable = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Failures in window setup are only printed, so the fragment lookup below still happens.
        try {
            requestWindowFeature(1);
            if (Beta.dialogFullScreen) {
                getWindow().setFlags(1024, 1024);
            }
            View findViewById = getWindow().getDecorView().findViewById(android.R.id.content);
            if (findViewById != null) {
                findViewById.setOnClickListener(new DismissClickListener(1, this, findViewById));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing extra yields -1, which finds a fragment only if one was stored under that key.
        int intExtra = getIntent().getIntExtra("frag", -1);
        BetaFragment betaFragment = PendingFragments.fragments.get(intExtra);
        if (betaFragment != null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, betaFragment).commit();
            // The entry is removed after the commit, so a later start with the same key finds
            // nothing and finishes.
            PendingFragments.fragments.remove(Integer.valueOf(intExtra));
            return;
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Runnable runnable = this.onDestroyRunnable;
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        boolean z;
        androidx.fragment.app.Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        try {
            // Any exception from the fragment counts as not handled, so the default key handling
            // runs instead.
            z = fragment instanceof BetaFragment ? ((BetaFragment) fragment).handleKeyDown(i, keyEvent) : false;
        } catch (Exception unused) {
            z = false;
        }
        if (z) {
            return true;
        }
        return super.onKeyDown(i, keyEvent);
    }
}
