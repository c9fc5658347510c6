/*
 * Bottom-sheet share menu offering WeChat chat, WeChat timeline, link copy and cancel; b returns
 * its layout and a binds the option rows of the view it receives. Callers set the content with
 * setShareData before a row is clicked. A WeChat option first registers a one-shot response
 * listener, then sends the web page and closes the menu. The listener later reports the share
 * outcome to the callback, submitting a share record first when an album was given.
 */
package com.weldalor.readmi.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldalor.readmi.R;
import com.weldalor.readmi.model.AlbumBase;
import com.weldalor.readmi.model.ShareInfo;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.photo.ShareHelper;
import com.weldalor.readmi.toast.ToastHelper;
import com.tencent.mm.opensdk.wrapper.listener.OnWeChatSdkResponseListener;
import com.tencent.mm.opensdk.wrapper.manager.WeChatSdkResponseListenerManager;
import com.tencent.mm.opensdk.wrapper.model.login.LoginResponse;
import com.tencent.mm.opensdk.wrapper.model.pay.PayResponse;
import com.tencent.mm.opensdk.wrapper.model.share.ShareResponse;

import me.shaohui.bottomdialog.a_2;

public final class ShareDialog extends a_2 {

    public ShareInfo shareInfo;

    /** The shared resource (album, or a user page with albumId = user id); null shares no record. */
    private AlbumBase album;
    /** Resource type of the share record: 3 album, 4 user page. */
    private int source;

    /** Told the outcome of a WeChat share (of its share record when an album is set). */
    public SessionManager.LoginCallback listener;
    /** Same role as listener, the name some callers use. */
    public SessionManager.LoginCallback shareCallback;

    /**
     * Call before a share option is clicked: each option reads these fields only when tapped.
     */
    public final void setShareData(ShareInfo shareInfo, AlbumBase album, int source) {
        this.shareInfo = shareInfo;
        this.album = album;
        this.source = source;
    }

    @Override
    public int b() {
        return R.layout.dialog_share;
    }

    /** Listens for the result of the share sent from here, then submits the share record. */
    private void listenForShareResult() {
        // Values are copied into locals now because the dialog is dismissed right after the share
        // starts; the application context outlives it.
        final Context appContext = getContext().getApplicationContext();
        final AlbumBase album = this.album;
        final int source = this.source;
        // listener wins when both callbacks are set; shareCallback is only a fallback.
        final SessionManager.LoginCallback callback = listener != null ? listener : shareCallback;
        WeChatSdkResponseListenerManager.open().add(new OnWeChatSdkResponseListener() {
            @Override
            public void onShareResponse(ShareResponse response) {
                // Unregisters on the first share response, success or failure, so each click
                // handles one result.
                WeChatSdkResponseListenerManager.open().remove(this);
                // A missing response or any non-zero code counts as failure.
                if (response == null || response.getCode() != 0) {
                    if (callback != null) callback.onFailure();
                } else if (album != null) {
                    // The callback is handed to submitRecordWithListener instead of being called
                    // here.
                    SessionManager.getInstance(appContext).submitRecordWithListener(album.albumId, source, callback);
                } else if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onLoginResponse(LoginResponse response) {
            }

            @Override
            public void onPayResponse(PayResponse response) {
            }
        });
    }

    @Override
    public void a(View view) {

        // wechat session
        RelativeLayout wechatSession = (RelativeLayout) view.findViewById(R.id.share_wetchat_session);
        wechatSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registered before sending so the response cannot arrive before the listener
                // exists; 0 selects the chat session here, and the timeline handler passes 1.
                listenForShareResult();
                ShareHelper.shareWebPage(getContext(), shareInfo, 0);
                dismiss();
            }
        });

        // wechat timeline
        RelativeLayout wechatTimeline = (RelativeLayout) view.findViewById(R.id.share_wechat_timeline);
        wechatTimeline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listenForShareResult();
                ShareHelper.shareWebPage(getContext(), shareInfo, 1);
                dismiss();
            }
        });

        // copy
        RelativeLayout copy = (RelativeLayout) view.findViewById(R.id.share_copy);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast shows before the copy; shareInfo.shareHtmlUrl is put on the clipboard
                // as a raw URI clip.
                ToastHelper.showShort(getContext(), "已复制分享链接");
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
