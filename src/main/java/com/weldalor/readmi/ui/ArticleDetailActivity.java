/*
 * Shows one article on a detail screen built on BaseDetailActivity. loadDetail fetches the
 * article, stores it in the article field and hands it to onDetailLoaded. showDetail fills the
 * header views and renders the HTML body in a WebView after making the images full width.
 * loadListPage fetches related articles in pages of 10. The touch, like, share and share-response
 * handlers read the stored article and skip their article-dependent work until a load has
 * succeeded. A quick tap on an image opens a preview of every body image, and a long press opens a
 * share dialog for that image.
 */
package com.weldalor.readmi.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import b.d;
import b.r;

import com.bumptech.glide.c_2;
import com.weldalor.readmi.R;
import com.weldalor.readmi.analytics.EventTracker;
import com.weldalor.readmi.api.ArticleApi;
import com.weldalor.readmi.helper.PreviewImageLoader;
import com.weldalor.readmi.helper.ShareHelper;
import com.weldalor.readmi.helper.UserSession;
import com.weldalor.readmi.model.Article;
import com.weldalor.readmi.model.ArticleDetail;
import com.weldalor.readmi.model.Feed;
import com.weldalor.readmi.model.PreviewItem;
import com.weldalor.readmi.model.dto.BaseModel;
import com.weldalor.readmi.model.dto.MessageEnvelope;
import com.weldalor.readmi.model.dto.PagedList;
import com.weldalor.readmi.model.dto.ResourceHolder;
import com.weldalor.readmi.net.ApiFactory;
import com.weldalor.readmi.ui.album.ImageShareDialog;
import com.weldalor.readmi.ui.album.PhotoPreviewFragment;
import com.weldalor.readmi.ui.base.BaseDetailActivity;
import com.weldalor.readmi.h.toast.ToastUtils;
import com.weldalor.readmi.widget.UIWebView;
import com.github.ybq.android.spinkit.c.m;
import com.google.android.material.button.MaterialButton;
import com.tencent.mm.opensdk.wrapper.model.login.LoginResponse;
import com.tencent.mm.opensdk.wrapper.model.share.ShareResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.a.b.e;
import org.a.b.g;
import org.a.c.l;

public class ArticleDetailActivity extends BaseDetailActivity {

    private NestedScrollView scrollView;
    private TextView titleView;
    private CircleImageView avatarView;
    private TextView nicknameView;
    private TextView viewCountView;
    private TextView supportCountView;
    private UIWebView webView;
    private MaterialButton supportButton;
    private ProgressBar loadingView;

    private ArticleDetail article;

    /**
     * Wraps each URL in a PreviewItem in the same order, so the index computed from the src list
     * still points at the tapped image. An empty list gives null, but the touch handler only calls
     * this after finding the URL in the list.
     */
    private static List<PreviewItem> appendItems(List<String> pics) {
        if (pics.size() == 0) {
            return null;
        }
        List<PreviewItem> items = new ArrayList<>();
        for (String pic : pics) {
            items.add(new PreviewItem(pic));
        }
        return items;
    }

    /**
     * Returns the URL only when the hit test reports a plain image. Text, links and an image
     * wrapped in a link report other types and yield null.
     */
    private static String getHitImageUrl(WebView webView) {
        if (webView != null) {
            WebView.HitTestResult result = webView.getHitTestResult();
            if (result != null
                    && result.getType() == WebView.HitTestResult.IMAGE_TYPE
                    && result.getExtra() != null) {
                return result.getExtra();
            }
        }

        return null;
    }

    @Override
    public final void loadDetail(int id) {
        ApiFactory.createService(this, ArticleApi.class)
                .getResourceDetail(id).a(new d<MessageEnvelope<ResourceHolder<ArticleDetail>>>() {
            @Override
            public void a(b.b_2<MessageEnvelope<ResourceHolder<ArticleDetail>>> call, r<MessageEnvelope<ResourceHolder<ArticleDetail>>> response) {
                // A missing body, any nonzero code or missing data is treated as a load failure.
                if (response.b_4 == null || response.b_4.code != 0 || response.b_4.data == null) {
                    showLoadError();
                    return;
                }

                // Assigned before the null check, so a load without a resource leaves the field
                // null and the handlers that need the article do nothing.
                article = response.b_4.data.resource;
                if (article == null) {
                    showLoadError();
                    return;
                }

                onDetailLoaded(article);

                // Records the view under resource type 2, the same value getResourceType returns.
                UserSession.getInstance(ArticleDetailActivity.this)
                        .submitRecord(article.id, 2);
            }

            @Override
            public void a(b.b_2<MessageEnvelope<ResourceHolder<ArticleDetail>>> call, Throwable t) {
                showLoadError();
            }
        });
    }

