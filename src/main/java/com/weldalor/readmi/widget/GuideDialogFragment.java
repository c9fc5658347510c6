/*
 * Plays a guide video inside a centred, untitled dialog, with the player reduced to its surface
 * plus a close button. onCreateView hides the back, fullscreen, time and seek views and configures
 * the player through GSYVideoOptionBuilder. It then loads the video and auto-starts it after one
 * second only for network types 1 and 2, otherwise showing a toast. Pause and resume follow the
 * fragment lifecycle, and onStart sizes and dims the window.
 */
package com.weldalor.readmi.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.weldalor.readmi.R;
import com.weldalor.readmi.util.NetworkUtils;
import com.weldalor.readmi.h.toast.ToastUtils;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.c.h;

public final class GuideDialogFragment extends DialogFragment {

    private View rootView;
    CornReadingVideoPlayer videoPlayer;

    private ImageView closeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.dialog_guide, container);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        videoPlayer = (CornReadingVideoPlayer)rootView.findViewById(R.id.fragment_me_guide_video_player);

        closeButton = (ImageView)rootView.findViewById(R.id.guide_close);


        TextView current = (TextView) rootView.findViewById(R.id.current);
        TextView total = (TextView) rootView.findViewById(R.id.total);
        SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.progress);

        // Hiding these views leaves no seeking, timestamps or fullscreen switch in the dialog.
        videoPlayer.getBackButton().setVisibility(View.GONE);
        videoPlayer.getFullscreenButton().setVisibility(View.GONE);
        current.setVisibility(View.GONE);
        total.setVisibility(View.GONE);
        seekBar.setVisibility(View.GONE);

        // Touch gestures and automatic rotation are off, and the stream is cached while it plays.
        new GSYVideoOptionBuilder()
                .setIsTouchWiget(false)
                .setRotateViewAuto(false)
                .setRotateWithSystem(false)
                .setLockLand(false)
                .setAutoFullWithSize(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setCacheWithPlay(true)
                .setVideoAllCallBack(new h(){
                    @Override
                    public void a(String url, Object... objects) {
                        super.a(url, objects);

                    }

                    // b makes the back button visible, undoing the hide above; c below hides it
                    // again.
                    @Override
                    public void b(String url, Object... objects) {
                        super.b(url, objects);
                        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void c(String url, Object... objects) {
                        super.c(url, objects);
                        videoPlayer.getBackButton().setVisibility(View.GONE);

                    }
                })
                .build(videoPlayer);

        com.shuyu.gsyvideoplayer.e.b_2.o();
        // videoPlayer comes from findViewById, so this check only matters for a layout without the
        // player id.
        if (videoPlayer != null) {
            // The second argument enables caching while playing; the third is the title text.
            videoPlayer.setUp("https://cdn.example/video/guide.mp4", true, "新手指引");

            int networkType = NetworkUtils.getNetworkType(getActivity());
            // Only types 1 and 2 auto-start; any other value shows the long toast and leaves
            // playback to the user.
            if (networkType == 1 || networkType == 2) {
                // The one-second delay runs on the player view's message queue, so it can fire
                // after the dialog closes.
                videoPlayer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped once the dialog is gone: dismissing it detaches the player.
                        if (videoPlayer.isAttachedToWindow()) {
                            videoPlayer.startPlayLogic();
                        }
                    }
                }, 1000);
            } else {
                ToastUtils.showLongResource(getActivity(), R.string.activity_video_detail_mobile_network_tips);
            }
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){

                dismiss();

            }
        });

        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        com.shuyu.gsyvideoplayer.c_2.b();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses playback when the fragment pauses, and onResume below resumes it, so the video
        // does not keep playing in the background.
        if (videoPlayer != null) {
            videoPlayer.onVideoPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            videoPlayer.onVideoResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Same window setup as the other dialogs: dim 0.2, wrap-content size, centred.
        windowParams.dimAmount = 0.2f;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.gravity = Gravity.CENTER;
        window.setAttributes(windowParams);
    }
}
