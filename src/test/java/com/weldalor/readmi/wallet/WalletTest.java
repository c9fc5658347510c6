/*
 * Robolectric tests drive the wallet screens against the replacement back end, which TestServer
 * starts once and points the app at. Each test signs in a fresh user by issuing a token on the
 * server and storing a session as a login would, seeds money through the server's API with its own
 * OkHttp client, then walks the screens by reading the intent each screen started and building
 * that activity. Network answers arrive on other threads, so checks wait with TestServer.waitFor.
 * A session must be stored only after TestServer.settle, and signOut clears it after every test.
 */
package com.weldalor.readmi.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weldalor.readmi.R;
import com.weldalor.readmi.model.AuthSession;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.testing.TestServer;
import com.weldalor.readmi.ui.activity.MainActivity;
import com.weldalor.readmi.ui.activity.MoneyApplyActivity;
import com.weldalor.readmi.ui.activity.MoneyApplyResultActivity;
import com.weldalor.readmi.ui.activity.MoneyBillActivity;
import com.weldalor.readmi.ui.activity.MoneyMentionActivity;
import com.weldalor.readmi.ui.activity.MoneyWithdrawActivity;
import com.weldalor.readmi.ui.activity.MyHomeActivity;
import com.weldalor.readmi.ui.activity.MyMoneyActivity;
import com.weldalor.readmi.widget.WithdrawDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.shadows.ShadowToast;