    @Override
    public final void loadListPage(int subjectId, int pos) {
        // Requests 10 items starting at pos and passes the returned rows and pos to onItemsLoaded.
        // A nonzero code, missing data or a network failure is dropped with no error shown, unlike
        // loadDetail.
        ApiFactory.createService(this, ArticleApi.class)
                .getDetailResourceList(subjectId, 10, pos)
                .a(new d<MessageEnvelope<PagedList<Article>>>() {
                    @Override
                    public void a(b.b_2<MessageEnvelope<PagedList<Article>>> call, r<MessageEnvelope<PagedList<Article>>> response) {
                        if (response.b_4 == null || response.b_4.code != 0) {
                            return;
                        }

                        PagedList<Article> pagedList = response.b_4.data;
                        if (pagedList == null) {
                            return;
                        }

                        onItemsLoaded(pagedList.rows, pagedList.pos);
                    }

                    @Override
                    public void a(b.b_2<MessageEnvelope<PagedList<Article>>> call, Throwable t) {

                    }
                });
    }

    @Override
    public final void showDetail(Feed item) {
        // The cast throws for any other Feed type. A null item returns before any view is touched.
        ArticleDetail detail = (ArticleDetail) item;
        if (detail == null) {
            return;
        }

        if (titleView != null) {
            titleView.setText(detail.title);
        }

        if (avatarView != null) {
            // isDestroyed exists only from API 17. Below that, the avatar load is bound to the
            // application context. From 17 on it is bound to this activity and skipped once the
            // activity is destroyed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                c_2.b(getApplicationContext())
                        .a(detail.avatarUrl)
                        .a(avatarView);
            } else {
                boolean destroyed = isDestroyed();
                if (!destroyed) {
                    c_2.a(this)
                            .a(detail.avatarUrl)
                            .a(avatarView);
                }
            }
        }

        if (nicknameView != null) {
            nicknameView.setText(detail.nickname);
        }

        if (viewCountView != null) {
            viewCountView.setText(detail.formatPv);
        }

        if (supportCountView != null) {
            supportCountView.setText(detail.formatLikeNum);
        }

        if (webView != null) {
            String content = detail.content;
            // Only the displayed copy is rewritten. article.content keeps the original markup,
            // which the touch handler parses again to list image sources.
            e document = l.a(content, "");
            org.a.d.b_2 images = document.e("img");
            for (g imageElement : images) {
                // 设置图片填充宽度
                imageElement.b("width", "100%");
                imageElement.b("max-width", "100%");
                // 自适应高度
                imageElement.b("height", "auto");
            }
            content = document.toString();
            // webview加载页面
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

        }

