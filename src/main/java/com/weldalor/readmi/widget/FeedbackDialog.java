/*
 * Shows a centered dialog with a save card and a close icon, and takes no texts or listener. The
 * save card loads a bundled image, encodes it as PNG into memory, and hands the bytes to
 * GalleryUtils.saveToGallery. It then shows a toast for success or failure based only on the
 * returned flag, and the dialog stays open. The close icon records an analytics event and then
 * dismisses. onStart sizes and dims the window, and no state is saved or restored.
 */
package com.weldalor.readmi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.weldalor.readmi.R;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.util.GalleryUtils;
import com.weldalor.readmi.toast.ToastHelper;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.ByteArrayOutputStream;

@NBSInstrumented
public final class FeedbackDialog extends DialogFragment {

    private View rootView;
    private CardView button;
    private ImageView closeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.weldalor.readmi.widget.FeedbackDialog", container);
        // Drops the title bar through the window itself, then applies the animation style and a
        // transparent background.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setWindowAnimations(R.style.animate_dialog);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootView = inflater.inflate(R.layout.dialog_feedback, container);
        button = rootView.findViewById(R.id.fragment_feedback_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The cast requires the mipmap to resolve to a BitmapDrawable, otherwise the click
                // throws; a null bitmap is handled below.
                Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.mipmap.dialog_feedback_image)).getBitmap();
                Context context = getContext();
                // Starts false so that a missing bitmap falls through to the failure toast instead
                // of skipping feedback.
                boolean isSaved = false;
                if (icon != null) {
                    // The whole encoded image is held in this buffer before the save call, so its
                    // size grows with the image.
                    ByteArrayOutputStream biaos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 does not change the output.
                    icon.compress(Bitmap.CompressFormat.PNG, 100, biaos);
                    isSaved = GalleryUtils.saveToGallery(context, biaos.toByteArray(), false);
                }
                // The dialog is not dismissed here, so the user can save again or close it
                // afterwards.
                if (isSaved) {
                    ToastHelper.showToast(getContext(), R.string.photo_saver_save_photo_to_album_successfully);
                } else {
                    ToastHelper.showToast(getContext(), R.string.photo_saver_save_photo_to_album_failed);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        closeButton = rootView.findViewById(R.id.fragment_feedback_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The event is recorded before dismiss, while the fragment is still attached to
                // its context.
                Analytics.trackEvent(getContext(), "feedbackDialogCloseClick");
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.weldalor.readmi.widget.FeedbackDialog");
        return rootView;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.weldalor.readmi.widget.FeedbackDialog");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.weldalor.readmi.widget.FeedbackDialog");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.weldalor.readmi.widget.FeedbackDialog");
        super.onStart();
        // After super.onStart has shown the dialog, the window wraps its content, sits centered,
        // and dims the background to 0.2 on a 0-to-1 scale.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = 0.2f;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.weldalor.readmi.widget.FeedbackDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Nothing is read from savedInstanceState, because this dialog holds no data beyond its
        // views.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }
}
