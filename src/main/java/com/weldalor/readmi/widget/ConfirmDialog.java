/*
 * Builds a centered dialog whose message and two button labels are read from fields only when
 * onCreateView runs. They must therefore be set before the dialog is shown, because later changes
 * do not reach the views. onStart then fixes the window size, position and dim, and a
 * ConfirmListener receives the button choice.
 */
package com.weldalor.readmi.widget;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.weldalor.readmi.R;

/**
 * Confirmation dialog with a message and two buttons. Each button calls the optional listener and
 * then dismiss().
 */
public final class ConfirmDialog extends DialogFragment {
    private View rootView;
    public ConfirmListener listener;
    private LinearLayout container;
    public String message = "您确认执行此操作吗？";
    private String sureText = "删除";
    private String cancelText = "取消";

    /**
     * Null or empty input is ignored, since TextUtils.isEmpty covers both, so setSureText("")
     * keeps the current label.
     */
    public final void setSureText(String sureText) {
        if (TextUtils.isEmpty(sureText)) {
            return;
        }
        this.sureText = sureText;
    }

    public final void setCancelText(String cancelText) {
        if (TextUtils.isEmpty(cancelText)) {
            return;
        }
        this.cancelText = cancelText;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature is requested before any content is inflated, because window
        // features must be requested before the dialog's content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setWindowAnimations(R.style.animate_dialog);
        // A transparent window background leaves only the inflated layout visible, without the
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootView = inflater.inflate(R.layout.dialog_confirm, container);
        this.container = rootView.findViewById(R.id.dialog_container);

        TextView messageView = rootView.findViewById(R.id.tv_dialog_make_sure_content);
        messageView.setText(message);

        TextView tvSure = rootView.findViewById(R.id.tv_sure);
        tvSure.setText(sureText);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    listener.onSure();
                }
                // The listener always runs before dismiss(), in both buttons.
                dismiss();
            }
        });

        TextView tvCancel = rootView.findViewById(R.id.tv_cancel);
        tvCancel.setText(cancelText);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        final Window window = getDialog().getWindow();
        // Window attributes are edited in onStart, when the dialog window exists, and written back
        // with setAttributes. dimAmount 0.2 on the 0 to 1 scale lightly darkens the screen behind,
        // and wrap-content with CENTER keeps the dialog sized to its layout in the middle of the
        // screen.
        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = 0.2f;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
    }

    /**
     * Implemented by the caller; exactly one method runs per button press, just before the dialog
     * is dismissed.
     */
    public interface ConfirmListener {
        void onSure();

        void onCancel();
    }
}
