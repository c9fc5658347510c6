/*
 * Shows a centered dialog with a CustomReadingVideoPlayer that onCreateView loads with one fixed
 * guide video. Playback is started one second later only on network types 1 or 2; on any other
 * type a mobile-network toast is shown instead. onPause, onResume and onDestroy each call the
 * superclass first and then one static Jzvd method. onStart sizes and dims the window the same way
 * ConfirmDialog does.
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

import androidx.fragment.app.t;

import cn.jzvd.Jzvd;

import com.weldalor.readmi.R;
import com.weldalor.readmi.util.NetworkUtil;
import com.weldalor.readmi.util.toast.ToastUtils;

public final class GuideDialog extends t {
    private ImageView closeButton;
    private View rootView;
    /**
     * Package-private, and read from the delayed Runnable after onCreateView has returned.
     */
    CustomReadingVideoPlayer videoPlayer;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested before the layout is inflated, because window features
        // must precede content.
        f.requestWindowFeature(Window.FEATURE_NO_TITLE);
        f.getWindow().setWindowAnimations(R.style.animate_dialog);
        f.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootView = inflater.inflate(R.layout.dialog_guide, container);

        videoPlayer = rootView.findViewById(R.id.fragment_me_guide_video_player);
        videoPlayer.r.setVisibility(View.GONE);

        // close button
        closeButton = rootView.findViewById(R.id.guide_close);

        if (videoPlayer != null) {
            videoPlayer.a(
                    new cn.jzvd.a_2(
                            "https://media.example/video/" +
                                    "guide.mp4"
                    ),
                    0
            );
            videoPlayer.w.setVisibility(View.GONE);

            // autoplay only on network types 1 and 2, otherwise warn about mobile data
            int netType = NetworkUtil.getNetworkType(getActivity());
            if (netType == 1 || netType == 2) {
                // Posting to the player's own queue runs the start on the UI thread 1000 ms later.
                videoPlayer.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // Skipped once the dialog is gone: dismissing it detaches the player.
                        if (videoPlayer.isAttachedToWindow()) {
                            videoPlayer.f();
                        }
                    }
                }, 1000);
            } else {
                // On this path nothing here starts playback.
                ToastUtils.show(getActivity(), R.string.activity_video_detail_mobile_network_tips);
            }
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                a(false);
            }
        });

        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Jzvd.a();
    }

    @Override
    public final void onPause() {
        super.onPause();
        Jzvd.e();
    }

    @Override
    public final void onResume() {
        super.onResume();
        Jzvd.d();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Applied in onStart, once the window exists: content-sized, centered, with the screen
        // behind dimmed by 0.2.
        final Window window = f.getWindow();
        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = 0.2f;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
    }
}
