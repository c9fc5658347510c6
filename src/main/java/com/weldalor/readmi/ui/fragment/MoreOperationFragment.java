/*
 * Bottom-sheet menu for a photo album offering collect or uncollect, download, WeChat timeline
 * share, link copy and cancel. Album id, title, collected flag and share info arrive either as
 * arguments read in onCreate or through updateData, and updateCollectView draws the collect button
 * from the collected flag. Collecting needs a logged-in session; otherwise login is started for
 * result with request code 1, and a successful return sends a local broadcast carrying the
 * collect-action extra. The favourite request runs asynchronously behind the collecting flag, and
 * local broadcasts keep other screens' collected state in step: first the expected state, then the
 * old one again on failure.
 */
package com.weldalor.readmi.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.UserApi;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.model.ShareInfo;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.BaseResponse;
import com.weldalor.readmi.api.model.ItemFavouriteInfo;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.photo.ShareHelper;
import com.weldalor.readmi.ui.activity.LoginActivity;
import com.weldalor.readmi.ui.activity.PhotoActivity;
import com.weldalor.readmi.util.ClipboardUtil;
import com.weldalor.readmi.toast.ToastHelper;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.tencent.mm.opensdk.wrapper.listener.OnWeChatSdkResponseListener;
import com.tencent.mm.opensdk.wrapper.manager.WeChatSdkResponseListenerManager;
import com.tencent.mm.opensdk.wrapper.model.launch.LaunchMiniProgramResponse;
import com.tencent.mm.opensdk.wrapper.model.login.LoginResponse;
import com.tencent.mm.opensdk.wrapper.model.pay.PayResponse;
import com.tencent.mm.opensdk.wrapper.model.share.ShareResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered with the WeChat SDK response manager only when a timeline share starts; of the four
 * listener callbacks only onShareResponse does anything.
 */
@NBSInstrumented
public class MoreOperationFragment extends BottomSheetDialogFragment implements OnWeChatSdkResponseListener {
    private String albumId;
    private boolean collected;
    private String albumTitle;
    private ShareInfo shareInfo;
    private TextView collectView;
    /**
     * Set while a favourite request is in flight so further toggles are ignored; both Retrofit
     * callbacks clear it. Package-private, unlike the other fields.
     */
    boolean collecting;

