/*
 * Shows the device's images in a grid grouped under date headers, lets the user pick up to a
 * limit, and returns the picks to the calling activity. onCreate queries MediaStore for images
 * newest first, builds a flat list of header items and media items, and hands it to MediaAdapter;
 * the span lookup and spacing decoration make headers fill a whole row. Clicks in the adapter
 * update its shared selectedItems list and call back into the activity, either to refresh the
 * counter subtitle or, when no confirm button is shown, to finish at once. Results from the
 * preview screen and the camera come back through onActivityResult and end in returnResult, which
 * sets the result intent, sends a local broadcast and finishes.
 */
package com.brilanex.mediaselector.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mediaselector.MediaSelector;
import com.brilanex.mediaselector.R;
import com.brilanex.mediaselector.model.MediaItem;
import com.brilanex.mediaselector.model.SelectableMediaItem;
import com.brilanex.mediaselector.model.TextItem;
import com.brilanex.mediaselector.model.base.BaseItem;
import com.brilanex.mediaselector.model.base.BaseMediaItem;
import com.brilanex.mediaselector.ui.activity.base.BaseActivity;
import com.brilanex.mediaselector.util.DateFormatter;
import com.brilanex.mediaselector.util.FileUtils;
import com.brilanex.mediaselector.util.ViewUtils;

import com.bumptech.glide.Glide;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Selection state lives in the adapter; the activity only reads adapter.selectedItems when it
 * returns a result.
 */
@NBSInstrumented
public class SelectMediaActivity extends BaseActivity {
    /**
     * Used both by start() to launch this screen and by takePhoto() for the camera; the two do not
     * clash because their results go to different activities' onActivityResult.
     */
    private static final int REQUEST_CODE = 101;
    /**
     * Request code under which onActivityResult reads the selection returned by the preview
     * screen.
     */
    private static final int PREVIEW_REQUEST_CODE = 100;

    /**
     * Set in onCreate from the intent extra, or built with defaults when the extra is missing;
     * showTakePhotoButton reads it without a null check.
     */
    private MediaSelector options;
    private MediaAdapter adapter;
    /**
     * Flat list shared with the adapter: a TextItem header followed by the MediaItems for that
     * date, repeated for each date, newest first.
     */
    private List<BaseItem> mediaList;
    /**
     * Target file for the camera capture; it is kept across recreation through onSaveInstanceState
     * so the camera result can still be matched.
     */
    private File photoFile;

    /**
     * A null activity throws, while null options are allowed and replaced by defaults in onCreate.
     * The caller receives the result code RESULT_FIRST_USER + 4 (5), not RESULT_OK, with the picks
     * under "selected_items".
     */
    public static void start(Activity activity, MediaSelector options) {
        if (activity == null) {
            throw new IllegalArgumentException("The activity argument must not be null");
        }
        Intent intent = new Intent(activity.getApplicationContext(), SelectMediaActivity.class);
        intent.putExtra("options", options);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public final boolean showTitleBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before anything else, and every exit from onCreate must reach
        // activityCreateEndIns, which is why the early return calls it too.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // Restores the camera target path saved in onSaveInstanceState, so a capture started
        // before the activity was recreated can still be delivered.
        String savedPhotoPath = savedInstanceState == null ? null : savedInstanceState.getString("photo_file");
        if (savedPhotoPath != null) {
            photoFile = new File(savedPhotoPath);
        }

        setContentView(R.layout.activity_select_media);

        Intent intent = getIntent();
        // Without a launching intent there are no options to read, so the screen closes at once.
        if (intent == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        // Read under the same "options" key that start() writes.
        options = intent.getParcelableExtra("options");

        if (options == null) {
            options = MediaSelector.builder().build();
        }

        setTitle(R.string.activity_select_media_title);
        // The counter starts at zero; onSelectionChanged2 rewrites it, e.g. "(3/9)" with three
        // picks and a limit of 9.
        setSubtitle(String.format(Locale.getDefault(), "(%d/%d)", 0, options.selectionLimit));

        mediaList = new ArrayList<>();
        // 查询所有图片
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media.DATE_MODIFIED},
                null,
                null,
                String.format("%s DESC", MediaStore.Images.Media.DATE_ADDED));
        // Rows arrive sorted by DATE_ADDED descending. Grouping only compares each row's date with
        // the previous row's, so this sort order is what keeps each date under a single header.
        if (cursor != null) {
            String lastTitleText = null;
            int position = 0;
            // 今天和昨天(年-月-日)
            String today = DateFormatter.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
            // Yesterday is taken as exactly 24 hours before now and formatted the same way, so
            // plain string comparison works.
            String yesterday = DateFormatter.formatDate(System.currentTimeMillis() - 24L * 60 * 60 * 1000, "yyyy-MM-dd");
            // Trace: rows added today at 10:00, today at 09:00 and on an earlier day give
            // header(today), item position 0, item position 1, header(that date), item position 0.
            while (cursor.moveToNext()) {
                // 时间轴(年-月-日)
                String titleText = DateFormatter.formatDate(Long.parseLong(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED))) * 1000, "yyyy-MM-dd");
                // DATE_ADDED is in seconds, hence the multiply by 1000. Today's or yesterday's
                // date is swapped for a fixed label, and the second check cannot match once the
                // first has replaced the text.
                if (titleText.equals(today)) {
                    titleText = "今天";
                }
                if (titleText.equals(yesterday)) {
                    titleText = "昨天";
                }
                // Same date as the previous row: append to the current group and keep counting
                // positions.
                if (titleText.equals(lastTitleText)) {

                    MediaItem<SelectableMediaItem> item = createMediaItem(titleText,
                            position++,
                            cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));

