/*
 * Drives MainActivity's home tab under Robolectric against a local ReplacementServer and checks
 * each feed against what the server itself returns. The tests use the square album list, the video
 * and article lists, the banner and popup ads, the notification guidance dialog, and the empty and
 * failing back-end states. Expected data is fetched first over plain HTTP through call; then home
 * builds the activity. settle and view advance the main looper until a condition holds, and bound
 * reads titles by binding fresh view holders. Login state lives in the SessionManager singleton,
 * so signOut clears it after every test.
 */
package com.weldalor.readmi.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.weldalor.readmi.R;
import com.weldalor.readmi.model.AuthSession;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.testing.TestServer;
import com.weldalor.readmi.testing.Views;
import com.weldalor.readmi.ui.activity.AdActivity;
import com.weldalor.readmi.ui.activity.ArticleDetailActivity;
import com.weldalor.readmi.ui.activity.MainActivity;
import com.weldalor.readmi.ui.activity.PhotoAlbumActivity;
import com.weldalor.readmi.ui.activity.VideoDetailActivity;
import com.weldalor.readmi.ui.fragment.PhotoAlbumFragment;
import com.weldalor.readmi.ui.fragment.PublicAlbumListFragment;
import com.weldalor.readmi.ui.fragment.VideoListFragment;
import com.weldalor.readmi.util.PreferenceStore;
import com.youth.banner.Banner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.ReplacementServer;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home tab's feeds (album square, videos, articles) and the ad landing page, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedsTest {
    /**
     * Body type for the JSON posts that submitToSquare sends.
     */
    private static final MediaType JSON = MediaType.get("application/json");
    /**
     * One client shared by every call to the test server.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * Started once for the class; each request URL is built from its port.
     */
    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() {
        // The server stays up for all tests in the class, so server data such as square albums
        // carries over from one test to the next.
        server = TestServer.start();
    }

    /** Sessions live in the app's prefs singleton, which outlives the test: leave none behind. */
    @After
    public void signOut() {
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).clearLoginData();
    }

    @Test
    public void squareFeedShowsTheServersAlbumsAndLoadsTheNextPage() throws Exception {
        // Any signed-in author can submit to the square, and a fixed name keeps the albums under
        // one user.
        String token = server.issueTokenFor("feed-square-author");
        // Tops the square up until page 2 has rows: with a total of 4, albums 4 to 10 are
        // submitted, seven in all, for 11. With a total above 10, nothing is added.
        for (int i = get("api/square/readmi/square_album_list?p=1&page_size=10").get("total").getAsInt(); i <= 10; i++) {
            submitToSquare(token, "广场相册 " + i);
        }
        // Both pages are read from the server before the app starts, so the expected titles match
        // the server's order.
        List<String> page1 = titles(get("api/square/readmi/square_album_list?p=1&page_size=10"));
        List<String> page2 = titles(get("api/square/readmi/square_album_list?p=2&page_size=10"));

        RecyclerView list = squareList(home());
        // Position 0 of the square adapter is the banner row, hence the extra 1.
        settle("the first page", () -> list.getAdapter().getItemCount() == 1 + page1.size());
        assertEquals(page1, albumTitles(list));

        ((SmartRefreshLayout) list.getParent()).autoLoadMore();
        settle("the second page", () -> list.getAdapter().getItemCount() == 1 + page1.size() + page2.size());
        List<String> both = new ArrayList<>(page1);
        both.addAll(page2);
        assertEquals(both, albumTitles(list));
    }

    @Test
    public void collectingASquareAlbumIsSavedAndATapOpensIt() throws Exception {
        TestServer.settle(); // the app's start-up work would replace a session stored before it ends
        AuthSession session = new AuthSession();
        // nanoTime keeps each collector new, so the album starts out not collected by this user.
        session.authToken = server.issueTokenFor("feed-collector-" + System.nanoTime());
        // Expiry is in Unix seconds, one day (86400 s) ahead, so the app treats the session as
        // valid.
        session.tokenExpire = (int) (System.currentTimeMillis() / 1000 + 86400);
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).saveLoginInfo(session);
        MainActivity main = home();
        RecyclerView list = squareList(main);
        // Position 1 is the first album, just after the banner row, so it matches the server's
        // rows[0].
        settle("the square", () -> list.findViewHolderForAdapterPosition(1) != null);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        TextView collect = row.findViewById(R.id.photo_album_list_item_collect);
        // Waiting for the label to read collected means the app has had its reply; only then is
        // the server asked.
        collect.performClick();
        settle("the favourite", () -> collect.getText().toString().equals(main.getString(R.string.common_collected)));

        // The app's start may have refreshed the stored token meanwhile: ask with the one it holds now.
        String token = SessionManager.getInstance(main).getLoginInfo().authToken;
        JsonObject first = call(token, "api/square/readmi/square_album_list?p=1&page_size=10", null)
                .getAsJsonArray("rows").get(0).getAsJsonObject();
        // The server must report the first album as favoured by the same user.
        assertTrue(first.get("is_favour").getAsBoolean());
        // A tap on the row itself, not its collect button, opens the album screen.
        row.performClick();
        Intent started = nextStarted(main);
        assertEquals(PhotoAlbumActivity.class.getName(), started.getComponent().getClassName());
        // The album's id reaches the screen through the photo_album_id extra.
        assertEquals(first.get("album_id").getAsString(), started.getStringExtra("photo_album_id"));
    }

    @Test
    public void bannerWithUrlOpensTheAdPageWhichLoadsIt() throws Exception {
        JsonArray banners = get("api/ad/readmi/ad_list?position=index_banner").getAsJsonArray("rows");
        int index = 0;
        // Finds the first index banner whose type is url. The list must hold one, or get runs past
        // its end and the test fails.
        while (!"url".equals(banners.get(index).getAsJsonObject().get("type").getAsString())) {
            index++;
        }
        MainActivity main = home();
        RecyclerView list = squareList(main);
        // The banner is built inside the list's first row and only has pages after its ads are
        // loaded, so both are waited for.
        settle("the banner", () -> {
            Banner b = Views.find(list, Banner.class);
            return b != null && Views.find(b, ViewPager.class).getChildCount() > 0;
        });
        // The banner turns by itself: bring the url banner to the front, then tap the image shown.
        ViewPager pager = Views.find(Views.find(list, Banner.class), ViewPager.class);
        // false skips the scroll animation, so the page is in place before the scan below.
        pager.setCurrentItem(index, false);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The child whose left edge sits at the pager's scroll offset is the page on screen,
            // and only that one is tapped.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }

        Intent started = nextStarted(main);
        assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
        // The intent is started by hand, since Robolectric only records it.
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, started).setup().get();
        WebView web = ad.findViewById(R.id.activity_ad_web);
        // The shadow WebView records the last URL passed to it, which must be the banner's own
        // url.
        assertEquals(banners.get(index).getAsJsonObject().get("url").getAsString(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void videoFeedShowsTheServersVideosAndATapOpensTheDetail() throws Exception {
        List<String> expected = titles(get("api/video/readmi/resource_list?pos=0&page_size=10"));
        MainActivity main = home();
        RecyclerView list = feedList(main, VideoListFragment.class);
        // The video list has no banner row, so its count equals the server's rows. Its first
        // holder must also be laid out before it can be tapped.
        settle("the videos", () -> list.getAdapter().getItemCount() == expected.size()
                && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(expected, rowTitles(list));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = nextStarted(main);
        assertEquals(VideoDetailActivity.class.getName(), started.getComponent().getClassName());
        // The server is asked again for the first row's id. This relies on the list being
        // unchanged since the titles were read.
        assertEquals(get("api/video/readmi/resource_list?pos=0&page_size=10").getAsJsonArray("rows").get(0)
                .getAsJsonObject().get("id").getAsString(), started.getStringExtra("resource_id"));
    }

    @Test
    public void articleFeedShowsTheServersArticlesAndATapOpensTheDetail() throws Exception {
        JsonArray rows = get("api/article/readmi/resource_list?pos=0&page_size=10").getAsJsonArray("rows");
        MainActivity main = home();
        // Index 2 is the article tab; its fragment is looked up only after the tap.
        openTab(main, 2);
        RecyclerView list = feedList(main, PublicAlbumListFragment.class);
        settle("the articles", () -> list.getAdapter().getItemCount() == rows.size()
                && list.findViewHolderForAdapterPosition(1) != null);
        // The second row (position 1) is tapped next, so it must be laid out too.
        assertEquals(titles(rows), rowTitles(list));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = nextStarted(main);
        assertEquals(ArticleDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(rows.get(1).getAsJsonObject().get("id").getAsString(), started.getStringExtra("resource_id"));
    }

    /** The popup ad: none on the first visit, shown after its delay on the next, then not again within its interval. */
    @Test
    public void popupAdFromTheSecondVisitAndNotAgainWithinItsInterval() throws Exception {
        JsonObject popup = get("api/ad/readmi/ad_list?position=index_popup");
        PreferenceStore prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        notifications(true); // with notifications off the guidance dialog comes first
        // Clearing both keys returns the popup logic to a first visit with no pending show time.
        prefs.remove2("need_to_show_interstitial_ad");
        prefs.remove2("next_show_interstitial_ad_time");
        // Seconds the popup waits; dialogAfter waits that long plus one more second.
        int delay = popup.get("delay").getAsInt();

        // First visit: no popup, even after its delay.
        assertNull(dialogAfter(home(), delay, "InterstitialAdDialog"));
        // Popups that earlier tests' screens had pending have fired by now and may have set the time.
        prefs.remove2("next_show_interstitial_ad_time");
        // Second visit: the popup appears after its delay.
        MainActivity second = home();
        Fragment ad = dialogAfter(second, delay, "InterstitialAdDialog");
        // A tap on the popup's image opens the ad page with the first popup row's url as the url
        // extra.
        ad.getView().findViewById(R.id.dialog_interstitial_image).performClick();
        Intent started = nextStarted(second);
        assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(popup.getAsJsonArray("rows").get(0).getAsJsonObject().get("url").getAsString(), started.getStringExtra("url"));

        // Third visit, within the interval: no popup.
        assertNull(dialogAfter(home(), delay, "InterstitialAdDialog"));
    }

    /** With notifications off the guidance dialog shows on the first visit of the day only. */
    @Test
    public void notificationGuidanceShowsAtMostOnceADay() {
        notifications(false);
        try {
            // Clearing the stored time makes this visit the first of the day.
            PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).remove2("last_show_open_notification_guidance_time");
            // Delay 0 still waits one second of real time before the lookup.
            assertNotNull(dialogAfter(home(), 0, "OpenNotificationGuidanceDialog"));
            // The second visit on the same day finds no dialog.
            assertNull(dialogAfter(home(), 0, "OpenNotificationGuidanceDialog"));
        } finally {
            notifications(true); // the switch outlives the test
        }
    }

    /** A back end with no rows: the square list stays empty, the video and article tabs show "no data". */
    @Test
    public void emptyFeedsShowTheNoDataView() throws Exception {
        // A data file with empty config and ads sections gives a server with no rows.
        File data = File.createTempFile("empty-data", ".json");
        data.deleteOnExit();
        Files.writeString(data.toPath(), "{\"config\": {}, \"ads\": {}}");
        // The property is set only around start and cleared right after.
        System.setProperty("readmi.server.data", data.getPath());
        ReplacementServer empty = ReplacementServer.start(0);
        System.clearProperty("readmi.server.data");
        String base = System.getProperty("readmi.api.base");
        // Points the app's API base at the empty server; the old value is put back in finally.
        System.setProperty("readmi.api.base", "http://127.0.0.1:" + empty.port() + "/");
        try {
            // At least three requests must reach the empty server before the state views count as
            // its answer.
            assertStates(R.id.common_no_data_container, () -> empty.requests.size() >= 3);
        } finally {
            System.setProperty("readmi.api.base", base);
            empty.stop();
        }
    }

    /** No back end at all: the square list stays empty, the video and article tabs show the exception view. */
    @Test
    public void failedRequestsShowTheExceptionView() {
        // Nothing can answer, so the only wait is for both tabs to show the exception view.
        TestServer.whileUnreachable(() -> assertStates(R.id.common_exception_container, () -> true));
    }

    private void assertStates(int stateView, BooleanSupplier answered) {
        MainActivity main = home();
        // Opening tab 2 ensures the article tab's view exists along with the video tab's.
        openTab(main, 2);
        RecyclerView square = squareList(main);
        View videos = view(main, VideoListFragment.class);
        View articles = view(main, PublicAlbumListFragment.class);
        // Both tabs must show the given state view at the same moment, after the answered
        // condition holds.
        settle("both tabs' state", () -> answered.getAsBoolean()
                && videos.findViewById(stateView).getVisibility() == View.VISIBLE
                && articles.findViewById(stateView).getVisibility() == View.VISIBLE);
        for (View tab : new View[] {videos, articles}) {
            // Only the state view may show: the content and the loading spinner are hidden.
            assertEquals(View.GONE, tab.findViewById(R.id.fragment_user_base_list_content_container).getVisibility());
            assertEquals(View.GONE, tab.findViewById(R.id.fragment_user_base_list_loading).getVisibility());
        }
        // The square list has no rows at all, not even its banner row.
        assertEquals(0, square.getAdapter().getItemCount());
    }

    // ---------------------------------------------------------------- the app's screens

    private static void notifications(boolean enabled) {
        // Toggles the shadow NotificationManager; MainActivity's guidance dialog checks this
        // switch.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationsEnabled(enabled);
    }

    /**
     * The square tab's dialog with the tag, once its view has been made and seconds more have passed in real
     * time (the popup waits on a java.util.Timer; the test's own clock is Robolectric's).
     */
    private static Fragment dialogAfter(MainActivity main, int seconds, String tag) {
        // Waits for the square fragment's view, so its timer has begun before the real-time wait.
        view(main, PhotoAlbumFragment.class);
        // With a delay of 3 seconds, the end falls 4000 ms from now.
        Instant end = Instant.now().plusMillis(seconds * 1000L + 1000);
        TestServer.waitFor("the dialog's time", () -> Instant.now().isAfter(end));
        // Returns null when no dialog with that tag was added to the square fragment.
        return tab(main, PhotoAlbumFragment.class).getChildFragmentManager().findFragmentByTag(tag);
    }

    private static MainActivity home() {
        // Each call builds a fresh activity, which counts as another visit for the popup and
        // guidance logic.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // 200 ms of looper time lets start-up posts and the first layout run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return main;
    }

    /** Waits for the condition while the main looper's clock runs (layout frames, delayed posts). */
    private static void settle(String what, BooleanSupplier condition) {
        TestServer.waitFor(what, () -> {
            // Each poll moves the main looper's clock 100 ms, so delayed posts fire while waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** The next screen that the activity started, past MainActivity's request for permissions. */
    private static Intent nextStarted(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        // Permission requests show up as started intents with this action and are skipped. The
        // result is null if nothing else was started.
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        return next;
    }

    private static Fragment tab(MainActivity main, Class<? extends Fragment> type) {
        // The home tab's fragments are children of the fragment tagged ContentTabFragment.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("ContentTabFragment");
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        // view catches this error while the fragment does not exist yet and keeps waiting.
        throw new AssertionError("no " + type.getSimpleName() + " in the home tab");
    }

    private static View view(MainActivity main, Class<? extends Fragment> type) {
        settle(type.getSimpleName(), () -> {
            try {
                return tab(main, type).getView() != null;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        return tab(main, type).getView();
    }

    /** Taps the home tab's top tab at index (0 相册, 1 视频, 2 图文). */
    private static void openTab(MainActivity main, int index) {
        // The TabLayout is found anywhere inside the home tab's view.
        View home = main.getSupportFragmentManager().findFragmentByTag("ContentTabFragment").getView();
        Views.find(home, TabLayout.class).getTabAt(index).view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static RecyclerView squareList(MainActivity main) {
        // The square RecyclerView sits somewhere under the album list container, not at a fixed
        // id.
        return Views.find(view(main, PhotoAlbumFragment.class).findViewById(R.id.fragment_photo_album_list_container), RecyclerView.class);
    }

    private static RecyclerView feedList(MainActivity main, Class<? extends Fragment> type) {
        // The video and article tabs share one layout, so the same id finds either list.
        return view(main, type).findViewById(R.id.fragment_user_base_list_recycler_view);
    }

    /** The album titles that the square list binds, after its banner row. */
    private static List<String> albumTitles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Starts at 1 to skip the banner row.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            out.add(bound(list, i, R.id.photo_album_list_item_title));
        }
        return out;
    }

    private static List<String> rowTitles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(bound(list, i, R.id.activity_detail_common_item_title));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static String bound(RecyclerView list, int position, int textId) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // Creates and binds a new holder for the position instead of reading one on screen, so
        // rows outside the laid-out area can be read too.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(textId)).getText().toString();
    }


    // ---------------------------------------------------------------- the server's side

    private static List<String> titles(JsonObject page) {
        return titles(page.getAsJsonArray("rows"));
    }

    private static List<String> titles(JsonArray rows) {
        List<String> out = new ArrayList<>();
        for (JsonElement row : rows) {
            out.add(row.getAsJsonObject().get("title").getAsString());
        }
        return out;
    }

    /** Uploads a photo, makes a public album of it and submits it to the square (reviewed at once). */
    private static void submitToSquare(String token, String title) throws Exception {
        // A form upload with a three-byte file named p.png under the file field.
        RequestBody photo = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "p.png", RequestBody.create(MediaType.get("image/png"), new byte[] {1, 2, 3})).build();
        // The first id in photo_list is the new photo's id, which the album takes as its only
        // photo.
        int photoId = call(token, "api/photo/app/add_photo", photo).getAsJsonArray("photo_list").get(0)
                .getAsJsonObject().get("photo_id").getAsInt();
        JsonObject album = new JsonObject();
        album.addProperty("photo_ids", String.valueOf(photoId));
        album.addProperty("title", title);
        String albumId = call(token, "api/album/readmi/update_album", RequestBody.create(JSON, album.toString()))
                .get("album_id").getAsString();
        JsonObject submit = new JsonObject();
        submit.addProperty("album_id", albumId);
        submit.addProperty("description", title);
        // The server reviews the submission at once, so the album is in the square list straight
        // after.
        call(token, "api/square/readmi/submit_square_album", RequestBody.create(JSON, submit.toString()));
    }

    private static JsonObject get(String path) throws Exception {
        return call(null, path, null);
    }

    private static JsonObject call(String token, String path, RequestBody body) throws Exception {
        // With no token the Auth-Token header is left off, and with no body the request stays a
        // GET.
        Request.Builder request = new Request.Builder().url("http://127.0.0.1:" + server.port() + "/" + path);
        if (token != null) {
            request.header("Auth-Token", token);
        }
        if (body != null) {
            request.post(body);
        }
        try (Response response = HTTP.newCall(request.build()).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            // Any non-zero c fails the test, with the whole reply as the message; only the d
            // payload is returned.
            assertEquals(reply.toString(), 0, reply.get("c").getAsInt());
            return reply.getAsJsonObject("d");
        }
    }
}
