/*
 * Shows one video resource along with its author, like count, favourite state and sharing.
 * requestData fetches the detail and stores it in videoInfo; bindDetail then fills the player and
 * the author row, and the player starts by itself only on Wi-Fi or Ethernet. The favourite, like
 * and share handlers all read videoInfo. The favourite and like handlers change its flags in
 * place, but only after the server returns code 0. loadPage fetches neighbouring items ten at a
 * time. Pause, resume and destroy are forwarded to the static Jzvd playback calls, and any
 * exception from them is reported and swallowed.
 */
package com.weldalor.readmi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.weldalor.readmi.R;
import com.weldalor.readmi.api.UserApi;
import com.weldalor.readmi.api.VideoApi;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.BaseResponse;
import com.weldalor.readmi.api.model.ItemFavouriteInfo;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.api.model.ResourceResponse;
import com.weldalor.readmi.common.GlideImageLoader;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.constant.StringTable;
import com.weldalor.readmi.tracking.AdEventTracker;
import com.weldalor.readmi.model.AlbumSummary;
import com.weldalor.readmi.model.LikedVideoItem;
import com.weldalor.readmi.model.VideoItem;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.photo.MiniProgramShareCallback;
import com.weldalor.readmi.ui.activity.base.BaseDetailActivity;
import com.weldalor.readmi.util.NetworkUtils;
import com.weldalor.readmi.util.NumberFormatter;
import com.weldalor.readmi.toast.ToastHelper;
import com.weldalor.readmi.widget.CustomReadingVideoPlayer;
import com.weldalor.readmi.widget.ShadowLayout;
import com.github.ybq.android.spinkit.c.m;
import com.google.android.material.button.MaterialButton;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.tencent.mm.opensdk.wrapper.model.launch.LaunchMiniProgramResponse;
import com.tencent.mm.opensdk.wrapper.model.login.LoginResponse;
import com.tencent.mm.opensdk.wrapper.model.pay.PayResponse;
import com.tencent.mm.opensdk.wrapper.model.share.MiniProgram;
import com.tencent.mm.opensdk.wrapper.model.share.ShareResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 视频详情页。
 */
@NBSInstrumented
public class VideoDetailActivity extends BaseDetailActivity {
    private NestedScrollView scrollView;
    /**
     * This field is package-private and is used from the listener and Runnable created in this
     * class.
     */
    CustomReadingVideoPlayer videoPlayer;
    private CircleImageView avatarImage;
    private TextView nicknameText;
    private MaterialButton supportButton;
    private MaterialButton collectButton;
    private ShadowLayout shareContainer;
    private ProgressBar loadingBar;

    /**
     * Holds the current item's detail and stays null until requestData succeeds. Until then the
     * favourite, like and share handlers do nothing with it.
     */
    LikedVideoItem videoInfo;

