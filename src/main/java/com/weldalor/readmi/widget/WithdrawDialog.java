/*
 * Shows a withdrawal summary for an amount and a discount rate, and reports the amount in
 * hundredths when the cash button is pressed. The two-argument constructor sets both values;
 * onSaveInstanceState stores them and onCreate reads them back, so a dialog rebuilt through the
 * no-argument constructor still shows the same figures. onCreateView styles the window, wires the
 * cash and close buttons, and writes the gross amount and the amount after discount as text.
 * onStart sizes the window to full width, and NBS session calls bracket each lifecycle step.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.weldalor.readmi.R;
import com.weldalor.readmi.util.NumberFormatter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@SuppressLint("NonConstantResourceId")
@NBSInstrumented
public final class WithdrawDialog extends DialogFragment {
    /**
     * Fraction deducted from amount for the displayed net figure; 0.1 removes a tenth. With the
     * default constructor and no saved state it is 0, so both texts show the same number.
     */
    private float discount;
    /**
     * Gross amount; it is shown as is and is also the value reported on withdraw.
     */
    float amount;

    private View rootView;
    private CardView cashButton;
    private ImageView closeButton;
    private TextView amountText;
    private TextView actualText;

    /**
     * Assigned by the host and not saved; when it is null, the cash button does nothing.
     */
    public WithdrawListener listener;

    /**
     * No-argument constructor that the framework uses when it recreates the fragment; amount and
     * discount stay 0 until onCreate restores them.
     */
    public WithdrawDialog() {
    }

    /**
     * Sets the values before the dialog is shown; they reach the views only when onCreateView
     * runs.
     */
    public WithdrawDialog(float amount, float discount) {
        this.amount = amount;
        this.discount = discount;
    }

    public static String getDialogKey() {
        return "base_publish_dialog";
    }

    public interface WithdrawListener {
        public void onWithdraw(int amount);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // Saved state exists only when the dialog is recreated; on first creation the constructor
        // values are kept.
        if (savedInstanceState != null) {
            amount = savedInstanceState.getFloat("amount");
            discount = savedInstanceState.getFloat("discount");
        }
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate, or the restored values fall back to 0.
        outState.putFloat("amount", amount);
        outState.putFloat("discount", discount);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.weldalor.readmi.widget.WithdrawDialog", container);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setWindowAnimations(R.style.animate_dialog);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootView = inflater.inflate(R.layout.dialog_withdraw, container);

        cashButton = this.rootView.findViewById(R.id.fragment_cash);
        cashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (null != listener) {
                    // Converts to an int count of hundredths, for example 12.5 becomes 1250. The
                    // discount is not applied here, so the listener gets the gross amount, and the
                    // dialog stays open.
                    listener.onWithdraw(Math.round(amount * 100));
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        closeButton = this.rootView.findViewById(R.id.fragment_cash_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        amountText = this.rootView.findViewById(R.id.fragment_cash_amount);
        actualText = this.rootView.findViewById(R.id.fragment_cash_actual);

        // Each figure goes through NumberFormatter.formatTwoDecimals with a 元 suffix; with amount
        // 100 and discount 0.1, the second value passed is about 90.
        amountText.setText(NumberFormatter.formatTwoDecimals(amount) + "元");
        actualText.setText(NumberFormatter.formatTwoDecimals(amount * (1 - discount)) + "元");

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.weldalor.readmi.widget.WithdrawDialog");
        return rootView;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.weldalor.readmi.widget.WithdrawDialog");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.weldalor.readmi.widget.WithdrawDialog");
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
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.weldalor.readmi.widget.WithdrawDialog");
        /** set arrange **/
        super.onStart();
        // Applied after super.onStart, which shows the dialog. The window spans the full width,
        // wraps its content in height, sits centered and dims the background to 0.2.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = 0.2f;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.weldalor.readmi.widget.WithdrawDialog");
    }
}
