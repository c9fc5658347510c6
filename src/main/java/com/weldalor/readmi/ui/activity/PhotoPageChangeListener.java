/*
 * Reacts to page switches in the album activity's ViewPager. Every selection is passed to the
 * activity first. The music button is then shown on pages 0 and 1 and hidden on page 2. On pages 1
 * and 2 two delayed tasks are posted on the pager: one raises the offscreen page limit to 2 after
 * 100 ms, and one refreshes the edit page after 300 ms, so the refresh runs after the limit
 * change. The NBS enter and exit calls bracket the whole handler.
 */
package com.weldalor.readmi.ui.activity;

import androidx.viewpager.widget.ViewPager;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

// ViewPager的切屏监听器
@NBSInstrumented
final class PhotoPageChangeListener implements ViewPager.OnPageChangeListener {

    PhotoPageChangeListener(PhotoAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        NBSActionInstrumentation.onPageSelectedEnter(position, this);
        activity.onPhotoPageSelected(position);
        // Positions other than 0, 1 and 2 get only the activity notification.
        switch (position) {
            case 0:
                activity.showMusicButton();
                break;
            case 1:
                activity.showMusicButton();

                // The check stops the limit change from being posted again once the limit is
                // already 2.
                if (activity.viewPager.getOffscreenPageLimit() != 2) {
                    activity.viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.viewPager.setOffscreenPageLimit(2);
                        }
                    }, 100);
                }
                // This refresh is posted on every selection of page 1, even when the limit is
                // already 2.
                activity.viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.refreshEditPage();
                    }
                }, 300);
                break;
            case 2:
                // 隐藏音乐播放器
                activity.hideMusicButton();
                if (activity.viewPager.getOffscreenPageLimit() != 2) {
                    activity.viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.viewPager.setOffscreenPageLimit(2);
                        }
                    }, 100);
                }
                activity.viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.refreshEditPage();
                    }
                }, 300);
                break;
        }
        NBSActionInstrumentation.onPageSelectedExit();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    final PhotoAlbumActivity activity;
}
