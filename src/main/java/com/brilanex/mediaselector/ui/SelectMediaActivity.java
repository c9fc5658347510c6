/*
 * Builds a photo picker screen: on create it reads selection options from the launching intent,
 * queries MediaStore images newest first, and flattens them into one list where a date title item
 * comes before each run of photos added on the same day. That list feeds MediaAdapter, which the
 * grid shows with TitleSpanSizeLookup sizing items and GridSpacingItemDecoration spacing cells.
 * Taps on photos update the adapter's shared selectedItems list and each photo's order number. The
 * confirm button returns that list in the result intent and finishes.
 */
package com.brilanex.mediaselector.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mediaselector.R;
import com.brilanex.mediaselector.SelectOptions;
import com.brilanex.mediaselector.model.ListItem;
import com.brilanex.mediaselector.model.MediaItem;
import com.brilanex.mediaselector.model.TitleItem;
import com.brilanex.mediaselector.util.DateUtils;
import com.brilanex.mediaselector.util.ViewUtils;
import com.brilanex.mediaselector.ui.base.BaseActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class SelectMediaActivity extends BaseActivity {

    private List<ListItem> items; // 所有项目。
    private SelectOptions options; // 配置。

    @Override
    public final boolean shouldShowHomeAsUp() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_media);
        setTitle(R.string.activity_select_media_title);


        // Options come from the "options" parcelable extra; with no intent or no such extra a
        // default-built SelectOptions is used, so options is never null below.
        Intent intent = getIntent();
        if (intent != null) {
            options = intent.getParcelableExtra("options");
        }

        if (options == null) {
            options = SelectOptions.builder().build();
        }

        items = new ArrayList<>();

        ContentResolver contentResolver = getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED};
        // Sorting by DATE_ADDED descending keeps photos of one day next to each other, which the
        // grouping loop relies on because it only compares each row with the previous row's date.
        String sortOrder = String.format("%s DESC", MediaStore.Images.Media.DATE_ADDED);

        Cursor cursor = contentResolver.query(uri, projection, null, null, sortOrder);
        if (cursor != null) {
            String preDate = null; // 上一个日期。
            // today and yesterday are computed once, before the loop; yesterday is now minus 24
            // hours in the same format, so rows matching either get the labels below instead of a
            // date.
            final long now = System.currentTimeMillis();
            final String today = DateUtils.formatDate(now, "yyyy-MM-dd");
            final String yesterday = DateUtils.formatDate(now - 24L * 60 * 60 * 1000, "yyyy-MM-dd");
            int index = 0;
            while (cursor.moveToNext()) {
                // DATE_ADDED is read as a string, parsed, and treated as seconds, hence the
                // multiplication by 1000 before formatting.
                long dateAdded = Long.valueOf(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)));
                String date = DateUtils.formatDate(dateAdded * 1000, "yyyy-MM-dd");
                if (date.equals(today)) {
                    date = "今天";
                }
                if (date.equals(yesterday)) {
                    date = "昨天";
                }
                // preDate holds the already relabeled date, so two rows from today compare equal
                // as labels. A new date adds a TitleItem, then the first MediaItem with index 0,
                // and resets index to 1; later rows of that day get 1, 2 and so on. Example: three
                // photos from one day give a title, then indexes 0, 1, 2.
                if (date.equals(preDate)) {
                    MediaItem mediaItem = createMediaItem(date, index, cursor);
                    index += 1;
                    items.add(mediaItem);
                } else {
                    preDate = date;
                    index = 1;

                    TitleItem titleItem = new TitleItem();
                    titleItem.title = date;
                    items.add(titleItem);

                    MediaItem mediaItem = createMediaItem(date, 0, cursor);
                    items.add(mediaItem);
                }
            }
            // A null cursor skips the loop and leaves items empty, so the grid shows nothing.
            cursor.close();
        }

        RecyclerView rv = findViewById(R.id.activity_select_media_recycler_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(options.spanCount);
        gridLayoutManager.g = new TitleSpanSizeLookup(rv);
        rv.setLayoutManager(gridLayoutManager);
        // Header rows get containerPadding (8dp left and top, none on the right, 6dp below); photo
        // cells get 2dp spacing per side, split between columns by GridSpacingItemDecoration.
        Rect containerPadding = new Rect(ViewUtils.dpToPx(this, 8), ViewUtils.dpToPx(this, 8), 0, ViewUtils.dpToPx(this, 6));
        int spacing = ViewUtils.dpToPx(this, 2);
        Rect spacingRect = new Rect(spacing, spacing, spacing, spacing);
        rv.b(new GridSpacingItemDecoration(containerPadding, spacingRect));
        // The adapter shares the items list built above and takes options.maxSelect as the
        // selection limit.
        final MediaAdapter mediaAdapter = new MediaAdapter(items, options.maxSelect);
        rv.setAdapter(mediaAdapter);

        TextView tvConfirm = findViewById(R.id.activity_select_media_confirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedItems is created on the first photo tap, so confirming before any tap
                // puts null in the "selected_items" extra. Otherwise the list holds the selected
                // photos in the order they were tapped.
                @SuppressWarnings("unchecked")
                ArrayList<MediaItem> selectedItems = (ArrayList) mediaAdapter.selectedItems;
                Intent it = new Intent();
                it.putExtra("selected_items", selectedItems);
                setResult(5, it);
                finish();
            }
        });
    }

    /**
     * Takes the path from the DATA column of the row the cursor is on and stores the date label
     * and group index given by the caller.
     */
    private static MediaItem createMediaItem(String date, int order, Cursor cursor) {
        MediaItem mediaItem = new MediaItem();
        mediaItem.date = date;
        mediaItem.index = order;
        mediaItem.path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        return mediaItem;
    }

    /**
     * Reads the layout manager and adapter from the RecyclerView on every call instead of holding
     * them, so it works once both are set; until then every position gets 1.
     */
    static final class TitleSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        private RecyclerView recyclerView;

        TitleSpanSizeLookup(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public int a(int position) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (gridLayoutManager != null && adapter != null) {
                // 头部项目占满所有列。
                if (adapter.a(position) == 1) {
                    return gridLayoutManager.b;
                }
            }
            return 1;
        }
    }

    /**
     * Sets per-item offsets: items of type 1 get edgeInsets unchanged, and photo cells get spacing
     * divided across columns so that every gap between neighbours has the same width.
     */
    static final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private Rect edgeInsets;
        private Rect spacing;
        private boolean reversed;

        GridSpacingItemDecoration(Rect edgeInsets, Rect spacing) {
            this.edgeInsets = edgeInsets;
            this.spacing = spacing;
            reversed = false;
        }

        @Override
        public void a(Rect outRect, View view, RecyclerView parent) {
            RecyclerView.Adapter adapter = parent.getAdapter();
            GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();

            // Views with no adapter, layout manager or layout params keep the outRect as passed
            // in.
            if (adapter == null || gridLayoutManager == null || layoutParams == null) {
                return;
            }

            int position = RecyclerView.h(view);
            int column = layoutParams.a;
            int spanCount = gridLayoutManager.b;

            // 头部项目占满所有列，因而单独处理。
            if (adapter.a(position) == 1) {
                outRect.set(edgeInsets);
                return;
            }

            // The reversed formula gives the outer edges the full spacing instead; with spacing 6
            // and spanCount 3, column 0 gets left 6 and right 2, and column 2 gets left 2 and
            // right 6.
            if (reversed) {
                outRect.left = spacing.left - spacing.left * column / spanCount;
                outRect.right = (column + 1) * spacing.right / spanCount;
                outRect.top = spacing.top;
            } else {
                // Example with spacing 6 and spanCount 3: column 0 gets left 0 and right 4, column
                // 1 left 2 and right 2, column 2 left 4 and right 0. The outer edges stay flush
                // and each inner gap totals 6. Bottom is never set here.
                outRect.left = spacing.left * column / spanCount;
                outRect.right = spacing.right - (column + 1) * spacing.right / spanCount;
                outRect.top = spacing.top;
            }
        }

    }

    /**
     * Renders the flat list of TitleItem and MediaItem entries and owns the selection state. That
     * state is selectedItems plus each MediaItem's selected flag and order number, which the click
     * handler keeps in step.
     */
    static final class MediaAdapter extends RecyclerView.Adapter {

        private List<ListItem> items;
        int maxSelect;
        List<MediaItem> selectedItems;

        MediaAdapter(List<ListItem> items, int maxSelect) {
            this.items = items;
            this.maxSelect = maxSelect;
        }

        @Override
        public int a() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public int a(int position) {
            if (items == null) {
                return super.a(position);
            }
            return items.get(position).getItemType();
        }

        @Override
        public RecyclerView.ViewHolder a(ViewGroup parent, int viewType) {
            // Type 1 inflates the title layout; every other type, including unknown ones, gets the
            // media layout.
            BaseViewHolder vh = null;
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_media_list_title_item, parent, false);
                vh = new TitleViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_media_list_media_item, parent, false);
                vh = new MediaViewHolder(view);
            }
            return vh;
        }

        @Override
        public void a(RecyclerView.ViewHolder holder, int position) {
            BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
            int itemType = a(position);
            final ListItem listItem = items.get(position);
            // 头部列表项。
            if (itemType == 1) {
                TitleViewHolder titleViewHolder = (TitleViewHolder) baseViewHolder;
                TitleItem titleItem = (TitleItem) listItem;
                titleViewHolder.titleText.setText(titleItem.title);
                // 媒体列表项。
            } else {
                final MediaViewHolder mediaViewHolder = (MediaViewHolder) baseViewHolder;
                final MediaItem mediaItem = (MediaItem) listItem;
                // A new listener is set on each bind and captures this bind's mediaItem, so a
                // reused holder always acts on the item it currently shows.
                mediaViewHolder.a.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 选中的媒体列表。
                        if (selectedItems == null) {
                            selectedItems = new ArrayList<>();
                        }
                        // 超出了可选参数。
                        if (!mediaItem.selected && isFull()) {
                            Toast.makeText(v.getContext(), String.format("最多只能选择 %s 张照片", maxSelect), Toast.LENGTH_LONG).show();
                            return;
                        }

                        // 选中照片。
                        if (!mediaItem.selected) {
                            // After appending, order is set to the new list size below, so
                            // selections are numbered 1, 2, 3 in tap order.
                            selectedItems.add(mediaItem);
                        } else { // 取消选中照片。
                            selectedItems.remove(mediaItem);
                            // 重新设定选中照片 order 的值。
                            if (selectedItems != null && mediaItem != null) {
                                int order = mediaItem.order;
                                for (MediaItem item : selectedItems) {
                                    if (item != null && item.order > order) {
                                        item.order = item.order - 1;
                                    }
                                }
                            }
                        }


                        mediaItem.order = selectedItems.size();
                        // The flag is flipped last, because the limit check and the add-or-remove
                        // branch above need the old value.
                        mediaItem.selected = !mediaItem.selected;
                        a.a(); // 通知刷新。
                    }
                });
                Glide.with(mediaViewHolder.a).load(mediaItem.path).into(mediaViewHolder.thumbnail);
                // The order number is written on every bind but is visible only for selected
                // photos.
                mediaViewHolder.orderText.setText(String.valueOf(mediaItem.order));
                if (mediaItem.selected) {
                    ViewUtils.show(mediaViewHolder.orderText);
                } else {
                    ViewUtils.hide(mediaViewHolder.orderText);
                }

                // Masks are recomputed on every bind, so after a refresh all unselected photos
                // switch masks together when the limit is reached or released.
                if (mediaItem.selected) {
                    mediaViewHolder.maskLayer.setBackgroundColor(Color.parseColor("#66000000"));
                    ViewUtils.show(mediaViewHolder.maskLayer);
                } else {
                    // 达到可选上限后，其余项目将被蒙上一层白色遮罩以示区分。
                    if (isFull()) {
                        mediaViewHolder.maskLayer.setBackgroundColor(Color.parseColor("#99FFFFFF"));
                        ViewUtils.show(mediaViewHolder.maskLayer);
                    } else {
                        ViewUtils.hide(mediaViewHolder.maskLayer);
                    }
                }
            }
        }

        /**
         * False until the first tap creates selectedItems. With maxSelect 3 it turns true once
         * three photos are selected; with maxSelect 0 it is true right after the first tap creates
         * the empty list, so that tap is refused.
         */
        boolean isFull() {
            return selectedItems != null && selectedItems.size() >= maxSelect;
        }

    }

    /**
     * Finds the thumbnail, order text and mask once per holder, so binding only sets their
     * content.
     */
    static final class MediaViewHolder extends BaseViewHolder {

        ImageView thumbnail;
        TextView orderText;
        View maskLayer;

        MediaViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.select_media_list_media_item_thumbnail);
            orderText = itemView.findViewById(R.id.select_media_list_media_item_order);
            maskLayer = itemView.findViewById(R.id.select_media_list_media_item_mask_layer);
        }
    }

    static final class TitleViewHolder extends BaseViewHolder {

        TextView titleText;

        TitleViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.select_media_list_title_item_content);
        }
    }

    static abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        private BaseViewHolder(View itemView) {
            super(itemView);
        }

    }

}
