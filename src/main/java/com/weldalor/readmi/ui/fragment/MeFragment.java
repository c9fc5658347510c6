/*
 * Runs the profile tab. It inflates the layout, gives each entry a click handler, and redraws the
 * view from the session state on every resume and every time the tab is shown again. When a
 * session is logged in, refreshView fetches the profile through SessionManager, binds it into the
 * header and counters, and shows or hides the sync strip according to the profile's needSync flag;
 * it then checks whether to show the newest-album tip. When logged out, every label falls back to
 * its placeholder. The three cards send a logged-out user to LoginActivity with request codes 1 to
 * 3, so onActivityResult can open the chosen screen after a successful login. The syncPending flag
 * ties a tap on the sync strip to the toast shown by a later profile fetch.
 */
package com.weldalor.readmi.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.UserApi;
import com.weldalor.readmi.common.GlideImageLoader;
import com.weldalor.readmi.constant.StringTable;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.model.AlbumBase;
import com.weldalor.readmi.model.ShareInfo;
import com.weldalor.readmi.model.UserProfile;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.module.photoalbum.PhotoAlbumGuide;
import com.weldalor.readmi.photo.PhotoAlbumPrefs;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.ui.activity.LoginActivity;
import com.weldalor.readmi.ui.activity.MyAlbumActivity;
import com.weldalor.readmi.ui.activity.MyHomeActivity;
import com.weldalor.readmi.ui.activity.MyHybridActivity;
import com.weldalor.readmi.ui.activity.MyMoneyActivity;
import com.weldalor.readmi.ui.activity.MyPhotoActivity;
import com.weldalor.readmi.ui.activity.SettingsActivity;
import com.weldalor.readmi.ui.activity.SubmissionAlbumActivity;
import com.weldalor.readmi.ui.fragment.userlist.BaseFragment;
import com.weldalor.readmi.util.DateUtils;
import com.weldalor.readmi.util.NumberFormatter;
import com.weldalor.readmi.util.anim.DialogInterpolator;
import com.weldalor.readmi.toast.ToastHelper;
import com.weldalor.readmi.util.ViewUtils;
import com.weldalor.readmi.widget.FeedbackDialog;
import com.weldalor.readmi.widget.ShareDialog;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.shehuan.niv.NiceImageView;
import com.tencent.mm.opensdk.wrapper.WeChatSdk;
import com.tencent.mm.opensdk.wrapper.model.share.MiniProgram;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * View fields are looked up once in onCreateView and read later by click handlers and asynchronous
 * callbacks; bindUserInfo checks most of them for null before writing to them.
 */
@NBSInstrumented
public final class MeFragment extends BaseFragment {
    private ImageView avatarImage;
    private TextView homeButton;
    private TextView nicknameText;
    private TextView joinTimeText;
    private TextView albumCountText; // 相册数量
    private TextView photoCountText; // 照片数量
    private TextView squareAlbumCountText; // 广场相册数量
    private View divider1;
    private View divider2;
    private View divider3;

    private ConstraintLayout syncContainer;

    private ConstraintLayout tipLayout; // 相册提示
    /**
     * Package-private, unlike the other views; refreshNewAlbumTip loads the first returned album's
     * cover into it.
     */
    NiceImageView albumIcon; // 最新相册封面

    // 已跳转小程序同步，等待结果提示
    private boolean syncPending;

