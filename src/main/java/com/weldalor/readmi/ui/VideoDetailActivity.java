/*
 * Shows one video resource: it plays the video, shows the author's avatar and nickname, and offers
 * support and share buttons. The base activity calls the overridden methods here. loadDetail
 * fetches the record, stores it in the video field and passes it to bindDetail, which sets up the
 * player and header views. The support, share and playback-completion handlers all read that
 * shared field and do nothing until it is set. A support click posts an action and, on success,
 * flips the cached supported flag and count through refreshSupport. The lifecycle overrides call
 * the base method first and then a static Jzvd method.
 */
package com.weldalor.readmi.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import b.b_2;
import b.d;
import b.r;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.weldalor.readmi.R;
import com.weldalor.readmi.analytics.Analytics;
import com.weldalor.readmi.api.VideoApi;
import com.weldalor.readmi.helper.SessionManager;
import com.weldalor.readmi.helper.ShareHelper;
import com.weldalor.readmi.model.Comment;
import com.weldalor.readmi.model.DataItem;
import com.weldalor.readmi.model.VideoData;
import com.weldalor.readmi.model.response.ActionResult;
import com.weldalor.readmi.model.response.BaseResponse;
import com.weldalor.readmi.model.response.DetailResponse;
import com.weldalor.readmi.model.response.PageData;
import com.weldalor.readmi.network.ApiClient;
import com.weldalor.readmi.ui.base.BaseActivity2;
import com.weldalor.readmi.util.NetworkUtil;
import com.weldalor.readmi.util.format.NumberFormatter;
import com.weldalor.readmi.util.toast.ToastUtils;
import com.weldalor.readmi.widget.CustomReadingVideoPlayer;
import com.github.ybq.android.spinkit.c.m;
import com.google.android.material.button.MaterialButton;
import com.tencent.mm.opensdk.wrapper.model.launch.LaunchMiniProgramResponse;
import com.tencent.mm.opensdk.wrapper.model.login.LoginResponse;
import com.tencent.mm.opensdk.wrapper.model.share.ShareResponse;

import de.hdodenhof.circleimageview.CircleImageView;

public class VideoDetailActivity extends BaseActivity2 {
    private NestedScrollView scrollView;
    CustomReadingVideoPlayer videoPlayer;
    private ProgressBar loadingView;

    private CircleImageView avatarImage;
    private TextView nicknameText;
    private MaterialButton supportButton;

