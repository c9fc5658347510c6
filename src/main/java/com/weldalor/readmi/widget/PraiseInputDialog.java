/*
 * Builds its layout in code as a padded vertical column: an amount field, then a confirm button.
 * The field's keyboard type and DecimalInputFilter together limit what can be typed. The caller
 * must assign the public listener before the button is tapped. Nothing here dismisses the dialog
 * or checks the amount.
 */
package com.weldalor.readmi.widget;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

/**
 * Asks for a reward amount in yuan. The confirm button hands the typed text (possibly empty) to
 * the listener, which checks it and dismisses the dialog once it accepts the amount.
 */
public final class PraiseInputDialog extends DialogFragment {

    /**
     * Left null, a tap on the confirm button does nothing.
     */
    public PraiseConfirmListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be dropped before the dialog's content is set, and
        // DialogFragment sets it only after this method returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels, truncated; with density 3 this is 48 px on every side.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        final EditText amountInput = new EditText(inflater.getContext());
        amountInput.setHint("请输入打赏金额（元）");
        // The decimal flag lets the keyboard offer a dot. No signed flag is set, so there is no
        // minus key.
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amountInput.setFilters(new InputFilter[] {new DecimalInputFilter(inflater.getContext())});
        root.addView(amountInput);

        Button confirmButton = new Button(inflater.getContext());
        confirmButton.setText("确定");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Surrounding spaces are removed, and an empty field arrives as an empty
                    // string, not null.
                    listener.onConfirm(amountInput.getText().toString().trim());
                }
            }
        });
        root.addView(confirmButton);
        return root;
    }

    public interface PraiseConfirmListener {
        void onConfirm(String amount);
    }
}
