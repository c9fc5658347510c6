/*
 * Shows one article and lets the user like, favourite and share it. requestData fetches the
 * article by id, keeps it in the article field and passes it to the inherited onDetailLoaded;
 * bindDetail fills the header views and loads the article HTML into a WebView, with images resized
 * to full width. The tap, long-press, share, support and collect handlers all read that shared
 * article, and ArticleFavouriteCallback writes its favourite flag back after a toggle. Network
 * images stay blocked until the page reaches half progress. A short tap on an image opens a
 * preview at that image's position, and a long press offers the image for sharing.
 */
package com.weldalor.readmi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.weldalor.readmi.R;
import com.weldalor.readmi.api.ArticleApi;
import com.weldalor.readmi.api.UserApi;
import com.weldalor.readmi.common.GlideImageLoader;
import com.weldalor.readmi.constant.StringTable;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.model.AlbumSummary;
import com.weldalor.readmi.model.AlbumWithPv;
import com.weldalor.readmi.model.CommentItem;
import com.weldalor.readmi.model.PreviewItem;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.BaseResponse;
import com.weldalor.readmi.api.model.ItemFavouriteInfo;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.api.model.ResourceResponse;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.photo.PreviewImageLoader;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.photo.MiniProgramShareCallback;
import com.weldalor.readmi.ui.activity.base.BaseDetailActivity;
import com.weldalor.readmi.ui.fragment.AlbumLongClickFragment;
import com.weldalor.readmi.ui.fragment.ShareImageBottomSheetFragment;
import com.weldalor.readmi.toast.ToastHelper;
import com.weldalor.readmi.widget.ShadowLayout;
import com.weldalor.readmi.widget.UIWebView;
import com.github.ybq.android.spinkit.c.m;
import com.google.android.material.button.MaterialButton;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import com.tencent.mm.opensdk.wrapper.model.launch.LaunchMiniProgramResponse;
import com.tencent.mm.opensdk.wrapper.model.login.LoginResponse;
import com.tencent.mm.opensdk.wrapper.model.pay.PayResponse;
import com.tencent.mm.opensdk.wrapper.model.share.MiniProgram;
import com.tencent.mm.opensdk.wrapper.model.share.ShareResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

/**
 * Supplies the base detail screen with the article layout and resource type, its scroll view, list
 * view and top bar, and the article fetch, bind, paging and support calls.
 */
@NBSInstrumented
public class ArticleDetailActivity extends BaseDetailActivity {
    private long startTime = System.currentTimeMillis();

    private NestedScrollView scrollView;
    private TextView titleView;
    private CircleImageView avatarView;
    private TextView nicknameView;
    private TextView viewCountView;
    private TextView supportCountView;
    private UIWebView webView;
    private MaterialButton supportButton;
    private MaterialButton collectButton;

    private ShadowLayout shareContainer;

    private ProgressBar loadingView;

    /**
     * Last article from requestData, null until a response arrives and set to null again when a
     * response carries no resource. Package-private so ArticleFavouriteCallback can update its
     * favourite flag.
     */
    CommentItem article;