    /**
     * Assigned only in loadDetail's response handler and null until then. Every handler that reads
     * it checks for null first, and refreshSupport changes its supported flag and count in place.
     */
    private VideoData video;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_detail;
    }

    @Override
    public void initViews() {
        setupStatusBar();
        scrollView = findViewById(R.id.activity_video_detail_nested_scroll_view);
        videoPlayer = findViewById(R.id.activity_video_detail_video_player);
        // On completion the scroll position, bottom bar and status bar are restored. Fullscreen
        // entry and exit hide and show the status bar.
        videoPlayer.setListener(new CustomReadingVideoPlayer.VideoListener() {
            @Override
            public void onCompletion() {
                resetScroll();
                showBottomBar();
                showStatusBar();

                if (video != null) {
                    // Action type 1 is posted without a callback, and only once a video has been
                    // loaded.
                    SessionManager.getInstance(VideoDetailActivity.this).postAction(video.id, 1);
                }
            }

            @Override
            public void onFullscreenClick() {
                hideStatusBar();
            }

            @Override
            public void onBackFromFullscreen() {
                showStatusBar();
            }

            @Override
            public void onBackToNormal() {
                // Returning to normal closes the whole screen rather than only leaving fullscreen.
                finish();
            }
        });
        avatarImage = findViewById(R.id.activity_video_detail_user_avatar_image);
        nicknameText = findViewById(R.id.activity_video_detail_user_nickname);

        supportButton = findViewById(R.id.activity_video_detail_support_button);
        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSupportClick();
                Analytics.onEvent(VideoDetailActivity.this, "video_detail_support_button");
            }
        });

        MaterialButton shareButton = findViewById(R.id.activity_video_detail_share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent(VideoDetailActivity.this, "video_detail_share_button");

                if (video != null) {
                    // Sharing uses the loaded id, title and share URL. Before the detail arrives
                    // the click only records the analytics event.
                    ShareHelper.share(VideoDetailActivity.this, video.id, video.title, video.shareUrl);
                }
            }
        });
        loadingView = findViewById(R.id.activity_video_detail_loading);
        // The loading indicator is given a custom indeterminate drawable before any request
        // starts.
        m mDrawable = new m();
        mDrawable.a(Color.parseColor("#FFE116"));
        loadingView.setIndeterminateDrawable(mDrawable);
    }

    @Override
    public View getContentView() {
        return scrollView;
    }

    @Override
    public View getLoadingView() {
        return loadingView;
    }

    @Override
    public void loadDetail(String id) {
        // Every failure path shows the load error and nothing else: b_4 null, a non-zero code,
        // null outer data, null inner data, or a thrown error.
        ApiClient.create(this, VideoApi.class).getVideoResourceDetail(id).a(new d<BaseResponse<DetailResponse<VideoData>>>() {
            @Override
            public void a(b_2<BaseResponse<DetailResponse<VideoData>>> call, r<BaseResponse<DetailResponse<VideoData>>> response) {
                if (response.b_4 != null && response.b_4.code == 0 && response.b_4.data != null) {
                    // The field is assigned before the null check. A code-0 response whose inner
                    // data is null therefore clears any earlier video and then shows the error.
                    video = response.b_4.data.data;
                    if (video == null) {
                        showLoadError();
                        return;
                    }
                    onDetailLoaded(video);
                } else {
                    showLoadError();
                }
            }

            @Override
            public void a(b_2<BaseResponse<DetailResponse<VideoData>>> call, Throwable t) {
                showLoadError();
            }
        });
    }

    @Override
    public void bindDetail(DataItem item) {
        // The item must be a VideoData, or the cast throws. A null item leaves every view
        // untouched.
        VideoData data = (VideoData) item;
        if (data == null) {
            return;
        }

        if (videoPlayer != null) {
            videoPlayer.setData(data);
            videoPlayer.setUp(new JZDataSource(data.url), 0);

            // Activity.isDestroyed exists only from API 17, so older devices load through the
            // application context. Newer ones skip the cover load when the activity is already
            // destroyed.
            if (Build.VERSION.SDK_INT < 17) {
                Glide.with(getApplicationContext()).load(data.coverUrl).into(videoPlayer.ab);
            } else {
                if (!isDestroyed()) {
                    Glide.with(this).load(data.coverUrl).into(videoPlayer.ab);
                }
            }

            // Only network types 1 and 2 schedule videoPlayer.f() after 1000 ms. Any other value
            // shows the mobile-network tip and never calls f.
            final int networkType = NetworkUtil.getNetworkType(this);
            if (networkType == 1 || networkType == 2) {
                videoPlayer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoPlayer.f();
                    }
                }, 1000);
            } else {
                ToastUtils.showToast(this, R.string.activity_video_detail_mobile_network_tips);
            }
        }
        if (avatarImage != null) {
            if (Build.VERSION.SDK_INT < 17) {
                Glide.with(getApplicationContext()).load(data.avatarUrl).into(avatarImage);
            } else {
                if (!isDestroyed()) {
                    Glide.with(this).load(data.avatarUrl).into(avatarImage);
                }
            }
        }
        if (nicknameText != null) {
            nicknameText.setText(data.nickname);
        }
        // Passing false shows the server's count and icon without toggling anything.
        refreshSupport(data, false);
    }

    @Override
    public void loadRelatedList(int page, String id) {
        // Pages hold 10 items. A non-zero code, null page data or a failed request are ignored
        // silently, so the list keeps what it already shows.
        ApiClient.create(context, VideoApi.class).getDetailVideoResourceList(page, 10, id).a(new d<BaseResponse<PageData<Comment>>>() {
            @Override
            public void a(b_2<BaseResponse<PageData<Comment>>> call, r<BaseResponse<PageData<Comment>>> response) {
                if (response.b_4 != null && response.b_4.code == 0) {
                    PageData<Comment> pageData = response.b_4.data;
                    if (pageData == null) {
                        return;
                    }
                    onRelatedListLoaded(pageData.items, pageData.hasMore);
                }
            }

            @Override
            public void a(b_2<BaseResponse<PageData<Comment>>> call, Throwable t) {

            }
        });
    }

    @Override
    public void onSupportClick() {
        if (supportButton == null || video == null) {
            return;
        }

        // Both callbacks end with showProgress(false), so the indicator is cleared whether the
        // request succeeds, is rejected or fails.
        showProgress(true);
        // 1为点赞，2为取消点赞
        SessionManager.getInstance(this).postActionWithValue(video.id, 1, (!video.supported ? 1 : 2), new d<BaseResponse<ActionResult>>() {
            @Override
            public void a(b_2<BaseResponse<ActionResult>> call, r<BaseResponse<ActionResult>> response) {
                if (response.b_4 != null && response.b_4.code == 0) {
                    // The toggle is applied locally only on code 0, and the count is not read back
                    // from the server. For example, with 41 supports and unsupported, the click
                    // sends 1 and success sets supported to true and the label to the formatted
                    // 42.
                    refreshSupport(video, true);
                }
                showProgress(false);
            }

            @Override
            public void a(b_2<BaseResponse<ActionResult>> call, Throwable t) {
                showProgress(false);
            }
        });
    }

    @Override
    public int getResourceType() {
        return 1;
    }

    @Override
    public void onBottomBackClick() {
        Analytics.onEvent(this, "video_detail_bottom_back_button");
    }

    @Override
    public void onBottomShareClick() {
        if (video != null) {
            ShareHelper.share(this, video.id, video.title, video.shareUrl);
        }
        Analytics.onEvent(this, "video_detail_bottom_share_button");
    }

    @Override
    public boolean hasBottomBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onShareResponse(ShareResponse response) {
        // A share counts only with code 0 and a loaded video. Action type 2 is then posted with a
        // null callback before the success toast.
        if (response.getCode() == 0 && video != null) {
            SessionManager.getInstance(this).postActionWithCallback(video.id, 2, null);

            ToastUtils.showToast(this, R.string.common_share_successfully);
        }
    }

    @Override
    public void onLoginResponse(LoginResponse response) {

    }

    @Override
    public void onLaunchResponse(LaunchMiniProgramResponse response) {
    }


    /**
     * When updateCount is true, this flips the supported flag and moves supportCount by one in the
     * matching direction. It then always sets the label and icon from the resulting state. A null
     * video or a missing button leaves everything unchanged.
     */
    private void refreshSupport(VideoData toSupport, boolean updateCount) {
        if (toSupport == null || supportButton == null) {
            return;
        }

        if (updateCount) {
            if (toSupport.supported) {
                toSupport.supported = false;
                toSupport.supportCount -= 1;
            } else {
                toSupport.supported = true;
                toSupport.supportCount += 1;
            }
            supportButton.setText(NumberFormatter.format(toSupport.supportCount));
        } else {
            supportButton.setText(NumberFormatter.format(toSupport.supportCount));
        }

        // The icon is chosen after any toggle, so it always matches the flag that was just stored.
        if (toSupport.supported) {
            supportButton.setIconResource(R.mipmap.common_support_white_solid);
        } else {
            supportButton.setIconResource(R.mipmap.common_support_white_hollow);
        }
    }

    @Override
    public void onBackPressed() {
        // When Jzvd.b() returns true the back press is consumed and the activity stays open.
        if (Jzvd.b()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        Jzvd.e();
    }

    @Override
    public void onResume() {
        super.onResume();
        Jzvd.d();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Jzvd.a();
    }

    @Override
    public void setupStatusBar() {
        // Setting the status bar color needs API 21, so older devices keep the default window
        // styling.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        View decorView = getWindow().getDecorView();
        int options = decorView.getSystemUiVisibility();

        // Setting the status bar color only takes effect with the system-bar-background flag set
        // and the translucent-status flag cleared.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(Color.BLACK);

        // Whatever visibility flags were read are discarded, so the light navigation bar flag is
        // the only one left set.
        options &= 0;
        decorView.setSystemUiVisibility(options |
                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }
}
