/*
 * Hides the activity's landing container when the animation starts rather than when it ends. The
 * end, cancel and repeat callbacks are empty, so a cancelled animation still leaves the container
 * hidden.
 */
package com.weldalor.readmi.ui.activity;

import android.animation.Animator;

import com.weldalor.readmi.util.ViewUtils;

// 隐藏封面的动画开始监听器
final class HideLandingOnStartListener implements Animator.AnimatorListener {

    HideLandingOnStartListener(PhotoAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // 直接隐藏封面
        ViewUtils.hide(activity.landingContainer);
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
