/*
 * Opens the media picker the way the create tab does and checks what it hands back. The images
 * come from a content provider registered under the media authority, whose every query returns
 * rows built from a static path list. openPickerFromCreateTab fills that list, signs a user in,
 * clicks through MainActivity's create tab, keeps the for-result intent in pickerRequest and
 * builds SelectMediaActivity from it. listen records the picker's broadcast callbacks in events,
 * and returnedPaths hands the picker's result back to main, then reads the paths from the album
 * screen that main starts next. main, pickerRequest and events are static and are replaced by each
 * test.
 */
package com.weldalor.readmi.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brilanex.mediaselector.broadcast.ActionBroadcaster;
import com.brilanex.mediaselector.broadcast.ListenerEntry;
import com.brilanex.mediaselector.broadcast.MediaActionCallback;
import com.brilanex.mediaselector.ui.activity.PreviewMediaActivity;
import com.brilanex.mediaselector.ui.activity.SelectMediaActivity;
import com.weldalor.readmi.R;
import com.weldalor.readmi.common.AppExecutor;
import com.weldalor.readmi.model.AuthSession;
import com.weldalor.readmi.model.AlbumPhoto;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.testing.TestServer;
import com.weldalor.readmi.ui.activity.MainActivity;
import com.weldalor.readmi.ui.activity.PhotoAlbumActivity;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The picker as the create tab starts it, over images in the device's media store. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    /** The media store's images table: display name, file path, date added, date modified. */
    public static class MediaStoreImages extends ContentProvider {
        /**
         * Image paths in the order the rows are returned; openPickerFromCreateTab fills it before
         * the provider is queried.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Values go into each row in a fixed order, so the query's projection must list name,
            // path, date added and date modified in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // a minute apart within one day, whatever the time now: the grid has one day title
            long added = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).plusHours(1).toEpochSecond();
            for (String path : paths) {
                // The display name is the text after the last slash:
                // "/sdcard/DCIM/Camera/IMG_3.jpg" gives "IMG_3.jpg".
                cursor.addRow(new Object[]{path.substring(path.lastIndexOf('/') + 1), path, added, added});
                // Each image is a minute older than the one before; with 11 images the oldest is
                // ten minutes earlier, still inside today.
                added -= 60;
            }
            return cursor;
        }

        /**
         * Only query is used by the picker here; the other operations return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Each entry reads "<action> <key>", for example "confirm PickerTest".
     */
    private static final List<String> events = new ArrayList<>();
    /**
     * The MainActivity from the latest openPickerFromCreateTab; returnedPaths delivers the
     * picker's result to it.
     */
    private static MainActivity main;
    /**
     * The for-result request main made; its intent builds the picker and is passed back with the
     * result.
     */
    private static ShadowActivity.IntentForResult pickerRequest;

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /** Images in the media store, newest first; the create tab's "new album" opens the picker. */
    private static SelectMediaActivity openPickerFromCreateTab(int images, String user) {
        // Clears the paths left by an earlier test before adding this test's images.
        MediaStoreImages.paths.clear();
        // IMG_1 is added first, so it becomes the newest row and the first image in the grid.
        for (int i = 1; i <= images; i++) {
            MediaStoreImages.paths.add("/sdcard/DCIM/Camera/IMG_" + i + ".jpg");
        }
        Robolectric.setupContentProvider(MediaStoreImages.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        // Waits until the app's start-up executor has no active task, so that work does not
        // overlap the session saved below.
        ThreadPoolExecutor startUp = (ThreadPoolExecutor) AppExecutor.executor;
        TestServer.waitFor("the app's start-up work", () -> startUp.getActiveCount() == 0);
        TestServer.settle();
        AuthSession session = new AuthSession();
        // Signs in as the given user with a token issued by the server, valid for one hour.
        session.authToken = TestServer.start().issueTokenFor(user);
        session.tokenExpire = (int) (System.currentTimeMillis() / 1000 + 3600);
        SessionManager.getInstance(app).saveLoginInfo(session);
        // visible attaches the window, so clicked views are shown and the steps below can reach
        // them.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().visible().get();
        main.findViewById(R.id.menu_activity_main_bottom_navigation_bar_create_photo_album).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.fragment_create_photo_album_create).performClick();
        // A second of main-looper time passes before the new-album option is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.fragment_create_photo_album_create_new_photo_album).performClick();
        pickerRequest = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(SelectMediaActivity.class, pickerRequest.intent).setup().visible().get();
    }

    private static ListenerEntry listen() {
        events.clear();
        ListenerEntry entry = new ListenerEntry();
        // The assertions expect this tag to come back as the key of each callback.
        entry.tag = "PickerTest";
        entry.callback = new MediaActionCallback() {
            public void onConfirmClicked(String key) { events.add("confirm " + key); }
            public void onBackClicked(String key) { events.add("back " + key); }
            public void onTakePhotoClicked(String key) { events.add("photo " + key); }
            public void onPreviewSelectClicked(String key) { events.add("select " + key); }
            public void onPreviewDeselectClicked(String key) { events.add("deselect " + key); }
        };
        // Registered with the application context; each test removes its entry at the end.
        ActionBroadcaster.getInstance(RuntimeEnvironment.getApplication()).addListener(entry);
        return entry;
    }

    /**
     * Position 0 is the day title, so image n sits at position n.
     */
    private static View row(SelectMediaActivity picker, int position) {
        RecyclerView list = picker.findViewById(R.id.activity_select_media_recycler_view);
        // Measure and layout bind the view holders; without them findViewHolderForAdapterPosition
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> returnedPaths(SelectMediaActivity picker) {
        ShadowActivity shadow = shadowOf(picker);
        assertTrue(picker.isFinishing());
        // The picker is expected to finish with result code 5.
        assertEquals(5, shadow.getResultCode());
        // Delivers the picker's result to main as the system would, so main starts the album
        // screen.
        shadowOf(main).receiveResult(pickerRequest.intent, shadow.getResultCode(), shadow.getResultIntent());
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
        List<String> paths = new ArrayList<>();
        // Each AlbumPhoto's imgUrl holds the local path of a picked image.
        for (Object photo : (List<?>) album.getSerializableExtra("online_photos")) {
            paths.add(((AlbumPhoto) photo).imgUrl);
        }
        return paths;
    }

    @Test
    public void picksTwoImagesAndHandsTheirPathsToTheCreateTab() {
        ListenerEntry entry = listen();
        SelectMediaActivity picker = openPickerFromCreateTab(3, "picker-two");
        // one day title and the three images
        assertEquals(4, ((RecyclerView) picker.findViewById(R.id.activity_select_media_recycler_view)).getAdapter().getItemCount());
        // Positions 2 and 3 hold IMG_2 and IMG_3, the paths expected back in pick order.
        row(picker, 2).performClick();
        row(picker, 3).performClick();
        picker.findViewById(R.id.activity_select_media_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("confirm PickerTest"));
        assertEquals(List.of("/sdcard/DCIM/Camera/IMG_2.jpg", "/sdcard/DCIM/Camera/IMG_3.jpg"), returnedPaths(picker));
        // Removes the listener so later tests do not record into events.
        ActionBroadcaster.getInstance(main).removeListener(entry);
    }

    @Test
    public void limitRefusesAnExtraPickAndPreviewTogglesPicks() {
        ListenerEntry entry = listen();
        // the create tab allows ten photos; the media store holds eleven
        SelectMediaActivity picker = openPickerFromCreateTab(11, "picker-limit");
        // Positions 1 to 10 are IMG_1 to IMG_10, which fill the limit.
        for (int position = 1; position <= 10; position++) {
            row(picker, position).performClick();
        }
        row(picker, 11).performClick();
        assertEquals("最多只能选择 10 张照片", ShadowToast.getTextOfLatestToast());
        // The order badge stays gone, so the eleventh image was not picked.
        assertEquals(View.GONE, row(picker, 11).findViewById(R.id.select_media_list_media_item_order).getVisibility());

        // preview from the eleventh: it can't be picked while ten are; drop the first, then pick it
        row(picker, 11).findViewById(R.id.select_media_list_media_item_preview).performClick();
        ShadowActivity.IntentForResult previewRequest = shadowOf(picker).getNextStartedActivityForResult();
        PreviewMediaActivity preview = Robolectric.buildActivity(PreviewMediaActivity.class, previewRequest.intent).setup().visible().get();
        TextView select = preview.findViewById(R.id.activity_preview_media_select);
        ViewPager pages = preview.findViewById(R.id.activity_preview_media_view_pager);
        // The preview opens at the tapped image; its pages hold only images, so the eleventh is
        // index 10.
        assertEquals(10, pages.getCurrentItem());
        // Clears the earlier limit toast so the next check sees only a toast raised by the
        // preview.
        ShadowToast.reset();
        select.performClick();
        assertEquals("最多只能选择 10 张照片", ShadowToast.getTextOfLatestToast());
        assertEquals("选择", select.getText().toString());
        // Page 0 is IMG_1, already picked, so the button shows the picked state.
        pages.setCurrentItem(0);
        assertEquals("已选择", select.getText().toString());
        // Unpicking IMG_1 frees a slot under the limit of ten.
        select.performClick();
        assertEquals("选择", select.getText().toString());
        pages.setCurrentItem(10);
        select.performClick();
        assertEquals("已选择", select.getText().toString());
        // IMG_2 to IMG_11 are picked, ten out of the limit of ten.
        assertEquals("10/10", ((TextView) preview.findViewById(R.id.activity_preview_media_selected_count)).getText().toString());
        preview.onBackPressed();
        // Passes the preview's result to the picker so its picks follow the preview's changes.
        shadowOf(picker).receiveResult(previewRequest.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("deselect PickerTest") && events.contains("select PickerTest"));

        picker.findViewById(R.id.activity_select_media_confirm).performClick();
        List<String> paths = returnedPaths(picker);
        assertEquals(10, paths.size());
        // IMG_1 was dropped and IMG_11 picked in its place, so ten paths come back without IMG_1.
        assertFalse(paths.contains("/sdcard/DCIM/Camera/IMG_1.jpg"));
        assertTrue(paths.contains("/sdcard/DCIM/Camera/IMG_11.jpg"));
        ActionBroadcaster.getInstance(main).removeListener(entry);
    }
}
