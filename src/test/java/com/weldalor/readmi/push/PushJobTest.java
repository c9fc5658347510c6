/*
 * Tests run the app's push intent service under Robolectric, feeding it intents built with the
 * push SDK's extra keys. They check two things: a client id reaches the local test server as a
 * push token, and a pass-through payload posts a notification whose tap routes to a screen.
 * deliver starts a fresh service for one intent, and message builds the JSON payload. tap delivers
 * that payload, finds the single new notification, fires its content intent and runs the
 * ReceivePushMessageActivity it starts. It then returns whatever that activity started last. One
 * server, started before any test, is shared by all of them.
 */
package com.weldalor.readmi.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.GTIntentService;
import com.weldalor.readmi.module.push.GetuiIntentService;
import com.weldalor.readmi.module.push.ReceivePushMessageActivity;
import com.weldalor.readmi.testing.TestServer;
import com.weldalor.readmi.ui.activity.ArticleDetailActivity;
import com.weldalor.readmi.ui.activity.MainActivity;
import com.weldalor.readmi.ui.activity.PhotoAlbumActivity;
import com.weldalor.readmi.ui.activity.SplashActivity;
import com.weldalor.readmi.ui.activity.VideoDetailActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.ReplacementServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push messages: the Getui stand-in hands the app's GetuiIntentService a client id or a
 * pass-through message, as the push SDK would; a tap on the notification opens what it names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    /**
     * Set once before the tests run; the client-id test polls its recorded push tokens.
     */
    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    @Test
    public void clientIdReachesTheServerAsThePushToken() {
        // The nanoTime suffix makes the id unique, so a token left by an earlier run cannot
        // satisfy the wait below.
        String clientId = "cid-" + System.nanoTime();
        deliver(new Intent().putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
        // The token is sent asynchronously, so the server is polled until it lists the id instead
        // of being asserted at once.
        TestServer.waitFor("the push token", () -> server.pushTokens().contains(clientId));
    }

    @Test
    public void messageNotificationTapOpensWhatItNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Type 3 with id "20001" opens the album; the album_type 2 that message always sets
        // arrives as photo_album_type.
        Intent album = tap(message("新相册", "春游", 3, "20001"));
        assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("20001", album.getStringExtra("photo_album_id"));
        assertEquals(2, album.getIntExtra("photo_album_type", 0));
        // The app is not running: the album opens over its parent, the main screen.
        shadowOf(app).getNextStartedActivity();
        // tap only peeked the album intent, so the call just above removes it and the next started
        // activity must be the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Type 1 routes to the video screen and type 2 to the article screen, each carrying the id
        // as resource_id.
        Intent video = tap(message("新视频", "星空", 1, "vid-2"));
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("vid-2", video.getStringExtra("resource_id"));
        Intent article = tap(message("新文章", "红叶", 2, "art-3"));
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("art-3", article.getStringExtra("resource_id"));
    }

    @Test
    public void defaultTypeOrBlankIdOpensTheSplashAndAnUnknownTypeNothing() throws Exception {
        // Type 0 falls back to the splash screen, and so does type 3 with an empty id; type 9
        // starts nothing, so tap returns null.
        assertEquals(SplashActivity.class.getName(), tap(message("你好", "来看看", 0, "x")).getComponent().getClassName());
        assertEquals(SplashActivity.class.getName(), tap(message("你好", "来看看", 3, "")).getComponent().getClassName());
        assertNull(tap(message("你好", "来看看", 9, "x")));
    }

    /**
     * The title doubles as resource_title, and album_type is fixed at 2 for every message built
     * here.
     */
    private static JSONObject message(String title, String content, int type, String id) throws Exception {
        JSONObject body = new JSONObject().put("resource_type", type).put("resource_id", id).put("resource_title", title)
                .put("album_type", 2);
        return new JSONObject().put("notification_title", title).put("notification_content", content)
                .put("message_content", body);
    }

    /**
     * Hands the message to the service, checks the notification it posts, taps it, lets the screen the
     * tap opens run, and returns the activity that screen started last (null for none).
     */
    private static Intent tap(JSONObject message) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A snapshot of what is already posted, so the notification from this delivery can be
        // isolated by difference even though earlier taps left theirs in the manager.
        List<Notification> before = shadowOf(manager).getAllNotifications();
        // The payload travels as the UTF-8 bytes of the JSON text; the task and message ids are
        // fixed values.
        deliver(new Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, message.toString().getBytes(StandardCharsets.UTF_8))
                .putExtra(GTIntentService.EXTRA_TASK_ID, "task").putExtra(GTIntentService.EXTRA_MESSAGE_ID, "msg"));
        List<Notification> posted = new ArrayList<>(shadowOf(manager).getAllNotifications());
        posted.removeAll(before);
        // Exactly one new notification must appear; a missing or doubled post fails here.
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(message.getString("notification_title"), shadowOf(notification).getContentTitle().toString());
        assertEquals(message.getString("notification_content"), shadowOf(notification).getContentText().toString());

        // Clears earlier starts, so the next intent read is the one the content intent starts.
        shadowOf(app).clearNextStartedActivities();
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ReceivePushMessageActivity.class.getName(), opened.getComponent().getClassName());
        // setup drives the activity through create, start and resume; it must finish itself, and
        // any screen it starts stays queued for the return below.
        assertTrue(Robolectric.buildActivity(ReceivePushMessageActivity.class, opened).setup().get().isFinishing());
        // peek leaves the intent in the queue, which the album case above relies on.
        return shadowOf(app).peekNextStartedActivity();
    }

    /**
     * Wraps the extras in an explicit intent, creates a new service instance and runs one
     * onStartCommand with flags 0 and start id 1.
     */
    private static void deliver(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetuiIntentService.class).putExtras(extras);
        Robolectric.buildService(GetuiIntentService.class, intent).create().startCommand(0, 1);
    }
}