    /**
     * Sends the detail-refresh broadcast through LocalBroadcastManager, so only receivers in this
     * app process get it. The collect-action extra is added only when requested and is otherwise
     * absent rather than false. A null context sends nothing.
     */
    static void sendUpdateBroadcast(Context context, boolean needToCollectAlbum) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.UPDATE_PHOTO_ALBUM_DETAIL_DATA");
        if (needToCollectAlbum) {
            intent.putExtra("need_to_execute_collect_action", true);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Packs the four values into the argument bundle so they survive fragment re-creation;
     * onCreate reads them back under the same keys. ShareInfo must be Serializable for
     * putSerializable.
     */
    public static MoreOperationFragment newInstance(String photoAlbumId, boolean collected,
                                                    String photoAlbumTitle, ShareInfo shareInfo) {
        MoreOperationFragment fragment = new MoreOperationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("photo_album_id", photoAlbumId);
        bundle.putBoolean("is_photo_album_collected", collected);
        bundle.putString("photo_album_title", photoAlbumTitle);
        bundle.putSerializable("share_info", shareInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Replaces the album state on a sheet that is already built and redraws the collect button.
     * collectView is used without a null check here, so this must only be called after
     * onCreateView has run.
     */
    public final void updateData(String photoAlbumId, boolean collected,
                                 String photoAlbumTitle, ShareInfo shareInfo) {
        this.albumId = photoAlbumId;
        this.collected = collected;
        this.albumTitle = photoAlbumTitle;
        this.shareInfo = shareInfo;
        updateCollectView();

        // After 1.5 s the collect toggle runs without a tap and inverts the collected value just
        // passed in. For example, updateData(id, false, ...) schedules a collect request, while
        // true schedules an uncollect.
        collectView.postDelayed(this::collectPhotoAlbum, 1500);
    }

    private void collectPhotoAlbum() {
        toggleCollect(this.collectView);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // The bottom-sheet theme has to be set in onCreate, before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog);
        if (getArguments() != null) {
            albumId = getArguments().getString("photo_album_id");
            collected = getArguments().getBoolean("is_photo_album_collected");
            albumTitle = getArguments().getString("photo_album_title");
            shareInfo = (ShareInfo) getArguments().getSerializable("share_info");
        }
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.weldalor.readmi.ui.fragment.MoreOperationFragment", container);
        // The container is passed as the parent, and the five buttons below are looked up in this
        // layout and each wired to a method reference.
        View inflate = inflater.inflate(R.layout.fragment_more_operation, container);

        this.collectView = inflate.findViewById(R.id.fragment_more_operation_collect_photo_album);
        collectView.setOnClickListener(this::onCollectClick);

        TextView downloadView = inflate.findViewById(R.id.fragment_more_operation_download_photo);
        downloadView.setOnClickListener(this::onDownloadClick);

        TextView shaVew = inflate.findViewById(R.id.fragment_more_operation_share_to_we_chat_timeline);
        shaVew.setOnClickListener(this::onShareTimelineClick);

        TextView copyView = inflate.findViewById(R.id.fragment_more_operation_copy_link);
        copyView.setOnClickListener(this::onCopyLinkClick);

        TextView cancelView = inflate.findViewById(R.id.fragment_more_operation_cancel);
        cancelView.setOnClickListener(this::dismissClick);

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.weldalor.readmi.ui.fragment.MoreOperationFragment");
        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // collected may come from the arguments before the view exists, and updateCollectView
        // skips silently while collectView is null, so it is applied again here.
        updateCollectView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login started by toggleCollect with request code 1 is handled; a cancelled or
        // failed login sends nothing.
        if (requestCode != 1) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }

        // The toggle is not retried in this fragment; the broadcast carries the collect-action
        // extra so that a receiver can act on it.
        sendUpdateBroadcast(context, true);
    }

    private void onCollectClick(View v) {
        toggleCollect(this.collectView);
    }

    private void onDownloadClick(View view) {
        PhotoActivity.start(view.getContext(), albumId, albumTitle);
        dismiss();
        Analytics.trackEvent(view.getContext(), "photoAlbumPageMoreOperationDownloadButtonClicked");
    }

    private void onShareTimelineClick(View v) {
        if (shareInfo == null) {
            ToastHelper.showRes(v.getContext(), R.string.common_operation_failed);
            return;
        }

        // Registered before sharing so the SDK result can still reach onShareResponse after the
        // sheet is dismissed on the next lines.
        WeChatSdkResponseListenerManager.open().add(this);

        ShareHelper.shareWebPage(v.getContext(), shareInfo, 1);
        dismiss();
    }


    private void onCopyLinkClick(View view) {
        // Both share actions need shareInfo; without it a generic failure toast is shown and the
        // sheet stays open.
        if (shareInfo == null) {
            ToastHelper.showRes(view.getContext(), R.string.common_operation_failed);
            return;
        }
        ClipboardUtil.instance.copyToClipboard(view.getContext(), Uri.parse(shareInfo.shareHtmlUrl));
        ToastHelper.show(view.getContext(), "\u5df2\u590d\u5236\u5206\u4eab\u94fe\u63a5");

        dismiss();
        Analytics.trackEvent(view.getContext(), "photoAlbumPageShareDialogCopyButtonClicked");
    }

    private void dismissClick(View view) {
        dismiss();
    }

    /**
     * Two visual states: gray icon with the collect label when not collected, yellow icon with the
     * collected label otherwise.
     */
    private void updateCollectView() {
        if (collectView == null) {
            return;
        }
        if (!collected) {
            collectView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.common_collect_gray_40, 0, 0);
            collectView.setText(R.string.fragment_more_operation_collect_photo_album);

        } else {
            collectView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.common_collected_yellow_40, 0, 0);
            collectView.setText(R.string.common_collected);
        }
    }


