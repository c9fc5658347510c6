package com.weldalor.readmi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import cn.jzvd.JzvdStd;

import com.weldalor.readmi.R;
import com.weldalor.readmi.model.VideoData;

/**
 * Video player that forwards fullscreen, back and completion events to an optional VideoListener.
 * When videoData is set, its title fills aa.
 */
public class CustomReadingVideoPlayer extends JzvdStd {
    public VideoData videoData;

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
            if (cn.jzvd.g.a.n == 2) {
                if (listener != null) {
                    listener.onBackFromFullscreen();
                }
            }

            if (cn.jzvd.g.a.n == 0) {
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

    @Override
    public final void b(int state, int oldState) {
        super.b(state, oldState);
    }

    @Override
    public final void a(int state, int oldState) {
        super.a(state, oldState);
    }

    @Override
    public final void a(Context context) {
        super.a(context);
    }

    @Override
    public final void C() {
        super.C();
    }

    @Override
    public final void D() {
        super.D();
    }

    @Override
    public final void E() {
        super.E();
    }

    @Override
    public final void h() {
        super.h();
    }

    @Override
    public final void j() {
        super.j();
    }

    @Override
    public final void m() {
        super.m();
    }

    @Override
    public final void i() {
        super.i();
    }

    @Override
    public final void l() {
        super.l();
    }

    @Override
    public final void H() {
        super.H();
    }

    @Override
    public final void k() {
        super.k();
    }

    @Override
    public final void G() {
        super.G();
    }

    @Override
    public final void y() {
        super.y();
    }

    /**
     * Same body as B(). After the superclass runs, U is made visible. The title is written as a
     * single line only when videoData and its title are both non-null; otherwise aa keeps its
     * earlier text.
     */
    @Override
    public final void A() {
        super.A();
        U.setVisibility(View.VISIBLE);
        if (videoData != null && videoData.title != null) {
            aa.setSingleLine();
            aa.setText(videoData.title);
        }
    }

    @Override
    public final void B() {
        super.B();
        U.setVisibility(View.VISIBLE);
        if (videoData != null && videoData.title != null) {
            aa.setSingleLine();
            aa.setText(videoData.title);
        }
    }

    @Override
    public final void F() {
        super.F();
    }

    /**
     * onCompletion fires only after the superclass's f() has finished.
     */
    @Override
    public final void f() {
        super.f();
        if (listener != null) {
            listener.onCompletion();
        }
    }

    /**
     * Takes effect the next time A() or B() runs. Null leaves the current title in place.
     */
    public void setData(VideoData videoData) {
        this.videoData = videoData;
    }

    public void setListener(VideoListener listener) {
        this.listener = listener;
    }

    public interface VideoListener {
        void onCompletion();

        void onFullscreenClick();

        void onBackFromFullscreen();

        void onBackToNormal();
    }
}
