/*
 * Drives the create tab of MainActivity under Robolectric against a local HTTP server started once
 * for the class. openCreateTab waits for the app's start-up work, stores a session for a user,
 * launches MainActivity and switches tabs; each test then clicks through real views and follows
 * the intents the screens start by building the next activity from them. The helpers list, count
 * and names find a screen's RecyclerView, read its adapter size and lay it out to read row texts.
 * The draft test works on the shared preference key that the album editor writes, and removes it
 * at the end so later tests start with no draft.
 */
package com.weldalor.readmi.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mediaselector.ui.activity.SelectMediaActivity;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.weldalor.readmi.R;
import com.weldalor.readmi.common.AppExecutor;
import com.weldalor.readmi.model.AlbumDetail;
import com.weldalor.readmi.model.AlbumTemplate;
import com.weldalor.readmi.model.AuthSession;
import com.weldalor.readmi.model.AlbumPhoto;
import com.weldalor.readmi.photo.PhotoAlbumPrefs;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.testing.TestServer;
import com.weldalor.readmi.ui.activity.MainActivity;
import com.weldalor.readmi.ui.activity.PhotoAlbumActivity;
import com.weldalor.readmi.ui.activity.SelectTemplateActivity;
import com.weldalor.readmi.util.PreferenceStore;