    /**
     * Tells other screens an album's collected state; nothing is sent for a null context or a null
     * or empty id. toggleCollect's failure paths use it to restore the previous state.
     */
    private static void sendCollectStateBroadcast(Context context, String photoAlbumId, boolean isCollected) {
        if (context == null || TextUtils.isEmpty(photoAlbumId)) {
            return;
        }
        Intent intent = new Intent("update_photo_album_data");
        intent.putExtra("photo_album_id", photoAlbumId);
        intent.putExtra("is_photo_album_collected", isCollected);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Flips the collected state on the server: require login, drop the call if a request is
     * pending, enqueue the favourite update, then broadcast the expected state at once. Only a
     * confirmed success updates collected and the button. Example: collected=false gives
     * collect=true, an immediate broadcast of true, and on failure a broadcast of false.
     */
    private void toggleCollect(final TextView view) {
        if (view == null) return;
        Context context = view.getContext();
        // Not logged in: login is started for result instead, and collecting is never set on this
        // path. If starting it throws, only a failure toast is shown.
        if (!SessionManager.getInstance(context).isLoggedIn()) {
            try {
                LoginActivity.startForResultFromFragment(this, 1);
            } catch (Exception e) {
                ToastHelper.showRes(context, R.string.common_operation_failed);
            }
            return;
        }
        // A second toggle while the first request is pending is ignored instead of sending a
        // conflicting request.
        if (collecting) {
            return;
        }
        collecting = true;
        // Captured as final so the callbacks use the value requested here even if collected
        // changes meanwhile.
        final boolean collect = !collected;
        ItemFavouriteInfo favouriteInfo = new ItemFavouriteInfo();
        favouriteInfo.itemId = albumId;
        favouriteInfo.type = 3;
        favouriteInfo.favourite = collect;
        ApiClient.create(view.getContext(), UserApi.class).updateFavorite(favouriteInfo).enqueue(new Callback<ApiResult<BaseResponse>>() {
            @Override
            public void onResponse(Call<ApiResult<BaseResponse>> call, Response<ApiResult<BaseResponse>> response) {
                collecting = false;
                // A missing body or any non-zero code is treated as a failure, the same as a
                // network error.
                if (response.body() == null || response.body().code != 0) { // 失败
                    ToastHelper.show(context, "\u6536\u85cf\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                    // !collect is the state before the tap, which undoes the early broadcast sent
                    // after enqueue.
                    sendCollectStateBroadcast(context, favouriteInfo.itemId, !collect);
                    return;
                }
                // collected changes only once the server confirms, so after a failure the next tap
                // requests the same direction again.
                collected = collect;
                if (collect) {
                    view.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.common_collected_yellow_40, 0, 0);
                    view.setText(R.string.common_collected);
                    ToastHelper.show(context, "\u5df2\u6536\u85cf");
                } else {
                    view.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.common_collect_gray_40, 0, 0);
                    view.setText(R.string.fragment_more_operation_collect_photo_album);
                    ToastHelper.show(context, "\u5df2\u53d6\u6d88\u6536\u85cf");
                }
                // Asks the detail screen to refresh without the collect-action extra, then closes
                // the sheet after 1 s so the toast and new icon can be seen.
                sendUpdateBroadcast(context, false);
                view.postDelayed(() -> dismiss(), 1000);
            }

            @Override
            public void onFailure(Call<ApiResult<BaseResponse>> call, Throwable t) {
                collecting = false;
                ToastHelper.show(context, "\u6536\u85cf\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                sendCollectStateBroadcast(context, favouriteInfo.itemId, !collect);
            }
        });
        // Other screens learn of the new state before the request completes
        String photoAlbumTitle = albumId;
        // collected is still the old value here because Retrofit delivers the callbacks later on
        // the main thread, so this equals collect. This is the same broadcast as
        // sendCollectStateBroadcast, written inline.
        boolean collectAlbum = !collected;
        if (context != null && !TextUtils.isEmpty(photoAlbumTitle)) {
            Intent intent = new Intent("update_photo_album_data");
            intent.putExtra("photo_album_id", photoAlbumTitle);
            intent.putExtra("is_photo_album_collected", collectAlbum);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        // Tracked for every request sent, whatever its outcome; the login and pending-request
        // paths return before reaching this.
        Analytics.trackEvent(context, "photoAlbumPageCollectionButtonClicked");
    }

    @Override
    public void onShareResponse(ShareResponse shareResponse) {
        // Only code 0 counts as success, and other codes or a null response give no feedback.
        // getContext is checked because the sheet was already dismissed when sharing began.
        if (shareResponse != null && shareResponse.getCode() == 0) {
            if (getContext() != null) {
                ToastHelper.showRes(getContext(), R.string.common_share_successfully);
                Analytics.trackEvent(getContext(), "photoAlbumPageShareDialogTimeLineButtonClicked");
            }
        }
    }

    /**
     * Launch, login and pay responses are ignored by this sheet.
     */
    @Override
    public void onLaunchResponse(LaunchMiniProgramResponse launchMiniProgramResponse) {

    }

    @Override
    public void onLoginResponse(LoginResponse loginResponse) {

    }

    @Override
    public void onPause() {
        // Tracing session hooks wrap each lifecycle call, with begin and end calls around super.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onPayResponse(PayResponse payResponse) {

    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.weldalor.readmi.ui.fragment.MoreOperationFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.weldalor.readmi.ui.fragment.MoreOperationFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.weldalor.readmi.ui.fragment.MoreOperationFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.weldalor.readmi.ui.fragment.MoreOperationFragment");
    }

}
