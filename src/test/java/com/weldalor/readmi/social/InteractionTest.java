/*
 * Tests post comments from an album's interaction screen against the test server. Before each
 * test, a session holding a token the server issued is stored, so the app runs as a signed-in
 * user. The class also holds static helpers that other tests share. openAlbum opens an album and
 * waits for its detail request, count tallies requests the server answered, and comments reads the
 * shown comment rows. seedAlbumId picks an album from the seed author's list, and get makes one
 * authenticated GET and parses the JSON reply.
 */
package com.weldalor.readmi.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.weldalor.readmi.R;
import com.weldalor.readmi.model.AuthSession;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.testing.TestServer;
import com.weldalor.readmi.ui.activity.InteractionActivity;
import com.weldalor.readmi.ui.activity.PhotoAlbumActivity;

import backend.ReplacementServer;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Interactions on an album: the comment list and posting a comment. */
@RunWith(RobolectricTestRunner.class)
public class InteractionTest {
    /**
     * Set once before the tests run; per-test fields below are reset by signIn.
     */
    private static ReplacementServer server;
    private Application app;
    private String albumId;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestServer.settle();
        AuthSession session = new AuthSession();
        session.authToken = server.issueTokenFor("interaction-fan");
        // Expiry is in seconds since the epoch, one hour ahead, narrowed to int.
        session.tokenExpire = (int) (System.currentTimeMillis() / 1000 + 3600);
        SessionManager.getInstance(app).saveLoginInfo(session);
        // Looked up again for every test through the seed author's album list.
        albumId = seedAlbumId(server);
    }

    @Test
    public void postedCommentShowsInTheList() {
        PhotoAlbumActivity album = openAlbum(app, albumId);
        // The comment button must start InteractionActivity, read from the album's own shadow.
        album.findViewById(R.id.activity_photo_album_comment).performClick();
        Intent opened = shadowOf(album).getNextStartedActivity();
        assertEquals(InteractionActivity.class.getName(), opened.getComponent().getClassName());

        // The screen is built from the intent the album produced, so it receives the extras the
        // album passes.
        InteractionActivity screen = Robolectric.buildActivity(InteractionActivity.class, opened).setup().visible().get();
        // nanoTime makes the text unique, so comments from earlier runs cannot satisfy the wait.
        String text = "评论 " + System.nanoTime();
        ((EditText) screen.findViewById(R.id.activity_interaction_input_comment)).setText(text);
        screen.findViewById(R.id.activity_interaction_send).performClick();

        // Posting and reloading the list are asynchronous, hence the poll.
        TestServer.waitFor("the comment in the list", () -> comments(screen).contains(text));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // A successful post empties the input.
        assertEquals("", ((EditText) screen.findViewById(R.id.activity_interaction_input_comment)).getText().toString());
    }

    @Test
    public void emptyCommentIsRefused() {
        // Built directly with the extras an album would pass, so no album has to be opened first.
        InteractionActivity screen = Robolectric.buildActivity(InteractionActivity.class,
                new Intent(app, InteractionActivity.class).putExtra("photo_album_id", albumId)
                        .putExtra("cover_image_url", "http://127.0.0.1/static/c.png").putExtra("title", "春游"))
                .setup().visible().get();
        EditText input = screen.findViewById(R.id.activity_interaction_input_comment);
        // The log is cumulative over the server's life, so tests compare against a count taken
        // beforehand.
        int posts = count("POST /api/album/readmi/add_album_comment");

        // Nothing typed: the app refuses it without a request.
        screen.findViewById(R.id.activity_interaction_send).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(posts, count("POST /api/album/readmi/add_album_comment"));

        // Only spaces: the app sends it, the server refuses it, the toast shows why and the text stays.
        input.setText("   ");
        screen.findViewById(R.id.activity_interaction_send).performClick();
        // The server's refusal arrives asynchronously, so the toast is polled.
        TestServer.waitFor("the refusal", () -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("   ", input.getText().toString());
    }

    /** The album opened as the feeds open it (view mode), once its detail has been answered. */
    static PhotoAlbumActivity openAlbum(Application app, String albumId) {
        // Baseline count; the album is ready once a later detail request has been answered.
        int details = count("GET /api/album/readmi/album_detail");
        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class,
                PhotoAlbumActivity.createIntent(app, 1, albumId)).setup().visible().get();
        TestServer.waitFor("the album", () -> count("GET /api/album/readmi/album_detail") > details);
        // Lets work started by the detail answer finish before the album is returned.
        TestServer.settle();
        return album;
    }

    /** How many times the server has answered this "METHOD path". */
    static int count(String request) {
        // Reads the request list of the server TestServer.start returns and holds that list's
        // monitor while streaming over it.
        List<String> requests = TestServer.start().requests;
        synchronized (requests) {
            // Only entries equal to the whole "METHOD path" string count, not prefixes.
            return (int) requests.stream().filter(request::equals).count();
        }
    }

    /** Texts of the shown comment rows. */
    static List<String> comments(Activity activity) {
        List<String> out = new ArrayList<>();
        // Walks the whole window from the decor view, so every shown comment row on the screen is
        // collected in tree order.
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A matching view is cast to TextView; hidden rows are skipped.
        if (view.getId() == R.id.list_item_interaction_content && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The seed author's first album (its list is newest first). */
    static String seedAlbumId(ReplacementServer server) throws Exception {
        JSONArray rows = get(server, "api/album/readmi/album_list", server.issueTokenFor("seed-author"))
                .getJSONObject("d").getJSONArray("rows");
        // With rows newest first, the last row is the oldest: for rows [c, b, a] it returns a; an
        // empty list makes getJSONObject throw.
        return rows.getJSONObject(rows.length() - 1).getString("album_id");
    }

    static JSONObject get(ReplacementServer server, String path, String token) throws Exception {
        // The token goes out verbatim as Auth-Token; other tests pass an empty string for calls
        // without a user.
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.port() + "/" + path)
                .header("Auth-Token", token).build();
        // The response is closed by try-with-resources after its body is read in full; each call
        // builds a new client.
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }
}
