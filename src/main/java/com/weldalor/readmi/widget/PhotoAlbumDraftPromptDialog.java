/*
 * Shows a centered, untitled prompt with cancel, confirm and close controls, and reports the
 * choice to an optional listener. onCreateView sets up the dialog window, inflates the layout and
 * wires each control. Cancel calls listener.onCancel and confirm calls listener.onConfirm, and
 * both then dismiss; close only dismisses and notifies no one. The lifecycle overrides wrap each
 * superclass call with NBS session calls that mark where that phase begins and ends. The listener
 * must be assigned before a click for the choice to be delivered.
 */
package com.weldalor.readmi.widget;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.weldalor.readmi.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@SuppressLint("NonConstantResourceId")
@NBSInstrumented
public final class PhotoAlbumDraftPromptDialog extends DialogFragment {
    /**
     * Set by the host after construction. It is a plain field that is not written to the saved
     * state, so after the framework recreates the dialog it is null until assigned again; the null
     * checks below then turn both buttons into plain dismiss controls.
     */
    public PhotoAlbumDraftPromptListener listener;

    /**
     * Returns the same constant for every instance, so it identifies this dialog type rather than
     * one showing of it.
     */
    public static String getDialogKey() {
        return "photo_album_draft_prompt_dialog";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The session call comes first so the measured span covers the window setup and inflation
        // below.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.weldalor.readmi.widget.PhotoAlbumDraftPromptDialog", container);
        // Remove title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Pull animation
        Window window = getDialog().getWindow();
        // getWindow may return null; the styling is then skipped and the dialog keeps its default
        // look, but the content is still inflated.
        if (null != window) {
            window.setWindowAnimations(R.style.animate_dialog);
            // A transparent background removes the window's default backdrop, so only the inflated
            // layout is visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Content behind the dialog is dimmed to 0.2 on a 0 to 1 scale, and the dialog sizes
            // to its layout in the screen center; setAttributes is needed for these edits to take
            // effect.
            layoutParams.dimAmount = 0.2f;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }

        // If an id looked up below is missing from this layout, findViewById returns null and the
        // following setOnClickListener call throws.
        @SuppressLint("InflateParams") View rootView = inflater.inflate(R.layout.dialog_photo_album_draft_prompt, container);

        ConstraintLayout cancelButton = rootView.findViewById(R.id.dialog_photo_album_draft_prompt_left_button);
        cancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // The listener runs before dismiss is called, so it sees the choice while the
                // dialog is still showing.
                if (null != listener) {
                    listener.onCancel();
                }
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        CardView confirmButton = rootView.findViewById(R.id.dialog_photo_album_draft_prompt_right_button);
        confirmButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (null != listener) {
                    listener.onConfirm();
                }
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Close dismisses without calling either listener method, so the host receives neither
        // onCancel nor onConfirm.
        ImageView closeImageView = rootView.findViewById(R.id.dialog_photo_album_draft_prompt_close);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.weldalor.readmi.widget.PhotoAlbumDraftPromptDialog");
        return rootView;
    }

    @Override
    public void onPause() {
        // Pause reports before super and passes whether the dialog is still visible; start and
        // resume below report begin before and end after the superclass call.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this.isVisible());
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.weldalor.readmi.widget.PhotoAlbumDraftPromptDialog");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.weldalor.readmi.widget.PhotoAlbumDraftPromptDialog");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.weldalor.readmi.widget.PhotoAlbumDraftPromptDialog");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.weldalor.readmi.widget.PhotoAlbumDraftPromptDialog");
    }

    /**
     * Callback contract for the two answer buttons; each click calls one method once, just before
     * the dialog dismisses itself.
     */
    public interface PhotoAlbumDraftPromptListener {
        void onCancel();
        void onConfirm();
    }
}