                    mediaList.add(item);
                } else {
                    // A new date starts a fresh group, so positions restart at 0 and a header goes
                    // in before the group's first media item.
                    position = 0;

                    TextItem textItem = new TextItem();
                    textItem.text = titleText;
                    mediaList.add(textItem);

                    MediaItem<SelectableMediaItem> item = createMediaItem(titleText,
                            position++,
                            cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));

                    mediaList.add(item);
                    // Remembered so that the next row with this date joins this group instead of
                    // opening another header.
                    lastTitleText = titleText;
                }
            }
            cursor.close();
        }

        RecyclerView recyclerView = findViewById(R.id.activity_select_media_recycler_view);
        // The column count comes from options; TitleSpanSizeLookup then lets header rows take all
        // the columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, options.columnCount);
        gridLayoutManager.setSpanSizeLookup(new TitleSpanSizeLookup(recyclerView));
        recyclerView.setLayoutManager(gridLayoutManager);

        GridSpacingDecoration innerDecoration;

        // Headers get 8dp left, 8dp top and 6dp bottom with no right inset; media cells share 2dp
        // gaps, split across columns by GridSpacingDecoration.
        innerDecoration = new GridSpacingDecoration(
                new Rect(ViewUtils.dpToPx(this, 8),
                        ViewUtils.dpToPx(this, 8),
                        0,
                        ViewUtils.dpToPx(this, 6)
                ),
                new Rect(
                        ViewUtils.dpToPx(this, 2),
                        ViewUtils.dpToPx(this, 2),
                        ViewUtils.dpToPx(this, 2),
                        ViewUtils.dpToPx(this, 2)
                )
        );
        recyclerView.addItemDecoration(innerDecoration);

        // The adapter shares mediaList and options by reference.
        adapter = new MediaAdapter(this, mediaList, options);
        // Both callbacks fire from MediaAdapter.onItemClick; selectionListener also fires from
        // setSelectedMedia after a preview result.
        adapter.selectionListener = this::onSelectionChanged2;
        adapter.itemSelectedListener = this::onItemSelected2;

        recyclerView.setAdapter(adapter);

        CardView container = findViewById(R.id.activity_select_media_confirm_container);
        // With the confirm button shown, the result is only returned from its click. Otherwise the
        // container is hidden and the first pick returns immediately through onItemSelected2.
        if (options.showConfirm) {
            TextView textView = findViewById(R.id.activity_select_media_confirm);
            String text = options.confirmText;
            // An empty confirmText keeps the label from the layout.
            if (!TextUtils.isEmpty(text)) {
                textView.setText(text);
            }
            textView.setOnClickListener(this::onConfirmClick);

        } else {
            ViewUtils.hide(container);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public final void onBackButtonClicked() {
        // Listeners in the same process learn that the user left through the back button; the
        // broadcast goes out before the base class handles the back action.
        LocalBroadcastManager
                .getInstance(this)
                .sendBroadcast(new Intent("com.brilanex.mediaselector.intent.action.SELECT_MEDIA_PAGE_BACK_BUTTON_CLICKED"));
        super.onBackButtonClicked();
    }

    /**
     * The row's own path field holds the group's header text, while the real file path lives in
     * the wrapped SelectableMediaItem set as parentItem; position is the index within the date
     * group.
     */
    private static MediaItem<SelectableMediaItem> createMediaItem(String titleText, int position, String mediaPath) {
        MediaItem<SelectableMediaItem> item = new MediaItem<>();
        item.path = titleText;
        item.position = position;
        SelectableMediaItem selectableMediaItem = new SelectableMediaItem();
        selectableMediaItem.path = mediaPath;
        item.parentItem = selectableMediaItem;
        return item;
    }

    /**
     * 选中图片改变后交互
     *
     * @param oldItems 原来的item
     * @param newItems 现在的item
     */
    private void onSelectionChanged2(List<MediaItem<BaseMediaItem>> oldItems, List<MediaItem<BaseMediaItem>> newItems) {
        // Only the size of the new list is used; oldItems is ignored.
        setSubtitle(String.format(Locale.getDefault(), "(%d/%d)", newItems.size(), options.selectionLimit));
    }

    /**
     * 用户点击图片监听
     *
     * @param item item
     */
    private void onItemSelected2(MediaItem item) {
        // Without a confirm button a single pick ends the screen; with one, selection continues
        // until the confirm click.
        if (!options.showConfirm) {
            returnResult(this, (ArrayList) adapter.selectedItems);
        }
    }

    /**
     * 点击确认后
     *
     * @param view view
     */
    private void onConfirmClick(View view) {
        // The raw cast relies on the adapter only ever creating selectedItems as an ArrayList.
        returnResult(view.getContext(), (ArrayList) adapter.selectedItems);
    }

    /**
     * 返回选中的图片list
     *
     * @param context            context
     * @param selectedMediaItems 选中的图片list
     */
    private void returnResult(Context context, ArrayList<MediaItem<BaseMediaItem>> selectedMediaItems) {
        // A null context returns silently, leaving the result unset and the activity open.
        if (context == null) {
            return;
        }

        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("selected_items", selectedMediaItems);
        // RESULT_FIRST_USER is 1, so the result code is 5, and callers must check for that value
        // rather than RESULT_OK.
        setResult(Activity.RESULT_FIRST_USER + 4, intent);

        // This broadcast goes out for every returned result, including single-pick and camera
        // returns, not only for confirm clicks.
        LocalBroadcastManager
                .getInstance(context)
                .sendBroadcast(new Intent("com.brilanex.mediaselector.intent.action.SELECT_MEDIA_PAGE_CONFIRM_BUTTON_CLICKED"));
        // finish only schedules the close, so code after a returnResult call, such as the media
        // scan in onActivityResult, still runs.
        finish();
    }

    /**
     * activity返回处理
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Preview result: the returned list replaces the whole current selection.
        if (requestCode == PREVIEW_REQUEST_CODE && resultCode == RESULT_OK) {
            ArrayList<BaseMediaItem> selectedViewModels = new ArrayList<>();

            if (data != null) {
                // The returned list is copied, so the adapter works on its own ArrayList.
                selectedViewModels.addAll(data.getParcelableArrayListExtra("selected_media_list"));
            }

            if (adapter != null) {
                adapter.setSelectedMedia(selectedViewModels);
            }

            ArrayList<MediaItem<BaseMediaItem>> selectedMediaItems = new ArrayList<>();
            if (adapter != null) {
                selectedMediaItems.addAll(adapter.selectedItems);
            }

            // 当没有确认按钮时，点击则确认并返回
            if (options != null && !options.showConfirm && selectedMediaItems.size() != 0 && adapter != null) {
                returnResult(this, selectedMediaItems);
            }
        }

        // Camera result: here REQUEST_CODE means the capture started in takePhoto.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // The capture writes into photoFile through EXTRA_OUTPUT, so the file's existence is
            // the check that a picture was saved; the data intent is not read.
            if (photoFile != null && photoFile.exists()) {
                BaseMediaItem mediaItem = new SelectableMediaItem();
                mediaItem.path = photoFile.getPath();

                MediaItem<BaseMediaItem> item = new MediaItem<>();
                item.parentItem = mediaItem;

                ArrayList<MediaItem<BaseMediaItem>> itemList = new ArrayList<>();
                itemList.add(item);
                // The photo is returned alone, and any selection made in the grid before taking it
                // is ignored.
                returnResult(this, itemList);

                // A media scan request for the file lets MediaStore index the new image so that
                // later queries include it.
                Uri contentUri = Uri.fromFile(photoFile);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                sendBroadcast(intent);
            } else {
                Log.w(getClass().getSimpleName(), "The photo file is null or not exist");
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a pending camera target is saved; the grid is rebuilt from MediaStore in onCreate,
        // and the selection is not kept.
        if (photoFile != null) {
            outState.putString("photo_file", photoFile.getPath());
        }
    }

    @Override
    public final void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No app can handle the capture intent, so the user gets a failure message and no file is
        // created.
        if (takePictureIntent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, getResources().getString(R.string.activity_select_media_start_taking_photos_failed), Toast.LENGTH_LONG).show();
        } else {
            // A fresh file is made on each attempt. FileProvider exposes it to the camera app as a
            // content URI under the given authority, which must match a provider declared for the
            // app.
            photoFile = FileUtils.INSTANCE.createImageFile();

            Uri imageUri = FileProvider.getUriForFile(this, "com.weldalor.readmi.fileProvider", photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(takePictureIntent, REQUEST_CODE);
        }
        // This broadcast is sent whether or not a camera app was found.
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent("com.brilanex.mediaselector.intent.action.SELECT_MEDIA_PAGE_TAKE_PHOTO_BUTTON_CLICKED"));
    }

    @Override
    public final boolean showBackButton() {
        return true;
    }

    @Override
    public final boolean showTakePhotoButton() {
        // Relies on onCreate having set options before this is read.
        return options.showCamera;
    }

    /**
     * Header rows (view type 1) span the full row and every other row takes one column. The
     * adapter and layout manager are read from the RecyclerView at call time, so this works even
     * though it is attached before the adapter.
     */
    static final class TitleSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        private RecyclerView recyclerView;

        TitleSpanSizeLookup(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final int getSpanSize(int position) {
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            // Before the adapter is attached, every position is treated as a single cell.
            if (layoutManager == null || adapter == null) {
                return 1;
            }
            // In a 4-column grid, a header returns 4 and a media cell returns 1; default shares
            // the case 2 branch.
            switch (adapter.getItemViewType(position)) {
                default:
                case 2:
                    return 1;
                case 1:
                    return layoutManager.getSpanCount();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This and the following lifecycle overrides only report to the instrumentation agent
        // around the base implementation, with begin calls before super and end calls after it.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * Gives headers a fixed inset and spreads the item gap across grid columns, so each cell loses
     * the same total width.
     */
    static final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private Rect titleInset;
        private Rect itemInset;
        private boolean titleOnly;

        GridSpacingDecoration(Rect titleInset, Rect itemInset) {
            this.titleInset = titleInset;
            this.itemInset = itemInset;
            this.titleOnly = false;
        }

        @Override
        public final void getItemOffsets(@NonNull Rect outRect,
                                         @NonNull View view,
                                         @NonNull RecyclerView parent,
                                         @NonNull RecyclerView.State state) {
            RecyclerView.Adapter adapter = parent.getAdapter();
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            // Views without GridLayoutManager layout params have no span index to use, so they get
            // no offset.
            if (adapter == null || layoutManager == null || layoutParams == null) {
                return;
            }
            int position = parent.getChildAdapterPosition(view);
            int column = layoutParams.getSpanIndex();
            int columnCount = layoutManager.getSpanCount();
            int itemViewType = adapter.getItemViewType(position);
            // Headers skip the column math and take titleInset unchanged.
            if (itemViewType == 1) {
                outRect.set(titleInset);
            } else if (titleOnly) {
                outRect.left = itemInset.left - itemInset.left * column / columnCount;
                outRect.right = itemInset.right * (column + 1) / columnCount;
                outRect.top = this.itemInset.top;

            } else {
                // Each column gives up left*column/count on its left and right -
                // right*(column+1)/count on its right. With 6px and 3 columns, the offsets are 0
                // and 4, then 2 and 2, then 4 and 0: each inner gap totals 6px, the outer edges
                // get none, and every cell loses 4px.
                outRect.left = itemInset.left * column / columnCount;
                outRect.right = itemInset.right - itemInset.right * (column + 1) / columnCount;
                outRect.top = this.itemInset.top;
            }
        }
    }

    /**
     * Holds the flat header/media list and the current selection. Pick order is stored in each
     * MediaItem's count, numbered from 1.
     */
    static final class MediaAdapter extends RecyclerView.Adapter {
        /**
         * The soft reference keeps the adapter from pinning the activity; get() can return null,
         * and onPreviewClick passes its value on inside a try block.
         */
        private SoftReference<Activity> activityRef;
        private int maxSelectable;
        /**
         * Created lazily as an ArrayList on the first click or preview result; null means nothing
         * has been selected yet.
         */
        List<MediaItem<BaseMediaItem>> selectedItems;
        private List<BaseItem> items;
        private MediaSelector options;
        OnSelectionChangedListener selectionListener;
        OnItemSelectedListener itemSelectedListener;

        MediaAdapter(Activity activity, List<BaseItem> items, MediaSelector options) {
            this.activityRef = new SoftReference<>(activity);
            this.items = items;
            this.options = options;
            maxSelectable = options.selectionLimit;
        }

        /**
         * Toggles one media cell. Selecting appends the item and numbers it by the new list size
         * (first pick 1, second 2); deselecting removes it and renumbers the rest through
         * decrementOrder.
         */
        private void onItemClick(MediaItem item, View v) {
            if (selectedItems == null) {
                selectedItems = new ArrayList<>();
            }
            // In single-pick mode, with no confirm button, any click after the first pick is
            // ignored, because the first pick has already started returning the result.
            if (!this.options.showConfirm && this.selectedItems != null && this.selectedItems.size() > 0) {
                return;
            }
            // Deselecting is always allowed, but selecting is refused once the limit is reached;
            // with a limit of 9 and 9 picked, the toast shows.
            if (!item.selected && this.isSelectionFull()) {
                Toast.makeText(v.getContext(), String.format("最多只能选择 %s 张照片", maxSelectable), Toast.LENGTH_LONG).show();
                return;
            }
            List<MediaItem<BaseMediaItem>> oldItems = selectedItems;
            if (!item.selected) {
                selectedItems.add(item);

                if (itemSelectedListener != null) {
                    // Fires right after the add and before selected flips, so the activity finds
                    // the new item already in selectedItems.
                    itemSelectedListener.onItemSelected(item);
                }
            } else {
                selectedItems.remove(item);
                decrementOrder(item);
            }
            item.count = selectedItems.size();
            item.selected = !item.selected;
            // A full refresh, because one click can renumber other badges and, at the limit,
            // change the mask on every unselected cell.
            notifyDataSetChanged();

            if (selectionListener != null) {
                selectionListener.onSelectionChanged(oldItems, selectedItems);
            }
        }

        /**
         * 预览
         * @param item item
         * @param v View
         */
        private void onPreviewClick(MediaItem item, View v) {
            // Preview receives only media rows in grid order, with headers dropped. The start
            // index is the clicked item's place in that list: for [header, A, B, header, C],
            // clicking C gives [A, B, C] and index 2.
            List<MediaItem<BaseMediaItem>> filterItems = null;

            if (this.items != null && this.items.size() != 0) {
                filterItems = new ArrayList<>();
                for (BaseItem vm : this.items) {
                    if (vm != null && vm.getViewType() == 2) {
                        filterItems.add((MediaItem<BaseMediaItem>) vm);
                    }
                }
            }

            try {
                // toMediaList returns null for an empty list, so with nothing selected the preview
                // gets null for the selection. Missing options fall back to defaults, and any
                // exception here becomes a generic failure toast.
                PreviewMediaActivity.startForResult(this.activityRef.get(),
                        (ArrayList<BaseMediaItem>) toMediaList(filterItems),
                        (ArrayList<BaseMediaItem>) toMediaList(selectedItems),
                        (filterItems == null || filterItems.size() == 0) ? 0 : filterItems.indexOf(item),
                        this.options == null ? MediaSelector.builder().build() : this.options);
            } catch (Exception e) {
                Toast.makeText(v.getContext(),
                        v.getContext().getResources().getString(R.string.common_operation_failed),
                        Toast.LENGTH_LONG)
                        .show();
            }
        }

        @Override
        public final int getItemViewType(int position) {
            // Without a list the base value is returned, and onCreateViewHolder routes it to the
            // media layout through its default case.
            if (items == null) {
                return super.getItemViewType(position);
            }
            // The type comes from the item itself; throughout this file, 1 is treated as a header
            // and 2 as a media row.
            BaseItem item = items.get(position);
            return item.getViewType();
        }

        @Override
        @NonNull
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                                int viewType) {
            BaseViewHolder viewHolder;
            // default falls through to case 2, so any type other than 1 gets a media cell.
            switch (viewType) {
                case 1: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_media_list_title_item, parent, false);
                    viewHolder = new TitleViewHolder(view);
                    break;
                }
                default:
                case 2: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_media_list_media_item, parent, false);
                    viewHolder = new MediaViewHolder(view);
                    break;
                }
            }
            return viewHolder;
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                           int position) {
            BaseViewHolder viewHolder = (BaseViewHolder) holder;
            int itemViewType = getItemViewType(position);
            BaseItem item = items.get(position);
            // Anything other than a header is cast to MediaViewHolder and MediaItem, matching the
            // routing in onCreateViewHolder.
            if (itemViewType != 1) {
                MediaViewHolder mediaViewHolder = (MediaViewHolder) viewHolder;
                MediaItem mediaItem = (MediaItem) item;
                // Listeners are rebound on every bind because holders are reused for different
                // items.
                mediaViewHolder.itemView.setOnClickListener((v) -> onItemClick(mediaItem, v));
                // The thumbnail loads from the file path in parentItem, not from the MediaItem's
                // own path, which holds header text.
                Glide.with(viewHolder.itemView)
                        .load(mediaItem.parentItem.path)
                        .into(mediaViewHolder.thumbnail);

                // Preview is offered only on unselected cells.
                if (mediaItem.selected) {
                    ViewUtils.hide(mediaViewHolder.previewButton);
                } else {
                    ViewUtils.show(mediaViewHolder.previewButton);

                    mediaViewHolder.previewButton.setOnClickListener((v) ->
                            this.onPreviewClick(mediaItem, v));
                }

                // The badge text is always set but shows only on selected cells, giving the
                // 1-based pick order.
                mediaViewHolder.orderText.setText(String.valueOf(mediaItem.count));

                if (mediaItem.selected) {
                    ViewUtils.show(mediaViewHolder.orderText);
                } else {
                    ViewUtils.hide(mediaViewHolder.orderText);
                }

                // Selected cells get one mask color. At the limit, unselected cells get another to
                // show they cannot be picked; otherwise there is no mask.
                if (mediaItem.selected) {
                    mediaViewHolder.maskLayer.setBackgroundColor(Color.parseColor("#66000000"));
                    ViewUtils.show(mediaViewHolder.maskLayer);
                } else if (!this.isSelectionFull()) {
                    ViewUtils.hide(mediaViewHolder.maskLayer);
                } else {
                    mediaViewHolder.maskLayer.setBackgroundColor(Color.parseColor("#99FFFFFF"));
                    ViewUtils.show(mediaViewHolder.maskLayer);
                }
            } else {
                TitleViewHolder titleViewHolder = (TitleViewHolder) viewHolder;
                TextItem textItem = (TextItem) item;
                titleViewHolder.contentText.setText(textItem.text);
            }
        }

        @Override
        public final int getItemCount() {
            return this.items == null ? 0 : this.items.size();
        }

        /**
         * A shared supertype, so onCreateViewHolder can return either kind of holder from one
         * variable.
         */
        abstract static class BaseViewHolder extends RecyclerView.ViewHolder {

            BaseViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        static final class MediaViewHolder extends BaseViewHolder {
            ImageView thumbnail;
            ImageView previewButton;
            TextView orderText;
            View maskLayer;

            /**
             * Child views are looked up once here rather than on every bind.
             */
            MediaViewHolder(@NonNull View itemView) {
                super(itemView);
                this.thumbnail = itemView.findViewById(R.id.select_media_list_media_item_thumbnail);
                this.previewButton = itemView.findViewById(R.id.select_media_list_media_item_preview);
                this.orderText = itemView.findViewById(R.id.select_media_list_media_item_order);
                this.maskLayer = itemView.findViewById(R.id.select_media_list_media_item_mask_layer);
            }
        }

        static final class TitleViewHolder extends BaseViewHolder {
            TextView contentText;

            TitleViewHolder(@NonNull View itemView) {
                super(itemView);
                this.contentText = itemView.findViewById(R.id.select_media_list_title_item_content);
            }
        }

        /**
         * Called after onItemClick and after setSelectedMedia.
         */
        public interface OnSelectionChangedListener {
            void onSelectionChanged(List<MediaItem<BaseMediaItem>> oldItems, List<MediaItem<BaseMediaItem>> items);
        }

        /**
         * Called only when an item is newly selected, never on deselect.
         */
        public interface OnItemSelectedListener {
            void onItemSelected(MediaItem<BaseMediaItem> item);
        }

        /**
         * Converts rows into plain media objects for the preview. Null or empty input gives null
         * rather than an empty list, and null rows are skipped.
         */
        private static List<BaseMediaItem> toMediaList(List<MediaItem<BaseMediaItem>> imageViewModels) {
            if (imageViewModels == null || imageViewModels.size() == 0) {
                return null;
            }
            List<BaseMediaItem> mediaList = new ArrayList<>();
            for (MediaItem<BaseMediaItem> vm : imageViewModels) {
                if (vm != null) {
                    mediaList.add(toMedia(vm));
                }
            }
            return mediaList;
        }

        /**
         * Only the file path is copied into a new SelectableMediaItem; other fields of parentItem
         * are not carried over.
         */
        private static BaseMediaItem toMedia(MediaItem<BaseMediaItem> imageViewModel) {
            if (imageViewModel == null) {
                return null;
            }
            BaseMediaItem media = new SelectableMediaItem();
            media.path = imageViewModel.parentItem.path;
            return media;
        }

        /**
         * Replaces the selection with the given media, matched to grid rows by file path. Current
         * picks are cleared first; then each input at index i marks matching rows selected with
         * count i+1, so input order becomes badge order. Inputs matching no row are dropped.
         */
        public final void setSelectedMedia(List<BaseMediaItem> selectedMedia) {
            if (selectedItems == null) {
                selectedItems = new ArrayList<>();
            } else {
                // 将选中状态全部置为false
                for (MediaItem<BaseMediaItem> imageViewModel : selectedItems) {
                    imageViewModel.selected = false;
                }
                selectedItems.clear();
            }
            List<MediaItem<BaseMediaItem>> oldItems = selectedItems;
            for (int i = 0; i < selectedMedia.size(); i++) {
                BaseMediaItem media = selectedMedia.get(i);
                if (media == null) {
                    continue;
                }
                for (BaseItem vm : items) {
                    if (vm == null) {
                        continue;
                    }

                    if (vm.getViewType() != 1) {
                        MediaItem<BaseMediaItem> imageViewModel = (MediaItem<BaseMediaItem>) vm;
                        if (imageViewModel.parentItem.path.equals(media.path)) {
                            imageViewModel.selected = true;
                            imageViewModel.count = i + 1;
                            // The matched row takes the returned media object as its parentItem.
                            imageViewModel.parentItem = media;
                            selectedItems.add(imageViewModel);
                        }

                        // Stops scanning the grid once every input has found a row; this exits
                        // only the inner loop.
                        if (selectedItems.size() == selectedMedia.size()) {
                            break;
                        }
                    }
                }
            }
            // The listener is called even when the new selection is empty, so the counter drops
            // back to zero.
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(oldItems, selectedItems);
            }
            notifyDataSetChanged();
        }

        /**
         * A null list counts as not full; a size at or above the limit counts as full.
         */
        private boolean isSelectionFull() {
            return selectedItems != null && selectedItems.size() >= maxSelectable;
        }

        // 减少位置
        private void decrementOrder(MediaItem item) {
            // Runs after the item has been removed from selectedItems, so only the remaining picks
            // are renumbered: with A=1, B=2 and C=3, removing B leaves A at 1 and moves C from 3
            // to 2.
            if (selectedItems != null && item != null) {

                int count = item.count;
                for (MediaItem<BaseMediaItem> imageViewModel : selectedItems) {

                    if (imageViewModel != null && imageViewModel.count > count) {
                        imageViewModel.count = imageViewModel.count - 1;
                    }
                }
            }
        }
    }
}
