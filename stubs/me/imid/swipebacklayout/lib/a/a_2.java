// Stand-in for the SwipeBackLayout library's swipe-back activity (me.imid.swipebacklayout.lib.a, obfuscated
// a_2): an AppCompatActivity whose content can be swiped away from the left edge to close it. The app's
// base screen (ui/activity/base/BaseActivity) extends it and turns the gesture on or off with
// k_2.b.setEnableGesture(boolean). Written from that caller.
package me.imid.swipebacklayout.lib.a;

import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

public class a_2 extends AppCompatActivity {

    /** Swipe-back helper; k_2.b is the gesture. */
    protected final SwipeBackHelper k_2 = new SwipeBackHelper(this);

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (k_2.b.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
