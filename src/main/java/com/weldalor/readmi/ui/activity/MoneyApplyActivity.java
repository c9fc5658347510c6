/*
 * Runs the withdrawal request screen. It takes the user's balance from the launch intent, fetches
 * the withdrawal limits and fee rate from the server, and lets the user type an amount and submit
 * it through a confirmation dialog. Typed amounts are in display units; they are multiplied by 100
 * and rounded before being compared with the balance and limits, which are whole hundredths. Until
 * the configuration response arrives, withdrawInfo is null and the submit button stays
 * unclickable; after that the text watcher enables it only when both the balance and the typed
 * amount reach the minimum. A confirmed withdrawal is posted to the server, and on success the
 * result screen opens with the amount left after the fee and this screen finishes.
 */
package com.weldalor.readmi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.OrderApi;
import com.weldalor.readmi.common.GlideImageLoader;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.model.WithdrawConfig;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.FeeInfo;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.ui.activity.base.BaseActivity;
import com.weldalor.readmi.util.NumberFormatter;
import com.weldalor.readmi.toast.ToastHelper;
import com.weldalor.readmi.widget.DecimalInputFilter;
import com.weldalor.readmi.widget.WithdrawDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@NBSInstrumented
public class MoneyApplyActivity extends BaseActivity {

    /**
     * Intent key for the balance, read as an int in hundredths; the balance is 0 when the extra is
     * absent.
     */
    public static String EXTRA_AMOUNT = "amount_key";
    CircleImageView iconView;
    TextView nameView;
    TextView tipView;
    TextView entryView;
    ConstraintLayout submitContainer;

