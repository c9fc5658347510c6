/*
 * Drives MainActivity's Me tab under Robolectric against a local test server: each case seeds its
 * data straight over HTTP, then checks what the screens show and what the server holds. A test
 * signs in a new user by writing a session into SessionManager, builds MainActivity, clicks the Me
 * tab and reaches each screen through open, which clicks an entry and builds the activity that the
 * click recorded. The HTTP helpers share the static server and the instance token, so signIn must
 * run before any upload or album call. The view helpers walk the decor view tree for shown text,
 * list rows and showing dialog fragments.
 */
package com.weldalor.readmi.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.weldalor.readmi.R;
import com.weldalor.readmi.model.AuthSession;
import com.weldalor.readmi.photo.PhotoAlbumPrefs;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.testing.TestServer;
import com.weldalor.readmi.ui.activity.MainActivity;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.ReplacementServer;

/** The Me tab and the user's own content, reached from MainActivity's Me tab. */
@RunWith(RobolectricTestRunner.class)
public class MyContentTest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Started once for the class; url builds every request address from its port, and the
     * load-more test reads its requests list as entries of the form "GET /path".
     */
    private static ReplacementServer server;
    /**
     * Counts sign-ins across the whole class; with nanoTime it keeps each test's user name
     * distinct.
     */
    private static int users;
    /**
     * Set by signIn and sent by send as the Auth-Token header, so every HTTP helper acts as the
     * user that signIn last created.
     */
    private String token;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    @Before
    public void noLeftoverSession() {
        TestServer.settle();
        // Drops any session an earlier test saved, so each test is signed out until it calls
        // signIn itself.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).clearLoginData();
    }

    @Test
    public void myAlbumsListTheUsersAlbumsChangeVisibilityAndDelete() {
        signIn();
        String first = createAlbum("第一本", uploadPhotos(1));
        // One photo plus two photos gives the Me tab's counts of 2 albums and 3 photos that are
        // waited for below.
        String second = createAlbum("第二本", uploadPhotos(2));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_activity_main_bottom_navigation_bar_me).performClick();
        TestServer.waitFor("the Me tab's counts",
                () -> "2".equals(text(main, R.id.my_album_number)) && "3".equals(text(main, R.id.my_photo_number)));

        FragmentActivity albums = open(main, R.id.card_album);
        TestServer.waitFor("my albums", () -> rowsWithText(albums, "第二本") == 1 && rowsWithText(albums, "第一本") == 1);

        // visibility of the newest album: public -> hidden from the home page
        row(albums, "第二本").findViewById(R.id.my_photo_album_list_item_delete).performClick();
        // The row's delete button opens this bottom sheet, which offers both the visibility toggle
        // and deletion.
        View sheet = dialogView(albums, "BottomPublicFragment");
        ((TextView) sheet.findViewById(R.id.fragment_bottom_public_visible)).performClick();
        // The album starts public, so after the toggle is_public must read false on the server.
        TestServer.waitFor("update_role", () -> !album(second).get("is_public").getAsBoolean());
        // The untouched album stays public, which shows that the update reached only the tapped
        // album.
        assertTrue(album(first).get("is_public").getAsBoolean());

        // delete the first album, confirmed
        TestServer.waitFor("the first sheet closed", () -> findDialog(albums, "BottomPublicFragment") == null);
        TestServer.waitFor("the refreshed list", () -> row(albums, "第一本") != null);
        row(albums, "第一本").findViewById(R.id.my_photo_album_list_item_delete).performClick();
        dialogView(albums, "BottomPublicFragment").findViewById(R.id.fragment_bottom_public_delete).performClick();
        // Deletion needs this second confirmation; without the click no delete request is sent.
        dialogView(albums, "ConfirmDialog").findViewById(R.id.tv_sure).performClick();
        TestServer.waitFor("delete_album", () -> album(first) == null);
        // The server drops the album first, then the screen must refresh to a list without its
        // row.
        TestServer.waitFor("the list without it", () -> rowsWithText(albums, "第一本") == 0);
        assertEquals(1, rowsWithText(albums, "第二本"));
    }

    @Test
    public void submittingAnAlbumPutsItInTheSquare() {
        signIn();
        String id = createAlbum("投稿相册", uploadPhotos(1));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_activity_main_bottom_navigation_bar_me).performClick();
        FragmentActivity submissions = open(main, R.id.card_square_album);
        // A new user has no submissions, so the empty-state container with its select button is
        // shown.
        TestServer.waitFor("no submissions yet",
                () -> submissions.findViewById(R.id.activity_submission_album_no_data_container).isShown());
        submissions.findViewById(R.id.submission_no_data_select).performClick();

        // The select button started an activity; startNext builds it from the recorded intent.
        FragmentActivity select = startNext(submissions);
        TestServer.waitFor("my albums to pick from", () -> row(select, "投稿相册") != null);
        row(select, "投稿相册").findViewById(R.id.select_my_photo_album_list_item_publish).performClick();
        View dialog = dialogView(select, "PublishDialog");
        ((EditText) dialog.findViewById(R.id.fragment_publish_edit)).setText("周末的照片");
        dialog.findViewById(R.id.fragment_publish_button).performClick();
        // The picking screen finishes only after the submission, so isFinishing marks the end of
        // the request.
        TestServer.waitFor("submit_square_album", select::isFinishing);

        // Page 1 with 100 rows holds every submission these tests make, so contains sees the new
        // one.
        JsonArray square = call("GET", "api/square/readmi/square_album_list?p=1&page_size=100", null)
                .getAsJsonObject("d").getAsJsonArray("rows");
        assertTrue(contains(square, a -> id.equals(a.get("album_id").getAsString())));
    }

    @Test
    public void myPhotosShowTheUploadedPhotosByDay() {
        signIn();
        List<Integer> photos = uploadPhotos(3);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_activity_main_bottom_navigation_bar_me).performClick();
        FragmentActivity myPhotos = open(main, R.id.card_photo);
        androidx.recyclerview.widget.RecyclerView grid = myPhotos.findViewById(R.id.activity_photo_recyclerview);
        // The grid holds one day header plus one cell per photo: 1 + 3 = 4 items.
        TestServer.waitFor("my photos", () -> grid.getAdapter().getItemCount() == 1 + photos.size());
        // Measuring and laying out at 1080 by 1920 creates the child views, so getChildAt(0) below
        // is not null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // All photos were uploaded today, so the first child is the day header, titled with the
        // ISO date from LocalDate.toString, such as 2024-05-01.
        assertEquals(LocalDate.now().toString(), ((TextView) grid.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void theHybridListsShowWhatWasLikedViewedAndCollected() {
        signIn();
        String album = createAlbum("点赞过的相册", uploadPhotos(1));
        // art-2 and vid-2 are ids the server already holds; the titles looked for below belong to
        // those records.
        call("POST", "api/user/readmi/update_like_record", "{\"resource_type\":3,\"resource_id\":\"" + album + "\",\"is_like\":1}");
        call("POST", "api/user/readmi/add_browse_record", "{\"resource_type\":2,\"resource_id\":\"art-2\"}");
        call("POST", "api/user/readmi/update_favorite", "{\"type\":1,\"id\":\"vid-2\",\"is_favour\":true}");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_activity_main_bottom_navigation_bar_me).performClick();

        FragmentActivity liked = open(main, R.id.fragment_me_my_supported_item);
        TestServer.waitFor("the liked album", () -> hasText(liked, "点赞过的相册"));

        FragmentActivity viewed = open(main, R.id.fragment_me_my_viewed_item);
        // Tab 1 is where the viewed article is expected; hasText matches only shown views, so the
        // tab must be selected first.
        selectTab(viewed, 1);
        TestServer.waitFor("the viewed article", () -> hasText(viewed, "给家人做一本电子相册"));

        FragmentActivity collected = open(main, R.id.fragment_me_my_collection_item);
        selectTab(collected, 2);
        TestServer.waitFor("the collected video", () -> hasText(collected, "手机拍星空"));
        // Liking is not collecting, so the liked album must not show among the collected items.
        assertFalse(hasText(collected, "点赞过的相册"));
    }

    @Test
    public void tappingHomeAndLeavingBeforeTheMeTabsAnswersArriveIsToldNotCrashed() {
        signIn();
        createAlbum("新相册", uploadPhotos(1));
        // With the new-album flag set, the Me tab has a second answer to wait for besides the
        // profile.
        PhotoAlbumPrefs.setNewPhotoAlbum(RuntimeEnvironment.getApplication(), true);
        ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = shell.get();
        TestServer.whileAnswersWait(() -> {
            main.findViewById(R.id.menu_activity_main_bottom_navigation_bar_me).performClick();
            // Runs the Me tab's start-up on the main looper while its answers are still held back.
            shadowOf(Looper.getMainLooper()).idle();
            // no profile is cached yet: the home page can't be named
            main.findViewById(R.id.fragment_me_home).performClick();
            // The home activity starts even though it has no profile to show, and it is expected
            // to finish at once with a toast.
            FragmentActivity home = startNext(main);
            assertTrue(home.isFinishing());
            assertEquals("当前用户主页不可访问", ShadowToast.getTextOfLatestToast());
            // MainActivity is destroyed while the Me tab's requests are still unanswered.
            shell.pause().stop().destroy();
        });
        // the profile and the new album's tip answer a Me tab that has left
        TestServer.settle();
    }

    @Test
    public void myPhotosThatCannotLoadShowTheExceptionView() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_activity_main_bottom_navigation_bar_me).performClick();
        // Lets the Me tab's own loads finish while the server can still be reached, so only the
        // photo list meets the outage.
        TestServer.settle();
        TestServer.whileUnreachable(() -> {
            FragmentActivity myPhotos = open(main, R.id.card_photo);
            TestServer.waitFor("the exception view",
                    () -> myPhotos.findViewById(R.id.common_exception_container).isShown());
        });
    }

    @Test
    public void aLoadMoreOfMyPhotosThatTheServerRefusesStopsLoading() {
        signIn();
        uploadPhotos(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_activity_main_bottom_navigation_bar_me).performClick();
        FragmentActivity myPhotos = open(main, R.id.card_photo);
        androidx.recyclerview.widget.RecyclerView grid = myPhotos.findViewById(R.id.activity_photo_recyclerview);
        // Two items: one day header and the single uploaded photo.
        TestServer.waitFor("my photos", () -> grid.getAdapter().getItemCount() == 2);

        // signed out elsewhere: the next page is answered with a non-zero code
        call("POST", "api/auth/mobile/logout", "{}");
        SmartRefreshLayout layout = myPhotos.findViewById(R.id.activity_photo_list_swipe_refresh);
        // Marks where this load-more's requests begin, so the check below ignores earlier
        // photo_list calls.
        int before = server.requests.size();
        // A delay of 0 starts the load-more at once.
        layout.autoLoadMore(0);
        TestServer.waitFor("the load-more to end", () -> {
            // Each poll moves the main looper 500 ms ahead so the layout's timed state changes can
            // finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return layout.getState() == RefreshState.None
                    && server.requests.subList(before, server.requests.size()).contains("GET /api/user/readmi/photo_list");
        });
        // A refused page adds nothing, so the grid still holds its header and one photo.
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    // ------------------------------------------------------------------ helpers

    /** A new user of its own, stored as the app stores a session after login. */
    private void signIn() {
        // A new user name for each call; the counter and nanoTime keep names unique even across
        // test runs.
        token = server.issueTokenFor("me-content-user-" + (++users) + "-" + System.nanoTime());
        AuthSession auth = new AuthSession();
        auth.authToken = token;
        // Expiry in epoch seconds: now plus one hour, for example 1700000000 + 3600 = 1700003600.
        auth.tokenExpire = (int) (System.currentTimeMillis() / 1000) + 3600;
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).saveLoginInfo(auth);
        // No profile is stored, so screens that need a cached profile have none; the home-page
        // test depends on this.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).saveUserInfo(null);
    }

    /** Uploads images as the app's uploader does (multipart, photo_files) and returns their ids. */
    private List<Integer> uploadPhotos(int count) {
        // Every image goes in a part named photo_files, so one request uploads all of them.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < count; i++) {
            body.addFormDataPart("photo_files", "p" + i + ".jpg",
                    RequestBody.create(MediaType.parse("image/jpeg"), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) i}));
        }
        JsonObject reply = send(new Request.Builder().url(url("api/photo/app/add_photo")).post(body.build()));
        List<Integer> ids = new ArrayList<>();
        // Ids come back in the order of the reply's photo_list.
        for (JsonElement p : reply.getAsJsonObject("d").getAsJsonArray("photo_list")) {
            ids.add(p.getAsJsonObject().get("photo_id").getAsInt());
        }
        return ids;
    }

    private String createAlbum(String title, List<Integer> photoIds) {
        StringBuilder ids = new StringBuilder();
        // Joins the ids with commas: [4, 5] becomes "4,5", and an empty list gives "".
        for (int id : photoIds) ids.append(ids.length() == 0 ? "" : ",").append(id);
        JsonObject reply = call("POST", "api/album/readmi/update_album",
                "{\"photo_ids\":\"" + ids + "\",\"title\":\"" + title + "\"}");
        return reply.getAsJsonObject("d").get("album_id").getAsString();
    }

    /** The album as album_list shows it to its owner, or null when it is gone. */
    private JsonObject album(String id) {
        // Only the first page of 100 rows is searched, so an album further down would read as
        // deleted.
        JsonArray rows = call("GET", "api/album/readmi/album_list?p=1&page_size=100", null)
                .getAsJsonObject("d").getAsJsonArray("rows");
        for (JsonElement a : rows) {
            if (id.equals(a.getAsJsonObject().get("album_id").getAsString())) return a.getAsJsonObject();
        }
        return null;
    }

    private JsonObject call(String method, String path, String json) {
        return send(new Request.Builder().url(url(path))
                .method(method, json == null ? null : RequestBody.create(JSON, json)));
    }

    private JsonObject send(Request.Builder request) {
        // try-with-resources closes the response, and with it the body, after each call.
        try (Response response = new OkHttpClient().newCall(request.header("Auth-Token", token).build()).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            // Any reply whose c is not 0 fails the test, and the whole reply becomes the failure
            // message.
            assertEquals(reply.toString(), 0, reply.get("c").getAsInt());
            return reply;
        } catch (IOException e) {
            // Turns IOException into a test failure, so the callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    private static String url(String path) {
        return "http://127.0.0.1:" + server.port() + "/" + path;
    }

    private static boolean contains(JsonArray rows, Predicate<JsonObject> p) {
        for (JsonElement e : rows) if (p.test(e.getAsJsonObject())) return true;
        return false;
    }

    /** Clicks an entry of the Me tab and starts the screen it opens. */
    private static FragmentActivity open(MainActivity main, int entry) {
        // The Me tab's entries may not exist right after the tab click, so the click waits for the
        // view.
        TestServer.waitFor("the Me tab", () -> main.findViewById(entry) != null);
        main.findViewById(entry).performClick();
        return startNext(main);
    }

    private static FragmentActivity startNext(Activity from) {
        // Robolectric hands back the next recorded start intent and forgets it; when no activity
        // was started this is null and the next line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends FragmentActivity> type =
                    (Class<? extends FragmentActivity>) Class.forName(next.getComponent().getClassName());
            // setup creates, starts and resumes the activity with the intent it was started with.
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a tab once the screen has settled (its tab bar styles itself 100 ms after start). */
    private static void selectTab(FragmentActivity activity, int index) {
        // 200 ms is longer than the tab bar's 100 ms styling delay, so the tap is not undone by
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TabLayout tabs = activity.findViewById(R.id.common_top_tab_bar);
        tabs.getTabAt(index).view.performClick();
        // Lets the chosen tab load and show its list before the caller looks for text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The shown dialog fragment whose class has this simple name, its view. */
    private static View dialogView(FragmentActivity activity, String simpleName) {
        TestServer.waitFor(simpleName, () -> findDialog(activity, simpleName) != null);
        // The dialog's decor view holds the fragment's content, so callers can find its buttons by
        // id.
        return findDialog(activity, simpleName).getDialog().getWindow().getDecorView();
    }

    private static DialogFragment findDialog(FragmentActivity activity, String simpleName) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getClass().getSimpleName().equals(simpleName)
                    && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Null when the view does not exist yet, so a polled condition reads false instead of
        // throwing.
        return view == null ? null : view.getText().toString();
    }

    /** The list row (a direct child of a RecyclerView) that shows this text. */
    private static View row(Activity activity, String text) {
        List<View> rows = new ArrayList<>();
        collectRows(activity.getWindow().getDecorView(), text, rows);
        // The first match in tree order, or null when no shown row holds the text.
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static int rowsWithText(Activity activity, String text) {
        List<View> rows = new ArrayList<>();
        collectRows(activity.getWindow().getDecorView(), text, rows);
        return rows.size();
    }

    private static void collectRows(View view, String text, List<View> out) {
        // Only direct children of a RecyclerView count as rows; the search does not go further
        // into a row.
        if (view instanceof androidx.recyclerview.widget.RecyclerView) {
            ViewGroup list = (ViewGroup) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                // Hidden rows are skipped, so rows of a list that is off screen are not counted.
                if (list.getChildAt(i).isShown() && hasText(list.getChildAt(i), text)) out.add(list.getChildAt(i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectRows(((ViewGroup) view).getChildAt(i), text, out);
        }
    }

    /** Lets a frame pass (lists lay out their new rows), then looks for the text on screen. */
    private static boolean hasText(Activity activity, String text) {
        // 20 ms of main-looper time lets lists bind and lay out new rows before the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return hasText(activity.getWindow().getDecorView(), text);
    }

    private static boolean hasText(View view, String text) {
        // A hidden view hides its whole subtree, so text on unselected tabs or closed screens
        // never matches.
        if (!view.isShown()) return false;
        // The whole text must match; a TextView that holds more than the string does not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
