/*
 * Asks the user to turn on notifications in a centred, cancelable dialog with a confirm button and
 * a cancel button. On Android 8.0 and later, confirm tries to open this app's notification
 * settings. On older versions it opens the app details screen, with the general settings screen as
 * a last resort, and every failed launch is only logged. Both buttons then dismiss the dialog,
 * call the optional public clickListener with the tapped view, and send an analytics event.
 * Callers create the dialog with newInstance, may set clickListener, and show it through
 * showDialog.
 */
package com.weldalor.readmi.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.weldalor.readmi.R;
import com.weldalor.readmi.common.NotificationHelper;
import com.weldalor.readmi.module.analytics.Analytics;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public final class OpenNotificationGuidanceDialog extends DialogFragment {
    /**
     * 获取实例
     *
     * @return 实例
     */
    public static OpenNotificationGuidanceDialog newInstance() {
        return new OpenNotificationGuidanceDialog();
    }

    @Nullable
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.weldalor.readmi.ui.dialog.OpenNotificationGuidanceDialog", container);
        final View view = inflater.inflate(R.layout.dialog_open_notification_guidance, container);
        // Both buttons are plain TextViews routed to the private click handlers below.
        final TextView confirmTextView = view.findViewById(R.id.dialog_open_notification_guidance_confirm);
        confirmTextView.setOnClickListener(this::onConfirmClick);

        final TextView cancelTextView = view.findViewById(R.id.dialog_open_notification_guidance_cancel);
        cancelTextView.setOnClickListener(this::onCancelClick);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.weldalor.readmi.ui.dialog.OpenNotificationGuidanceDialog");
        return view;
    }

    @Override
    public final void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 属性配置
        try {
            // Window styling is attempted only when both the dialog and its window exist. Any
            // exception is swallowed, leaving the default look, and setCancelable(true) still runs
            // after it.
            final Dialog dialog = getDialog();
            if (dialog != null) {
                final Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.setWindowAnimations(R.style.animate_dialog);
                    final WindowManager.LayoutParams params = window.getAttributes();
                    // dimAmount ranges from 0 (no dimming) to 1 (fully dark), so 0.2 only lightly
                    // darkens the screen behind; WRAP_CONTENT sizes the window to the layout.
                    params.dimAmount = 0.2f;
                    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.CENTER;
                    window.setAttributes(params);
                }
            }
        } catch (final Exception e) {
            // Ignored
        }
        // 是否可以取消
        setCancelable(true);
    }

    /**
     * Optional caller hook, null unless set. It receives the tapped button view after the dialog
     * has been dismissed, so one listener can serve both buttons by checking that view.
     */
    public View.OnClickListener clickListener;

    /**
     * 确定点击事件
     *
     * @param view The view which is clicked.
     */
    private void onConfirmClick(final View view) {
        final Context context = view.getContext();
        // Build.VERSION_CODES.O is API 26, where the per-app notification settings screen is
        // opened with the package name in the APP_PACKAGE extra. If that launch fails there is no
        // fallback, only a log entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 打开应用通知设置
            try {
                final Intent intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                context.startActivity(intent);
            } catch (final Exception e) {
                // The log tag comes from the class name of NotificationHelper's singleton, so
                // these entries are grouped with that helper's logs rather than under this dialog.
                final String tag = NotificationHelper.INSTANCE.getClass().getSimpleName();
                final String message = String.format(
                        "Start app notification settings activity failed, exception message: %s",
                        Log.getStackTraceString(e));
                Log.e(tag, message);
            }
        } else {
            // 打开应用详情设置
            try {
                final Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                // Uri.fromParts builds a package URI: for a package named com.example.app it
                // yields package:com.example.app, which selects that app's details page.
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);
            } catch (final Exception e) {
                final String tag = NotificationHelper.INSTANCE.getClass().getSimpleName();
                final String message = String.format(
                        "Start app details settings activity failed, exception message: %s",
                        Log.getStackTraceString(e));
                Log.e(tag, message);
                // 退而打开系统设置
                try {
                    // Reached only when the details screen cannot be opened; the top-level
                    // settings screen is tried, and a failure there is logged too.
                    context.startActivity(new Intent("android.settings.SETTINGS"));
                } catch (final Exception e1) {
                    final String settingsTag = NotificationHelper.INSTANCE.getClass().getSimpleName();
                    final String settingsMessage = String.format(
                            "Start settings activity failed, exception message: %s",
                            Log.getStackTraceString(e1));
                    Log.e(settingsTag, settingsMessage);
                }
            }
        }
        // Runs after the settings launch attempt whatever its outcome, since all launch exceptions
        // are caught above. The listener is then called and the event tracked, using the context
        // of the view the method still holds.
        dismiss();
        if (clickListener != null) {
            clickListener.onClick(view);
        }
        Analytics.trackEvent(view.getContext(), "openNotificationGuidanceDialogConfirmButtonClicked");
    }

    /**
     * 取消按钮点击事件
     *
     * @param view The view which is clicked.
     */
    private void onCancelClick(final View view) {
        // Cancel skips settings entirely but follows the same dismiss, listener and analytics
        // order as confirm, with its own event name.
        dismiss();
        if (clickListener != null) {
            clickListener.onClick(view);
        }
        Analytics.trackEvent(view.getContext(), "openNotificationGuidanceDialogCancelButtonClicked");
    }

    /**
     * 显示窗口
     *
     * @param fragmentManager The fragment manager.
     */
    public final void showDialog(final FragmentManager fragmentManager) {
        // The simple class name serves as the fragment tag, so
        // findFragmentByTag("OpenNotificationGuidanceDialog") on the same FragmentManager can
        // locate a shown instance.
        show(fragmentManager, getClass().getSimpleName());
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // This override and the lifecycle overrides below only surround the superclass call with
        // fragment tracing calls.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public final void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public final void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.weldalor.readmi.ui.dialog.OpenNotificationGuidanceDialog");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.weldalor.readmi.ui.dialog.OpenNotificationGuidanceDialog");
    }

    @Override
    public final void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.weldalor.readmi.ui.dialog.OpenNotificationGuidanceDialog");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.weldalor.readmi.ui.dialog.OpenNotificationGuidanceDialog");
    }
}
