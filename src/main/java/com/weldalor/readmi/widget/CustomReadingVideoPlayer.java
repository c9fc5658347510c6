package com.weldalor.readmi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import cn.jzvd.JzvdMgr;
import cn.jzvd.JzvdStd;

import com.weldalor.readmi.R;
import com.weldalor.readmi.model.LikedVideoItem;

/**
 * Video player that forwards fullscreen, back and play-start events to an optional VideoListener.
 * When videoData is set, its title fills titleTextView.
 */
public class CustomReadingVideoPlayer extends JzvdStd {
    public LikedVideoItem videoData;

    public VideoListener listener;

    public CustomReadingVideoPlayer(Context context) {
        super(context);
    }

    public CustomReadingVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_layout_std;
    }

    /**
     * The superclass handles the click first, so the listener runs after it. Every callback is
     * skipped when no listener is set.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.fullscreen) {
            if (listener != null) {
                listener.onFullscreenClick();
            }
        } else if (i == R.id.back) {
            // This reads the value after super.onClick has run. The two checks are separate ifs,
            // not else-if, so both fire if onBackFromFullscreen leaves the value at 0.
            if (JzvdMgr.FIRST_FLOOR_JZVD.currentScreen == SCREEN_WINDOW_FULLSCREEN) {
                if (listener != null) {
                    listener.onBackFromFullscreen();
                }
            }

            if (JzvdMgr.FIRST_FLOOR_JZVD.currentScreen == SCREEN_WINDOW_NORMAL) {
                if (listener != null) {
                    listener.onBackToNormal();
                }
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
    }

    /**
     * Always returns false, whatever the superclass returned, so the event counts as unconsumed.
     * The ACTION_DOWN and ACTION_MOVE branches do nothing.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        super.onTouch(v, event);
        int i = v.getId();
        if (i == R.id.surface_container) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
            }
        }
        return false;
    }

    /**
     * Same body as startWindowTiny(). After the superclass runs, backButton is made visible. The
     * title is written as a single line only when videoData and its title are both non-null;
     * otherwise titleTextView keeps its earlier text.
     */
    @Override
    public final void startWindowFullscreen() {
        super.startWindowFullscreen();
        backButton.setVisibility(View.VISIBLE);
        if (videoData != null && videoData.title != null) {
            titleTextView.setSingleLine();
            titleTextView.setText(videoData.title);
        }
    }

    @Override
    public final void startWindowTiny() {
        super.startWindowTiny();
        backButton.setVisibility(View.VISIBLE);
        if (videoData != null && videoData.title != null) {
            titleTextView.setSingleLine();
            titleTextView.setText(videoData.title);
        }
    }

    /**
     * onCompletion fires only after the superclass's startVideo() has finished.
     */
    @Override
    public final void startVideo() {
        super.startVideo();
        if (listener != null) {
            listener.onCompletion();
        }
    }

    /**
     * Takes effect the next time startWindowFullscreen() or startWindowTiny() runs. Null leaves the current title in place.
     */
    public void setData(LikedVideoItem videoData) {
        this.videoData = videoData;
    }

    public void setListener(VideoListener listener) {
        this.listener = listener;
    }

    /** The newer screen's listener: onVideoPlay, onHideTopBar, onShowTopBar and onExit come at the
     * points of onCompletion, onFullscreenClick, onBackFromFullscreen and onBackToNormal. */
    public void setListener(final PlayerListener listener) {
        setListener(listener == null ? (VideoListener) null : new VideoListener() {
            @Override public void onCompletion() { listener.onVideoPlay(); }
            @Override public void onFullscreenClick() { listener.onHideTopBar(); }
            @Override public void onBackFromFullscreen() { listener.onShowTopBar(); }
            @Override public void onBackToNormal() { listener.onExit(); }
        });
    }

    public interface PlayerListener {
        void onShowTopBar();

        void onHideTopBar();

        void onExit();

        void onVideoPlay();
    }

    public interface VideoListener {
        void onCompletion();

        void onFullscreenClick();

        void onBackFromFullscreen();

        void onBackToNormal();
    }
}
