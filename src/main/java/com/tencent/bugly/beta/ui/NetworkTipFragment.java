/*
 * Builds the network tip dialog body, filling a message view, the title and cancel/confirm buttons
 * from the static network-tips strings on Beta. onCreateView copies the global tips layout id into
 * customLayoutId before calling super, so the base view creation sees it. With id 0 a default
 * TextView is created and added to contentLayout; otherwise the TextView tagged beta_tip_message
 * is looked up in the returned view. The lifecycle overrides wrap each super call with tracing
 * session hooks.
 */
package com.tencent.bugly.beta.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.download.DownloadTask;
import com.tencent.bugly.beta.global.BetaButtonListener;
import com.tencent.bugly.beta.global.BetaGlobal;
import com.tencent.bugly.proguard.BuglyLog;

/*
网络提示弹框
包含 标题, 提示内容, [取消] [确认]

 */
@NBSInstrumented
public class NetworkTipFragment extends BetaBaseFragment {

    //提示内容
    protected TextView tipView;

    /**
     * Read when the confirm button listener is built in onCreateView, so it must be assigned
     * before the view is created.
     */
    public DownloadTask downloadTask;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.tencent.bugly.beta.ui.f", root);
        // 0 means no custom layout was configured and the built-in TextView is used.
        int customViewId = BetaGlobal.instance.tipsDialogLayoutId;

        //业务方设置了真正的UI的话就不需要使用预设的tipView
        customLayoutId = customViewId;

        View view = super.onCreateView(inflater, root, savedInstanceState);

        if (customLayoutId == 0) {
            //没有业务方自定义的界面
            LinearLayout.LayoutParams outerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            tipView = new TextView(context);
            tipView.setLayoutParams(outerParams);
            tipView.setTextColor(Color.parseColor("#757575"));
            tipView.setTextSize(16.0F);
            // A custom layout must carry this same tag on its message TextView, since that tag is
            // how the view is found.
            tipView.setTag("beta_tip_message");

            contentLayout.addView(tipView);

        } else if (view != null) {
            //业务方已经提供了view了
            tipView = (TextView) view.findViewWithTag("beta_tip_message");
        }

        // If a custom layout lacks the tagged view, tipView is null and the resulting
        // NullPointerException is caught here.
        try {
            tipView.setText(Beta.strNetworkTipsMessage);

            titleView.setText(Beta.strNetworkTipsTitle);
            // Both button listeners receive this fragment; the confirm listener also receives
            // downloadTask as it stands now.
            setButtons(Beta.strNetworkTipsCancelBtn, new BetaButtonListener(2, this),
                    Beta.strNetworkTipsConfirmBtn,
                    new BetaButtonListener(3, this, downloadTask));
        } catch (Exception e) {
            //NPE
            if (customLayoutId != 0) {
                // This hint is logged only for a custom layout, where a wrong layout id is the
                // likely cause of the null view.
                BuglyLog.error("please confirm your argument: [Beta.tipsDialogLayoutId] is correct");
            }

            if (!BuglyLog.logThrowable(e)) {
                e.printStackTrace();
            }
        }

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.tencent.bugly.beta.ui.f");
        return view;
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle arg0) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(arg0);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override

    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.tencent.bugly.beta.ui.f");

        super.onStart();

        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.tencent.bugly.beta.ui.f");

    }

    @Override

    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.tencent.bugly.beta.ui.f");

        super.onResume();

        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.tencent.bugly.beta.ui.f");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference so the destroyed view is not kept; the next onCreateView assigns a
        // new one.
        this.tipView = null;
    }

}
