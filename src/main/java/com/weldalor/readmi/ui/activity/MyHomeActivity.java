/*
 * Shows one user's home page, identified by a string extra read in onCreate; without that extra
 * the screen shows a toast and closes at once. Otherwise onCreate wires the collapsing header, two
 * share buttons and a loading spinner, then requests the user detail. The response callback stores
 * the result in homeInfo, fills the header views and hands it to the embedded MyHomeFragment. The
 * share handlers read homeInfo, so until that response has succeeded they only log an event.
 * onOffsetChanged fades the toolbar icon, title and share button in or out as the app bar crosses
 * 70% collapse, and onDestroy cancels the pending request.
 */
package com.weldalor.readmi.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.UserApi;
import com.weldalor.readmi.common.GlideImageLoader;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.listener.ListenerRegistry;
import com.weldalor.readmi.model.AlbumBase;
import com.weldalor.readmi.model.UserDetail;
import com.weldalor.readmi.model.UserProfile;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.tracking.AdEventTracker;
import com.weldalor.readmi.ui.activity.base.BaseActivity;
import com.weldalor.readmi.ui.fragment.MyHomeFragment;
import com.weldalor.readmi.util.DateUtils;
import com.weldalor.readmi.toast.ToastHelper;
import com.weldalor.readmi.util.ViewUtils;
import com.weldalor.readmi.widget.ShareDialog;
import com.github.ybq.android.spinkit.c.m;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@NBSInstrumented
public class MyHomeActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Intent key under which onCreate reads the page owner's user id as a String; a missing or
     * empty value closes the screen before anything else is set up.
     */
    public static String USER_ID_EXTRA = "USE_ID";

    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private RelativeLayout toolbarContainer;
    private ImageView backButton;
    ImageView toolbarIcon;
    TextView toolbarTitle;
    private TextView toolbarShare;
    private TextView shareTextView;

    private ConstraintLayout loadingContainer;
    private ProgressBar loadingProgress;

    ImageView headerImage; // 封面图
    ImageView avatarImage; // 头像
    TextView titleText; // 主标题
    TextView joinTimeText; // 加入时间

    String userId; // 主页用户ID

    /**
     * Records which state the toolbar extras were last animated to. onOffsetChanged fires on every
     * scroll step, and this flag limits the fades and back-icon swaps to the moment the 70%
     * threshold is crossed.
     */
    private boolean collapsed = false; // 是否收起

    /**
     * 255 / 5 is integer division giving 51, so this is black at alpha 51 of 255, about 20%
     * opacity, used as the header image background.
     */
    private static final int scrimColor = Color.argb(255 / 5, 0, 0, 0);

    UserDetail homeInfo; // 主页信息

    /**
     * Kept so onDestroy can cancel the request if the screen closes before the request answers.
     */
    private Call<ApiResult<UserDetail>> userDetailCall;

    /**
     * Animates only the drawn alpha over 200 ms, and setFillAfter keeps the end alpha once the
     * animation finishes; the view's visibility property is never changed. VISIBLE fades from 0 to
     * 1, and any other value fades from 1 to 0.
     */
    private static void fadeView(View view, int value) {
        AlphaAnimation alphaAnimation;
        if (value == View.VISIBLE) {
            alphaAnimation = new AlphaAnimation(0, 1.0f);
        } else {
            alphaAnimation = new AlphaAnimation(1.0f, 0);
        }
        alphaAnimation.setDuration(200);
        alphaAnimation.setFillAfter(true);

        view.startAnimation(alphaAnimation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_home);

        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getStringExtra(USER_ID_EXTRA);
        }

        // TextUtils.isEmpty covers both a missing extra (null) and an empty string.
        // activityCreateEndIns runs before the early return so the trace started above is also
        // closed on this path.
        if (TextUtils.isEmpty(userId)) {
            AdEventTracker.log();
            ToastHelper.showMessage(this, "当前用户主页不可访问");
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        appBarLayout = findViewById(R.id.app_bar);
        collapsingToolbar = findViewById(R.id.toolbar_layout);
        toolbar = findViewById(R.id.toolbar);
        toolbarContainer = findViewById(R.id.toolbar_container);
        backButton = findViewById(R.id.toolbar_back);
        toolbarIcon = findViewById(R.id.toolbar_icon);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarShare = findViewById(R.id.toolbar_share);
        headerImage = findViewById(R.id.iv_news);
        
        joinTimeText = findViewById(R.id.id_detail_tv_join_time);
        titleText = findViewById(R.id.id_detail_tv_title);
        avatarImage = findViewById(R.id.icon);
        shareTextView = findViewById(R.id.activity_my_home_share_text);

        // The label depends on whether the signed-in user owns this page: matching ids give the
        // own-page text, while a null profile or a different id gives the recommend text.
        UserProfile userProfile = SessionManager.getInstance(this).getUserInfo(); // 当前用户信息
        if (userProfile != null && userProfile.userId.equals(userId)) {
            shareTextView.setText("分享我的主页");
        } else {
            shareTextView.setText("推荐给朋友");
        }

        // The home-as-up arrow stays off because backButton, wired below, is the visible back
        // control.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        // From here on, every app bar scroll calls onOffsetChanged on this activity.
        appBarLayout.addOnOffsetChangedListener(this);

        // Sets the shared-element transition name on the header image, so an activity transition
        // using the same name can animate into it.
        ViewCompat.setTransitionName(headerImage, "detail:header:image");
        headerImage.setBackgroundColor(scrimColor);

        // The collapsing layout's own title is turned off; the name is shown by toolbarTitle and
        // titleText instead.
        collapsingToolbar.setTitleEnabled(false);
        collapsingToolbar.setStatusBarScrimColor(getResources().getColor(R.color.colorPrimary));

        // Starts with the expanded-state back icon; onOffsetChanged switches to the other icon at
        // 70% collapse and back again below it.
        backButton.setBackground(getResources().getDrawable(R.mipmap.activity_photo_album_back));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The event is logged on every tap, but the dialog opens only once homeInfo and its
        // shareInfo exist. The share entry reuses AlbumBase, with the user id as albumId and
        // shareImg as the cover, and either outcome shows a toast and dismisses the dialog.
        toolbarShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // 分享用户主页
                Analytics.onEvent(MyHomeActivity.this, "myHomePageShareButtonClicked");
                if (homeInfo != null && homeInfo.shareInfo != null) {
                    ShareDialog shareDialog = new ShareDialog();
                    AlbumBase album = new AlbumBase();
                    album.albumId = homeInfo.userId;
                    album.title = "我发现一个很棒的玉米主页,转发给你看看";
                    album.coverImgUrl = homeInfo.shareImg;
                    shareDialog.setShareData(homeInfo.shareInfo,album, 4);
                    shareDialog.listener = new SessionManager.LoginCallback() {
                        @Override
                        public void onSuccess() {
                            ToastHelper.showMessage(MyHomeActivity.this,R.string.common_share_successfully);
                            if (shareDialog != null) {
                                shareDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure() {
                            ToastHelper.showMessage(MyHomeActivity.this, "分享失败");
                            if (shareDialog != null) {
                                shareDialog.dismiss();
                            }
                        }
                    };
                    shareDialog.show(getSupportFragmentManager(),"base_bottom_dialog");
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Same steps as the toolbarShare handler above, so both share entry points behave the same
        // way.
        shareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // 分享用户主页
                Analytics.onEvent(MyHomeActivity.this, "myHomePageShareButtonClicked");
                if (homeInfo != null && homeInfo.shareInfo != null) {
                    ShareDialog shareDialog = new ShareDialog();
                    AlbumBase album = new AlbumBase();
                    album.albumId = homeInfo.userId;
                    album.title = "我发现一个很棒的玉米主页,转发给你看看";
                    album.coverImgUrl = homeInfo.shareImg;
                    shareDialog.setShareData(homeInfo.shareInfo,album, 4);
                    shareDialog.listener = new SessionManager.LoginCallback() {
                        @Override
                        public void onSuccess() {
                            ToastHelper.showMessage(MyHomeActivity.this,R.string.common_share_successfully);
                            if (shareDialog != null) {
                                shareDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure() {
                            ToastHelper.showMessage(MyHomeActivity.this, "分享失败");
                            if (shareDialog != null) {
                                shareDialog.dismiss();
                            }
                        }
                    };
                    shareDialog.show(getSupportFragmentManager(),"base_bottom_dialog");
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        loadingContainer = findViewById(R.id.activity_my_home_loading_container);
        loadingProgress = findViewById(R.id.activity_my_home_loading);

        m progressBar = new m();
        progressBar.a(Color.parseColor("#FFE116"));
        // From here on, the loading bar draws the object configured above instead of its default
        // indeterminate drawable.
        loadingProgress.setIndeterminateDrawable(progressBar);

        // The header stays hidden behind the spinner until showContent runs in one of the request
        // callbacks.
        ViewUtils.hide(appBarLayout);
        ViewUtils.show(loadingContainer);

        // The request asks UserApi.getUserCenterIndex for this userId and is stored in
        // userDetailCall so that it can be cancelled.
        userDetailCall = ApiClient.create(this, UserApi.class)
                .getUserCenterIndex(userId);
        userDetailCall.enqueue(new Callback<ApiResult<UserDetail>>() {
                    @Override
                    public void onResponse(Call<ApiResult<UserDetail>> call, Response<ApiResult<UserDetail>> response) {
                        // Runs before the code check, so the spinner is removed even when
                        // response.body() is null or its code is not 0; the header then stays unfilled
                        // and homeInfo stays null.
                        showContent();

                        // Code 0 marks success, and only then is homeInfo set, so share taps stay
                        // limited to logging after any other code.
                        if (response.body() != null && response.body().code == 0) {
                            homeInfo = response.body().data;

                            toolbarTitle.setText(homeInfo.nickname);
                            GlideImageLoader.loadImageWithPlaceholder(MyHomeActivity.this, toolbarIcon, homeInfo.avatarUrl, 0);
                            GlideImageLoader.loadImageWithPlaceholder(MyHomeActivity.this, headerImage, homeInfo.bigAvatarUrl, 0);
                            GlideImageLoader.loadImageWithPlaceholder(MyHomeActivity.this, avatarImage, homeInfo.avatarUrl, 0);
                            // The 1000L literal turns seconds into milliseconds using long
                            // arithmetic, so a seconds value above 2,147,483 cannot overflow an
                            // int product; for example, 2,000,000,000 s becomes 2,000,000,000,000
                            // ms before formatting.
                            joinTimeText.setText(DateUtils.formatDate(homeInfo.createTime * 1000L, "yyyy-MM-dd") + " 加入");
                            titleText.setText(homeInfo.nickname);

                            // The fragment is looked up from the layout by R.id.fragmentTest and
                            // receives the whole detail object to build its sections.
                            MyHomeFragment fragmentContainer = (MyHomeFragment)getSupportFragmentManager().findFragmentById(R.id.fragmentTest);
                            fragmentContainer.addSections(homeInfo);
                        }

                    }

                    @Override
                    public void onFailure(Call<ApiResult<UserDetail>> call, Throwable t) {
                        // In this class only onDestroy cancels the call, so the callback stops
                        // here before touching views or showing a toast on a closing activity.
                        if (call.isCanceled()) {
                            return;
                        }
                        showContent();
                        ToastHelper.showMessage(MyHomeActivity.this, "加载失败，请检查网络后重试");
                    }
                });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    // 折叠超过70%时显示工具栏图标、标题和分享按钮
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // The offset i is 0 when the app bar is fully expanded and negative as it scrolls up. On
        // every callback, listeners get true only at full expansion and false otherwise.
        if (i >= 0) {
            ListenerRegistry.getInstance().notifyListeners(true);
        } else {
            ListenerRegistry.getInstance().notifyListeners(false);
        }
        int maxScroll = appBarLayout.getTotalScrollRange();
        // Fraction collapsed: with a total scroll range of 400 and i = -280, 280 / 400 = 0.7,
        // which meets the threshold and counts as collapsed.
        float percentage = (float) Math.abs(i) / maxScroll;
        if (percentage >= 0.7f) {
            // The collapsed flag gates each branch, so the fades and icon swap run once per
            // crossing rather than on every scroll step.
            if (!collapsed) {
                backButton.setBackground(getResources().getDrawable(R.mipmap.activity_my_home_top_back));
                fadeView(toolbarIcon, View.VISIBLE);
                fadeView(toolbarTitle, View.VISIBLE);
                fadeView(toolbarShare, View.VISIBLE);
                collapsed = true;
            }
        } else {
            if (collapsed) {
                backButton.setBackground(getResources().getDrawable(R.mipmap.activity_photo_album_back));
                fadeView(toolbarIcon, View.INVISIBLE);
                fadeView(toolbarTitle, View.INVISIBLE);
                fadeView(toolbarShare, View.INVISIBLE);
                collapsed = false;
            }
        }
    }

    /**
     * Shared end of the loading state, reached from both request callbacks; it shows the app bar
     * and hides the spinner.
     */
    protected final void showContent() {
        ViewUtils.show(appBarLayout);
        ViewUtils.hide(loadingContainer);
    }

    /**
     * The three overrides below answer flags used by BaseActivity: a full-screen layout, no base
     * back button because backButton handles going back, and a hidden action bar.
     */
    @Override
    public final boolean isFullScreen() {
        return true;
    }


    @Override
    public final boolean shouldShowBackButton() {
        return false;
    }

    @Override
    public final boolean shouldHideActionBar() {
        return true;
    }

    /**
     * This and the lifecycle overrides that follow only wrap the super call with instrumentation
     * calls.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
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
    public void onDestroy() {
        // Cancelling makes Retrofit deliver onFailure with isCanceled() true, which the request
        // callback above ignores.
        if (userDetailCall != null) {
            userDetailCall.cancel();
        }
        super.onDestroy();
    }
}