    /**
     * Finds every view once and attaches the handlers. The begin and end session calls sit at the
     * very start and just before the return, so together they span the whole method.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.weldalor.readmi.ui.fragment.MeFragment",
                container);
        View view = inflater.inflate(R.layout.fragment_me, container, false);

        avatarImage = view.findViewById(R.id.fragment_me_user_avatar_image);

        homeButton = view.findViewById(R.id.fragment_me_home);

        nicknameText = view.findViewById(R.id.fragment_me_user_nickname);
        joinTimeText = view.findViewById(R.id.fragment_me_json_time);

        albumCountText = view.findViewById(R.id.my_album_number);
        photoCountText = view.findViewById(R.id.my_photo_number);

        squareAlbumCountText = view.findViewById(R.id.square_album_number);

        divider1 = view.findViewById(R.id.horizontal_line1);
        divider2 = view.findViewById(R.id.horizontal_line2);
        divider3 = view.findViewById(R.id.horizontal_line3);

        ImageView settingsImage = view.findViewById(R.id.fragment_me_settings_image);
        // Method references keep each handler in a named method below; the handlers that use
        // fragment state are bound through this.
        settingsImage.setOnClickListener(this::onSettingsClick);

        RelativeLayout albumContainer = view.findViewById(R.id.card_album);
        RelativeLayout photoContainer = view.findViewById(R.id.card_photo);
        RelativeLayout squareAlbumContainer = view.findViewById(R.id.card_square_album);

        tipLayout = view.findViewById(R.id.fragment_me_tip_layout);

        albumIcon = view.findViewById(R.id.fragment_me_my_album_icon);

        syncContainer = view.findViewById(R.id.fragment_me_sync_data_from_mini_program_container);

        TextView syncText = view.findViewById(R.id.sync_data_from_mini_program_sync);
        // Only the text inside the sync strip is clickable; the strip's own visibility is set
        // later by syncMiniProgramData.
        syncText.setOnClickListener(this::onSyncClick);

        avatarImage.setOnClickListener(this::onAvatarClick);

        homeButton.setOnClickListener(this::onHomeClick);

        nicknameText.setOnClickListener(this::onNicknameClick);

        albumContainer.setOnClickListener(this::onAlbumClick);

        squareAlbumContainer.setOnClickListener(this::onSquareAlbumClick);

        photoContainer.setOnClickListener(this::onPhotoClick);

        TextView walletItem = view.findViewById(R.id.fragment_me_my_wallet_item);
        // setLetterSpacing exists only from API 21, so older devices keep the default spacing; the
        // value 0.05 is in ems, the same for all seven menu items.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            walletItem.setLetterSpacing(0.05F);
        }
        walletItem.setOnClickListener(this::onWalletClick);

        TextView collectionItem = view.findViewById(R.id.fragment_me_my_collection_item);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            collectionItem.setLetterSpacing(0.05F);
        }
        // Static references work here because these three handlers use nothing but the clicked
        // view's context.
        collectionItem.setOnClickListener(MeFragment::onCollectionClick);

        TextView supportedItem = view.findViewById(R.id.fragment_me_my_supported_item);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            supportedItem.setLetterSpacing(0.05F);
        }
        supportedItem.setOnClickListener(MeFragment::onSupportedClick);

        TextView viewedItem = view.findViewById(R.id.fragment_me_my_viewed_item);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewedItem.setLetterSpacing(0.05F);
        }
        viewedItem.setOnClickListener(MeFragment::onViewedClick);

        TextView newUserGuidanceItem = view.findViewById(R.id.fragment_me_new_user_guidance_item);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            newUserGuidanceItem.setLetterSpacing(0.05F);
        }
        newUserGuidanceItem.setOnClickListener(this::onGuideClick);

        TextView recommendAppItem = view.findViewById(R.id.fragment_me_recommend_app_item);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recommendAppItem.setLetterSpacing(0.05F);
        }
        recommendAppItem.setOnClickListener(this::onRecommendClick);

        TextView feedbackItem = view.findViewById(R.id.fragment_me_feedback_item);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            feedbackItem.setLetterSpacing(0.05F);
        }
        feedbackItem.setOnClickListener(this::onFeedbackClick);

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.weldalor.readmi.ui.fragment.MeFragment");
        return view;
    }

    /**
     * If the screen cannot start, a generic failure toast is shown; the event is tracked either
     * way.
     */
    private void onSettingsClick(View view) {
        try {
            SettingsActivity.start(view.getContext());
        } catch (Exception e) {
            ToastHelper.showToast(view.getContext(), R.string.common_operation_failed);
        }

        Analytics.trackEvent(getActivity(), "me_setting_button");
    }

