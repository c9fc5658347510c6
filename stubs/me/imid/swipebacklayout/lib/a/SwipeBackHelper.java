// Part of the stand-in for the SwipeBackLayout library (me.imid.swipebacklayout): the per-activity helper
// that the swipe-back activity (a_2) keeps in its field k_2; its field b is the gesture
// (ui/activity/base/BaseActivity calls k_2.b.setEnableGesture(boolean)). Written from that caller.
package me.imid.swipebacklayout.lib.a;

import android.app.Activity;

import me.imid.swipebacklayout.lib.SwipeBackGesture;

public final class SwipeBackHelper {

    /** The activity's edge-swipe gesture. */
    public final SwipeBackGesture b;

    public SwipeBackHelper(Activity activity) {
        this.b = new SwipeBackGesture(activity);
    }
}
