/*
 * Opens the article and video detail activities under Robolectric against a local HTTP server
 * started once for the class, and compares what they show with what the server returns. Each test
 * first reads the expected resource straight from the server through the get helper, then builds
 * the activity with a resource id and polls with TestServer.waitFor until the screen has loaded.
 * Taps, long presses and page loads are fed to views and shadows by hand, and started intents are
 * read from the shadows instead of launching. The count helper counts matching lines in the
 * server's request log to prove that likes and shares reached it, and signOut clears the stored
 * session after every test.
 */
package com.weldalor.readmi.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.previewlibrary.GPreviewActivity;
import com.tencent.mm.opensdk.wrapper.manager.WeChatSdkResponseListenerManager;
import com.weldalor.readmi.R;
import com.weldalor.readmi.model.AuthSession;
import com.weldalor.readmi.model.PreviewItem;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.testing.TestServer;
import com.weldalor.readmi.ui.activity.ArticleDetailActivity;
import com.weldalor.readmi.ui.activity.VideoDetailActivity;
import com.weldalor.readmi.ui.fragment.ShareImageBottomSheetFragment;
import com.weldalor.readmi.widget.CustomReadingVideoPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.ReplacementServer;
import cn.jzvd.JZMediaManager;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The article and video detail screens against the replacement back end. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    /**
     * Started once for the class; its requests list holds each call as "METHOD /path" and is read
     * by count.
     */
    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    /** Sessions live in the app's prefs singleton, which outlives the test: leave none behind. */
    @After
    public void signOut() {
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).clearLoginData();
    }

    @Test
    public void articleFromTheFeedShowsTitleBodyAndRelatedItems() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The expected title, body and related rows come from the same endpoints the screen calls,
        // so the assertions follow whatever data the server holds.
        JsonObject article = get(null, "api/article/readmi/resource_detail?resource_id=art-2").getAsJsonObject("resource");
        JsonArray related = get(null, "api/article/readmi/detail_resource_list?pos=0&page_size=10&resource_id=art-2").getAsJsonArray("rows");
        // The feed's tap (ItemClickListener) starts the screen with the item's id.
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class,
                new Intent(app, ArticleDetailActivity.class).putExtra("resource_id", "art-2")).setup().get();
        TextView title = detail.findViewById(R.id.activity_article_detail_title);
        RecyclerView list = detail.findViewById(R.id.activity_detail_common_recycler_view);
        // The screen loads the article and its related list with separate calls, so both are
        // waited for; the related count must match exactly.
        TestServer.waitFor("the article and its related items",
                () -> title.getText().length() > 0 && list.getAdapter().getItemCount() == related.size());

        assertEquals(article.get("title").getAsString(), title.getText().toString());
        WebView body = detail.findViewById(R.id.activity_article_detail_web_view);
        // The body is set through loadDataWithBaseURL, whose data is recorded by the shadow, so
        // the article content must appear inside the built HTML.
        String html = shadowOf(body).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains(article.get("content").getAsString()));
        // The page's load ends as the WebView would end it: the body shows instead of the loading view.
        shadowOf(body).getWebViewClient().onPageFinished(body, null);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_article_detail_nested_scroll_view).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.activity_article_detail_loading).getVisibility());

        TestServer.waitFor("the related rows laid out", () -> {
            // Each poll runs 100 ms of main looper time so pending layout passes can bind the last
            // related row before its holder is looked up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.findViewHolderForAdapterPosition(related.size() - 1) != null;
        });
        for (int i = 0; i < related.size(); i++) {
            TextView row = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.activity_detail_common_item_title);
            assertEquals(related.get(i).getAsJsonObject().get("title").getAsString(), row.getText().toString());
        }
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(related.get(0).getAsJsonObject().get("id").getAsString(), next.getStringExtra("resource_id"));
        // Opening a related item replaces this screen: the activity finishes itself after starting
        // the next one.
        assertTrue(detail.isFinishing());
    }

    /** A short tap on an image of the body opens the preview of the body's images at that image. */
    @Test
    public void tappingAnImageOfTheBodyOpensThePreviewAtIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String content = get(null, "api/article/readmi/resource_detail?resource_id=art-1").getAsJsonObject("resource").get("content").getAsString();
        List<String> images = new ArrayList<>();
        // Image sources are gathered in document order, the order the preview list is expected to
        // follow.
        for (Element img : Jsoup.parse(content).getElementsByTag("img")) {
            images.add(img.attr("src"));
        }
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class,
                new Intent(app, ArticleDetailActivity.class).putExtra("resource_id", "art-1")).setup().get();
        TextView title = detail.findViewById(R.id.activity_article_detail_title);
        TestServer.waitFor("the article", () -> title.getText().length() > 0);

        WebView body = detail.findViewById(R.id.activity_article_detail_web_view);
        // The shadow reports the second image as the hit, so the tap below resolves to that image
        // and the preview should open at index 1.
        shadowOf(body).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, images.get(1)));
        long now = SystemClock.uptimeMillis();
        // Down and up share the same time and spot, so the pair counts as a short tap and not a
        // long press or a drag.
        body.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));

        Intent preview = shadowOf(detail).getNextStartedActivity();
        assertEquals(GPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Extras are read under the preview library's own keys; -1 as the default makes a missing
        // position fail.
        assertEquals(1, preview.getIntExtra("com.previewlibrary.position", -1));
        List<String> shown = new ArrayList<>();
        for (Parcelable item : preview.getParcelableArrayListExtra("com.previewlibrary.images")) {
            // Each parcelable is cast to PreviewItem and its a() value is collected, to be
            // compared in order with the image sources.
            shown.add(((PreviewItem) item).a());
        }
        assertEquals(images, shown);
    }

    /** A long press on an image offers to save it; the sheet outlives a recreation of the screen. */
    @Test
    public void longPressingAnImageOffersASheetThatStillSavesItAfterARecreation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String content = get(null, "api/article/readmi/resource_detail?resource_id=art-1").getAsJsonObject("resource").get("content").getAsString();
        String image = Jsoup.parse(content).getElementsByTag("img").get(0).attr("src");
        ActivityController<ArticleDetailActivity> shell = Robolectric.buildActivity(ArticleDetailActivity.class,
                new Intent(app, ArticleDetailActivity.class).putExtra("resource_id", "art-1")).setup();
        TextView title = shell.get().findViewById(R.id.activity_article_detail_title);
        TestServer.waitFor("the article", () -> title.getText().length() > 0);

        WebView body = shell.get().findViewById(R.id.activity_article_detail_web_view);
        shadowOf(body).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        // WebView hands its own long press to its engine, which raises the view's listener
        assertTrue(shadowOf(body).getOnLongClickListener().onLongClick(body));
        // Runs the work the long press posted, so the sheet is attached before the activity is
        // recreated.
        shadowOf(Looper.getMainLooper()).idle();
        shell.recreate();
        TestServer.settle();
        DialogFragment sheet = (DialogFragment) shell.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ShareImageBottomSheetFragment).findFirst().orElseThrow();
        sheet.requireView().findViewById(R.id.fragment_bottom_sheet_save_image).performClick();
        String saved = app.getString(R.string.photo_saver_save_photo_to_album_successfully);
        // Saving ends with a toast carrying the app's success string, which the wait compares with
        // the latest toast's text.
        TestServer.waitFor("the saved image", () -> saved.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void likingAndSharingAnArticleOpenedFromAPushAreRecordedOnTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestServer.settle(); // the app's start-up work would replace a session stored before it ends
        // A user name unique to this run gives an account that has not yet liked art-3, so the
        // like count must rise by exactly one.
        String token = server.issueTokenFor("detail-liker-" + System.nanoTime());
        AuthSession session = new AuthSession();
        session.authToken = token;
        // Expiry is in epoch seconds, one day ahead.
        session.tokenExpire = (int) (System.currentTimeMillis() / 1000 + 86400);
        SessionManager.getInstance(app).saveLoginInfo(session);
        WeChatSdkResponseListenerManager.open().clear(); // detail screens of earlier tests
        // The starting count is read with the same token the screen will use, so it matches the
        // button's first text.
        int likes = get(token, "api/article/readmi/resource_detail?resource_id=art-3").getAsJsonObject("resource").get("like_num").getAsInt();

        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class,
                ArticleDetailActivity.createIntent(app, "art-3")).setup().get();
        TextView button = detail.findViewById(R.id.activity_article_detail_support_button);
        // The button shows the like count, so its text equals likes once the article has loaded.
        TestServer.waitFor("the article", () -> button.getText().toString().equals(String.valueOf(likes)));
        button.performClick();
        TestServer.waitFor("the like", () -> button.getText().toString().equals(String.valueOf(likes + 1)));

        // The app's start may have refreshed the stored token meanwhile: ask with the one it holds now.
        String current = SessionManager.getInstance(app).getLoginInfo().authToken;
        JsonObject after = get(current, "api/article/readmi/resource_detail?resource_id=art-3").getAsJsonObject("resource");
        // The server must both mark the article as liked for this user and hold the raised count.
        assertTrue(after.get("is_like").getAsBoolean());
        assertEquals(likes + 1, after.get("like_num").getAsInt());

        // Sharing (the WeChat stand-in answers success) is recorded too.
        int shares = count("POST /api/user/readmi/add_share_record");
        detail.findViewById(R.id.activity_article_detail_share).performClick();
        TestServer.waitFor("the share record", () -> count("POST /api/user/readmi/add_share_record") == shares + 1);
    }

    @Test
    public void videoDetailSetsThePlayersSourceToTheServersUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric starts with no active network unless one is set; a connected Wi-Fi
        // connection is put in place before the screen opens.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        JsonObject video = get(null, "api/video/readmi/resource_detail?resource_id=vid-2").getAsJsonObject("resource");

        ActivityController<VideoDetailActivity> page = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent(app, VideoDetailActivity.class).putExtra("resource_id", "vid-2")).setup();
        VideoDetailActivity detail = page.get();
        CustomReadingVideoPlayer player = detail.findViewById(R.id.activity_video_detail_video_player);
        // The player's data source is set only after the detail reply arrives, so it stays null
        // until then.
        TestServer.waitFor("the video", () -> player.jzDataSource != null);
        assertEquals(video.get("url").getAsString(), player.jzDataSource.getCurrentUrl());
        TextView nickname = detail.findViewById(R.id.activity_video_detail_user_nickname);
        assertEquals(video.get("nickname").getAsString(), nickname.getText().toString());

        // On Wi-Fi the player starts by itself a second later, and the page shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_video_detail_nested_scroll_view).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.activity_video_detail_loading).getVisibility());
        assertTrue(player.isCurrentPlay());

        // back releases the player; another video then starts with its own url, and back again
        back(page);
        String other = get(null, "api/video/readmi/resource_detail?resource_id=vid-1").getAsJsonObject("resource").get("url").getAsString();
        ActivityController<VideoDetailActivity> next = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent(app, VideoDetailActivity.class).putExtra("resource_id", "vid-1")).setup();
        CustomReadingVideoPlayer second = next.get().findViewById(R.id.activity_video_detail_video_player);
        TestServer.waitFor("the second video", () -> second.jzDataSource != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(second.isCurrentPlay());
        // The media manager holds one current url; after the first page was released it must now
        // be the second video's.
        assertEquals(other, JZMediaManager.getCurrentUrl());
        back(next);
    }

    /** Back on a page as a user presses it: the page finishes and is destroyed. */
    private static void back(ActivityController<? extends Activity> page) {
        page.get().onBackPressed();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
    }

    @Test
    public void aMissingResourceShowsTheNoDataView() {
        Application app = RuntimeEnvironment.getApplication();
        // The two ids are ones the server has no resource for, so each screen takes its failure
        // path.
        Activity article = Robolectric.buildActivity(ArticleDetailActivity.class,
                ArticleDetailActivity.createIntent(app, "art-gone")).setup().get();
        Activity video = Robolectric.buildActivity(VideoDetailActivity.class,
                VideoDetailActivity.createIntent(app, "vid-gone")).setup().get();
        for (Activity detail : new Activity[] {article, video}) {
            View noData = detail.findViewById(R.id.common_no_data_container);
            // Each screen fails with its own request, so the wait runs once per activity.
            TestServer.waitFor("the failure", () -> noData.getVisibility() == View.VISIBLE);
        }
        assertEquals(View.GONE, article.findViewById(R.id.activity_article_detail_loading).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.activity_video_detail_loading).getVisibility());
        // no made-up title, author or counts stand around it
        for (int id : new int[] {R.id.activity_article_detail_title, R.id.activity_article_detail_user_nickname,
                R.id.activity_article_detail_view_count, R.id.activity_article_detail_support_count}) {
            // Each text field must stay empty, so no default or placeholder value fills the failed
            // screen.
            assertEquals("", ((TextView) article.findViewById(id)).getText().toString());
        }
        assertEquals("", ((TextView) video.findViewById(R.id.activity_video_detail_user_nickname)).getText().toString());
    }

    private static int count(String request) {
        // The list is locked while it is streamed, so the count is taken over one consistent view
        // of it.
        synchronized (server.requests) {
            return (int) server.requests.stream().filter(request::equals).count();
        }
    }

    private static JsonObject get(String token, String path) throws Exception {
        Request.Builder request = new Request.Builder().url("http://127.0.0.1:" + server.port() + "/" + path);
        if (token != null) {
            request.header("Auth-Token", token);
        }
        // The call runs synchronously on the test thread, and try-with-resources closes the
        // response after its body has been read.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            // A reply whose c is not 0 fails the test with the whole reply as the message; on
            // success only the d object is returned.
            assertEquals(reply.toString(), 0, reply.get("c").getAsInt());
            return reply.getAsJsonObject("d");
        }
    }
}