    TextView submitText;
    /**
     * Balance in hundredths from the intent. entryView copies it into the input, and it decides
     * whether typed amounts can enable submit at all.
     */
    int amount;
    private ImageView cleanButton;
    private EditText amountInput;
    /**
     * Cached enabled state of the submit button, so the watcher restyles the button only when that
     * state flips.
     */
    private boolean submitEnabled;
    /**
     * Server configuration holding the limits, the fee rate and the user's details. It is null
     * until getWithdrawIndex succeeds, and the listeners below read it.
     */
    WithdrawConfig withdrawInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_withdraw_apply);

        Intent intent = getIntent();
        if (intent != null) {
            amount = intent.getIntExtra(EXTRA_AMOUNT, 0);
        }

        iconView = findViewById(R.id.activity_money_cash_icon);
        nameView = findViewById(R.id.activity_money_cash_name);
        tipView = findViewById(R.id.activity_money_cash_tip);
        entryView = findViewById(R.id.activity_money_cash_entry);

        cleanButton = findViewById(R.id.activity_money_cash_clean);

        submitContainer = findViewById(R.id.activity_money_cash_submit_container);
        submitText = findViewById(R.id.activity_money_cash_submit_text);

        amountInput = findViewById(R.id.activity_money_cash_input);
        amountInput.setFilters(new InputFilter[] {new DecimalInputFilter(this)});
        amountInput.setFocusable(true);
        amountInput.setFocusableInTouchMode(true);
        amountInput.requestFocus();

        // 弹出软键盘
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread 500 ms after scheduling, by which time the input
                // has already requested focus above.
                InputMethodManager inputManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(amountInput, 0);
            }
        }, 500);

        // Empties the input and hides itself; the watcher would also hide it once the text is
        // empty.
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                amountInput.setText("");
                cleanButton.setVisibility(View.INVISIBLE);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String txt = s.toString();
                // The clear button is shown only while the input holds text.
                if (TextUtils.isEmpty(txt)) {
                    cleanButton.setVisibility(View.INVISIBLE);
                } else {
                    cleanButton.setVisibility(View.VISIBLE);
                }
                // Submit changes state only after the config has loaded and only if the balance
                // reaches the minimum; otherwise the button keeps the disabled look set when the
                // config arrived. With minWithdrawFee 1000, typing "10" gives 1000 and enables it,
                // while "9.99" gives 999 and disables it. Rounding maps such values to whole
                // hundredths even when the float product is inexact.
                if (withdrawInfo != null && amount >= withdrawInfo.minWithdrawFee) {
                    boolean shouldEnable = !TextUtils.isEmpty(txt)
                            && Math.round( Float.valueOf(txt) * 100) >= withdrawInfo.minWithdrawFee;
                    if (submitEnabled != shouldEnable) {
                        if (shouldEnable) {
                            submitEnabled = true;
                            submitContainer.setClickable(true);
                            submitContainer.setBackground(getResources().getDrawable(R.drawable.activity_withdraw_card_background_select));
                            submitText.setText(R.string.activity_my_money_cash);
                            submitText.setTextColor(getResources().getColor(R.color.text_major));
                        } else {
                            submitEnabled = false;
                            submitContainer.setClickable(false);
                            submitContainer.setBackground(getResources().getDrawable(R.drawable.activity_withdraw_card_background));
                            // The disabled label shows the minimum through NumberFormatter and the
                            // fee rate as a whole percent; for example, a withdrawRate of 0.05
                            // rounds to 5 and reads "5%".
                            submitText.setText(getResources().getString(R.string.activity_money_cash_submit_tip,
                                    NumberFormatter.formatPercent(withdrawInfo.minWithdrawFee),
                                    ( Math.round(withdrawInfo.withdrawRate * 100) + "%")));
                            submitText.setTextColor(getResources().getColor(R.color.text_minor));
                        }
                    }
                }
            }
        });

        submitContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                Analytics.track(MoneyApplyActivity.this,"WithdrawApplyPageApplyButtonClicked");
                // A typed amount above the server's maximum, compared in hundredths as for the
                // minimum, gets a toast and no dialog. For example, a maxWithdrawFee of 50000
                // rejects "500.01", which becomes 50001.
                if (Math.round(Float.valueOf(amountInput.getText().toString()) * 100) > withdrawInfo.maxWithdrawFee) {
                    String msg = "每次提现金额必须小于"+NumberFormatter.formatPercent(withdrawInfo.maxWithdrawFee)+"元";
                    ToastHelper.show(MoneyApplyActivity.this, msg);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // The dialog gets the typed float amount and the fee rate. Its listener receives
                // an int amount, which is sent as the fee field of the request.
                WithdrawDialog dialog = new WithdrawDialog(
                        Float.valueOf(amountInput.getText().toString()),
                        withdrawInfo.withdrawRate
                );

                dialog.listener = new WithdrawDialog.WithdrawListener() {
                    @Override
                    public void onWithdraw(final int amount) {
                        final MoneyApplyActivity activity = MoneyApplyActivity.this;

                        Analytics.track(activity,"WithdrawDialogConfirmButtonClicked");

                        FeeInfo info = new FeeInfo();
                        info.fee = amount;

                        ApiClient.create(activity, OrderApi.class).withdraw(info)
                                .enqueue(new Callback<ApiResult>() {

                            @Override
                            public void onFailure(Call<ApiResult> call, Throwable error) {
                                ToastHelper.show(activity, error.getMessage());
                            }

                            @Override
                            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                                if (response.body() != null && response.body().code == 0) {
                                    // Amount after the fee, rounded: with amount 1000 and
                                    // withdrawRate 0.05, 1000 × 0.95 gives 950, which is passed to
                                    // the result screen.
                                    int realAmount = Math.round(amount * (1 - withdrawInfo.withdrawRate));
                                    Intent intent = new Intent(activity, MoneyApplyResultActivity.class);
                                    intent.putExtra(
                                            MoneyApplyResultActivity.nameKey,
                                            withdrawInfo.user.nickname
                                    );
                                    intent.putExtra(
                                            MoneyApplyResultActivity.amountKey,
                                            realAmount
                                    );
                                    activity.startActivity(intent);
                                    // Finishing this screen means going back from the result
                                    // screen does not return to this form.
                                    activity.finish();
                                } else {
                                    // A non-zero code shows the server's message; when there is no
                                    // body, the HTTP status message is shown instead.
                                    String msg = response.body() != null ? response.body().message : response.message();
                                    ToastHelper.show(activity, msg);
                                }
                            }
                        });
                        // Dismissed as soon as the request is sent, before any response. A network
                        // failure is reported with a toast from the failure callback.
                        dialog.dismiss();
                    }
                };

                dialog.show(getSupportFragmentManager(), WithdrawDialog.getDialogKey());
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Must come after setOnClickListener, which makes the view clickable. Submit starts
        // disabled until the watcher enables it.
        submitContainer.setClickable(false);

        entryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Puts the whole balance in display units into the input, for example 1234 becomes
                // "12.34", and the text watcher then evaluates it.
                amountInput.setText(String.valueOf(amount / 100.0f));
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // On a zero code with data, stores withdrawInfo and fills in the avatar, name and tip; any
        // other reply or a failure shows a toast.
        ApiClient.create(this, OrderApi.class).getWithdrawIndex().enqueue(new Callback<ApiResult<WithdrawConfig>>() {
            @Override
            public void onFailure(Call<ApiResult<WithdrawConfig>> call, Throwable error) {
                ToastHelper.show(MoneyApplyActivity.this, error.getMessage());
            }

            @Override
            public void onResponse(Call<ApiResult<WithdrawConfig>> call, Response<ApiResult<WithdrawConfig>> response) {
                if (response.body() != null && response.body().code == 0) {
                    withdrawInfo = response.body().data;
                    if (withdrawInfo != null) {
                        GlideImageLoader.loadImageWithPlaceholder(
                                MoneyApplyActivity.this,
                                iconView,
                                withdrawInfo.user.avatarUrl,
                                0);
                        nameView.setText(withdrawInfo.user.nickname);
                        // Below the minimum, the fill-all entry is hidden and a warning tip shows
                        // the balance. Otherwise a pass tip shows and the entry is offered.
                        if (amount < withdrawInfo.minWithdrawFee) {
                            entryView.setVisibility(View.GONE);
                            tipView.setText(getResources().getString(R.string.activity_money_cash_warn, NumberFormatter.formatPercent(amount)));
                        } else {
                            tipView.setText(getResources().getString(R.string.activity_money_cash_pass, NumberFormatter.formatPercent(amount)));
                            entryView.setVisibility(View.VISIBLE);
                        }

                        // Resets submit to the disabled look with the minimum and the fee rate,
                        // the same as the watcher's disabled branch.
                        submitContainer.setBackground(getResources().getDrawable(R.drawable.activity_withdraw_card_background));
                        submitText.setText(getResources().getString(R.string.activity_money_cash_submit_tip,
                                NumberFormatter.formatPercent(withdrawInfo.minWithdrawFee),
                                ( Math.round(withdrawInfo.withdrawRate * 100) + "%")));
                        submitText.setTextColor(getResources().getColor(R.color.text_minor));
                        submitContainer.setClickable(false);
                    }
                } else {
                    ToastHelper.show(MoneyApplyActivity.this,
                            response.body() != null ? response.body().message : response.message());
                }
            }
        });

        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * This override and the lifecycle overrides below only wrap the superclass behaviour with
     * instrumentation calls.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