    /**
     * True while a favourite update is in flight. onCollectClick sets it and
     * ArticleFavouriteCallback clears it on both success and failure.
     */
    boolean requesting;
    /**
     * Set once, the first time progress reaches 50, and never reset, so later loads in the same
     * activity keep network images unblocked.
     */
    private boolean pageLoaded;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity start this screen.
     */
    public static void start2(Context context, String resource_id) {
        Intent intent = createIntent(context, resource_id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Puts the resource id and a push type of 2 into the intent.
     */
    public static Intent createIntent(Context context, String resource_id) {
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra(EXTRA_RESOURCE_ID, resource_id);
        intent.putExtra(EXTRA_PUSH_TYPE, 2);
        return intent;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_article_detail;
    }

    @Override
    public final int getResourceType() {
        return RESOURCE_TYPE_ARTICLE;
    }

    @Override
    public final void initViews() {
        this.scrollView = findViewById(R.id.activity_article_detail_nested_scroll_view);
        this.titleView = findViewById(R.id.activity_article_detail_title);
        this.avatarView = findViewById(R.id.activity_article_detail_user_avatar_image);
        this.nicknameView = findViewById(R.id.activity_article_detail_user_nickname);
        this.viewCountView = findViewById(R.id.activity_article_detail_view_count);
        this.supportCountView = findViewById(R.id.activity_article_detail_support_count);
        this.webView = findViewById(R.id.activity_article_detail_web_view);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Images start blocked; the chrome client below lifts the block once progress reaches 50,
        // so text lays out before images arrive.
        webView.getSettings().setBlockNetworkImage(true);
        webView.setWebViewClient(new NBSWebViewClient() {
            @Override
            public final void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs for every finished load, including each loadDataWithBaseURL issued
                // from bindDetail.
                hideNoData();
                showContent();
                showTopBar();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public final void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Start loading images once the page is half loaded
                if (!pageLoaded && newProgress >= 50) {
                    // The flag is set before the setting changes, so later progress callbacks skip
                    // this branch entirely.
                    pageLoaded = true;
                    view.getSettings().setBlockNetworkImage(false);
                }
            }
        });
        // Long presses are handled separately from the tap logic below; both read the WebView's
        // hit test result.
        webView.setOnLongClickListener(this::onImageLongClick);
        webView.setOnTouchListener(new View.OnTouchListener() {
            // Time of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a press.
            private long downTime;

            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        this.downTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Example: down at 1000 ms and up at 1080 ms gives 80, which counts as a
                        // tap; 150 would not.
                        long duration = System.currentTimeMillis() - downTime;
                        // A short tap on an image opens the image preview
                        if (v instanceof WebView && duration < 100) {
                            WebView webView = (WebView) v;
                            if (article != null) {
                                String url = getImageUrlFromHit(webView);
                                if (url != null) {
                                    // The image list is rebuilt from the raw article HTML on every
                                    // tap; bindDetail only adds size attributes, so these src
                                    // values are the same ones given to the WebView.
                                    Document doc = Parser.parse(article.content, "");
                                    Elements elements = doc.getElementsByTag("img");
                                    List<String> images = null;
                                    if (elements != null) {
                                        images = new ArrayList<>();
                                        for (Element element : elements) {
                                            images.add(element.attr("src"));
                                        }
                                    }
                                    if (images != null) {
                                        // indexOf needs the hit URL to equal a src string exactly.
                                        // For example, srcs [a.jpg, b.jpg] and a tap on b.jpg give
                                        // 1. A miss leaves the switch without opening anything.
                                        int index = images.indexOf(url);
                                        if (index < 0) break;
                                        // Passes every article image to the preview together with
                                        // AlbumLongClickFragment and the tapped index.
                                        com.previewlibrary.a_2.a(ArticleDetailActivity.this)
                                                .a(appendItems(images))
                                                .a(AlbumLongClickFragment.class)
                                                .a(index)
                                                .b()
                                                .a()
                                                .a(com.previewlibrary.a_2.a_3.Number)
                                                .c();
                                    }
                                }
                            }
                        }
                        break;
                }
                // Returning false lets the WebView still handle the event, so scrolling and the
                // long-press listener keep working.
                return false;
            }
        });

