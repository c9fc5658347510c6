/*
 * Shows a centred, untitled yes/no dialog whose message text and confirm/cancel listener are set
 * through public fields before it is displayed. onCreateView inflates the layout, copies message
 * into the text view once, and wires both buttons to notify the listener and then dismiss. onStart
 * then sizes and dims the window. Changing message after the view is created has no effect, while
 * listener is read at click time and may be set or replaced later.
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.weldalor.readmi.R;

public final class ConfirmDialogFragment extends DialogFragment {

    private View rootView;
    private TextView messageView;

    /**
     * Default prompt, used when the caller assigns no other text before the view is built.
     */
    public String message = "您确认执行此操作吗？";
    public ConfirmListener listener;

    /**
     * Returns a fixed tag string shared by every instance of this dialog.
     */
    public static String getDialogTag() {
        return "base_confirm_dialog";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.dialog_confirm, container);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView confirmButton = (TextView) rootView.findViewById(R.id.tv_sure);
        TextView cancelButton = (TextView) rootView.findViewById(R.id.tv_cancel);
        messageView = (TextView)rootView.findViewById(R.id.tv_dialog_make_sure_content);

        messageView.setText(message);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){

                // A null listener is allowed; the button then just closes the dialog.
                if (listener != null) {
                    listener.onConfirm();
                }

                dismiss();

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){

                if (listener != null) {
                    listener.onCancel();
                }

                dismiss();

            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Dims whatever is behind the dialog at strength 0.2 and centres a wrap-content window.
        windowParams.dimAmount = 0.2f;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.gravity = Gravity.CENTER;
        window.setAttributes(windowParams);
    }

    public interface ConfirmListener {
        void onConfirm();
        void onCancel();
    }
}
