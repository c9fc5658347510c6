/*
 * Collects free text in a centered dialog and passes it to an optional listener when the publish
 * button is pressed. onCreateView styles the window and wires the controls: a TextWatcher copies
 * the field into content after every edit, publish forwards content, and close dismisses. Window
 * size, position and dim are applied in onStart after super.onStart, not in onCreateView.
 * Publishing does not dismiss the dialog. NBS session calls bracket each lifecycle step.
 */
package com.weldalor.readmi.widget;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.weldalor.readmi.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@SuppressLint("NonConstantResourceId")
@NBSInstrumented
public final class PublishDialog extends DialogFragment {

    private View rootView;
    /**
     * Holds the last text seen by the watcher. It stays null until the first edit, so pressing
     * publish before typing passes null to the listener.
     */
    String content;
    private CardView publishButton;
    private ImageView closeButton;
    private EditText editText;

    /**
     * Assigned by the host; when null, the publish button does nothing.
     */
    public PublishListener listener;

    /**
     * Returns the same constant for every instance.
     */
    public static String getDialogKey() {
        return "base_publish_dialog";
    }

    public interface PublishListener {
        public void onPublish(String content);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.weldalor.readmi.widget.PublishDialog", container);
        // Title removal must be requested before the dialog's content is set, so it is done here
        // before the view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setWindowAnimations(R.style.animate_dialog);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A control id missing from this layout makes findViewById return null, and the call on it
        // below would throw.
        rootView = inflater.inflate(R.layout.dialog_publish, container);

        publishButton = this.rootView.findViewById(R.id.fragment_publish_button);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Sends content as it stood after the last edit. The dialog stays open afterwards,
                // so a second press sends the text again.
                if (null != listener) {
                    listener.onPublish(content);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        closeButton = this.rootView.findViewById(R.id.fragment_publish_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        editText = this.rootView.findViewById(R.id.fragment_publish_edit);
        // Only afterTextChanged does any work; the other two callbacks are required by the
        // interface and left empty.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Overwritten on every change, so content mirrors the whole current text; typing
                // "ab" sets it to "a" and then to "ab".
                content = s.toString();
            }
        });

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.weldalor.readmi.widget.PublishDialog");
        return rootView;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.weldalor.readmi.widget.PublishDialog");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.weldalor.readmi.widget.PublishDialog");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this.isVisible());
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.weldalor.readmi.widget.PublishDialog");
        /** set arrange **/
        super.onStart();
        // Applied after super.onStart, which shows the dialog. Wrap-content width and height keep
        // it at its layout's size, centered, with the background dimmed to 0.2.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = 0.2f;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.weldalor.readmi.widget.PublishDialog");
    }
}
