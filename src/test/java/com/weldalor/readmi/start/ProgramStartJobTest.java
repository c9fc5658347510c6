/*
 * Tests the program's start. A start refreshes the stored token and reports the device once per
 * day, gated by time stamps kept in prefs, and clears an expired session without refreshing it. A
 * deep link resolves to the splash screen, which forwards to the main shell, which opens the
 * album. The main shell switches tabs, keeps its tab fragments through recreation and leaves only
 * on a second back press. Requests are counted in the server's shared log against counts taken
 * beforehand. Started activities are read in order from the application's shadow.
 */
package com.weldalor.readmi.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.weldalor.readmi.R;
import com.weldalor.readmi.model.AuthSession;
import com.weldalor.readmi.module.config.AppConfig;
import com.weldalor.readmi.photo.PhotoAlbumPrefs;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.testing.TestServer;
import com.weldalor.readmi.testing.Views;
import com.weldalor.readmi.ui.activity.MainActivity;
import com.weldalor.readmi.ui.activity.PhotoAlbumActivity;
import com.weldalor.readmi.ui.activity.SplashActivity;
import com.weldalor.readmi.ui.fragment.ContentTabFragment;
import com.weldalor.readmi.ui.fragment.CreatePhotoAlbumFragment;
import com.weldalor.readmi.ui.fragment.MeFragment;
import com.weldalor.readmi.util.PreferenceStore;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import backend.ReplacementServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/**
 * The program's start: the application's set-up, the launcher and deep link, the main shell.
 *
 * Robolectric creates the application (and so runs the start once) before each test, with whatever
 * the app's prefs singleton holds. A test that needs a start "with a stored session" therefore waits
 * for that start to finish, stores the session, and starts again the way a new process does:
 * Application.onCreate, which the Tinker stand-in forwards to the ApplicationLike's onCreate. The
 * prefs stay as stored, so a further onCreate is "a second start the same day".
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStartJobTest {
    /**
     * Exact log entries counted for the refresh and the device report.
     */
    private static final String REFRESH = "GET /api/auth/mobile/refresh_token";
    private static final String REPORT = "POST /api/client/readmi/report";
    /**
     * Set once before the tests run; its request log holds every test's calls.
     */
    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    @Test
    public void startWithStoredSessionRefreshesTokenAndReportsDeviceOncePerDay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestServer.settle();
        // Nothing has gone out today yet; a session of a user of this test is stored.
        PreferenceStore prefs = PreferenceStore.getInstance(app);
        // Without these stamps the next start treats today as not done yet; removing the uuid lets
        // the non-null check below show that this start wrote one.
        prefs.remove2("last_refresh_time");
        prefs.remove2("last_report_time");
        prefs.remove2("device_uuid");
        String token = server.issueTokenFor("start-" + System.nanoTime());
        // Expiry one day ahead, in seconds since the epoch.
        store(app, token, System.currentTimeMillis() / 1000 + 86400);
        int refreshes = count(REFRESH);
        int reports = count(REPORT);

        // The first start must send exactly one refresh and one report.
        app.onCreate();
        TestServer.settle();
        String refreshed = SessionManager.getInstance(app).getLoginInfo().authToken;
        assertEquals(refreshes + 1, count(REFRESH));
        assertEquals(reports + 1, count(REPORT));
        assertNotNull(AppConfig.getDeviceUuid(app));
        assertNotEquals(token, refreshed);
        // The server answers code 401 for the old token and 0 for the refreshed one.
        assertEquals(401, userInfoCode(token));
        assertEquals(0, userInfoCode(refreshed));

        // A second start the same day sends nothing and keeps the refreshed token.
        app.onCreate();
        TestServer.settle();
        assertEquals(refreshes + 1, count(REFRESH));
        assertEquals(reports + 1, count(REPORT));
        assertEquals(refreshed, SessionManager.getInstance(app).getLoginInfo().authToken);

        // A launcher start with a valid session goes straight to the main screen.
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredSessionIsClearedAtStartAndNotRefreshed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestServer.settle();
        // Only the refresh stamp is removed, so the expiry alone must stop the refresh.
        PreferenceStore.getInstance(app).remove2("last_refresh_time");
        // Expired 60 seconds ago.
        store(app, server.issueTokenFor("start-expired-" + System.nanoTime()), System.currentTimeMillis() / 1000 - 60);
        int refreshes = count(REFRESH);

        app.onCreate();
        TestServer.settle();
        assertNull(SessionManager.getInstance(app).getLoginInfo());
        assertFalse(SessionManager.getInstance(app).isLoggedIn());
        // No refresh request goes out for the cleared session.
        assertEquals(refreshes, count(REFRESH));
    }

    @Test
    public void deepLinkOpensTheAlbum() {
        Application app = RuntimeEnvironment.getApplication();
        // With the photo permission granted, no permission request is queued among the started
        // activities read below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("readmi://open?jump_type=1&photo_album_id=20001&photo_album_type=2"));
        // The manifest must route the readmi scheme to the splash screen.
        assertEquals(SplashActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        // a jump type the app does not know opens the main screen, as jump_type 0 does
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("readmi://open?jump_type=7"))).setup();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Robolectric.buildActivity(SplashActivity.class, link).setup();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main shell reads the forwarded link and starts the album with the id and type from
        // the query.
        ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent album = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("20001", album.getStringExtra("photo_album_id"));
        assertEquals(2, album.getIntExtra("photo_album_type", 0));
        int details = count("GET /api/album/readmi/album_detail");
        // The album is built so that its detail request actually goes out.
        ActivityController<PhotoAlbumActivity> screen = Robolectric.buildActivity(PhotoAlbumActivity.class, album).setup();
        TestServer.waitFor("the album's detail", () -> count("GET /api/album/readmi/album_detail") > details);
        // Closed again, so that its broadcast receivers hear no later test.
        screen.pause().stop().destroy();
        shell.pause().stop().destroy();
    }

    @Test
    public void tabsSwitchAndBackTwiceLeaves() {
        Application app = RuntimeEnvironment.getApplication();
        // A closed album from a push asked for the article tab (photo.PhotoAlbumPrefs).
        PhotoAlbumPrefs.setPushIndexTabSelect(app, 2);
        // The stored index 2 must select the third tab and then be reset to 0.
        ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        MainActivity main = shell.get();
        // The tab bar selects its tab 100 ms after it is styled (host.tab.TabBarPage).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Checked after the 200 ms idle, once the delayed tab selection has run.
        assertShown(main, ContentTabFragment.class);
        assertEquals(2, Views.find(main.getWindow().getDecorView(), TabLayout.class).getSelectedTabPosition());
        // The stored index is used once and is then reset to 0.
        assertEquals(0, PreferenceStore.getInstance(app).preferences.getInt("push_index_tab_select", 0));
        // The first start asks for the photo permission through PermissionHelper.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());

        // Each tap is followed by an idle, so the fragment transaction commits before visibility
        // is checked.
        main.findViewById(R.id.menu_activity_main_bottom_navigation_bar_create_photo_album).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(main, CreatePhotoAlbumFragment.class);
        main.findViewById(R.id.menu_activity_main_bottom_navigation_bar_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(main, MeFragment.class);
        main.findViewById(R.id.menu_activity_main_bottom_navigation_bar_index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(main, ContentTabFragment.class);

        // recreated (a configuration change): the restored tabs are reused, not added again
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES); // no request left pending
        // Recreation here models a configuration change, with restored fragments.
        shell.recreate();
        main = shell.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one home tab fragment may exist after recreation.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ContentTabFragment).count());
        main.findViewById(R.id.menu_activity_main_bottom_navigation_bar_me).performClick();
        // Lets the "me" tab's requests finish before its visibility is checked.
        TestServer.settle();
        assertShown(main, MeFragment.class);

        // The first back press only shows the confirmation toast and starts nothing; the second
        // starts the home screen.
        main.onBackPressed();
        assertEquals(app.getString(R.string.activity_main_quit_app_confirm_copywriting), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());
        main.onBackPressed();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // Destroyed so the shell outlives no test.
        shell.pause().stop().destroy();
    }

    /** The tab's fragment is the one visible in the content container; the others are hidden. */
    private static void assertShown(MainActivity main, Class<? extends Fragment> tab) {
        // Each fragment in the content container is visible exactly when it is of the tab's class;
        // the class name labels a failure.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.activity_base_content_container) {
                assertEquals(f.getClass().getSimpleName(), tab.isInstance(f), f.isVisible());
            }
        }
        // The tab's fragment must also be found by its simple class name as tag, and be visible.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(tab.getSimpleName()).isVisible());
    }


    private static void store(Application app, String token, long expire) {
        AuthSession session = new AuthSession();
        session.authToken = token;
        // Expiry is stored as int seconds.
        session.tokenExpire = (int) expire;
        SessionManager.getInstance(app).saveLoginInfo(session);
    }

    private static int count(String request) {
        // Holds the log's monitor while streaming over it, as the shared counter in
        // InteractionTest does.
        synchronized (server.requests) {
            return (int) server.requests.stream().filter(request::equals).count();
        }
    }

    private static int userInfoCode(String token) throws Exception {
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.port() + "/api/user/readmi/info")
                .header("Auth-Token", token).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Returns the reply's "c" code: 0 for a valid token, 401 for a replaced one.
            return new JSONObject(response.body().string()).getInt("c");
        }
    }
}
