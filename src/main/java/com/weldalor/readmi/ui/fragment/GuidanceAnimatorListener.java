/*
 * Animator listener for the create-album guidance bounce that makes the fragment's guidance image
 * visible as soon as the animation starts; end, cancel and repeat do nothing here, so hiding the
 * image is left to the fragment's broadcast receiver.
 */
package com.weldalor.readmi.ui.fragment;

import android.animation.Animator;

import com.weldalor.readmi.util.ViewUtils;

final class GuidanceAnimatorListener implements Animator.AnimatorListener
{
    final PhotoAlbumFragment fragment;

    GuidanceAnimatorListener(final PhotoAlbumFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public final void onAnimationStart(final Animator animation) {
        ViewUtils.show(this.fragment.createGuidanceImage);
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
    }

    @Override
    public final void onAnimationCancel(final Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(final Animator animation) {
    }
}
