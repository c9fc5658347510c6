/*
 * Shows an image ad in a dialog placed near the top of the screen that the user cannot cancel by
 * back press or by touching outside it. newInstance checks both addresses and stores them in the
 * fragment arguments. onCreate copies them into fields, onCreateView loads imageUrl into the image
 * and wires the two clicks, and openAd later hands webPageUrl to AdActivity. Because the values
 * live in the arguments rather than only in the fields, they can be restored when the system
 * re-creates the fragment. Tapping the image opens the page and closes the dialog; tapping the
 * close icon only closes it.
 */
package com.weldalor.readmi.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.weldalor.readmi.R;
import com.weldalor.readmi.common.GlideImageLoader;
import com.weldalor.readmi.ui.activity.AdActivity;
import com.weldalor.readmi.util.ViewUtils;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.shehuan.niv.NiceImageView;

@NBSInstrumented
public final class InterstitialAdDialog extends DialogFragment {
    /**
     * Both fields are filled only in onCreate and stay null if the fragment was built without
     * newInstance and has no arguments.
     */
    private String imageUrl;
    private String webPageUrl;

    /**
     * TextUtils.isEmpty treats null and "" alike, so for example newInstance(imageUrl, "") throws
     * before any fragment is made.
     */
    public static InterstitialAdDialog newInstance(
            final String imageUrl,
            final String webPageUrl) throws IllegalArgumentException {
        if (TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(webPageUrl)) {
            throw new IllegalArgumentException("ImageUrl or webPageUrl must not be empty");
        }
        final InterstitialAdDialog dialog = new InterstitialAdDialog();
        // 显示参数
        final Bundle bundle = new Bundle();
        // These keys must match the ones read back in onCreate.
        bundle.putString("image_url", imageUrl);
        bundle.putString("web_page_url", webPageUrl);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // 获取参数
        if (getArguments() != null) {
            imageUrl = getArguments().getString("image_url");
            webPageUrl = getArguments().getString("web_page_url");
        }
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.weldalor.readmi.ui.dialog.InterstitialAdDialog", container);
        final View view = inflater.inflate(R.layout.dialog_interstitial, container);
        final NiceImageView imageView = view.findViewById(R.id.dialog_interstitial_image);
        // Method references bind the clicks to openAd and close; both handlers end with dismiss().
        imageView.setOnClickListener(this::openAd);
        GlideImageLoader.loadImageWithPlaceholder(
                getContext(),
                imageView,
                imageUrl,
                R.mipmap.common_corn_logo_placeholder);

        final ImageView closeImageView = view.findViewById(R.id.dialog_interstitial_close);
        closeImageView.setOnClickListener(this::close);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.weldalor.readmi.ui.dialog.InterstitialAdDialog");
        return view;
    }

    @Override
    public final void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 属性配置
        try {
            // Any exception here, including one from a missing dialog, is swallowed below and
            // leaves the default window look; setCancelable(false) still runs afterwards.
            final Window window = getDialog().getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setWindowAnimations(R.style.animate_dialog);
                final WindowManager.LayoutParams params = window.getAttributes();
                // Without a context the pixel offset cannot be computed, so the dialog is centred.
                // Otherwise it hangs from the top, pushed down by the value of
                // ViewUtils.dpToPx(context, 90).
                if (getContext() == null) {
                    params.gravity = Gravity.CENTER;
                } else {
                    params.gravity = Gravity.TOP;
                    params.y = ViewUtils.dpToPx(getContext(), 90.0F);
                }
                window.setAttributes(params);
            }
        } catch (final Exception e) {
            // Ignored
        }
        // 不允许取消
        setCancelable(false);
    }

    /**
     * 打开广告
     *
     * @param view The view which is clicked.
     */
    private void openAd(final View view) {
        // Starts AdActivity with the stored page address and then dismisses the dialog, so
        // returning from the page does not show the ad again.
        AdActivity.start(getContext(), webPageUrl);
        dismiss();
    }

    /**
     * 关闭窗口
     *
     * @param view The view which is clicked.
     */
    private void close(final View view) {
        dismiss();
    }


    @Override
    public final void onPause() {
        // Pause, resume and start only surround the superclass call with fragment tracing calls;
        // no dialog behaviour changes here.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public final void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.weldalor.readmi.ui.dialog.InterstitialAdDialog");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.weldalor.readmi.ui.dialog.InterstitialAdDialog");
    }

    @Override
    public final void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "com.weldalor.readmi.ui.dialog.InterstitialAdDialog");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.weldalor.readmi.ui.dialog.InterstitialAdDialog");
    }
}
