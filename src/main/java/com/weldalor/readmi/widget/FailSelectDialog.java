/*
 * Shows a centered, untitled failure dialog that offers two choices plus a close icon, with a
 * title, an edit message and a body text. The strings come from the three-argument constructor and
 * are kept across recreation by writing them to the saved-state bundle and reading them back in
 * onCreate, before onCreateView binds them. The right card reports confirm and the left area
 * reports cancel through the optional listener, and each then dismisses. The close icon dismisses
 * without either callback, so a listener can see neither choice. onStart sizes, centers and dims
 * the window once it is shown.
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
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.weldalor.readmi.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public final class FailSelectDialog extends DialogFragment {

    private View rootView;
    /**
     * Texts bound in onCreateView; they stay null unless the constructor or the saved bundle set
     * them.
     */
    private String title, editMessage, message;
    private TextView titleView, editView, textView;
    private CardView rightButton;
    private ConstraintLayout leftButton;
    private ImageView closeButton;
    /**
     * Optional two-way callback set from outside. It is not saved, so after recreation it is null
     * and both choice views only dismiss.
     */
    public FailSelectListener listener;

    /**
     * Used by the framework on recreation; the texts then arrive through the bundle read in
     * onCreate.
     */
    public FailSelectDialog() {
        super();
    }

    /**
     * The texts live only in fields, so onSaveInstanceState must persist them for the dialog to
     * survive recreation.
     */
    public FailSelectDialog(String title, String editMessage, String message) {
        super();
        this.title = title;
        this.editMessage = editMessage;
        this.message = message;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.weldalor.readmi.widget.FailSelectDialog", container);
        // Removes the title bar, sets the dialog animation and makes the window background
        // transparent so only the inflated layout is drawn.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setWindowAnimations(R.style.animate_dialog);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootView = inflater.inflate(R.layout.dialog_fail_select, container);

        titleView = rootView.findViewById(R.id.fragment_publish_fail_title);
        editView = rootView.findViewById(R.id.fragment_publish_fail_edit);
        textView = rootView.findViewById(R.id.fragment_publish_fail_text);
        // The confirm target is a CardView while the cancel target is a ConstraintLayout; each is
        // wired with its own listener below.
        rightButton = rootView.findViewById(R.id.fragment_publish_fail_right_button);
        leftButton = rootView.findViewById(R.id.fragment_publish_fail_left_button);

        // Confirm path: notify first, then dismiss, so the callback runs while the dialog is still
        // showing.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Cancel path, mirroring confirm but calling onCancel.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        closeButton = rootView.findViewById(R.id.fragment_publish_fail_close);
        // Third exit that reports neither confirm nor cancel, so a caller waiting for one of them
        // is never told.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Relies on onCreate having restored the fields before this point.
        titleView.setText(title);
        editView.setText(editMessage);
        textView.setText(message);

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.weldalor.readmi.widget.FailSelectDialog");
        return rootView;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.weldalor.readmi.widget.FailSelectDialog");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.weldalor.readmi.widget.FailSelectDialog");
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
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.weldalor.readmi.widget.FailSelectDialog");
        super.onStart();
        // Runs after super.onStart has shown the dialog: the window wraps its content, is
        // centered, and dims the background to 0.2, where 0 is none and 1 is full.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = 0.2f;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.weldalor.readmi.widget.FailSelectDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // Null on first creation, leaving the constructor values; otherwise the saved values fill
        // the fields of the new instance.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            editMessage = savedInstanceState.getString("editMessage");
            message = savedInstanceState.getString("message");
        }
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate.
        outState.putString("title", title);
        outState.putString("editMessage", editMessage);
        outState.putString("message", message);
    }

    /**
     * Confirm comes from the right card and cancel from the left area; closing with the icon
     * triggers neither.
     */
    public interface FailSelectListener {
        void onConfirm();

        void onCancel();
    }
}
