/*
 * Shows a centered, untitled failure dialog with a title, an edit message, a body text, a confirm
 * card and a close icon. The three strings come from the three-argument constructor. They are
 * written to the saved-state bundle under the keys title, editMessage and message, and read back
 * from it, so an instance rebuilt through the no-argument constructor still shows them. onCreate
 * restores the strings before onCreateView binds them to the text views, and onStart then sizes
 * and dims the window. The confirm card calls the optional listener and then dismisses, while the
 * close icon only dismisses.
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
import androidx.fragment.app.DialogFragment;

import com.weldalor.readmi.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public final class FailDialog extends DialogFragment {

    private View rootView;
    /**
     * Texts bound in onCreateView; they stay null unless the constructor or the saved bundle
     * supplied them.
     */
    private String title, editMessage, message;
    private TextView titleView, editView, textView;
    private CardView button;
    private ImageView closeButton;
    /**
     * Optional confirm callback, assigned from outside. It is not put in the bundle, so after
     * recreation it is null and the confirm card then only dismisses.
     */
    public ConfirmListener listener;

    /**
     * Used when the framework recreates the fragment; the texts then come from the bundle read in
     * onCreate.
     */
    public FailDialog() {
        super();
    }

    /**
     * Keeps the texts in fields only, not in fragment arguments, so onSaveInstanceState is what
     * carries them across recreation.
     */
    public FailDialog(String title, String editMessage, String message) {
        super();
        this.title = title;
        this.editMessage = editMessage;
        this.message = message;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.weldalor.readmi.widget.FailDialog", container);
        // Removes the title bar, applies the dialog animation style and clears the window
        // background, so only the inflated layout is drawn.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setWindowAnimations(R.style.animate_dialog);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootView = inflater.inflate(R.layout.dialog_fail, container);

        titleView = rootView.findViewById(R.id.fragment_publish_fail_title);
        editView = rootView.findViewById(R.id.fragment_publish_fail_edit);
        textView = rootView.findViewById(R.id.fragment_publish_fail_text);
        button = rootView.findViewById(R.id.fragment_publish_fail_button);

        // The listener runs before dismiss, so its callback fires while the dialog is still
        // showing.
        button.setOnClickListener(new View.OnClickListener() {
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

        closeButton = rootView.findViewById(R.id.fragment_publish_fail_close);
        // Dismisses without notifying the listener, so callers get no callback on this path.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Runs after onCreate has restored the fields, so a recreated dialog shows the saved
        // texts.
        titleView.setText(title);
        editView.setText(editMessage);
        textView.setText(message);

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.weldalor.readmi.widget.FailDialog");
        return rootView;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.weldalor.readmi.widget.FailDialog");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.weldalor.readmi.widget.FailDialog");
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
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.weldalor.readmi.widget.FailDialog");
        super.onStart();
        // Set after super.onStart, which shows the dialog: the window wraps its content, is
        // centered, and dims what lies behind it to 0.2 on a 0-to-1 scale.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = 0.2f;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.weldalor.readmi.widget.FailDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // The bundle is null on first creation, when the constructor values stand; on recreation
        // its values fill the empty fields.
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
        // Keys must match the reads in onCreate, or the texts come back null.
        outState.putString("title", title);
        outState.putString("editMessage", editMessage);
        outState.putString("message", message);
    }

    /**
     * Callback for the confirm card only; the close icon never reaches it.
     */
    public interface ConfirmListener {
        void onConfirm();

    }
}