    /**
     * Builds the mini program request from two StringTable values with version 0, then launches
     * it. Setting syncPending afterwards lets the next profile fetch that gets a profile back,
     * such as the one refreshView starts in onResume when the user returns, report success or
     * failure in a toast.
     */
    private void onSyncClick(View view) {
        MiniProgram miniProgram = new MiniProgram();
        miniProgram.setOriginalId(StringTable.secondConstant());
        miniProgram.setPath(StringTable.thirdConstant());
        miniProgram.setVersion(0);
        WeChatSdk.open().launchMiniProgram(miniProgram);

        syncPending = true;
    }

    /**
     * Only a logged-out tap does anything; for a logged-in user the avatar is not a link.
     */
    private void onAvatarClick(View view) {
        if (!SessionManager.getInstance(getContext()).isLoggedIn()) {
            goToLogin();
        }
    }

    /**
     * The event is tracked before the login check, so taps from logged-out users are counted too.
     */
    private void onHomeClick(View view) {
        Analytics.trackEvent(getContext(), "mePageMyhomeButtonClicked");

        if (SessionManager.getInstance(getContext()).isLoggedIn()) {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), MyHomeActivity.class);
                // The user id comes from the cached session profile, not from the displayed views.
                // Before the profile is cached there is no id, and MyHomeActivity says so.
                UserProfile userInfo = SessionManager.getInstance(getActivity()).getUserInfo();
                intent.putExtra(MyHomeActivity.USER_ID_EXTRA, userInfo == null ? null : userInfo.userId);
                getActivity().startActivity(intent);
            }
        } else {
            goToLogin();
        }
    }

    /**
     * With a session but no cached profile, the tap retries the profile fetch; once a profile is
     * cached, the tap does nothing.
     */
    private void onNicknameClick(View view) {
        if (SessionManager.getInstance(getContext()).isLoggedIn()) {
            if (SessionManager.getInstance(getContext()).getUserInfo() == null) {
                syncMiniProgramData(getContext());
            }
        } else {
            goToLogin();
        }
    }

    /**
     * Request code 1 here is matched in onActivityResult, so a successful login goes straight on
     * to the album list. In the logged-in branch the new-album flag is cleared even if the launch
     * throws, so later refreshes no longer ask for the tip. The event is tracked in both branches.
     */
    private void onAlbumClick(View view) {
        if (!SessionManager.getInstance(view.getContext()).isLoggedIn()) {
            try {
                LoginActivity.startForResultFromFragment(this, 1);
            } catch (Exception e) {
                ToastHelper.showToast(view.getContext(), R.string.common_operation_failed);
            }
        } else {
            try {
                MyAlbumActivity.launch(view.getContext());
            } catch (Exception e) {
                ToastHelper.showToast(view.getContext(), R.string.common_operation_failed);
            }
            PhotoAlbumPrefs.setNewPhotoAlbum(view.getContext(), false);
        }

        Analytics.trackEvent(getContext(), "mePageMyAlbumButtonClicked");
    }

    /**
     * Same pattern as onAlbumClick with request code 2, which onActivityResult maps to
     * SubmissionAlbumActivity; no preference is changed here.
     */
    private void onSquareAlbumClick(View view) {
        if (!SessionManager.getInstance(view.getContext()).isLoggedIn()) {
            try {
                LoginActivity.startForResultFromFragment(this, 2);
            } catch (Exception e) {
                ToastHelper.showToast(view.getContext(), R.string.common_operation_failed);
            }
        } else {
            try {
                SubmissionAlbumActivity.start(view.getContext());
            } catch (Exception e) {
                ToastHelper.showToast(view.getContext(), R.string.common_operation_failed);
            }
        }

        Analytics.trackEvent(getContext(), "mePageMySquareAlbumButtonClicked");
    }

    /**
     * Request code 3 is matched in onActivityResult, which then opens MyPhotoActivity.
     */
    private void onPhotoClick(View view) {
        if (!SessionManager.getInstance(view.getContext()).isLoggedIn()) {
            try {
                LoginActivity.startForResultFromFragment(this, 3);
            } catch (Exception e) {
                ToastHelper.showToast(view.getContext(), R.string.common_operation_failed);
            }
        } else {
            try {
                MyPhotoActivity.start(view.getContext());
            } catch (Exception e) {
                ToastHelper.showToast(view.getContext(), R.string.common_operation_failed);
            }
        }

        Analytics.trackEvent(getContext(), "mePageMyPhotoButtonClicked");
    }

    /**
     * The plain login start has no request code, so the wallet does not open by itself after
     * login. The event is tracked only in the logged-in branch, after the start attempt, whether
     * it succeeded or not.
     */
    private void onWalletClick(View view) {
        if (!SessionManager.getInstance(view.getContext()).isLoggedIn()) {
            try {
                LoginActivity.start(view.getContext());
            } catch (Exception e) {
                ToastHelper.showToast(view.getContext(), R.string.common_operation_failed);
            }
        } else {
            try {
                MyMoneyActivity.start(view.getContext());
            } catch (Exception e) {
                ToastHelper.showToast(view.getContext(), R.string.common_operation_failed);
            }

            Analytics.trackEvent(getContext(), "mePageMyWalletEntranceClicked");
        }
    }

    /**
     * Tracking sits inside the try, after the start call, so a launch that throws is not counted;
     * this failure toast uses literal text instead of the shared string resource.
     */
    private static void onCollectionClick(View view) {
        if (!SessionManager.getInstance(view.getContext()).isLoggedIn()) {
            try {
                LoginActivity.start(view.getContext());
            } catch (Exception e) {
                ToastHelper.showToast(view.getContext(), R.string.common_operation_failed);
            }
        } else {
            try {
                MyHybridActivity.start(view.getContext());

                Analytics.trackEvent(view.getContext(), "mePageMyCollectedItemClicked");
            } catch (Exception e) {
                ToastHelper.show(view.getContext(), "请稍后重试");
            }
        }
    }

    /**
     * The hybrid screen is started directly with which_hybrid_resource set to 0, not wrapped in a
     * try; onViewedClick passes 1 to the same screen.
     */
    private static void onSupportedClick(View view) {
        if (!SessionManager.getInstance(view.getContext()).isLoggedIn()) {
            try {
                LoginActivity.start(view.getContext());
            } catch (Exception e) {
                ToastHelper.showToast(view.getContext(), R.string.common_operation_failed);
            }
        } else {
            Intent intent = new Intent(view.getContext(), MyHybridActivity.class);
            intent.putExtra("which_hybrid_resource", 0);
            view.getContext().startActivity(intent);
        }
    }

    /**
     * Same as onSupportedClick except for the extra value 1.
     */
    private static void onViewedClick(View view) {
        if (!SessionManager.getInstance(view.getContext()).isLoggedIn()) {
            try {
                LoginActivity.start(view.getContext());
            } catch (Exception e) {
                ToastHelper.showToast(view.getContext(), R.string.common_operation_failed);
            }
        } else {
            Intent intent = new Intent(view.getContext(), MyHybridActivity.class);
            intent.putExtra("which_hybrid_resource", 1);
            view.getContext().startActivity(intent);
        }
    }

    /**
     * The guide needs an activity, so a detached fragment returns before anything is shown or
     * tracked.
     */
    private void onGuideClick(View view) {
        if (getActivity() == null) {
            return;
        }

        PhotoAlbumGuide.showCreateAlbumGuide(getActivity());

        Analytics.trackEvent(getContext(), "mePageGuideClick");
    }

    /**
     * Fills a ShareInfo with a fixed title, description, page link and icon link, then shows it in
     * a ShareDialog under the base_bottom_dialog tag. The tap is tracked after the dialog is
     * shown.
     */
    private void onRecommendClick(View view) {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.shareTitle = "示例影集";
        shareInfo.shareDesc = "一键生成音乐相册，分享美好生活";
        shareInfo.shareHtmlUrl = "https://m.photo-app.example/public/mkphoto-web/download/index.html?redirect=true";
        shareInfo.shareIconUrl = "https://cdn.photo-app.example/img/2019/03/29/expbfZQDMQFYl6KS9dSP4mZpeXLlbz.jpg";
        ShareDialog shareDialog = new ShareDialog();
        shareDialog.setShareData(shareInfo, null, 0);
        shareDialog.show(getFragmentManager(), "base_bottom_dialog");

        Analytics.trackEvent(getContext(), "mePageRecommandClick");
    }

    /**
     * Shows a new FeedbackDialog each tap under a fixed tag, then tracks the tap.
     */
    private void onFeedbackClick(View view) {
        new FeedbackDialog().show(getFragmentManager(), "base_feedback_dialog");

        Analytics.trackEvent(getContext(), "mePageFeedbackClick");
    }

    /**
     * When a context exists and the prefs report no new album, a local broadcast asks receivers in
     * this process to hide the create-album guidance. The tracing start runs before super.onCreate
     * and the session end after the broadcast, so both cover the whole method.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);

        Context context = getContext();
        if (null != context && !PhotoAlbumPrefs.hasNewPhotoAlbum(context)) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            manager.sendBroadcast(new Intent("android.intent.action.HIDE_CREATE_PHOTO_ALBUM_GUIDANCE"));
        }
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    /**
     * Refreshing on every resume is what picks up a login, logout or mini program sync that
     * happened on another screen.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.weldalor.readmi.ui.fragment.MeFragment");
        super.onResume();

        refreshView();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.weldalor.readmi.ui.fragment.MeFragment");
    }

    /**
     * A detached fragment has no context to start screens with, so the result is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // Only successful results are handled here. Codes 1, 2 and 3 come from the three card
        // handlers; any other code with RESULT_OK matches no case and is neither handled nor
        // passed to super. For example, tapping the photo card while logged out sends code 3, the
        // login returns RESULT_OK, and MyPhotoActivity starts.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    try {
                        MyAlbumActivity.launch(context);
                    } catch (Exception e) {
                        ToastHelper.showToast(context, R.string.common_operation_failed);
                    }
                    // Clears the new-album flag just as onAlbumClick does for a user who was
                    // already logged in.
                    PhotoAlbumPrefs.setNewPhotoAlbum(context, false);

                    break;

                case 2:
                    try {
                        SubmissionAlbumActivity.start(context);
                    } catch (Exception e) {
                        ToastHelper.showToast(context, R.string.common_operation_failed);
                    }
                    break;

                case 3:
                    try {
                        MyPhotoActivity.start(context);
                    } catch (Exception e) {
                        ToastHelper.showToast(context, R.string.common_operation_failed);
                    }
                    break;
            }
        } else {
            // Results other than RESULT_OK fall through to the base class unchanged.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * When the prefs say there is no new album and the tip view exists, the card is stopped and
     * hidden without a network call. Otherwise one request to getAlbumList with arguments 1 and 1
     * decides it: a successful reply with at least one row shows the card with its entry animation
     * and loads the first album's cover. A failed call, a non-zero code or an empty list leaves
     * the card as it was.
     */
    private void refreshNewAlbumTip() {
        if (!PhotoAlbumPrefs.hasNewPhotoAlbum(getContext()) && tipLayout != null) {
            // Cancels any running entry animation before the card is hidden.
            tipLayout.clearAnimation();
            ViewUtils.setGone(tipLayout);

            return;
        }

        ApiClient
                .create(getContext(), UserApi.class)
                .getAlbumList(1, 1)
                .enqueue(new Callback<ApiResult<PageResult<AlbumBase>>>() {
                    @Override
                    public void onResponse(Call<ApiResult<PageResult<AlbumBase>>> call, Response<ApiResult<PageResult<AlbumBase>>> response) {
                        // Only a body with code 0 counts as success; its rows are then checked for
                        // null and for emptiness before use.
                        if (response.body() != null && response.body().code == 0) {
                            List<AlbumBase> list = response.body().data.rows;
                            if (list != null && list.size() > 0) {
                                if (tipLayout != null) {
                                    ViewUtils.setVisible(tipLayout);
                                    Animation inAnim = AnimationUtils.loadAnimation(tipLayout.getContext(), R.anim.dialog_tip);
                                    // The dialog_tip animation runs with DialogInterpolator for
                                    // its timing curve.
                                    inAnim.setInterpolator(new DialogInterpolator());
                                    tipLayout.startAnimation(inAnim);
                                }
                                AlbumBase album = list.get(0);
                                // Placeholder 0 is passed to the loader together with the cover
                                // URL of the first row.
                                GlideImageLoader.loadImageWithPlaceholder(getContext(), albumIcon, album.coverImgUrl, 0);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResult<PageResult<AlbumBase>>> call, Throwable t) {
                    }
                });
    }

    /**
     * Hides the tip whatever the prefs say; refreshView calls it when no one is logged in.
     */
    private void hideTipCard() {
        if (tipLayout == null) {
            return;
        }
        tipLayout.clearAnimation();
        ViewUtils.setGone(tipLayout);
    }

    /**
     * A fragment shown again through a hide and show transaction gets no onResume, so the view is
     * refreshed here as well.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            refreshView();
        }
    }

    /**
     * In the logged-in branch the sync strip is left alone, because syncMiniProgramData decides it
     * once the fetch returns. In the logged-out branch the join time becomes invisible, so it
     * keeps its space, while the home button, dividers and strip are removed from the layout.
     */
    private void refreshView() {
        if (SessionManager.getInstance(getContext()).isLoggedIn()) {
            ViewUtils.setVisible(homeButton);
            ViewUtils.setVisible(joinTimeText);
            ViewUtils.setVisible(divider1);
            ViewUtils.setVisible(divider2);
            ViewUtils.setVisible(divider3);
            syncMiniProgramData(getContext());
            refreshNewAlbumTip();
        } else {
            // With no session, bindUserInfo(null) takes its logged-out branch and resets avatar,
            // nickname and counters to placeholders.
            bindUserInfo(null);

            ViewUtils.setGone(homeButton);
            ViewUtils.setInvisible(joinTimeText);
            ViewUtils.setGone(syncContainer);
            ViewUtils.setGone(divider1);
            ViewUtils.setGone(divider2);
            ViewUtils.setGone(divider3);

            hideTipCard();
        }
    }

    /**
     * Fetches the profile and uses it to drive the header and the sync strip. When needSync is
     * true the strip is shown, and a pending sync ends in a failure toast. When needSync is false
     * the strip is hidden, the session is marked as synced, and a pending sync ends in a success
     * toast. A null profile, a non-zero code or a network failure hides the strip and leaves
     * syncPending set for a later fetch.
     */
    private void syncMiniProgramData(final Context context) {
        SessionManager.getInstance(context).fetchUserInfo(new Callback<ApiResult<UserProfile>>() {
            @Override
            public void onResponse(Call<ApiResult<UserProfile>> call, Response<ApiResult<UserProfile>> response) {
                if (response.body() != null && response.body().code == 0) {
                    UserProfile userProfile = response.body().data;

                    // The profile is stored in the session before binding, so onHomeClick and
                    // onNicknameClick can read it later.
                    SessionManager.getInstance(getActivity()).saveUserInfo(userProfile);

                    bindUserInfo(userProfile);

                    if (userProfile != null) {
                        if (userProfile.needSync) {
                            // Clearing the flag right after the toast makes each tap on the sync
                            // strip produce at most one toast.
                            if (syncPending) {
                                ToastHelper.showToast(context, R.string.common_sync_data_from_mini_program_failed);
                                syncPending = false;
                            }
                            ViewUtils.setVisible(syncContainer);
                        } else {
                            if (syncPending) {
                                ToastHelper.showToast(context, R.string.common_sync_data_from_mini_program_successfully);
                                syncPending = false;
                            }
                            ViewUtils.setGone(syncContainer);

                            // Runs only when the server reports that no sync is needed.
                            SessionManager.getInstance(context).markDataSynced();
                        }
                    } else {
                        ViewUtils.setGone(syncContainer);
                    }
                } else {
                    ViewUtils.setGone(syncContainer);
                }
            }

            @Override
            public void onFailure(Call<ApiResult<UserProfile>> call, Throwable t) {
                ViewUtils.setGone(syncContainer);
            }
        });
    }

    /**
     * Writes a profile into the header and the three counters, or restores the placeholders when
     * no one is logged in.
     */
    private void bindUserInfo(UserProfile userProfile) {
        // A profile that arrives after the fragment left its activity has no views to bind.
        if (!isAdded()) {
            return;
        }
        if (SessionManager.getInstance(getContext()).isLoggedIn()) {
            // A logged-in session with a null profile leaves the views as they are rather than
            // blanking them.
            if (userProfile == null) {
                return;
            }

            GlideImageLoader.loadImageWithPlaceholder(getContext(), avatarImage, userProfile.avatarUrl, 0);

            if (nicknameText != null) {
                nicknameText.setText(userProfile.nickname);
            }

            if (joinTimeText != null) {
                // joinTime is multiplied by 1000 to turn seconds into milliseconds for formatting,
                // so 1,500 becomes 1,500,000; the long literal keeps the product in long
                // arithmetic.
                joinTimeText.setText(DateUtils.formatDate(userProfile.joinTime * 1000L, "yyyy-MM-dd") + " 加入");
            }

            if (photoCountText != null) {
                photoCountText.setText(NumberFormatter.formatCount(userProfile.photoAmount));
                // The counters take login_color when filled and no_login_color when they show
                // placeholders, so the color shows which state they are in.
                photoCountText.setTextColor(getResources().getColor(R.color.login_color));
            }

            if (albumCountText != null) {
                albumCountText.setText(NumberFormatter.formatCount(userProfile.albumAmount));
                albumCountText.setTextColor(getResources().getColor(R.color.login_color));
            }

            if (squareAlbumCountText != null) {
                squareAlbumCountText.setText(NumberFormatter.formatCount(userProfile.submitAmount));
                squareAlbumCountText.setTextColor(getResources().getColor(R.color.login_color));
            }
        } else {
            // The logged-out branch restores the default avatar and placeholder texts; the join
            // time is not reset here because refreshView hides it.
            if (avatarImage != null) {
                avatarImage.setImageDrawable(getResources().getDrawable(R.mipmap.fragment_me_user_avatar_image));
            }

            if (nicknameText != null) {
                nicknameText.setText(R.string.activity_main_me_user_name);
            }

            if (photoCountText != null) {
                photoCountText.setText(R.string.activity_main_me_user_number);
                photoCountText.setTextColor(getResources().getColor(R.color.no_login_color));
            }

            if (albumCountText != null) {
                albumCountText.setText(R.string.activity_main_me_user_number);
                albumCountText.setTextColor(getResources().getColor(R.color.no_login_color));
            }

            if (squareAlbumCountText != null) {
                squareAlbumCountText.setText(R.string.activity_main_me_user_number);
                squareAlbumCountText.setTextColor(getResources().getColor(R.color.no_login_color));
            }
        }
    }

    /**
     * A plain start with no request code, so nothing opens after login returns; a detached
     * fragment does nothing.
     */
    private void goToLogin() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }

    /**
     * The session is told about the pause and whether the fragment was visible, before the base
     * class runs.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    /**
     * The start and end session calls wrap super.onStart so the agent times just the base class's
     * start work.
     */
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.weldalor.readmi.ui.fragment.MeFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.weldalor.readmi.ui.fragment.MeFragment");
    }
}
