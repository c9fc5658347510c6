package com.weldalor.readmi.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldalor.readmi.R;
import com.weldalor.readmi.model.ShareInfo;
import com.weldalor.readmi.helper.ShareHelper;
import com.weldalor.readmi.h.toast.ToastUtils;

import me.shaohui.bottomdialog.a_2;

/**
 * Bottom sheet offering WeChat session, WeChat timeline and copy-link share targets.
 */
public final class ShareDialog extends a_2 {

    /**
     * Must be set before any option is tapped; the handlers read it without a null check.
     */
    public ShareInfo shareInfo;

    @Override
    public void a(View view) {

        // wechat session
        RelativeLayout wechatSession = (RelativeLayout) view.findViewById(R.id.share_wetchat_session);
        wechatSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last argument picks the target: 0 here for a chat session, 1 below for the
                // timeline.
                ShareHelper.shareToWechat(getContext(), shareInfo, 0);
                dismiss();
            }
        });

        // wechat timeline
        RelativeLayout wechatTimeline = (RelativeLayout) view.findViewById(R.id.share_wechat_timeline);
        wechatTimeline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.shareToWechat(getContext(), shareInfo, 1);
                dismiss();
            }
        });

        // copy
        RelativeLayout copy = (RelativeLayout) view.findViewById(R.id.share_copy);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast is shown before the copy runs, so it appears even if the copy fails.
                ToastUtils.showShortText(getContext(), "已复制分享链接");
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newRawUri("Label", Uri.parse(shareInfo.shareHtmlUrl));
                cm.setPrimaryClip(mClipData);
                dismiss();
            }
        });

        TextView dismiss = (TextView) view.findViewById(R.id.dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
