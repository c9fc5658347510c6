/*
 * Tests open the user home screen for a given user id and compare what its fragments show with the
 * test server's data. userId turns a login code into a user id through the user info endpoint,
 * using a token the server issues for that code. open launches MyHomeActivity. shown finds the
 * view of the first fragment of a class, searching nested child managers depth first, and collects
 * the visible texts of views with an id in tree order. The lists load asynchronously, so checks
 * poll the page until its texts match.
 */
package com.weldalor.readmi.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.weldalor.readmi.R;
import com.weldalor.readmi.testing.TestServer;
import com.weldalor.readmi.ui.activity.MyHomeActivity;
import com.weldalor.readmi.ui.fragment.LatestListFragment;
import com.weldalor.readmi.ui.fragment.MyHomeFragment;

import backend.ReplacementServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The author's home page: header and the lists of public, square and liked albums. */
@RunWith(RobolectricTestRunner.class)
public class AuthorHomeTest {
    /**
     * Shared by both tests; set once before they run.
     */
    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    @Test
    public void authorPageListsTheServersAlbums() throws Exception {
        String author = userId("seed-author");
        // Asks the public album list directly, with an empty token, to get the expected titles in
        // the server's order.
        JSONArray rows = InteractionTest.get(server, "api/user_center/readmi/user_album_public_list?user_id=" + author, "")
                .getJSONObject("d").getJSONArray("rows");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            titles.add(rows.getJSONObject(i).getString("title"));
        }
        // The seeded album must be present; otherwise the list comparison below could pass on two
        // empty lists.
        assertTrue(titles.contains("春游"));

        Activity page = open(author);
        // Equal lists mean the page shows the same titles, in the same order, and no others.
        TestServer.waitFor("the public albums", () -> shown(page, LatestListFragment.class, R.id.user_base_list_item_title).equals(titles));
        assertEquals("示例作者", ((TextView) page.findViewById(R.id.id_detail_tv_title)).getText().toString());
        // a visitor gets no delete/visibility menu on the author's albums
        assertTrue(shown(page, LatestListFragment.class, R.id.user_base_list_item_more).isEmpty());
        // The tab bar numbers its tabs (after a short delay) with the page's counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(String.valueOf(titles.size()), shown(page, MyHomeFragment.class, R.id.top_tab_bar_tab_number).get(0));
    }

    @Test
    public void userWithoutAlbumsShowsTheEmptyList() {
        // A fresh code per run yields a new user with no albums.
        Activity page = open(userId("home-nobody-" + System.nanoTime()));
        // The placeholder must be the only shown view with that id inside the list fragment.
        TestServer.waitFor("the empty list", () -> shown(page, LatestListFragment.class, R.id.common_no_data_copy_writing)
                .equals(Collections.singletonList("尚无主页相册")));
        assertTrue(shown(page, LatestListFragment.class, R.id.user_base_list_item_title).isEmpty());
    }

    /** The page as the album, the tip panel and the lists open it: MyHomeActivity with the user's id. */
    private static Activity open(String userId) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MyHomeActivity.class).putExtra(MyHomeActivity.USER_ID_EXTRA, userId);
        // visible attaches the window; without it isShown is false and collect would find no
        // texts.
        return Robolectric.buildActivity(MyHomeActivity.class, intent).setup().visible().get();
    }

    /**
     * Checked exceptions are rethrown as AssertionError, so callers need not declare them and a
     * failed lookup fails the test.
     */
    private static String userId(String wxCode) {
        try {
            return InteractionTest.get(server, "api/user/readmi/info", server.issueTokenFor(wxCode))
                    .getJSONObject("d").getString("user_id");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Texts of the shown views with this id inside the page's fragment of this class, in order. */
    private static List<String> shown(Activity page, Class<? extends Fragment> fragment, int id) {
        List<String> out = new ArrayList<>();
        View view = find(((FragmentActivity) page).getSupportFragmentManager(), fragment);
        // With no matching fragment view yet, the result is an empty list, which the polling
        // checks treat as not ready.
        if (view != null) {
            collect(view, id, out);
        }
        return out;
    }

    private static View find(FragmentManager manager, Class<? extends Fragment> type) {
        for (Fragment f : manager.getFragments()) {
            // A match returns its view, which may still be null, in which case the search moves
            // on; other fragments are searched only when they have a host.
            View view = type.isInstance(f) ? f.getView() : f.getHost() != null ? find(f.getChildFragmentManager(), type) : null;
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static void collect(View view, int id, List<String> out) {
        // isShown skips views hidden by themselves or an ancestor, such as a tab not in front; a
        // matching view is cast to TextView.
        if (view.getId() == id && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, so list rows come out top to bottom.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }
}
