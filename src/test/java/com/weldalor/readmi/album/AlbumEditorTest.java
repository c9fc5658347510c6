/*
 * Each test signs in a user of its own by writing a session straight into SessionManager. It then
 * drives the screens through Robolectric controllers and clicks on their views. Afterwards it
 * checks two things: the server's request log and the server's own state, read back over plain
 * HTTP with the test's token. The log holds "METHOD /path" strings; a test notes the log's size
 * before an action and reads only the slice after it. Queued main-thread work is run by idle(),
 * and asynchronous results are polled with TestServer.waitFor.
 */
package com.weldalor.readmi.album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mediaselector.broadcast.ActionBroadcaster;
import com.brilanex.mediaselector.model.MediaItem;
import com.brilanex.mediaselector.model.SelectableMediaItem;
import com.brilanex.mediaselector.ui.activity.SelectMediaActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weldalor.readmi.R;
import com.weldalor.readmi.model.AlbumTemplate;
import com.weldalor.readmi.model.AuthSession;
import com.weldalor.readmi.model.AlbumPhoto;
import com.weldalor.readmi.photo.PhotoAlbumPrefs;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.testing.TestServer;
import com.weldalor.readmi.testing.Views;
import com.weldalor.readmi.ui.activity.DownloadPhotoActivity;
import com.weldalor.readmi.ui.activity.PhotoActivity;
import com.weldalor.readmi.ui.activity.PhotoAlbumActivity;
import com.weldalor.readmi.ui.fragment.ChoosePhotoBottomSheetFragment;
import com.weldalor.readmi.ui.fragment.MoreOperationFragment;
import com.weldalor.readmi.widget.PhotoAlbumDraftPromptDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.imageio.ImageIO;

