/*
 * Shows a centered help dialog with a confirm button and a close icon, and both of them only
 * dismiss it. onCreateView removes the title, styles the window when one exists, inflates the help
 * layout and attaches the two click handlers; no result is reported to any caller. The remaining
 * lifecycle overrides surround each superclass call with NBS session calls that record when that
 * phase begins and ends.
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
import androidx.fragment.app.DialogFragment;

import com.weldalor.readmi.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public final class ProfileVisibilityHelpDialog extends DialogFragment {
    /**
     * Returns the same constant for every instance, so it names this dialog type rather than one
     * showing of it.
     */
    public static String getDialogKey() {
        return "profile_visibility_help_dialog";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that the creation step falls inside the measured
        // span.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.weldalor.readmi.widget.ProfileVisibilityHelpDialog", container);
        // Remove title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Pull animation
        Window window = getDialog().getWindow();
        // The window can be null; the styling is then skipped, but the layout is still inflated
        // and returned.
        if (null != window) {
            window.setWindowAnimations(R.style.animate_dialog);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Dims what is behind to 0.2 on a 0 to 1 scale and keeps the dialog at its layout's
            // size in the center; the edits apply only once setAttributes runs.
            layoutParams.dimAmount = 0.2f;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }

        // A control id missing from this layout would make findViewById return null, and the
        // setOnClickListener call on it would throw.
        @SuppressLint("InflateParams") View rootView = inflater.inflate(R.layout.dialog_profile_visibility_help, container);

        CardView confirmButton = rootView.findViewById(R.id.dialog_profile_visibility_help_button);
        // The confirm button has no callback, so it behaves exactly like the close icon below.
        confirmButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        ImageView closeImageView = rootView.findViewById(R.id.dialog_profile_visibility_help_close);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.weldalor.readmi.widget.ProfileVisibilityHelpDialog");
        return rootView;
    }

    @Override
    public void onPause() {
        // Reports the pause before super, together with whether the dialog is currently visible.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this.isVisible());
        super.onPause();
    }

    @Override
    public void onStart() {
        // Start and resume report a begin mark before the superclass call and an end mark after
        // it.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.weldalor.readmi.widget.ProfileVisibilityHelpDialog");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.weldalor.readmi.widget.ProfileVisibilityHelpDialog");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.weldalor.readmi.widget.ProfileVisibilityHelpDialog");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.weldalor.readmi.widget.ProfileVisibilityHelpDialog");
    }
}
