package com.weldalor.readmi.ui.fragment;

import android.content.Context;

import com.weldalor.readmi.model.TemplateItem;
import com.weldalor.readmi.photo.PhotoAlbumPrefs;

import java.util.List;
import java.util.TimerTask;

/**
 * Delayed ad display scheduled by showIndexPopupAd. It runs on the Timer thread and shows the ad only if
 * the content tab is still current when it fires.
 */
final class ShowAdTimerTask extends TimerTask
{
    final PhotoAlbumFragment fragment;
    final int platform;
    final List models;
    final Context context;
    final int nextReqTime;

    ShowAdTimerTask(final PhotoAlbumFragment fragment, final int platform, final List models, final Context context, final int nextReqTime) {
        this.fragment = fragment;
        this.platform = platform;
        this.models = models;
        this.context = context;
        this.nextReqTime = nextReqTime;
    }

    @Override
    public final void run() {
        if (this.fragment.isContentFragmentShown()) {
            this.fragment.showAd(this.platform, (this.models == null || this.models.size() == 0) ? null : ((TemplateItem) this.models.get(0)));
            // nextReqTime is in seconds, so a value of 600 allows the next ad 600000 ms from now.
            PhotoAlbumPrefs.setNextShowInterstitialAdTime(this.context, System.currentTimeMillis() + this.nextReqTime * 1000L);
        }
    }
}