/** The wallet reached from the Me tab, against the replacement back end (amounts in fen). */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Media type of every body built by post(); the photo upload uses its own image part.
     */
    private static final MediaType JSON = MediaType.get("application/json");
    /**
     * Set once by startServer before any test; url() and both sign-in helpers read it.
     */
    private static ReplacementServer server;
    /**
     * A client apart from the app's, so seeding and balance checks go straight to the server's
     * port and never depend on readmi.api.base.
     */
    private final OkHttpClient http = new OkHttpClient();

    @BeforeClass
    public static void startServer() {
        // start() only creates the server on its first call and sets readmi.api.base, so every
        // test class shares one server.
        server = TestServer.start();
    }

    /** Leaves no session behind: the next test's app start would refresh it. */
    @After
    public void signOut() {
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).clearLoginData();
    }

    @Test
    public void balanceBillAndWithdrawalFromTheMeTab() throws Exception {
        // 3000 fen is what the wallet shows as 30.00.
        String payer = signInWithTip(3000);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The wallet item exists only once the Me fragment is in place, hence the wait before
        // clicking it.
        main.findViewById(R.id.menu_activity_main_bottom_navigation_bar_me).performClick();
        TestServer.waitFor("the Me tab", () -> main.findViewById(R.id.fragment_me_my_wallet_item) != null);
        main.findViewById(R.id.fragment_me_my_wallet_item).performClick();
        MyMoneyActivity wallet = open(main, MyMoneyActivity.class);
        TextView balance = wallet.findViewById(R.id.activity_my_money_balance_text);
        TestServer.waitFor("the balance", () -> balance.getText().toString().equals("30.00"));

        // A touch sequence through the window, not a direct performClick, so the container gets
        // the events a finger would send.
        tap(wallet.findViewById(R.id.activity_my_money_reward_container));
        MoneyBillActivity bill = open(wallet, MoneyBillActivity.class);
        TestServer.waitFor("the bill", () -> texts(bill).contains("+30.00"));
        assertEquals("30.00", ((TextView) bill.findViewById(R.id.money_reward_income)).getText().toString());
        // The nickname returned by signInWithTip must appear among the bill's visible texts.
        assertTrue(texts(bill).contains(payer));
        bill.findViewById(R.id.money_item_icon).performClick(); // the tipper's home page
        // The icon's click only starts an intent; its target class is read from the shadow.
        assertEquals(MyHomeActivity.class.getName(), shadowOf(bill).getNextStartedActivity().getComponent().getClassName());

        tap(wallet.findViewById(R.id.activity_my_money_mention_container));
        MoneyMentionActivity mention = open(wallet, MoneyMentionActivity.class);
        assertTrue(texts(mention).contains(mention.getString(R.string.activity_money_mention_text)));

        wallet.findViewById(R.id.activity_my_money_cash).performClick();
        MoneyApplyActivity apply = open(wallet, MoneyApplyActivity.class);
        waitForIndex(apply);
        // Typed key by key: 1, 0, ., 5, 0 are kept, the final 5 would be a third decimal and is
        // dropped, leaving 10.50.
        type(apply, "10.505"); // the third decimal is refused
        assertEquals("10.50", input(apply).getText().toString());
        View submit = apply.findViewById(R.id.activity_money_cash_submit_container);
        // 10.50 lies between the 1.00 minimum and the 30.00 balance, so submit is enabled.
        assertTrue(submit.isClickable());
        submit.performClick();
        confirm(apply);
        MoneyApplyResultActivity result = open(apply, MoneyApplyResultActivity.class);
        // 10.50 less the server's 6% rate
        assertEquals("9.87元", ((TextView) result.findViewById(R.id.activity_money_cash_actural_amount)).getText().toString());
        // The full request comes off the balance: 3000 − 1050 = 1950 fen, not the 9.87 paid out.
        assertEquals(1950, api("GET", "api/order/readmi/user_balance", null).getAsJsonObject("d").get("balance").getAsInt());

        result.findViewById(R.id.activity_money_withdraw_result_record).performClick();
        MoneyWithdrawActivity records = open(result, MoneyWithdrawActivity.class);
        // The records load from the server after the activity is built, so their text is awaited.
        TestServer.waitFor("the withdrawal record", () -> texts(records).contains("-10.50"));
        assertTrue(texts(records).contains("审核中"));
        assertEquals("10.50", ((TextView) records.findViewById(R.id.money_record_amount)).getText().toString());
    }

    @Test
    public void amountsBelowTheMinimumOrOverTheBalanceOrMaximumAreRefused() throws Exception {
        signInWithTip(3000);
        // Built directly with the balance as extra, skipping the wallet screens; 3000 matches the
        // seeded tip.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoneyApplyActivity.class)
                .putExtra(MoneyApplyActivity.EXTRA_AMOUNT, 3000);
        MoneyApplyActivity apply = Robolectric.buildActivity(MoneyApplyActivity.class, intent).setup().visible().get();
        waitForIndex(apply);
        View submit = apply.findViewById(R.id.activity_money_cash_submit_container);

        type(apply, "0.99"); // below the server's minimum of 1.00: the button stays off
        assertFalse(submit.isClickable());

        // Cleared so the next keys do not append to the previous amount.
        input(apply).setText("");
        type(apply, "6000"); // over the maximum of 5000.00: refused before any dialog
        submit.performClick();
        assertEquals("每次提现金额必须小于5000.00元", ShadowToast.getTextOfLatestToast());
        // No withdraw dialog was added under its tag.
        assertNull(apply.getSupportFragmentManager().findFragmentByTag(WithdrawDialog.getDialogKey()));

        input(apply).setText("");
        type(apply, "40"); // within the limits but over the balance of 30.00: the server refuses
        submit.performClick();
        confirm(apply);
        TestServer.waitFor("the refusal", () -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        // A refused withdrawal leaves the form open, and the balance stays at the seeded 3000 fen.
        assertFalse(apply.isFinishing());
        assertEquals(3000, api("GET", "api/order/readmi/user_balance", null).getAsJsonObject("d").get("balance").getAsInt());
    }

    @Test
    public void withNoMoneyTheRecordsAreEmptyAndNothingCanBeWithdrawn() throws Exception {
        // nanoTime makes the code unique, so the server creates a user with no tips and no
        // records.
        signIn("wallet-empty-" + System.nanoTime());
        MyMoneyActivity wallet = Robolectric.buildActivity(MyMoneyActivity.class).setup().visible().get();
        // Lets the wallet's own start-up requests answer before the taps below start other
        // screens.
        TestServer.settle();

        tap(wallet.findViewById(R.id.activity_my_money_reward_container));
        MoneyBillActivity bill = open(wallet, MoneyBillActivity.class);
        TestServer.waitFor("the empty bill", () -> texts(bill).contains("暂无打赏记录~"));
        tap(wallet.findViewById(R.id.activity_my_money_record_container));
        MoneyWithdrawActivity records = open(wallet, MoneyWithdrawActivity.class);
        TestServer.waitFor("no withdrawal records", () -> texts(records).contains("暂无提现记录~"));

        wallet.findViewById(R.id.activity_my_money_cash).performClick();
        MoneyApplyActivity apply = open(wallet, MoneyApplyActivity.class);
        waitForIndex(apply);
        // With a 0.00 balance the tip explains the minimum and the entry row is hidden; typing 5
        // still leaves submit disabled.
        assertEquals("余额0.00元，未达到最低提现金额", ((TextView) apply.findViewById(R.id.activity_money_cash_tip)).getText().toString());
        assertEquals(View.GONE, apply.findViewById(R.id.activity_money_cash_entry).getVisibility());
        type(apply, "5");
        assertFalse(apply.findViewById(R.id.activity_money_cash_submit_container).isClickable());
    }

    /** With no back end the withdraw index never answers: a tap on 提现 does nothing. */
    @Test
    public void submitDoesNothingBeforeTheWithdrawIndexAnswers() {
        // Earlier work finishes first, so the toast counted below can only come from this
        // activity's failed call.
        TestServer.settle();
        TestServer.whileUnreachable(() -> {
            // Baseline count, so the wait below sees a new toast rather than one left by an
            // earlier test.
            int toasts = ShadowToast.shownToastCount();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoneyApplyActivity.class)
                    .putExtra(MoneyApplyActivity.EXTRA_AMOUNT, 3000);
            MoneyApplyActivity apply = Robolectric.buildActivity(MoneyApplyActivity.class, intent).setup().visible().get();
            TestServer.waitFor("the failed withdraw index", () -> ShadowToast.shownToastCount() > toasts);
            type(apply, "10");
            tap(apply.findViewById(R.id.activity_money_cash_submit_container));
            // Without the index answer no dialog opens and the activity stays.
            assertNull(apply.getSupportFragmentManager().findFragmentByTag(WithdrawDialog.getDialogKey()));
            assertFalse(apply.isFinishing());
        });
    }

    /** An HTTP error answer to withdraw_index (no body) is told in a toast. */
    @Test
    public void anHttpErrorFromTheWithdrawIndexIsToldNotCrashed() throws Exception {
        // Port 0 takes a free port; a length of -1 sends the 503 with no body.
        HttpServer unavailable = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        unavailable.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        unavailable.start();
        TestServer.settle();
        String base = System.getProperty("readmi.api.base");
        // The app is pointed at this server; the finally restores the old base and stops it even
        // when an assertion fails.
        System.setProperty("readmi.api.base", "http://127.0.0.1:" + unavailable.getAddress().getPort() + "/");
        try {
            int toasts = ShadowToast.shownToastCount();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoneyApplyActivity.class)
                    .putExtra(MoneyApplyActivity.EXTRA_AMOUNT, 3000);
            Robolectric.buildActivity(MoneyApplyActivity.class, intent).setup().visible();
            TestServer.waitFor("the HTTP error", () -> ShadowToast.shownToastCount() > toasts);
            // The toast carries the HTTP reason phrase for 503.
            assertEquals("Service Unavailable", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("readmi.api.base", base);
            unavailable.stop(0);
        }
    }

    // ---------------------------------------------------------------- helpers

    private String token;

    /**
     * Signs in a new user (stored as the app stores a login) whose new public album got a tip of
     * fee fen from another new user through WeChat Pay, settled by the payment notice. Returns the
     * tipper's nickname.
     */
    private String signInWithTip(int fee) throws Exception {
        // The tipper's code is derived from this one, so both users are new on each call.
        String code = "wallet-" + System.nanoTime();
        signIn(code);
        RequestBody png = RequestBody.create(MediaType.get("image/png"), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        JsonObject photos = call(token, new Request.Builder().url(url("api/photo/app/add_photo"))
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "a.png", png).build()));
        // The uploaded photo's id is the first entry of photo_list.
        String photoId = photos.getAsJsonObject("d").getAsJsonArray("photo_list").get(0).getAsJsonObject().get("photo_id").getAsString();
        // The photo goes into a public album, whose id the tip payment names.
        String albumId = api("POST", "api/album/readmi/update_album", "{\"photo_ids\":\"" + photoId + "\",\"is_public\":1}")
                .getAsJsonObject("d").get("album_id").getAsString();

        // The tipper only gets a token; no session is stored for it.
        String tipper = server.issueTokenFor(code + "-tipper");
        // The fee is in fen; the prepay id returned is what the payment notice settles.
        String prepay = call(tipper, post("api/order/readmi/tips_payment", "{\"album_id\":\"" + albumId + "\",\"fee\":" + fee + "}"))
                .getAsJsonObject("d").getAsJsonObject("pay_params").get("prepayid").getAsString();
        // Until pay_notify arrives the tip is not settled, so the signed-in user's balance would
        // not include it.
        assertEquals(0, call(tipper, post("api/order/readmi/pay_notify", "{\"prepay_id\":\"" + prepay + "\"}")).get("c").getAsInt());

        // The tipper's nickname, which the bill shows beside the tip.
        return call(tipper, new Request.Builder().url(url("api/user/readmi/info"))).getAsJsonObject("d").get("nickname").getAsString();
    }

    /** A new user, stored as the app stores a login. */
    private void signIn(String code) throws Exception {
        // Kept in the field so api() calls act as the signed-in user.
        token = server.issueTokenFor(code);
        TestServer.settle();
        AuthSession session = new AuthSession();
        session.authToken = token;
        // Expiry in seconds one hour ahead, so the app does not treat the session as expired at
        // start.
        session.tokenExpire = (int) (System.currentTimeMillis() / 1000) + 3600;
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).saveLoginInfo(session);
    }

    private JsonObject api(String method, String path, String json) throws IOException {
        // With no JSON the builder stays a GET; with JSON it becomes a POST of that body.
        return call(token, json == null ? new Request.Builder().url(url(path)) : post(path, json));
    }

    private Request.Builder post(String path, String json) {
        return new Request.Builder().url(url(path)).post(RequestBody.create(JSON, json));
    }

    private JsonObject call(String auth, Request.Builder request) throws IOException {
        // The server identifies the user by the Auth-Token header; try-with-resources closes the
        // response.
        try (Response response = http.newCall(request.header("Auth-Token", auth).build()).execute()) {
            JsonObject body = JsonParser.parseString(response.body().string()).getAsJsonObject();
            // Every call must answer c = 0; on failure the whole body is the assertion message.
            assertEquals(body.toString(), 0, body.get("c").getAsInt());
            return body;
        }
    }

    private static String url(String path) {
        // Built from the server's own port, independent of the app's base URL setting.
        return "http://127.0.0.1:" + server.port() + "/" + path;
    }

    /** The activity that from started next, built as the system would start it. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // The shadow hands out started intents in order, each once, so repeated opens from one
        // activity take the next one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started " + type.getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Built from the started intent so its extras reach the new activity.
        return Robolectric.buildActivity(type, next).setup().visible().get();
    }

    private static EditText input(Activity apply) {
        return apply.findViewById(R.id.activity_money_cash_input);
    }

    /** Types key by key, so the input's filters see each edit. */
    private static void type(Activity apply, String text) {
        for (char c : text.toCharArray()) {
            // Each append is a separate edit, so the input's filters can refuse a single key.
            input(apply).getText().append(c);
        }
    }

    /** withdraw_index has answered when the balance tip shows (the layout leaves it empty). */
    private static void waitForIndex(Activity apply) {
        TextView tip = apply.findViewById(R.id.activity_money_cash_tip);
        // The tip text is empty in the layout until withdraw_index answers.
        TestServer.waitFor("the withdraw index", () -> tip.getText().length() > 0);
    }

    /** A finger's tap at the view's centre, dispatched to its window's root view. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates, where the root view routes the touch to this view.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN then UP 50 ms later forms a tap; idling the main looper then runs any click it
        // posted.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms in the withdraw dialog that the submit button opened, and waits for the answer. */
    private static void confirm(FragmentActivity activity) {
        // A condition that is always true just idles the main looper once, so the dialog fragment
        // is added.
        TestServer.waitFor("the dialog", () -> true);
        int toasts = ShadowToast.shownToastCount();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(WithdrawDialog.getDialogKey());
        assertNotNull(dialog);
        dialog.getDialog().findViewById(R.id.fragment_cash).performClick();
        // A successful withdrawal finishes the activity; a refusal shows a toast, so either ends
        // the wait.
        TestServer.waitFor("the withdraw answer", () -> activity.isFinishing() || ShadowToast.shownToastCount() > toasts);
    }

    private static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        // Starting at the decor view covers every text in the activity's window.
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Hidden or gone subtrees are skipped, so placeholders not on screen are not counted.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