import backend.ReplacementServer;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The album player and editor (PhotoAlbumActivity with its panels), album photos and saving one,
 * against the replacement back end. The H5 page does not run under Robolectric: its calls into the
 * bridge ("photoAlbum") are made here as the page would make them.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumEditorTest {
    /**
     * Started once for the class and shared by every test. Its request log keeps growing across
     * tests, which is why tests work with offsets into it instead of absolute positions.
     */
    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    /** LocalBroadcastManager outlives a test: activities left by earlier tests would hear this one's panels. */
    @Before
    public void dropEarlierReceivers() throws Exception {
        // mInstance is the static field that LocalBroadcastManager.getInstance caches its
        // singleton in. Nulling it makes the next call build a fresh manager with no receivers.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // The object argument is null because the field is static.
        instance.set(null, null);
        // the picker's broadcaster registers again, in the new one, on its next use
        ActionBroadcaster.getInstance(RuntimeEnvironment.getApplication()).receiver = null;
    }

    @Test
    public void viewingAnAlbumRecordsTheVisitAndHandsTheAlbumToItsPage() throws Exception {
        // The album belongs to another user, so the signed-in user sees it as a visitor.
        String id = createAlbum(server.issueTokenFor("album-editor-author"), image("v.png", Color.GRAY));
        String token = signIn("album-editor-viewer");
        PhotoAlbumActivity activity = openAlbum(id);

        // The newest visit is expected first: the first row's data_list starts with this album.
        JsonObject visits = get("api/user/readmi/browse_list?type=3", token).getAsJsonObject("d");
        assertEquals(id, visits.getAsJsonArray("rows").get(0).getAsJsonObject().getAsJsonArray("data_list")
                .get(0).getAsJsonObject().get("id").getAsString());
        // The page of a visitor is loaded to show its end; then it calls the bridge as it runs.
        WebView web = activity.findViewById(R.id.activity_photo_album_web_view);
        // getLastLoadedUrl is the message on failure; the check is that the page URL carries the
        // album id and finish=true.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("?id=" + id + "&finish=true"));
        // The object registered under "photoAlbum" is the activity itself, so the page's calls are
        // made on it directly.
        PhotoAlbumActivity page = (PhotoAlbumActivity) shadowOf(web).getJavascriptInterface("photoAlbum");
        page.onJsApiReady();
        // The album is passed as JSON inside a javascript: URL, with its quotes backslash-escaped;
        // the expected text is written in that escaped form.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\\\"title\\\":\\\"山水之间\\\""));
        page.onFinish();
        // Runs what onFinish posted to the main thread before the nickname label is read.
        idle();
        // The expected label is built from the nickname the server reports, plus " 制作", not from a
        // fixed name.
        String author = get("api/album/readmi/album_detail?album_id=" + id, token).getAsJsonObject("d")
                .getAsJsonObject("album_detail").getAsJsonObject("author").get("nickname").getAsString();
        assertEquals(author + " 制作", ((TextView) activity.findViewById(R.id.activity_photo_album_user_nickname)).getText().toString());
    }

    @Test
    public void createsAnAlbumFromTwoPickedImages() throws Exception {
        String token = signIn("album-editor-create");
        PhotoAlbumActivity activity = openTemplate(template(1));

        ShadowActivity.IntentForResult picker = pickFromAlbum(activity);
        assertEquals(SelectMediaActivity.class.getName(), picker.intent.getComponent().getClassName());
        int before = server.requests.size();
        // The picked files reach the activity as the result of its pending picker request, matched
        // by the intent it started.
        shadowOf(activity).receiveResult(picker.intent, 5, picked(image("a.png", Color.RED), image("b.png", Color.BLUE)));

        // Adding the browse record is the last request of the flow, so its appearance marks the
        // album as complete.
        TestServer.waitFor("the new album", () -> after(before).contains("POST /api/user/readmi/add_browse_record"));
        List<String> calls = after(before);
        // Two images, one upload request: both files travel in a single add_photo call.
        assertEquals(calls.toString(), 1, Collections.frequency(calls, "POST /api/photo/app/add_photo"));
        // The photos must exist on the server before the album that refers to them is written.
        assertTrue(calls.toString(), calls.indexOf("POST /api/photo/app/add_photo") < calls.indexOf("POST /api/album/readmi/update_album"));
        // The user is new to this test, so the first row of their album list is the album just
        // made.
        JsonObject album = get("api/album/readmi/album_list", token).getAsJsonObject("d").getAsJsonArray("rows").get(0).getAsJsonObject();
        assertEquals(2, album.get("photo_num").getAsInt());
        // The page reports ready through the bridge; the new album's data is handed to it.
        WebView web = activity.findViewById(R.id.activity_photo_album_web_view);
        ((PhotoAlbumActivity) shadowOf(web).getJavascriptInterface("photoAlbum")).onJsApiReady();
        String bound = shadowOf(web).getLastLoadedUrl();
        // The page receives the album through temindex.bindData. The check finds the server's
        // album_id in the escaped JSON.
        assertTrue(bound, bound.startsWith("javascript:temindex.bindData(")
                && bound.contains("\\\"album_id\\\":\\\"" + album.get("album_id").getAsString() + "\\\""));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_photo_album_edit).getVisibility());
    }

    /** The upload sheet, shown while the screen is recreated (a rotation), is shown again. */
    @Test
    public void theUploadSheetOutlivesARecreationOfTheScreen() throws Exception {
        signIn("album-editor-recreate");
        AlbumTemplate template = template(1);
        // A plain host activity stands in for the caller, so the intent built by start() can be
        // read back from its shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoAlbumActivity.start(host, template.templateType, template, 1);
        ActivityController<PhotoAlbumActivity> shell =
                Robolectric.buildActivity(PhotoAlbumActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        shell.get().findViewById(R.id.activity_photo_album_upload_photo).performClick();
        idle();
        // recreate() destroys this instance and builds a new one from its saved state, which
        // includes the fragment manager's fragments.
        shell.recreate();
        TestServer.settle();
        // shell.get() now returns the new instance, so the sheet is looked up in the recreated
        // activity.
        DialogFragment sheet = (DialogFragment) shell.get().getSupportFragmentManager()
                .findFragmentByTag(ChoosePhotoBottomSheetFragment.class.getSimpleName());
        assertTrue(sheet.getDialog().isShowing());
        shell.pause().stop().destroy(); // its broadcast receiver goes with it
    }

    @Test
    public void aFullLengthPhotoPickedForALandscapeTemplateMakesANewAlbum() throws Exception {
        String token = signIn("album-editor-landscape");
        AlbumTemplate landscape = template(2);
        PhotoAlbumActivity activity = openTemplate(landscape);
        ShadowActivity.IntentForResult picker = pickFromAlbum(activity);
        int before = server.requests.size();
        // A single photo is picked for the landscape template.
        shadowOf(activity).receiveResult(picker.intent, 5, picked(image("me.png", Color.RED)));

        TestServer.waitFor("the new album", () -> after(before).contains("POST /api/user/readmi/add_browse_record"));
        List<String> calls = after(before);
        // The required order is: full-length upload, then landscape photo, then album update; each
        // step depends on the one before it.
        assertTrue(calls.toString(), calls.indexOf("POST /api/photo/app/add_full_length_photo")
                < calls.indexOf("POST /api/photo/readmi/add_landscape_photo"));
        assertTrue(calls.toString(), calls.indexOf("POST /api/photo/readmi/add_landscape_photo")
                < calls.indexOf("POST /api/album/readmi/update_album"));
        JsonObject album = get("api/album/readmi/album_list", token).getAsJsonObject("d").getAsJsonArray("rows").get(0).getAsJsonObject();
        assertEquals(2, album.get("type").getAsInt());
        // The photo count follows the template's landscape id list, not the single photo that was
        // picked.
        assertEquals(landscape.landscapeIds.size(), album.get("photo_num").getAsInt());
    }

    @Test
    public void aRefusedUploadShowsTheFailureAndCreatesNoAlbum() throws Exception {
        String token = signIn("album-editor-refused");
        // The server no longer takes the token (signed out elsewhere); the app still holds it.
        call(new Request.Builder().url(base() + "api/auth/mobile/logout").post(RequestBody.create(null, new byte[0])), token);
        // The expected toast text is read from resources, so the comparisons below do not
        // hard-code a translation.
        String failed = RuntimeEnvironment.getApplication().getString(R.string.common_upload_photo_failed);

        // Picked in a template preview: the failure is shown and the preview stays.
        PhotoAlbumActivity preview = openTemplate(template(1));
        ShadowActivity.IntentForResult picker = pickFromAlbum(preview);
        int before = server.requests.size();
        shadowOf(preview).receiveResult(picker.intent, 5, picked(image("c.png", Color.YELLOW)));
        TestServer.waitFor("the failure", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(after(before).contains("POST /api/photo/app/add_photo"));
        assertFalse(after(before).contains("POST /api/album/readmi/update_album"));
        assertFalse(preview.isFinishing());

        // Picked on the create tab (photos handed over): the failure closes the page.
        AlbumPhoto photo = new AlbumPhoto();
        // imgUrl holds a local file path; the activity uploads the file itself when it opens.
        photo.imgUrl = image("d.png", Color.CYAN).getPath();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoAlbumActivity.start(host, 1, new ArrayList<>(List.of(photo)));
        // Clears the first half's toast, so the wait below can match only a toast shown by the
        // second activity.
        ShadowToast.reset();
        PhotoAlbumActivity created = Robolectric.buildActivity(PhotoAlbumActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // No click is needed: the upload starts as the activity is set up with the handed-over
        // photos.
        TestServer.waitFor("the failure", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(created.isFinishing());
        // The earlier token was logged out, so the server is asked with a fresh token issued for
        // the same code; the user must have no albums.
        assertEquals(0, get("api/album/readmi/album_list", server.issueTokenFor("album-editor-refused"))
                .getAsJsonObject("d").get("total").getAsInt());
    }

    @Test
    public void editingTheTitleAndMusicIsSavedOnTheServer() throws Exception {
        String token = signIn("album-editor-edit");
        String id = createAlbum(token, image("p.png", Color.GREEN));
        PhotoAlbumActivity activity = openAlbum(id);

        // Edit mode exposes the add-photo panel that holds the title field.
        activity.findViewById(R.id.activity_photo_album_edit).performClick();
        idle();
        activity.findViewById(R.id.activity_photo_album_add_photo).performClick();
        idle();
        EditText title = activity.findViewById(R.id.fragment_add_photo_input_photo_album_name);
        title.setText("海边的一天");
        activity.findViewById(R.id.activity_photo_album_select_music).performClick();
        idle();
        // musicRows returns null until the music panel exists, so the wait checks for null before
        // counting rows.
        TestServer.waitFor("the music list", () -> musicRows(activity) != null && musicRows(activity).getChildCount() > 0);
        // The album has its template's music (海风); the first track of the first category is 晨光.
        RecyclerView rows = musicRows(activity);
        // Tapping the row selects the track; the confirm control inside the same row applies it.
        rows.getChildAt(0).performClick();
        idle();
        rows.getChildAt(0).findViewById(R.id.select_music_list_item_confirm).performClick();
        idle();

        int before = server.requests.size();
        activity.findViewById(R.id.activity_photo_album_save).performClick();
        // The app fetches the album detail again after saving; that request marks the save as
        // done.
        TestServer.waitFor("the saved album", () -> after(before).contains("GET /api/album/readmi/album_detail"));
        // Title and music are read from the server, not from the screen.
        JsonObject detail = get("api/album/readmi/album_detail?album_id=" + id, token).getAsJsonObject("d").getAsJsonObject("album_detail");
        assertEquals("海边的一天", detail.get("title").getAsString());
        assertEquals("晨光", detail.getAsJsonObject("audio").get("name").getAsString());
    }

    @Test
    public void anEditLeftAsADraftIsResumedAndSaved() throws Exception {
        String token = signIn("album-editor-draft");
        String id = createAlbum(token, image("r.png", Color.BLACK));
        PhotoAlbumActivity activity = openAlbum(id);
        activity.findViewById(R.id.activity_photo_album_edit).performClick();
        idle();
        activity.findViewById(R.id.activity_photo_album_add_photo).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.fragment_add_photo_input_photo_album_name)).setText("还没想好");
        // Leaving with an unsaved title opens the draft prompt instead of closing the page.
        activity.onBackPressed();
        idle();
        DialogFragment prompt = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PhotoAlbumDraftPromptDialog.getDialogKey());
        // the left button keeps a local draft, the right one saves to the server now
        assertEquals("存为草稿", label(prompt, R.id.dialog_photo_album_draft_prompt_left_button));
        assertEquals("保存", label(prompt, R.id.dialog_photo_album_draft_prompt_right_button));
        prompt.requireView().findViewById(R.id.dialog_photo_album_draft_prompt_left_button).performClick();
        idle();

        // The create tab's draft entry resumes it; saving sends the draft's title and drops the draft.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Opened with no album or photos, the activity takes its content from the stored draft.
        PhotoAlbumActivity.startAlbumActivity(host);
        PhotoAlbumActivity draft = Robolectric.buildActivity(PhotoAlbumActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
        int before = server.requests.size();
        draft.findViewById(R.id.activity_photo_album_save).performClick();
        TestServer.waitFor("the saved draft", () -> after(before).contains("POST /api/user/readmi/add_browse_record"));
        assertEquals("还没想好", get("api/album/readmi/album_detail?album_id=" + id, token).getAsJsonObject("d")
                .getAsJsonObject("album_detail").get("title").getAsString());
        // After a successful save, no draft is left in the prefs.
        assertNull(PhotoAlbumPrefs.getPhotoAlbumDraft(draft));
    }

    @Test
    public void savingAPhotoOfTheAlbumWritesItToTheGallery() throws Exception {
        String token = signIn("album-editor-save");
        // Kept so its bytes can be compared with the file written to the gallery.
        File original = image("keep.png", Color.MAGENTA);
        PhotoAlbumActivity album = openAlbum(createAlbum(token, original));

        album.findViewById(R.id.activity_photo_album_more_operation).performClick();
        idle();
        DialogFragment more = (DialogFragment) album.getSupportFragmentManager()
                .findFragmentByTag(MoreOperationFragment.class.getSimpleName());
        // This click starts PhotoActivity, which is read back from the album activity's shadow.
        more.requireView().findViewById(R.id.fragment_more_operation_download_photo).performClick();
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().get();
        RecyclerView grid = Views.find(photos.findViewById(R.id.activity_photo_photo_container), RecyclerView.class);
        // The album holds one photo, so the grid is ready once one child is bound.
        TestServer.waitFor("the album's photos", () -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.photo_list_item_photo).performClick();
        DownloadPhotoActivity preview = Robolectric.buildActivity(DownloadPhotoActivity.class,
                shadowOf(photos).getNextStartedActivity()).setup().get();

        // The directory the saved photo is expected in, under external storage.
        File gallery = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // list() returns null while the directory does not exist yet; that case counts as holding
        // no earlier files.
        List<String> before = gallery.list() == null ? List.of() : List.of(gallery.list());
        preview.findViewById(R.id.activity_download_photo_download).performClick();
        String saved = RuntimeEnvironment.getApplication().getString(R.string.photo_saver_save_photo_to_album_successfully);
        TestServer.waitFor("the saved photo", () -> saved.equals(ShadowToast.getTextOfLatestToast()));
        // Only files that were not there before the click are counted, so photos saved by earlier
        // tests are ignored.
        File[] files = gallery.listFiles((dir, name) -> !before.contains(name));
        assertEquals(1, files.length);
        // The saved file must be byte-for-byte the uploaded PNG.
        assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(files[0].toPath()));
    }

    // ---------------------------------------------------------------- helpers

    /** Stores a session as LoginActivity does, once the app's start-up work has settled. */
    private static String signIn(String code) {
        TestServer.settle();
        String token = server.issueTokenFor(code);
        AuthSession session = new AuthSession();
        session.authToken = token;
        // Seconds since the epoch, one hour ahead; for example, a clock at 1,000,000,000 s gives
        // 1,000,003,600.
        session.tokenExpire = (int) (System.currentTimeMillis() / 1000 + 3600);
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).saveLoginInfo(session);
        return token;
    }

    private static AlbumTemplate template(int type) throws Exception {
        // Read without a token. The first template of the requested type is used.
        JsonArray rows = get("api/template/readmi/template_list?template_type=" + type, null)
                .getAsJsonObject("d").getAsJsonArray("rows");
        return new Gson().fromJson(rows.get(0), AlbumTemplate.class);
    }

    /** Opens the template preview as a picked template does (TemplateAdapter). */
    private static PhotoAlbumActivity openTemplate(AlbumTemplate template) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoAlbumActivity.start(host, template.templateType, template, 1);
        Intent intent = shadowOf(host).getNextStartedActivity();
        PhotoAlbumActivity activity = Robolectric.buildActivity(PhotoAlbumActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.activity_photo_album_web_view);
        // String.valueOf turns a not-yet-loaded null URL into "null". The trailing "&" keeps one
        // id from matching another id that starts with it.
        TestServer.waitFor("the template's album", () -> String.valueOf(shadowOf(web).getLastLoadedUrl())
                .contains("?id=" + template.albumId + "&"));
        return activity;
    }

    /** Uploads a photo and makes an album of it through the server's API; returns its id. */
    private static String createAlbum(String token, File picture) throws Exception {
        // The photo goes in a multipart form under the field name photo_files, as a PNG.
        RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("photo_files", picture.getName(), RequestBody.create(MediaType.parse("image/png"), picture))
                .build();
        JsonObject photo = call(new Request.Builder().url(base() + "api/photo/app/add_photo").post(form), token)
                .getAsJsonObject("d").getAsJsonArray("photo_list").get(0).getAsJsonObject();
        // The album is written as JSON with a fixed template id and the one new photo's id as a
        // string.
        String body = "{\"template_id\":102,\"photo_ids\":\"" + photo.get("photo_id").getAsInt() + "\"}";
        return call(new Request.Builder().url(base() + "api/album/readmi/update_album")
                .post(RequestBody.create(MediaType.parse("application/json"), body)), token)
                .getAsJsonObject("d").get("album_id").getAsString();
    }

    /** Opens an album as a list item does. */
    private static PhotoAlbumActivity openAlbum(String id) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoAlbumActivity.start(host, 1, id, 1);
        // The log size is taken before setup, because the browse record is posted while the
        // activity starts.
        int before = server.requests.size();
        PhotoAlbumActivity activity = Robolectric.buildActivity(PhotoAlbumActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TestServer.waitFor("the album", () -> after(before).contains("POST /api/user/readmi/add_browse_record"));
        return activity;
    }

    /** Taps "upload photos", then "from the album" in the sheet; returns the picker's start. */
    private static ShadowActivity.IntentForResult pickFromAlbum(PhotoAlbumActivity activity) {
        activity.findViewById(R.id.activity_photo_album_upload_photo).performClick();
        idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ChoosePhotoBottomSheetFragment.class.getSimpleName());
        assertNotNull(sheet);
        // This button starts the picker for a result, which the shadow records instead of running.
        sheet.requireView().findViewById(R.id.fragment_choose_photo_bottom_sheet_select_from_photo_album).performClick();
        idle();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(picker);
        return picker;
    }

    /** The picker's result as it crosses to the caller (parcelled). */
    private static Intent picked(File... files) {
        ArrayList<MediaItem> items = new ArrayList<>();
        for (File file : files) {
            MediaItem<SelectableMediaItem> item = new MediaItem<>();
            item.parentItem = new SelectableMediaItem();
            item.parentItem.path = file.getPath();
            item.path = file.getPath();
            item.selected = true;
            items.add(item);
        }
        // The items go under "selected_items", the key the activity reads the picked media from.
        Intent data = new Intent().putParcelableArrayListExtra("selected_items", items);
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Writing the intent out and reading it back gives parcelled copies, as a result from
        // another activity would have.
        Intent result = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return result;
    }

    private static File image(String name, int color) throws Exception {
        // A 40×30 image filled with one colour, written as PNG into the app's files directory;
        // each test uses its own file name.
        BufferedImage picture = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 40; x++) {
                picture.setRGB(x, y, color);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        ImageIO.write(picture, "png", file);
        return file;
    }

    private static RecyclerView musicRows(Activity activity) {
        View pager = activity.findViewById(R.id.fragment_select_music_view_pager);
        return pager == null ? null : Views.find(pager, RecyclerView.class);
    }


    private static List<String> after(int index) {
        // The copy is made under the list's own lock and returned, so later additions to the log
        // do not change what the caller holds.
        synchronized (server.requests) {
            return new ArrayList<>(server.requests.subList(index, server.requests.size()));
        }
    }

    private static void idle() {
        // Moves the main looper's clock on by one second, running every task that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static String base() {
        // Paths are appended directly, so this property must end with a slash.
        return System.getProperty("readmi.api.base");
    }

    private static JsonObject get(String path, String token) throws Exception {
        return call(new Request.Builder().url(base() + path), token);
    }

    private static JsonObject call(Request.Builder request, String token) throws Exception {
        if (token != null) {
            // Sent only when a token is given; the template list is read without one.
            request.header("Auth-Token", token);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            // The body must be a JSON object; anything else throws and fails the test.
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    private static String label(DialogFragment dialog, int button) {
        // The dialog's button is a group whose first child is the TextView holding its label.
        return ((TextView) ((ViewGroup) dialog.requireView().findViewById(button)).getChildAt(0)).getText().toString();
    }

}
