package com.weldalor.readmi.util.anim;

import android.view.animation.OvershootInterpolator;

/**
 * The entrance curve of the pop-up tips: overshoots a little, then settles.
 */
public class DialogInterpolator extends OvershootInterpolator {

    public DialogInterpolator() {
        super(1.5f);
    }
}
