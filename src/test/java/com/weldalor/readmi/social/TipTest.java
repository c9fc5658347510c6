/*
 * Tests the tip flow from an album: each test signs in by storing a session, opens the seed
 * album's tip panel and picks or types an amount. It then checks the results by querying the
 * server directly for the balance, the album's tip count and the user's tip orders. panel finds
 * the tip panel fragment's view and returns null while it is absent, so the same helper serves
 * both to wait for the panel to open and to close. openPanel waits until the amount list has rows,
 * and openPanelAndPickFirstAmount taps the first one. Request counts taken before an action show
 * whether the app contacted the server.
 */
package com.weldalor.readmi.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.wrapper.WeChatSdk;
import com.weldalor.readmi.R;
import com.weldalor.readmi.model.AuthSession;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.testing.TestServer;
import com.weldalor.readmi.testing.Views;
import com.weldalor.readmi.ui.activity.PariseConfirmActivity;
import com.weldalor.readmi.ui.activity.PariseDetailActivity;
import com.weldalor.readmi.ui.activity.PhotoAlbumActivity;
import com.weldalor.readmi.ui.fragment.BottomPariseFragment;
import com.weldalor.readmi.widget.PraiseInputDialog;

import backend.ReplacementServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Tipping an album's author from the album: from the balance and through WeChat Pay. */
@RunWith(RobolectricTestRunner.class)
public class TipTest {
    /**
     * Shared by all tests; set once before they run.
     */
    private static ReplacementServer server;
    private Application app;
    private String albumId;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test, ahead of any payment path the test triggers.
        WeChatSdk.reset();
        albumId = InteractionTest.seedAlbumId(server);
    }

    @Test
    public void tipFromTheBalanceLowersItAndShowsInTheAlbumsTips() throws Exception {
        String token = signIn("seed-fan");
        // Balances are whole cents, so the first amount of ¥1.00 should lower it by 100.
        int balance = balance(token);
        int tips = tipsNum();
        PhotoAlbumActivity album = openPanelAndPickFirstAmount();

        // The confirm screen is started for a result after an asynchronous balance check, so the
        // album's shadow is polled for it.
        TestServer.waitFor("the confirm screen", () -> shadowOf(album).peekNextStartedActivityForResult() != null);
        Intent confirm = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(PariseConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        PariseConfirmActivity confirmScreen = Robolectric.buildActivity(PariseConfirmActivity.class, confirm).setup().get();
        confirmScreen.findViewById(R.id.activity_parise_confirm_button).performClick();
        // The confirm screen finishes itself once the tip request succeeds.
        TestServer.waitFor("the tip", confirmScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirmScreen).getResultCode());
        assertEquals(balance - 100, balance(token));

        // The result closes the panel; the panel opened again counts the tip and opens the album's tips.
        shadowOf(album).receiveResult(confirm, Activity.RESULT_OK, null);
        TestServer.waitFor("the panel closed", () -> panel(album) == null);
        album.findViewById(R.id.activity_photo_album_reward).performClick();
        // The count appears as the number followed by a suffix; with tips at 4 before, it must
        // read "5次".
        TestServer.waitFor("the tip count", () -> panel(album) != null
                && text(panel(album), R.id.fragment_people_parise_people).equals((tips + 1) + "次"));
        panel(album).findViewById(R.id.fragment_people_parise_people).performClick();
        Intent opened = shadowOf(album).getNextStartedActivity();
        PariseDetailActivity details = Robolectric.buildActivity(PariseDetailActivity.class, opened).setup().visible().get();
        // The summary must start with the new total, for example "共 5 次打赏" when it was 4.
        TestServer.waitFor("the tips list", () -> text(details.getWindow().getDecorView(), R.id.activity_parise_detail_summary)
                .startsWith("共 " + (tips + 1) + " 次打赏"));
        View row = firstRow(details);
        assertEquals("示例读者", text(row, R.id.money_item_title));
        // The newest row belongs to the tipping reader and shows the one-yuan amount.
        assertEquals("+1.00", text(row, R.id.money_item_amount));
    }

    @Test
    public void unpaidWeChatTipRecordsNothing() throws Exception {
        // A new user has a balance of 0, which cannot cover ¥1.00.
        String token = signIn("tip-no-balance-" + System.nanoTime());
        int tips = tipsNum();
        // Baseline for the WeChat order request, which must rise by exactly one.
        int payments = InteractionTest.count("POST /api/order/readmi/tips_payment");
        PhotoAlbumActivity album = openPanelAndPickFirstAmount();

        // The balance (0) does not cover it: a WeChat order is made and the stand-in answers "not paid".
        TestServer.waitFor("the pay answer", () -> "打赏失败".equals(toastText()));
        // No confirm screen is started on this path.
        assertNull(shadowOf(album).getNextStartedActivity());
        assertEquals(payments + 1, InteractionTest.count("POST /api/order/readmi/tips_payment"));
        assertEquals(tips, tipsNum());
        // The unpaid order adds nothing to the album's tips or to this user's tip list.
        assertEquals(0, InteractionTest.get(server, "api/order/readmi/tips_detail", token)
                .getJSONObject("d").getJSONArray("order_list").length());
    }

    @Test
    public void typedAmountOverTheLimitIsRefused() throws Exception {
        signIn("seed-fan");
        PhotoAlbumActivity album = openPanel();
        // Taken after the panel is open, so only the dialog's submission changes the count.
        int balances = InteractionTest.count("GET /api/order/readmi/user_balance");
        panel(album).findViewById(R.id.fragment_others_parise_amount).performClick();
        // Idling commits the dialog's fragment transaction before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        PraiseInputDialog input = (PraiseInputDialog) album.getSupportFragmentManager().findFragmentByTag("base_bottom_dialog");
        // Children are read by position: the first is the amount field and the second the submit
        // view.
        ViewGroup form = (ViewGroup) input.getView();

        // The limit (max_tips_fee 20000 cents) is allowed; one cent more is refused without a request.
        ((EditText) form.getChildAt(0)).setText("200.01");
        // 200.01 is one cent over the 200.00 limit, so it is refused locally: no balance request
        // is made and the dialog stays.
        form.getChildAt(1).performClick();
        assertEquals("每次打赏最高金额为200.00元", ShadowToast.getTextOfLatestToast());
        assertEquals(balances, InteractionTest.count("GET /api/order/readmi/user_balance"));
        assertTrue(input.isAdded());
        ((EditText) form.getChildAt(0)).setText("200");
        // Exactly 200 is accepted, which triggers one balance check and dismisses the dialog.
        form.getChildAt(1).performClick();
        TestServer.waitFor("the balance check", () -> InteractionTest.count("GET /api/order/readmi/user_balance") == balances + 1);
        // Either a dismissal still in progress or one already done passes.
        assertTrue(input.isRemoving() || !input.isAdded());
    }

    /** The text of the latest toast, also of one with an icon (ToastHelper.showWithIcon). */
    private static String toastText() {
        // A plain toast has no custom view, so the shadow's text is used; otherwise the last child
        // of the toast's layout is read as a TextView.
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        ViewGroup layout = (ViewGroup) toast.getView();
        return ((TextView) layout.getChildAt(layout.getChildCount() - 1)).getText().toString();
    }

    /** Opens the album as the program does, taps its reward button and waits for the panel's amounts. */
    private PhotoAlbumActivity openPanel() {
        PhotoAlbumActivity album = InteractionTest.openAlbum(app, albumId);
        album.findViewById(R.id.activity_photo_album_reward).performClick();
        // Waits until the panel exists and its amount list has laid out at least one row.
        TestServer.waitFor("the tip panel", () -> panel(album) != null
                && ((RecyclerView) panel(album).findViewById(R.id.fragment_parise_list)).getChildCount() > 0);
        return album;
    }

    /** The panel's first amount (1 yuan) tapped. */
    private PhotoAlbumActivity openPanelAndPickFirstAmount() {
        PhotoAlbumActivity album = openPanel();
        RecyclerView amounts = panel(album).findViewById(R.id.fragment_parise_list);
        View chip = amounts.getChildAt(0);
        amounts.getAdapter().bindViewHolder(amounts.getChildViewHolder(chip), 0); // a rebind shows the price once
        // The first amount must be ¥1.00, the 100 cents the balance test subtracts.
        assertEquals("¥1.00", text(chip, R.id.amount));
        chip.performClick();
        return album;
    }

    /** The tip panel's view while it is shown. */
    private static View panel(PhotoAlbumActivity album) {
        // Returns the first tip panel with a created view, or null once it is removed or before it
        // exists.
        for (Fragment f : album.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomPariseFragment && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View firstRow(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.activity_parise_detail_list_container);
        // Views.find locates the list inside the container, whatever wraps it.
        RecyclerView list = Views.find(container, RecyclerView.class);
        // The first laid-out row, which the balance test expects to be the new tip.
        return list.getChildAt(0);
    }


    /**
     * Stores a session valid for one hour and returns its token for direct server calls.
     */
    private String signIn(String wxCode) {
        TestServer.settle();
        AuthSession session = new AuthSession();
        session.authToken = server.issueTokenFor(wxCode);
        session.tokenExpire = (int) (System.currentTimeMillis() / 1000 + 3600);
        SessionManager.getInstance(app).saveLoginInfo(session);
        return session.authToken;
    }

    private int balance(String token) throws Exception {
        return InteractionTest.get(server, "api/order/readmi/user_balance", token).getJSONObject("d").getInt("balance");
    }

    private int tipsNum() throws Exception {
        // The album's tip count is read with an empty token.
        JSONObject d = InteractionTest.get(server, "api/order/readmi/album_tips_detail?album_id=" + albumId, "")
                .getJSONObject("d");
        return d.getInt("tips_num");
    }
}
