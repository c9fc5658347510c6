/*
 * Shows a user's home page: a collapsing header with cover image, avatar, name and join date, plus
 * a fragment of sections, all filled from one network request for the user id passed in the
 * launching intent. onCreate checks the id, binds views, sets labels and click handlers, hides the
 * app bar behind a loading spinner, then enqueues the request. Both the success and failure
 * callbacks reveal the content through showContent. While the app bar scrolls, onOffsetChanged
 * fades a compact toolbar icon, title and share button in or out around a 70% collapse threshold.
 * userDetail, set only on a successful response, is the state both share buttons read.
 */
package com.weldalor.readmi.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.weldalor.readmi.R;
import com.weldalor.readmi.api.UserApi;
import com.weldalor.readmi.crash.AppCrashHandler;
import com.weldalor.readmi.helper.SessionManager;
import com.weldalor.readmi.helper.ShareHelper;
import com.weldalor.readmi.http.ApiClient;
import com.weldalor.readmi.model.Album;
import com.weldalor.readmi.model.UserInfo;
import com.weldalor.readmi.model.response.ApiResponse;
import com.weldalor.readmi.network.ConnectivityNotifier;
import com.weldalor.readmi.ui.base.BaseActivity;
import com.weldalor.readmi.ui.fragment.MyHomeFragment;
import com.weldalor.readmi.util.date.DateUtil;
import com.weldalor.readmi.util.view.ToastUtils;
import com.weldalor.readmi.util.view.ViewUtils;
import com.github.ybq.android.spinkit.c.m;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyHomeActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {
    /**
     * Intent extra key under which callers must put the id of the user whose page is shown.
     */
    public static String EXTRA_USER_ID = "USE_ID";
    // 黑色，20%不透明度
    private static final int SCRIM_COLOR = Color.argb(0x33, 0, 0, 0);
    String userId;
    /**
     * Stays null until a response with code 0 arrives, so share clicks before then do nothing.
     */
    Album userDetail;
    ImageView headerImage;
    TextView titleText;
    TextView joinTimeText;
    TextView toolbarTitle;
    ImageView toolbarIcon;
    ImageView iconImage;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private RelativeLayout toolbarContainer;
    private ImageView backButton2;
    private TextView toolbarShare;
    private TextView shareText;
    private ConstraintLayout loadingContainer;
    private ProgressBar loadingProgress;
    /**
     * Tracks whether the compact toolbar is faded in, so each fade runs once per threshold
     * crossing instead of on every scroll event.
     */
    private boolean titleVisible = false;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // A vertical offset of 0 means the bar is fully expanded; any negative value means it has
        // scrolled up by that many pixels.
        if (verticalOffset >= 0) {
            ConnectivityNotifier.getInstance().notifyConnectivity(true);
        } else {
            ConnectivityNotifier.getInstance().notifyConnectivity(false);
        }

        int maxScroll = appBarLayout.getTotalScrollRange();
        // Fraction of the bar collapsed, e.g. a total scroll range of 400 and an offset of -300
        // give 0.75, which is past the threshold and fades the toolbar in.
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
        if (percentage >= 0.7f) {
            if (!titleVisible) {
                backButton2.setBackground(getResources().getDrawable(R.mipmap.activity_my_home_top_back));
                fadeView(toolbarIcon, View.VISIBLE);
                fadeView(toolbarTitle, View.VISIBLE);
                fadeView(toolbarShare, View.VISIBLE);
                titleVisible = true;
            }
        } else { // less than 70%
            if (titleVisible) {
                backButton2.setBackground(getResources().getDrawable(R.mipmap.activity_photo_album_back));
                fadeView(toolbarIcon, View.INVISIBLE);
                fadeView(toolbarTitle, View.INVISIBLE);
                fadeView(toolbarShare, View.INVISIBLE);
                titleVisible = false;
            }
        }
    }

    /**
     * Only alpha is animated and the view's visibility flag is left unchanged, so a "hidden" view
     * stays in the layout at alpha 0.
     */
    private static void fadeView(View view, int visibility) {
        AlphaAnimation animation;
        if (visibility == View.VISIBLE) {
            animation = new AlphaAnimation(0, 1);
        } else {
            animation = new AlphaAnimation(1, 0);
        }
        animation.setDuration(200);
        // Keeps the final alpha after the 200 ms animation ends; without it the view would snap
        // back to fully opaque.
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    @Override
    public final boolean isLightStatusBar() {
        return true;
    }

    @Override
    public final boolean shouldShowActionBar() {
        return true;
    }

    @Override
    public final boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * Called from both request callbacks, so the spinner is replaced by the header whether loading
     * succeeded or failed.
     */
    protected final void showContent() {
        ViewUtils.show(appBarLayout);
        ViewUtils.hide(loadingContainer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_home);

        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getStringExtra(EXTRA_USER_ID);
        }

        // Without a user id there is nothing to request, so the screen closes before any view is
        // bound or the offset listener is registered.
        if (TextUtils.isEmpty(userId)) {
            AppCrashHandler.reset();
            ToastUtils.show(this, "当前用户主页不可访问");
            finish();
            return;
        }

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarContainer = (RelativeLayout) findViewById(R.id.toolbar_container);

        backButton2 = (ImageView) findViewById(R.id.toolbar_back);

        toolbarIcon = (ImageView) findViewById(R.id.toolbar_icon);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarShare = (TextView) findViewById(R.id.toolbar_share);


        headerImage = (ImageView) findViewById(R.id.iv_news);
        joinTimeText = (TextView) findViewById(R.id.id_detail_tv_join_time);
        titleText = (TextView) findViewById(R.id.id_detail_tv_title);
        iconImage = (ImageView) findViewById(R.id.icon);
        shareText = (TextView) findViewById(R.id.activity_my_home_share_text);

        UserInfo user = SessionManager.getInstance(this).getUserInfo();
        // The label depends on whether the page belongs to the signed-in user; with no session
        // user the "recommend" text is used.
        if (user != null && user.id.equals(userId)) {
            shareText.setText("分享我的主页");
        } else {
            shareText.setText("推荐给朋友");
        }

        getDelegate().setSupportActionBar(toolbar);
        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.a(false);
        }

        // Registered only after every view it touches is bound, since onOffsetChanged uses
        // backButton2 and the toolbar views directly.
        appBarLayout.addOnOffsetChangedListener(this);
        ViewCompat.setTransitionName(headerImage, "detail:header:image");
        headerImage.setBackgroundColor(SCRIM_COLOR);
        collapsingToolbar.setTitleEnabled(false);
        collapsingToolbar.setStatusBarScrimColor(getResources().getColor(R.color.colorPrimary));

        // Starts with the same icon onOffsetChanged uses below the threshold, matching the initial
        // titleVisible value of false.
        backButton2.setBackground(getResources().getDrawable(R.mipmap.activity_photo_album_back));

        backButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });

        toolbarShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (userDetail != null) {
                    ShareHelper.share(MyHomeActivity.this, userDetail.id, userDetail.shareInfo);
                }
            }
        });

        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (userDetail != null) {
                    ShareHelper.share(MyHomeActivity.this, userDetail.id, userDetail.shareInfo);
                }
            }
        });

        loadingContainer = findViewById(R.id.activity_my_home_loading_container);
        loadingProgress = findViewById(R.id.activity_my_home_loading);
        m loadingDrawable = new m();
        loadingDrawable.a(Color.parseColor("#FFE116"));
        loadingProgress.setIndeterminateDrawable(loadingDrawable);
        // The app bar stays hidden behind the loading container until one of the callbacks runs
        // showContent.
        ViewUtils.hide(appBarLayout);
        ViewUtils.show(loadingContainer);
        Call<ApiResponse<Album>> getAlbumDetailCall = ApiClient.create(context, UserApi.class).getUserIndex(userId);
        getAlbumDetailCall.enqueue(new Callback<ApiResponse<Album>>() {
            @Override
            public final void onResponse(Call<ApiResponse<Album>> call, Response<ApiResponse<Album>> response) {
                showContent();
                ApiResponse<Album> apiRes = response.body();
                // Any other code, or an empty body, leaves the page visible but unfilled, with no
                // message shown.
                if (apiRes != null && apiRes.code == 0) {
                    userDetail = apiRes.data;
                    toolbarTitle.setText(userDetail.name);
                    // Activity.isDestroyed only exists from API 17, so older devices load with the
                    // application context. Newer ones skip the load once the activity is
                    // destroyed, because Glide rejects loads into a destroyed activity.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        Glide.with(getApplicationContext()).load(userDetail.avatarUrl).into(toolbarIcon);
                    } else if (!isDestroyed()) {
                        Glide.with(MyHomeActivity.this).load(userDetail.avatarUrl).into(toolbarIcon);
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        Glide.with(getApplicationContext()).load(userDetail.coverUrl).into(headerImage);
                    } else if (!isDestroyed()) {
                        Glide.with(MyHomeActivity.this).load(userDetail.coverUrl).into(headerImage);
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        Glide.with(getApplicationContext()).load(userDetail.avatarUrl).into(iconImage);
                    } else if (!isDestroyed()) {
                        Glide.with(MyHomeActivity.this).load(userDetail.avatarUrl).into(iconImage);
                    }
                    // joinTime is in seconds, and multiplying by 1000L turns it into milliseconds
                    // as a long, e.g. 1600000000 becomes 1600000000000, so the product cannot
                    // overflow an int.
                    joinTimeText.setText(DateUtil.formatDate((userDetail.joinTime * 1000L), "yyyy-MM-dd") + " 加入");
                    titleText.setText(userDetail.name);
                    Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentTest);
                    ((MyHomeFragment) contentFragment).addSections(userDetail);
                }
            }

            @Override
            public final void onFailure(Call<ApiResponse<Album>> call, Throwable t) {
                showContent();
                ToastUtils.show(MyHomeActivity.this, "加载失败，请检查网络后重试");
            }
        });
    }
}
