/*
 * Opens a user's home page when a money record avatar is tapped. It starts MyHomeActivity from the
 * list page's context and passes the order user's id as USER_ID_EXTRA. The click body sits between
 * NBSActionInstrumentation enter and exit calls.
 */
package com.weldalor.readmi.ui.list;

import android.content.Intent;
import android.view.View;

import com.weldalor.readmi.model.Order;
import com.weldalor.readmi.ui.activity.MyHomeActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
final class MoneyRecordClickListener implements View.OnClickListener {
    final MoneyRecordListPage page;
    final Order order;

    MoneyRecordClickListener(MoneyRecordListPage page, Order order) {
        this.page = page;
        this.order = order;
    }

    @Override
    public final void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        Intent intent = new Intent(page.context, MyHomeActivity.class);
        // The id comes from the order captured when the row was bound, not from the row's current
        // position.
        intent.putExtra(MyHomeActivity.USER_ID_EXTRA, order.user.userId);
        page.context.startActivity(intent);
        NBSActionInstrumentation.onClickEventExit();
    }
}
