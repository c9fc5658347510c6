/*
 * Wallet screen that shows the account balance and opens the withdrawal record, billing detail,
 * balance explanation and withdrawal form screens. The balance is requested in every onResume, so
 * it loads on first display and reloads whenever the screen comes back to the front. A successful
 * reply is kept in wallet. openWithdrawForm reads wallet, so the withdraw button refuses to open
 * the form until at least one reply has succeeded.
 */
package com.weldalor.readmi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.OrderApi;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.model.Balance;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.tracking.AdEventTracker;
import com.weldalor.readmi.ui.activity.base.BaseActivity;
import com.weldalor.readmi.util.NumberFormatter;
import com.weldalor.readmi.toast.ToastHelper;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@NBSInstrumented
public class MyMoneyActivity extends BaseActivity {

    /**
     * Null until the first successful balance reply, then replaced by each later one; a failed
     * reload keeps the previous value.
     */
    Balance wallet; // 账户钱包信息

    /**
     * Set in onCreate; the response callback checks it for null before writing the formatted
     * balance.
     */
    TextView balanceText; // 余额

    /**
     * Rejects a null context with IllegalArgumentException; no extras are attached to the intent.
     */
    public static void start(Context context) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        } else {
            Intent intent = new Intent(context, MyMoneyActivity.class);
            context.startActivity(intent);
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_money);

        balanceText = findViewById(R.id.activity_my_money_balance_text);

        ConstraintLayout recordLayout = findViewById(R.id.activity_my_money_record_container); // 提现记录
        ConstraintLayout rewardLayout = findViewById(R.id.activity_my_money_reward_container); // 账单明细
        ConstraintLayout mentionLayout = findViewById(R.id.activity_my_money_mention_container); // 余额说明

        CardView cash = findViewById(R.id.activity_my_money_cash); // 提现按钮

        // Logs its analytics event before opening MoneyWithdrawActivity, then calls
        // AdEventTracker.log; the other two rows log their event only after starting their screen.
        recordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                Analytics.onEvent(MyMoneyActivity.this, "myWalletPageWithdrawRecordItemClicked");
                Intent intent = new Intent(MyMoneyActivity.this, MoneyWithdrawActivity.class);
                startActivity(intent);

                AdEventTracker.log();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Opens MoneyBillActivity, then logs the billing-details event.
        rewardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                Intent intent = new Intent(MyMoneyActivity.this, MoneyBillActivity.class);
                startActivity(intent);

                Analytics.onEvent(MyMoneyActivity.this, "myWalletPageBillingDetailsItemClicked");
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Opens MoneyMentionActivity, then logs the balance-description event.
        mentionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                Intent intent = new Intent(MyMoneyActivity.this, MoneyMentionActivity.class);
                startActivity(intent);

                Analytics.onEvent(MyMoneyActivity.this, "myWalletPageBalanceDescriptionItemClicked");
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The withdraw card delegates to openWithdrawForm, which checks first that a balance has
        // been loaded.
        cash.setOnClickListener((view) -> openWithdrawForm(view));
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Opens MoneyApplyActivity with the current balance as EXTRA_AMOUNT. With
     * no balance loaded yet it shows an error toast and stops, so the form never opens without an
     * amount.
     */
    private void openWithdrawForm(View view) {
        if (wallet == null) {
            ToastHelper.showError(this, R.string.common_operation_failed);
            return;
        }
        Intent intent = new Intent(this, MoneyApplyActivity.class);
        // The form receives wallet.balance as it is held at the moment of the tap.
        intent.putExtra(MoneyApplyActivity.EXTRA_AMOUNT, wallet.balance);
        startActivity(intent);

        // The event is logged only after the form has been started; the null-wallet path returns
        // before reaching it.
        Analytics.onEvent(this, "myWalletPageWithdrawButtonClicked");
    }

    /**
     * Runs on every resume, so the balance is fetched again each time the screen returns to the
     * foreground, for example after a withdrawal form closes.
     */
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();

        // 获取钱包余额
        ApiClient.create(this, OrderApi.class)
                .getUserBalance()
                .enqueue(new Callback<ApiResult<Balance>>() {
                    @Override
                    public void onResponse(Call<ApiResult<Balance>> call, Response<ApiResult<Balance>> response) {
                        // A code of 0 replaces wallet and the label; other codes show the server's
                        // message, and a null response.body() shows nothing and changes nothing.
                        if (response.body() != null && response.body().code == 0) {
                            wallet = response.body().data;
                            if (balanceText != null) {
                                // The label shows wallet.balance passed through
                                // NumberFormatter.formatPercent.
                                balanceText.setText(NumberFormatter.formatPercent(wallet.balance));
                            }
                        } else if (response.body() != null) {
                            ToastHelper.showError(MyMoneyActivity.this, response.body().message);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResult<Balance>> call, Throwable t) {
                        // Network or processing failures show the throwable's message, while
                        // wallet and the label keep their last values.
                        ToastHelper.showError(MyMoneyActivity.this, t.getMessage());
                    }
                });
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * From here on the overrides only wrap the super call with instrumentation calls.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
