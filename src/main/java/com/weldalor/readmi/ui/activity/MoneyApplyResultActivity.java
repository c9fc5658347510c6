/*
 * Shows the result screen of a withdrawal request, using the payee name and amount passed in as
 * Intent extras. onCreate reads both extras once and writes them into the layout. It then wires
 * two exits: the finish card logs an analytics event and closes the screen, and the record link
 * opens MoneyWithdrawActivity and closes this one. The other lifecycle overrides only wrap the
 * superclass calls with NBS performance-tracing hooks.
 */
package com.weldalor.readmi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.weldalor.readmi.R;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.ui.activity.base.BaseActivity;
import com.weldalor.readmi.util.NumberFormatter;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class MoneyApplyResultActivity extends BaseActivity {

    /**
     * Keys a caller uses when filling the launching Intent: amountKey carries an int and nameKey a
     * String, matching the getIntExtra and getStringExtra reads in onCreate.
     */
    public static String amountKey = "amount_key";
    public static String nameKey = "name_key";

    private TextView nameText;
    private TextView actualAmountText;
    private TextView recordLink;
    private CardView finishContainer;
    private CardView detailContainer;

    private String name;
    /**
     * Raw int amount, left at 0 when the extra is missing; it is shown only through
     * NumberFormatter.formatPercent.
     */
    private int amount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The trace starts before super.onCreate and is closed by activityCreateEndIns at the end
        // of onCreate, so the traced span covers inflation and view binding.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_withdraw_result);

        final Intent intent = getIntent();
        // Without an Intent both fields keep their defaults: amount stays 0 and name stays null.
        if (intent != null) {
            amount = intent.getIntExtra(amountKey, 0);
            name = intent.getStringExtra(nameKey);
        }
        finishContainer = (CardView) findViewById(R.id.activity_money_cash_finish_container);
        detailContainer = (CardView) findViewById(R.id.activity_money_cash_detail_container);
        nameText = findViewById(R.id.activity_money_cash_name);
        actualAmountText = findViewById(R.id.activity_money_cash_actural_amount);
        recordLink = findViewById(R.id.activity_money_withdraw_result_record);

        nameText.setText(name);
        // The formatted amount gets the yuan character appended, so the label reads as a currency
        // value rather than a bare number.
        actualAmountText.setText(NumberFormatter.formatPercent(amount) + "元");
        finishContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The event is logged before finish(), so the click is recorded even though the
                // activity is closing.
                Analytics.logEvent(MoneyApplyResultActivity.this, "WithdrawResultPageFinishButtonClicked");
                MoneyApplyResultActivity.this.finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        recordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                final Intent intent = new Intent(MoneyApplyResultActivity.this, MoneyWithdrawActivity.class);
                MoneyApplyResultActivity.this.startActivity(intent);
                // Finishing right after starting the record list keeps this result screen off the
                // back stack, so Back from the records does not return here.
                MoneyApplyResultActivity.this.finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        // The restart, resume, start and stop overrides only notify the NBS agent around the
        // superclass call; keep each super call between its begin and end hooks.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The key code is reported to the agent first, and the return value still comes from the
        // superclass, so key handling itself is unchanged.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }
}