    /**
     * True while a favourite request is pending. It is cleared in both onResponse and onFailure,
     * so a failed call does not block later taps.
     */
    boolean collectInProgress;

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_video_detail;
    }

    /**
     * Same as createIntent but adds FLAG_ACTIVITY_NEW_TASK. Android requires this flag when the
     * context is not an Activity.
     */
    public static void start3(Context context, String id) {
        Intent intent = createIntent(context, id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Stores the id and a fixed push type of 1 as extras. The intent is only returned, so the
     * caller decides how to launch it.
     */
    public static Intent createIntent(Context context, String id) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra(EXTRA_RESOURCE_ID, id);
        intent.putExtra(EXTRA_PUSH_TYPE, 1);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // Paints the status bar black around the video player.
        setStatusBarColor2(Color.BLACK);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public final boolean shouldUseStatusBarColor() {
        return false;
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        // Resumes the playback that onPause paused. A failure is reported and swallowed so the
        // rest of onResume still runs.
        try {
            Jzvd.goOnPlayOnResume();
        } catch (Exception e) {
            AdEventTracker.reportError();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            Jzvd.goOnPlayOnPause();
        } catch (Exception e) {
            AdEventTracker.reportError();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases all Jzvd players after destruction; a failure is reported instead of being
        // rethrown.
        try {
            Jzvd.releaseAllVideos();
        } catch (Exception e) {
            AdEventTracker.reportError();
        }
    }

    @Override
    public final void initViews() {
        scrollView = findViewById(R.id.activity_video_detail_nested_scroll_view);
        videoPlayer = findViewById(R.id.activity_video_detail_video_player);
        // Player events show or hide the top bar and close the activity. The first play also
        // reveals the content and submits a view record.
        videoPlayer.setListener(new CustomReadingVideoPlayer.PlayerListener() {
            @Override
            public void onShowTopBar() {
                showTopBar();
            }

            @Override
            public void onHideTopBar() {
                hideTopBar();
            }

            @Override
            public void onExit() {
                finish();
            }

            @Override
            public void onVideoPlay() {
                hideNoData();
                showContent();
                showTopBar();
                // A play that starts before the detail arrives submits no record, because
                // videoInfo is still null.
                if (videoInfo != null)
                    SessionManager.getInstance(VideoDetailActivity.this).submitRecord(videoInfo.itemId, RESOURCE_TYPE_VIDEO);
            }
        });
        avatarImage = findViewById(R.id.activity_video_detail_user_avatar_image);
        nicknameText = findViewById(R.id.activity_video_detail_user_nickname);
        supportButton = findViewById(R.id.activity_video_detail_support_button);
        // Each tap tries to toggle the like through loadExtraData. The analytics event is tracked
        // even when loadExtraData returns early.
        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                loadExtraData();
                Analytics.trackEvent(VideoDetailActivity.this, "video_detail_support_button");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        collectButton = findViewById(R.id.activity_video_detail_collect_button);
        collectButton.setOnClickListener(this::onCollectClick);
        shareContainer = findViewById(R.id.activity_video_detail_share_shadow_container);
        ConstraintLayout shareButton = findViewById(R.id.activity_video_detail_share);
        shareButton.setOnClickListener(this::shareToMiniProgram);

        loadingBar = findViewById(R.id.activity_video_detail_loading);
        m doubleBounce = new m();
        doubleBounce.a(Color.parseColor("#FFE116"));
        loadingBar.setIndeterminateDrawable(doubleBounce);
    }

    /**
     * Toggles the favourite flag of the current video on the server. Without a login it opens the
     * login screen and stops. A tap while a request is pending, or before the detail has loaded,
     * is ignored. The target state is the inverse of videoInfo.favourite (for example, false
     * becomes true). The local flag, icon and toast change only when the server returns code 0.
     */
    private void onCollectClick(View view) {
        if (SessionManager.getInstance(this).getLoginInfo() == null) {
            startLoginActivity(this);
            return;
        }

        if (collectInProgress || videoInfo == null) {
            return;
        }
        collectInProgress = true;
        // The button, id and target state are captured as locals, so the callback applies exactly
        // what this tap requested.
        MaterialButton collectButton = this.collectButton;
        String id = videoInfo.itemId;
        boolean favorite = !videoInfo.favourite;

        ItemFavouriteInfo itemFavouriteInfo = new ItemFavouriteInfo();
        itemFavouriteInfo.itemId = id;
        itemFavouriteInfo.type = RESOURCE_TYPE_VIDEO;
        itemFavouriteInfo.favourite = favorite;
        Call<ApiResult<BaseResponse>> call =
                ApiClient.create(this, UserApi.class).updateFavorite(itemFavouriteInfo);
        call.enqueue(new Callback<ApiResult<BaseResponse>>() {
            @Override
            public void onResponse(Call<ApiResult<BaseResponse>> call, Response<ApiResult<BaseResponse>> response) {
                collectInProgress = false;
                // A missing body or a non-zero code counts as failure, and the flag and icon stay
                // unchanged.
                if (response.body() == null || response.body().code != 0) {
                    ToastHelper.show(VideoDetailActivity.this, "收藏失败，请稍后重试");
                    return;
                }

                if (favorite) {
                    videoInfo.favourite = true;
                    collectButton.setIconResource(R.mipmap.common_collected_brown);
                    ToastHelper.show(VideoDetailActivity.this, "已收藏");
                } else {
                    videoInfo.favourite = false;
                    collectButton.setIconResource(R.mipmap.common_collect_brown);
                    ToastHelper.show(VideoDetailActivity.this, "已取消收藏");
                }
                // Other screens are told only after the server reports code 0.
                sendUpdateBroadcast(view.getContext(), RESOURCE_TYPE_VIDEO, id, favorite);
            }

            @Override
            public void onFailure(Call<ApiResult<BaseResponse>> call, Throwable t) {
                collectInProgress = false;
                ToastHelper.show(VideoDetailActivity.this, "收藏失败，请稍后重试");
            }
        });
    }

    /**
     * Builds a mini-program share from the current video's title and a path that carries its id.
     * For example, id 42 gives "pages/index/index?redirect=detail/id:42". Glide loads the cover as
     * a bitmap into MiniProgramShareCallback, which holds the prepared MiniProgram. Exceptions
     * thrown while starting that load are ignored. The analytics event is tracked even when
     * videoInfo is null and nothing is built.
     */
    private void shareToMiniProgram(View view) {
        AlbumSummary info = videoInfo;
        if (info != null) {
            String id = info.itemId;
            String title = videoInfo.title;
            String cover = videoInfo.shareImg;

            MiniProgram miniProgram = new MiniProgram();
            miniProgram.setTitle(title);
            miniProgram.setDescription("美文 听得见");
            miniProgram.setWebPageUrl(StringTable.firstConstant());
            miniProgram.setOriginalId("YOUR_MINI_PROGRAM_ORIGINAL_ID");
            miniProgram.setPath("pages/index/index?redirect=detail/id:" + id);
            miniProgram.setVersion(0);

            try {
                Glide.with(this)
                        .asBitmap()
                        .load(cover)
                        .into(new MiniProgramShareCallback(miniProgram));
            } catch (Exception ignored) {
            }
        }
        Analytics.trackEvent(this, "video_detail_bottom_share_button");
    }

    /**
     * Fetches the detail for the id. A transport failure, empty body, non-zero code, missing data
     * or null resource each ends in resetView. Otherwise the item is passed to onDetailLoaded.
     */
    @Override
    public final void requestData(String id) {
        Call<ApiResult<ResourceResponse<LikedVideoItem>>> call =
                ApiClient.create(this, VideoApi.class).getResourceDetail(id);
        call.enqueue(new Callback<ApiResult<ResourceResponse<LikedVideoItem>>>() {
            @Override
            public void onResponse(Call<ApiResult<ResourceResponse<LikedVideoItem>>> call, Response<ApiResult<ResourceResponse<LikedVideoItem>>> response) {
                if (response.body() == null || response.body().code != 0 || response.body().data == null) {
                    resetView();
                    return;
                }
                // The item is stored in videoInfo before onDetailLoaded, so the click handlers and
                // player listener can use it from then on.
                videoInfo = response.body().data.resource;
                if (videoInfo != null) {
                    onDetailLoaded(videoInfo);
                } else {
                    resetView();
                }
            }

            @Override
            public void onFailure(Call<ApiResult<ResourceResponse<LikedVideoItem>>> call, Throwable t) {
                resetView();
            }
        });
    }

    /**
     * Casts the summary to LikedVideoItem; a null value changes nothing. It sets up the player
     * with the video URL and cover thumbnail, then fills the avatar, nickname, like count and
     * favourite icon from the same data.
     */
    @Override
    public final void bindDetail(AlbumSummary info) {
        LikedVideoItem data = (LikedVideoItem) info;
        if (data != null) {
            if (videoPlayer != null) {
                videoPlayer.setData(data);
                videoPlayer.setUp(new JZDataSource(data.url), 0);

                GlideImageLoader.loadImageWithPlaceholder(this,
                        videoPlayer.thumbImageView,
                        data.coverImg, 0);

                // Autoplay happens only on Wi-Fi or Ethernet, one second after binding. On any
                // other network type the user sees a mobile-network tip and has to start playback
                // manually.
                int networkType = NetworkUtils.getNetworkType(this);
                if (networkType == NetworkUtils.TYPE_WIFI || networkType == NetworkUtils.TYPE_ETHERNET) {
                    videoPlayer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            videoPlayer.startVideo();
                        }
                    }, 1000L);
                } else {
                    ToastHelper.show(this, R.string.activity_video_detail_mobile_network_tips);
                }
            }

            if (avatarImage != null) {
                GlideImageLoader.loadImageWithPlaceholder(this, avatarImage, data.avatarUrl, 0);
            }

            if (nicknameText != null) {
                nicknameText.setText(data.nickname);
            }

            // Passing false shows the server's likeNum and like flag without toggling them.
            updateSupportState(data, false);
            if (collectButton != null) {
                if (!data.favourite) {
                    collectButton.setIconResource(R.mipmap.common_collect_brown);
                } else {
                    collectButton.setIconResource(R.mipmap.common_collected_brown);
                }
            }
        }
    }

    @Override
    public final int getResourceType() {
        return RESOURCE_TYPE_VIDEO;
    }

    /**
     * Requests up to 10 items next to the id in the given direction. Every outcome calls
     * onPageLoaded exactly once. Errors and bad responses pass (null, 0), and a success passes the
     * rows and their position.
     */
    @Override
    public final void loadPage(int direction, String id) {
        Call<ApiResult<PageResult<VideoItem>>> call =
                ApiClient.create(this, VideoApi.class)
                        .getDetailResourceList(direction, 10, id);

        call.enqueue(new Callback<ApiResult<PageResult<VideoItem>>>() {
            @Override
            public void onResponse(Call<ApiResult<PageResult<VideoItem>>> call, Response<ApiResult<PageResult<VideoItem>>> response) {
                if (response.body() == null || response.body().code != 0 || response.body().data == null) {
                    onPageLoaded(null, 0);
                    return;
                }

                PageResult<VideoItem> data = response.body().data;
                onPageLoaded(data.rows, data.pos);
            }

            @Override
            public void onFailure(Call<ApiResult<PageResult<VideoItem>>> call, Throwable t) {
                onPageLoaded(null, 0);
            }
        });
    }

    @Override
    public final View getScrollView() {
        return scrollView;
    }

    /**
     * Returns the loading bar, so callers of getListView act on that bar.
     */
    @Override
    public final View getListView() {
        return loadingBar;
    }

    @Override
    public final View getTopBar() {
        return shareContainer;
    }

    /**
     * Toggles the like on the server. It sends 2 when the item is currently liked and 1 otherwise.
     * Only a code-0 reply flips the local flag and count, through updateSupportState with
     * interactive set to true. setAwaitingLogin is set to true for the request and cleared again
     * on both the success and failure paths.
     */
    @Override
    public final void loadExtraData() {
        if (supportButton == null || videoInfo == null) return;

        setAwaitingLogin(true);
        SessionManager.getInstance(this)
                .submitRecordWithCallback(videoInfo.itemId,
                        RESOURCE_TYPE_VIDEO,
                        videoInfo.like ? 2 : 1,
                        new Callback<ApiResult<BaseResponse>>() {
                            @Override
                            public void onResponse(Call<ApiResult<BaseResponse>> call, Response<ApiResult<BaseResponse>> response) {
                                // A non-zero code leaves the like state unchanged, but the
                                // awaiting flag is still cleared below.
                                if (response.body() != null && response.body().code == 0) {
                                    updateSupportState(videoInfo, true);
                                }
                                setAwaitingLogin(false);
                            }

                            @Override
                            public void onFailure(Call<ApiResult<BaseResponse>> call, Throwable t) {
                                setAwaitingLogin(false);
                            }
                        });
    }

    /**
     * Ignores a non-zero share code or a video that has not loaded. Otherwise it submits a record
     * for this item and shows a success toast.
     */
    @Override
    public void onShareResponse(ShareResponse response) {
        if (response.getCode() != 0 || videoInfo == null) return;

        SessionManager.getInstance(this).submitRecordWithListener(videoInfo.itemId, RESOURCE_TYPE_VIDEO, null);

        ToastHelper.show(this, R.string.common_share_successfully);
    }

    /**
     * With interactive set to true, it flips data.like and changes data.likeNum by one in place.
     * For example, liked with 10 becomes unliked with 9, and unliked with 10 becomes liked with
     * 11. With false it only shows the current values. In both cases the icon follows the
     * resulting like flag. Null data or a missing button changes nothing.
     */
    private void updateSupportState(LikedVideoItem data, boolean interactive) {
        if (data == null || supportButton == null) return;

        if (interactive) {
            int num = data.likeNum;
            if (data.like) {
                num -= 1;
                data.likeNum = num;
                data.like = false;
            } else {
                num += 1;
                data.likeNum = num;
                data.like = true;
            }

            supportButton.setText(NumberFormatter.formatCount(num));
        } else {
            supportButton.setText(NumberFormatter.formatCount(data.likeNum));
        }

        if (data.like) {
            supportButton.setIconResource(R.mipmap.common_support_white_solid);
        } else {
            supportButton.setIconResource(R.mipmap.common_support_white_hollow);
        }
    }

    @Override
    public void onBackPressed() {
        // When Jzvd.backPress() returns true the back press is consumed and the activity stays open.
        if (Jzvd.backPress()) return;

        super.onBackPressed();
    }

    @Override
    public void onLoginResponse(LoginResponse loginResponse) {
        // Do-Nothing
    }

    @Override
    public void onPayResponse(PayResponse payResponse) {
        // Do-Nothing
    }

    @Override
    public void onLaunchResponse(LaunchMiniProgramResponse launchMiniProgramResponse) {
        // Do-Nothing
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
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