        this.supportButton = findViewById(R.id.activity_article_detail_support_button);
        supportButton.setOnClickListener(this::onSupportClick);
        this.collectButton = findViewById(R.id.activity_article_detail_collect_button);
        collectButton.setOnClickListener(this::onCollectClick);
        this.shareContainer = findViewById(R.id.activity_article_detail_share_shadow_container);
        // The bottom share view starts the mini program share, not the image share sheet.
        findViewById(R.id.activity_article_detail_share).setOnClickListener(this::shareToMiniProgram);
        this.loadingView = findViewById(R.id.activity_article_detail_loading);
        m circleIndeterminateDrawable = new m();
        circleIndeterminateDrawable.a(Color.parseColor("#FFE116"));
        loadingView.setIndeterminateDrawable(circleIndeterminateDrawable);
    }

    /**
     * Returns true, consuming the long click, only when the press hit an image; otherwise the
     * WebView handles it as usual.
     */
    private boolean onImageLongClick(View v) {
        WebView webView = (WebView) v;
        String imageUrl = getImageUrlFromHit(webView);
        if (imageUrl != null) {
            new ShareImageBottomSheetFragment(imageUrl).show(getSupportFragmentManager(), null);
            return true;
        }
        return false;
    }

    /**
     * Only IMAGE_TYPE hits count. An image wrapped in a link reports a different type and yields
     * null, as do a null WebView and a missing extra.
     */
    private static String getImageUrlFromHit(WebView webView) {
        if (webView != null) {
            WebView.HitTestResult result = webView.getHitTestResult();
            if (result != null && result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                if (result.getExtra() != null) {
                    return result.getExtra();
                }
            }
        }
        return null;
    }

    /**
     * Returns null for an empty list. The tap handler calls it only after finding the tapped URL
     * in the list, so the list it passes is never empty.
     */
    private static List<PreviewItem> appendItems(List<String> images) {
        if (images.size() == 0)
            return null;
        List<PreviewItem> itemList = new ArrayList<>();
        for (String url : images) {
            itemList.add(new PreviewItem(url));
        }
        return itemList;
    }

    /**
     * Liking goes through loadExtraData. The analytics event is logged whether or not a request
     * was actually sent.
     */
    private void onSupportClick(View v) {
        loadExtraData();
        Analytics.logEvent(this, "article_detail_support_button");
    }

    /**
     * Logged-out users go to login instead. The requesting flag blocks a second toggle until
     * ArticleFavouriteCallback clears it on success or failure.
     */
    private void onCollectClick(View v) {
        if (SessionManager.getInstance(this).getLoginInfo() == null) {
            startLoginActivity(this);
            return;
        }
        if (requesting) return;

        requesting = true;
        MaterialButton button = this.collectButton;
        String itemId = this.article.itemId;
        // The target state is the opposite of the current one. The callback applies it only on a
        // code 0 response, so a failure leaves both the flag and the icon as they were.
        boolean favourite = !this.article.favourite;
        ItemFavouriteInfo info = new ItemFavouriteInfo();
        info.itemId = itemId;
        info.type = RESOURCE_TYPE_ARTICLE;
        info.favourite = favourite;
        ApiClient.create(this, UserApi.class).updateFavorite(info).enqueue(new ArticleFavouriteCallback(this, favourite, button));
    }

    /** Tells other screens the favourite state once the server has saved it (ArticleFavouriteCallback). */
    void onFavouriteSaved(boolean favourite) {
        // Called only after the server accepted the change, with the article's item id.
        sendUpdateBroadcast(this, RESOURCE_TYPE_ARTICLE, article.itemId, favourite);
    }

    /**
     * Builds the share from the article's title, id and share image. Nothing is shared before an
     * article has loaded, but the analytics event still fires.
     */
    private void shareToMiniProgram(View container) {
        if (article != null) {
            String id = article.itemId;
            String title = article.title;
            String tagImg = article.shareImg;
            MiniProgram program = new MiniProgram();
            program.setTitle(title);
            program.setDescription("美文 听得见");
            program.setWebPageUrl(StringTable.firstConstant());
            program.setOriginalId("YOUR_MINI_PROGRAM_ORIGINAL_ID");
            // The article id goes into the mini program path; for example, id 42 gives
            // pages/index/index?redirect=detail/id:42.
            program.setPath("pages/index/index?redirect=detail/id:" + id);
            program.setVersion(0);
            try {
                // The share image is loaded as a bitmap into MiniProgramShareCallback. Any
                // exception thrown while starting the load is dropped.
                Glide.with(this).asBitmap().load(tagImg).into(new MiniProgramShareCallback(program));
            } catch (Exception e) {
            }
        }
        Analytics.logEvent(this, "article_detail_bottom_share_button");
    }

    @Override
    public final void bindDetail(AlbumSummary summary) {
        // The cast assumes the summary is a CommentItem; a null summary returns before any view
        // changes.
        final CommentItem article = (CommentItem) summary;
        if (article == null) return;
        if (titleView != null) {
            titleView.setText(article.title);
        }
        if (avatarView != null) {
            GlideImageLoader.loadImageWithPlaceholder(this, avatarView, article.avatarUrl, 0);
        }
        if (nicknameView != null) {
            nicknameView.setText(article.nickname);
        }
        if (viewCountView != null) {
            viewCountView.setText(article.formatPv);
        }
        if (supportCountView != null) {
            supportCountView.setText(article.formatLikeNum);
        }
        if (webView != null) {
            // Each img tag gets width 100%, max-width 100% and height auto so it fits the
            // single-column layout; jsoup then re-serializes the whole document.
            Document doc = Parser.parse(article.content, "");
            for (Element element : doc.getElementsByTag("img")) {
                element.attr("width", "100%").attr("max-width", "100%").attr("height", "auto");
            }
            // A null base URL means relative links in the article are not resolved against any
            // site.
            webView.loadDataWithBaseURL(null, doc.toString(), "text/html", "utf-8", null);
        }
        // Passes false here, whereas loadExtraData passes true after a like request succeeds.
        updateSupportButton(supportButton, article, false);
        if (collectButton != null) {
            // The collect icon mirrors article.favourite; ArticleFavouriteCallback sets the same
            // two icons after a toggle.
            if (!article.favourite) {
                collectButton.setIconResource(R.mipmap.common_collect_brown);
            } else {
                collectButton.setIconResource(R.mipmap.common_collected_brown);
            }
        }
    }

    @Override
    public final void requestData(String id) {
        // Only a body with code 0 and non-null data counts. Any other body, and any network
        // failure, resets the view.
        ApiClient.create(this, ArticleApi.class).getResourceDetail(id).enqueue(new Callback<ApiResult<ResourceResponse<CommentItem>>>() {
            @Override
            public final void onResponse(Call<ApiResult<ResourceResponse<CommentItem>>> call, Response<ApiResult<ResourceResponse<CommentItem>>> response) {
                if (response.body() != null && response.body().code == 0 && response.body().data != null) {
                    // The field is assigned before the null check, so a response without a
                    // resource also clears any earlier article.
                    article = response.body().data.resource;
                    if (article == null) {
                        resetView();
                        return;
                    }
                    onDetailLoaded(article);
                    // A view record is submitted only after onDetailLoaded, and only for an
                    // article that actually loaded.
                    SessionManager.getInstance(ArticleDetailActivity.this).submitRecord(article.itemId, RESOURCE_TYPE_ARTICLE);
                } else {
                    resetView();
                }
            }

            @Override
            public final void onFailure(Call<ApiResult<ResourceResponse<CommentItem>>> call, Throwable t) {
                resetView();
            }
        });
    }

    @Override
    public final void loadPage(int pageSize, String pos) {
        // Nonzero codes, null pages and network failures only end the load-more. pos from the
        // response is handed on together with the rows.
        ApiClient.create(this, ArticleApi.class).getDetailResourceList(pageSize, 10, pos).enqueue(new Callback<ApiResult<PageResult<AlbumWithPv>>>() {
            @Override
            public final void onResponse(Call<ApiResult<PageResult<AlbumWithPv>>> call, Response<ApiResult<PageResult<AlbumWithPv>>> response) {
                if (response.body() != null && response.body().code == 0) {
                    PageResult<AlbumWithPv> result = response.body().data;
                    if (result != null) {
                        onPageLoaded(result.rows, result.pos);
                        return;
                    }
                }
                onPageLoaded(null, 0);
            }

            @Override
            public final void onFailure(Call<ApiResult<PageResult<AlbumWithPv>>> call, Throwable t) {
                onPageLoaded(null, 0);
            }
        });
    }

    @Override
    public final View getScrollView() {
        return this.scrollView;
    }

    @Override
    public final View getListView() {
        return this.loadingView;
    }

    /**
     * The share container serves as the top bar, so showTopBar in onPageFinished reveals it.
     */
    @Override
    public final View getTopBar() {
        return this.shareContainer;
    }

    /**
     * Does nothing until both the support button and the article exist. It sends action 2 when
     * article.like is true and 1 otherwise. setAwaitingLogin is set before the request and cleared
     * in both callbacks, and the button is refreshed only on code 0.
     */
    @Override
    public final void loadExtraData() {
        if (supportButton != null && article != null) {
            setAwaitingLogin(true);
            SessionManager.getInstance(this).submitRecordWithCallback(article.itemId, RESOURCE_TYPE_ARTICLE, article.like ? 2 : 1, new Callback<ApiResult<BaseResponse>>() {
                @Override
                public final void onResponse(Call<ApiResult<BaseResponse>> call, Response<ApiResult<BaseResponse>> response) {
                    if (response.body() != null && response.body().code == 0) {
                        updateSupportButton(supportButton, article, true);
                    }
                    setAwaitingLogin(false);
                }

                @Override
                public final void onFailure(Call<ApiResult<BaseResponse>> call, Throwable t) {
                    setAwaitingLogin(false);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the end mark comes after all setup, so the
        // trace covers the whole creation.
        NBSTraceEngine.startTracing(getClass().getName());

        super.onCreate(savedInstanceState);
        com.previewlibrary.c_2.a_2.a.a = new PreviewImageLoader();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onShareResponse(ShareResponse resp) {
        // A share with code 0 and a loaded article submits a record with no listener and shows a
        // toast. Other results are ignored.
        if (resp.getCode() == 0 && article != null) {
            SessionManager.getInstance(this).submitRecordWithListener(article.itemId, RESOURCE_TYPE_ARTICLE, null);
            ToastHelper.show(this, R.string.common_share_successfully);
        }
    }

    /**
     * This screen ignores login, pay and mini program launch responses.
     */
    @Override
    public void onLoginResponse(LoginResponse resp) {

    }

    @Override
    public void onPayResponse(PayResponse resp) {

    }

    @Override
    public void onLaunchResponse(LaunchMiniProgramResponse launchMiniProgramResp) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle hook marks a begin point before the super call and an end point after it
        // for the monitoring agent.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