import backend.ReplacementServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The create tab: template strips by type, all templates of a type, and the saved draft. */
@RunWith(RobolectricTestRunner.class)
public class CreateAlbumTest {
    /**
     * Shared by both tests; its requests list records each call as "METHOD /path", which the
     * paging check scans.
     */
    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    /** Signed in as the user; MainActivity as the launcher opens it, switched to the create tab. */
    private static MainActivity openCreateTab(String user) {
        Application app = RuntimeEnvironment.getApplication();
        ThreadPoolExecutor startUp = (ThreadPoolExecutor) AppExecutor.executor;
        // The session must be stored after the start-up tasks end, since that work can replace a
        // session stored earlier; waiting for zero active threads and settling gives that order.
        TestServer.waitFor("the app's start-up work", () -> startUp.getActiveCount() == 0);
        TestServer.settle();
        AuthSession session = new AuthSession();
        session.authToken = server.issueTokenFor(user);
        // Expiry is in epoch seconds, one hour ahead, narrowed to int as AuthSession stores it.
        session.tokenExpire = (int) (System.currentTimeMillis() / 1000 + 3600);
        SessionManager.getInstance(app).saveLoginInfo(session);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class))
                .setup().visible().get();
        // Tab switches post their work to the main looper, so the idle after the click lets the
        // create fragment show before the caller looks up its views.
        main.findViewById(R.id.menu_activity_main_bottom_navigation_bar_create_photo_album).performClick();
        idle();
        return main;
    }

    private static void idle() {
        // Advances the paused main looper by one second of virtual time, running every task due in
        // it, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static RecyclerView list(View view) {
        // Depth-first search that returns the first RecyclerView met in pre-order, or null when
        // the tree has none.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int count(RecyclerView list) {
        // A null list counts as 0 so waitFor conditions can poll before the list has been
        // inflated; a non-null list is assumed to have its adapter set.
        return list == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The names the list shows, laid out on a phone-sized screen. */
    private static List<String> names(RecyclerView list, int nameId) {
        // A measure and layout at exactly 1080 by 1920 binds view holders for the rows that fit;
        // this method relies on every row fitting, since rows left unbound have no holder to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(nameId)).getText().toString());
        }
        return names;
    }

    @Test
    public void stripsShowTemplatesByTypeAndAPickedTemplateStartsThePicker() {
        MainActivity main = openCreateTab("create-templates");
        int[] strips = {R.id.fragment_create_photo_album_recommended_normal_template_list_container,
                R.id.fragment_create_photo_album_recommended_landscape_template_list_container,
                R.id.fragment_create_photo_album_recommended_3d_template_list_container};
        // Each strip fills from its own request, so the wait holds until all three adapters have
        // rows, not just the first.
        TestServer.waitFor("the three strips", () -> count(list(main.findViewById(strips[0]))) > 0
                && count(list(main.findViewById(strips[1]))) > 0 && count(list(main.findViewById(strips[2]))) > 0);
        // data.json: the recommended (tag 2) templates of types 1, 2 and 5
        assertEquals(List.of("新年快乐", "山水之间"), names(list(main.findViewById(strips[0])), R.id.template_list_item_template_name));
        assertEquals(List.of("海边漫步"), names(list(main.findViewById(strips[1])), R.id.template_list_item_template_name));
        assertEquals(List.of("星空长廊"), names(list(main.findViewById(strips[2])), R.id.template_list_item_template_name));

        // "more" lists every normal template, and a pull past the end loads the next page and stops
        main.findViewById(R.id.fragment_create_photo_album_more_normal_templates).performClick();
        // The more button starts an activity that Robolectric only records; building it from that
        // recorded intent makes the test open it as the app asked.
        SelectTemplateActivity more = Robolectric.buildActivity(SelectTemplateActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible().get();
        RecyclerView all = list(more.findViewById(android.R.id.content));
        TestServer.waitFor("all normal templates", () -> count(all) > 0);
        assertEquals(List.of("新年快乐", "山水之间", "春日花开"), names(all, R.id.select_template_list_item_name));
        // The list's direct parent is taken to be the refresh layout that owns the load-more
        // footer.
        SmartRefreshLayout footer = (SmartRefreshLayout) all.getParent();
        // Only requests made after this index count, so the template list fetched when the screen
        // opened does not satisfy the wait.
        int before = server.requests.size();
        // A delay of 0 starts the load-more at once instead of waiting for a scroll gesture.
        footer.autoLoadMore(0);
        TestServer.waitFor("page 2", () -> server.requests.subList(before, server.requests.size())
                .contains("GET /api/template/readmi/template_list"));
        idle();
        // With the footer back to None and the count still 3, the second page added no rows and
        // the footer is not left loading.
        assertEquals(RefreshState.None, footer.getState());
        assertEquals(3, count(all));

        // the picked template opens in preview; creating from it opens the picker
        all.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent preview = shadowOf(more).getNextStartedActivity();
        // The preview activity receives the tapped template as a serializable extra; position 2 is
        // the third name asserted above.
        assertEquals("春日花开", ((AlbumTemplate) preview.getSerializableExtra("template")).name);
        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, preview).setup().visible().get();
        album.findViewById(R.id.activity_photo_album_upload_photo).performClick();
        idle();
        // The bottom sheet is looked up by the tag the album screen shows it under; a different
        // tag would leave sheet null here.
        DialogFragment sheet = (DialogFragment) album.getSupportFragmentManager().findFragmentByTag("ChoosePhotoBottomSheetFragment");
        sheet.getDialog().findViewById(R.id.fragment_choose_photo_bottom_sheet_select_from_photo_album).performClick();
        // The picker is started for a result, so it is read from the for-result record, not from
        // getNextStartedActivity.
        Intent picker = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(SelectMediaActivity.class.getName(), picker.getComponent().getClassName());
    }

    @Test
    public void savedDraftIsOfferedResumedAndKept() {
        MainActivity main = openCreateTab("create-draft");
        View create = main.findViewById(R.id.fragment_create_photo_album_create);
        // no draft: the panel offers only the two create buttons
        PreferenceStore.getInstance(main).remove2("photo_album_draft");
        create.performClick();
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.fragment_create_photo_album_draft_cover_container).getVisibility());
        // A tap on the mask layer closes the panel, so the next click on create opens it afresh
        // and reads the draft stored below.
        main.findViewById(R.id.fragment_create_photo_album_mask_layer).performClick();
        idle();

        // a draft saved as the album editor saves it (PhotoAlbumActivity.saveDraft)
        AlbumDetail draft = new AlbumDetail();
        draft.albumId = "20001";
        draft.type = 1;
        draft.isAuthor = true;
        draft.title = "春游";
        // The page URL is built on the base URL the test run supplies, so the assertion below
        // compares against the same server.
        draft.htmlUrl = System.getProperty("readmi.api.base") + "h5/album.html";
        AlbumPhoto photo = new AlbumPhoto();
        photo.imgUrl = "http://127.0.0.1/static/seed-1.png";
        draft.photoList = new ArrayList<>(List.of(photo));
        // Stored as Gson JSON under the key the editor uses, which is what
        // PhotoAlbumPrefs.getPhotoAlbumDraft later reads back.
        PreferenceStore.getInstance(main).putString2("photo_album_draft", new Gson().toJson(draft));
        create.performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_create_photo_album_draft_cover_container).getVisibility());
        View edit = main.findViewById(R.id.fragment_create_photo_album_edit_draft_copy_writing);
        assertEquals(View.VISIBLE, edit.getVisibility());

        // resumed: the editor opens the draft's album page in edit mode
        edit.performClick();
        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible().get();
        idle();
        WebView page = album.findViewById(R.id.activity_photo_album_web_view);
        // The loaded URL must begin with htmlUrl followed by the draft's albumId, 20001, as the id
        // query parameter; the URL is the failure message.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith(draft.htmlUrl + "?id=20001"));

        // after a change, back offers to keep the draft; keeping it stores the change
        album.findViewById(R.id.activity_photo_album_add_photo).performClick();
        idle();
        ((EditText) album.findViewById(R.id.fragment_add_photo_input_photo_album_name)).setText("春游草稿");
        // Back after the title change raises the keep-draft prompt instead of closing the screen.
        album.onBackPressed();
        idle();
        DialogFragment prompt = (DialogFragment) album.getSupportFragmentManager()
                .findFragmentByTag("photo_album_draft_prompt_dialog");
        // The left button keeps the draft, which writes the new title into the stored draft read
        // back on the next line.
        prompt.getDialog().findViewById(R.id.dialog_photo_album_draft_prompt_left_button).performClick();
        idle();
        assertEquals("春游草稿", PhotoAlbumPrefs.getPhotoAlbumDraft(main).title);
        // Both keys are removed so the saved draft and its edit record do not carry into later
        // tests sharing the same preferences.
        PreferenceStore.getInstance(main).remove2("photo_album_draft");
        PreferenceStore.getInstance(main).remove2("photo_album_draft_edit_record");
    }
}
