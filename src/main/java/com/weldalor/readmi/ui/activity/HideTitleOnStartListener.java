/*
 * Hides the activity's title view as soon as the animation starts. The other three callbacks do
 * nothing, so cancelling or repeating the animation keeps the title hidden.
 */
package com.weldalor.readmi.ui.activity;

import android.animation.Animator;

import com.weldalor.readmi.util.ViewUtils;

final class HideTitleOnStartListener implements Animator.AnimatorListener {
    HideTitleOnStartListener(PhotoAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // 直接隐藏标题
        ViewUtils.hide(activity.titleView);
    }

    @Override
    public void onAnimationEnd(Animator animator) {

    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    final PhotoAlbumActivity activity;
}