        // 初始化点赞按钮
        updateSupportButton(supportButton, detail, false);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_article_detail;
    }

    @Override
    public final void initViews() {
        // 滚动视图
        scrollView = findViewById(R.id.activity_article_detail_nested_scroll_view);

        // 标题
        titleView = findViewById(R.id.activity_article_detail_title);

        // 用户头像
        avatarView = findViewById(R.id.activity_article_detail_user_avatar_image);

        // 用户昵称
        nicknameView = findViewById(R.id.activity_article_detail_user_nickname);

        // 阅读量
        viewCountView = findViewById(R.id.activity_article_detail_view_count);

        // 赞赏数
        supportCountView = findViewById(R.id.activity_article_detail_support_count);

        // 内容体
        webView = findViewById(R.id.activity_article_detail_web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showNoData();
                showNormalState();
                showBottomBar();
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String url = getHitImageUrl((WebView) v);
                if (url == null) {
                    // Returning false when no image was pressed leaves the long press to the
                    // WebView's default handling.
                    return false;
                }

                ImageShareDialog dialog = new ImageShareDialog(url);
                dialog.a(getSupportFragmentManager(), null);
                return true;
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {

            // Time of the last ACTION_DOWN, kept per listener, used to tell a quick tap from a
            // longer press.
            private long downTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        long _interval = System.currentTimeMillis() - downTime;
                        // Example: down at 1000 ms and up at 1080 ms gives 80, which opens the
                        // preview. Up at 1150 ms gives 150 and does nothing, so slower presses
                        // leave the long-press dialog to handle them.
                        if (v instanceof WebView && _interval < 100L) {
                            if (article != null) {
                                String url = getHitImageUrl((WebView) v);
                                if (url == null) {
                                    break;
                                }

                                // The tapped URL's position among all img src values picks the
                                // first preview page. indexOf gives -1 when no src equals the hit
                                // URL, and then no preview opens.
                                e document = l.a(article.content, "");
                                org.a.d.b_2 images = document.e("img");
                                List<String> imagePaths = null;
                                if (images != null) {
                                    imagePaths = new ArrayList<>();
                                    for (g image : images) {
                                        String src = image.c("src");
                                        imagePaths.add(src);
                                    }
                                }

                                if (imagePaths != null) {
                                    int currentCheckedIndex = imagePaths.indexOf(url);
                                    // A tapped image whose URL matches no src value, for example
                                    // after the WebView resolves a relative path, opens nothing.
                                    if (currentCheckedIndex < 0) break;
                                    com.previewlibrary.a_2.a(ArticleDetailActivity.this)
                                            .a(appendItems(imagePaths))
                                            .a(PhotoPreviewFragment.class)
                                            .a(currentCheckedIndex)
                                            .b()
                                            .a()
                                            .a(com.previewlibrary.a_2.a_3.Number)
                                            .c();
                                }
                            }
                        }
                        break;
                }
                // Returns false for every event, so the WebView still scrolls, follows links and
                // fires the long-press listener.
                return false;
            }
        });

        // 赞赏按钮
        supportButton = findViewById(R.id.activity_article_detail_support_button);
        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginSupport();

                EventTracker.trackEvent(ArticleDetailActivity.this, "article_detail_support_button");
            }
        });

        // 分享按钮
        MaterialButton shareButton = findViewById(R.id.activity_article_detail_share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (article != null) {
                    // Makes the same share call as onShare but is tracked under its own event
                    // name, so the top and bottom buttons can be told apart.
                    ShareHelper.shareMiniProgram2(ArticleDetailActivity.this, article.id, article.title, article.shareImg);
                }

                EventTracker.trackEvent(ArticleDetailActivity.this, "article_detail_share_button");
            }
        });

        // 加载指示器
        loadingView = findViewById(R.id.activity_article_detail_loading);
        m doubleBounce = new m();
        doubleBounce.a(Color.parseColor("#FFF2363C"));
        loadingView.setIndeterminateDrawable(doubleBounce);
    }

    @Override
    public final View getScrollView() {
        return scrollView;
    }

    @Override
    public final View getHeaderView() {
        // The loading indicator also serves as the header view the base class asks for.
        return loadingView;
    }

    @Override
    public final int getResourceType() {
        return 2;
    }

    @Override
    public void onLoginResponse(LoginResponse response) {
    }

    @Override
    public void onShareResponse(ShareResponse response) {
        // Only a zero code with a loaded article cancels the record and shows the success toast.
        // Any other code is ignored without feedback.
        if (response.getCode() == 0 && article != null) {
            UserSession.getInstance(ArticleDetailActivity.this)
                    .cancelRecord(article.id, 2);
            ToastUtils.showLongResource(ArticleDetailActivity.this, R.string.common_share_successfully);
        }
    }

    @Override
    public final void onLoginSupport() {
        // Does nothing until the button is bound and an article has loaded.
        if (supportButton != null && article != null) {
            // The pending state set here is cleared on every callback path: nonzero code, missing
            // body, success and network failure.
            setSupportPending(true);
            UserSession.getInstance(this)
                    .submitRecordAsync(article.id, 2, article.isLike ? 2 : 1, new d<MessageEnvelope<BaseModel>>() {
                        @Override
                        public void a(b.b_2<MessageEnvelope<BaseModel>> call, r<MessageEnvelope<BaseModel>> response) {
                            if (response.b_4 == null || response.b_4.code != 0) {
                                setSupportPending(false);
                                return;
                            }

                            // The button is refreshed with true only after the server has
                            // confirmed, while showDetail passes false for the initial state.
                            updateSupportButton(supportButton, article, true);
                            setSupportPending(false);
                        }

                        @Override
                        public void a(b.b_2<MessageEnvelope<BaseModel>> call, Throwable t) {
                            setSupportPending(false);
                        }
                    });
        }
    }

    @Override
    public final void onShare() {
        // The tracking event below fires even when no article has loaded and nothing is shared.
        Feed detail = this.article;
        if (detail != null) {
            ShareHelper.shareMiniProgram2(ArticleDetailActivity.this, detail.id, article.title, article.shareImg);
        }

        EventTracker.trackEvent(ArticleDetailActivity.this, "article_detail_bottom_share_button");
    }

    @Override
    public final void onIndexClicked() {
        EventTracker.trackEvent(ArticleDetailActivity.this, "article_detail_bottom_back_button");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigns the preview library's static image loader before any preview can open. Because
        // the field is static, it applies to previews opened anywhere in the process.
        com.previewlibrary.b_2.a_2.a.a = new PreviewImageLoader();
    }
}
