/*
 * Covers signing in from the Me tab through WeChatSdk, a cancelled sign-in, the settings screen's
 * notification switch and logout, and the user agreement page, with a local ReplacementServer as
 * the back end. Before each test, loggedOut resets the SDK, waits for outstanding work and clears
 * the SessionManager singleton, so every test starts signed out. Server state is checked through
 * raw HTTP calls with get, and sign-in traffic is counted from the server's request log through
 * logins.
 */
package com.weldalor.readmi.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.wrapper.WeChatSdk;
import com.weldalor.readmi.R;
import com.weldalor.readmi.model.AuthSession;
import com.weldalor.readmi.model.UserProfile;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.testing.TestServer;
import com.weldalor.readmi.ui.activity.LoginActivity;
import com.weldalor.readmi.ui.activity.MainActivity;
import com.weldalor.readmi.ui.activity.MyAlbumActivity;
import com.weldalor.readmi.ui.activity.SettingsActivity;
import com.weldalor.readmi.ui.activity.UserAgreementActivity;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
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

/** Signing in with WeChat from the Me tab, the settings screen and the agreement page. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static ReplacementServer server;
    /**
     * The app's session singleton, fetched again before each test.
     */
    private SessionManager session;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    @Before
    public void loggedOut() {
        // Resets the SDK's settings, such as the next login code, between tests.
        WeChatSdk.reset();
        session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        // Waits before clearing, so work that is still running cannot store a session after the
        // clear.
        TestServer.settle();
        session.clearLoginData();
    }

    @Test
    public void signingInFromTheMeTabStoresTheServersSessionAndProfileAndContinues() throws IOException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_activity_main_bottom_navigation_bar_me).performClick();
        TestServer.waitFor("the Me tab", () -> main.findViewById(R.id.card_album) != null);
        // The album card needs a signed-in user, so the tap starts LoginActivity for a result.
        main.findViewById(R.id.card_album).performClick();

        Intent toLogin = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        login.findViewById(R.id.activity_login_we_chat_login).performClick();
        // The profile is saved last, so once it is there the token has been stored.
        TestServer.waitFor("the stored profile", () -> session.getUserInfo() != null);

        AuthSession stored = session.getLoginInfo();
        // The stored token must be accepted by the server, and the profile must match the server's
        // data.
        JsonObject info = get("api/user/readmi/info", stored.authToken);
        assertEquals(0, info.get("c").getAsInt());
        UserProfile profile = session.getUserInfo();
        assertEquals(info.getAsJsonObject("d").get("user_id").getAsString(), profile.userId);
        assertEquals(info.getAsJsonObject("d").get("nickname").getAsString(), profile.nickname);
        assertTrue(session.isLoggedIn());
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // the Me tab continues to the screen that needed the login
        shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, null);
        assertEquals(MyAlbumActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCancelledSignInLeavesNoSession() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WeChatSdk.setNextLoginCode(WeChatSdk.CODE_CANCELLED);
        // Counts earlier login posts; the cancelled attempt must add none.
        int logins = logins();
        login.findViewById(R.id.activity_login_we_chat_login).performClick();
        String failed = login.getString(R.string.activity_login_we_chat_login_failed);
        TestServer.waitFor("the failure toast", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // Settling after the toast gives a late request time to be logged before the count.
        TestServer.settle();
        assertEquals("nothing is sent to the server", logins, logins());
        assertNull(session.getLoginInfo());
        assertFalse(session.isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void settingsSaveTheNotificationSwitchAndLogOut() throws IOException {
        String token = server.issueTokenFor("login-settings-user");
        AuthSession auth = new AuthSession();
        auth.authToken = token;
        // Unix seconds, one hour ahead.
        auth.tokenExpire = (int) (System.currentTimeMillis() / 1000) + 3600;
        session.saveLoginInfo(auth);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch notify = settings.findViewById(R.id.activity_settings_notification_switch);
        // The screen loads the profile from the server, and the switch shows its receive_notify
        // value.
        TestServer.waitFor("the settings", () -> session.getUserInfo() != null);
        assertTrue(notify.isChecked());
        notify.performClick();
        // Each poll asks the server, so the wait ends only once the change is saved there.
        TestServer.waitFor("notifications off on the server",
                () -> !get("api/user/readmi/info", token).getAsJsonObject("d").get("receive_notify").getAsBoolean());

        // opened again with notifications off, switching them on is saved too
        session.saveUserInfo(null);
        ActivityController<SettingsActivity> again = Robolectric.buildActivity(SettingsActivity.class).setup();
        Switch notify2 = again.get().findViewById(R.id.activity_settings_notification_switch);
        TestServer.waitFor("the settings", () -> session.getUserInfo() != null);
        assertFalse(notify2.isChecked());
        notify2.performClick();
        TestServer.waitFor("notifications on on the server",
                () -> get("api/user/readmi/info", token).getAsJsonObject("d").get("receive_notify").getAsBoolean());

        again.get().findViewById(R.id.activity_settings_logout).performClick();
        TestServer.waitFor("the logout", () -> session.getLoginInfo() == null);
        assertNull(session.getUserInfo());
        assertTrue(again.get().isFinishing());
        // After logout the server answers 401 to the old token.
        assertEquals(401, get("api/user/readmi/info", token).get("c").getAsInt());
    }

    @Test
    public void theAgreementPageLoadsItsUrlOrShowsTheNoNetworkView() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.activity_settings_user_agreement_item).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        UserAgreementActivity page = Robolectric.buildActivity(UserAgreementActivity.class, intent).setup().get();
        assertEquals(settings.getString(R.string.activity_user_agreement_title), page.getTitle().toString());
        WebView web = page.findViewById(R.id.activity_user_agreement_web_view);
        assertEquals(intent.getStringExtra("web_page_url"), shadowOf(web).getLastLoadedUrl());
        // With a network the exception view is not inflated at all.
        assertNull(page.findViewById(R.id.common_exception_copy_writing));

        ConnectivityManager connectivity = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a new page skips loading and shows the no-network message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        UserAgreementActivity offline = Robolectric.buildActivity(UserAgreementActivity.class, intent).setup().get();
        assertNull(shadowOf((WebView) offline.findViewById(R.id.activity_user_agreement_web_view)).getLastLoadedUrl());
        TextView message = offline.findViewById(R.id.common_exception_copy_writing);
        assertTrue(message.isShown());
        assertEquals("网络不给力，请检查网络后重试", message.getText().toString());
    }

    private static JsonObject get(String path, String token) {
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.port() + "/" + path)
                .header("Auth-Token", token).build();
        // IOException becomes an AssertionError, so this can run inside waitFor conditions. The
        // full envelope, c included, is returned.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static int logins() {
        // The list is locked while it is streamed; entries are matched as method-and-path strings.
        synchronized (server.requests) {
            return (int) server.requests.stream().filter("POST /api/auth/mobile/login"::equals).count();
        }
    }

}
