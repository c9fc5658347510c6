/*
 * Lets the user review, reorder, delete and add to a set of picked media before confirming it.
 * onCreate wraps each non-null item from the "media_list" extra in a WrapperItem and appends one
 * PlaceholderItem as the trailing add cell. MediaAdapter and MediaMoveCallback receive the same
 * items list, so drags, deletions and additions all edit one list. Picks returned through
 * onActivityResult go to MediaAdapter.addAll, which keeps the placeholder last. The confirm button
 * turns the list back into path-only media items and returns them as the activity result.
 */
package com.brilanex.mediaselector.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mediaselector.MediaSelector;
import com.brilanex.mediaselector.R;
import com.brilanex.mediaselector.model.MediaItem;
import com.brilanex.mediaselector.model.PlaceholderItem;
import com.brilanex.mediaselector.model.SelectableMediaItem;
import com.brilanex.mediaselector.model.WrapperItem;
import com.brilanex.mediaselector.model.base.BaseItem;
import com.brilanex.mediaselector.model.base.BaseMediaItem;
import com.brilanex.mediaselector.ui.activity.base.BaseActivity;
import com.brilanex.mediaselector.util.ViewUtils;
import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@NBSInstrumented
public class EditMediaActivity extends BaseActivity {

    /**
     * Raw input from the launching intent; it is read only while onCreate builds items.
     */
    private List<BaseMediaItem> mediaList;
    /**
     * Falls back to 10 when the intent has no "limited_count" extra and becomes the adapter's
     * maxCount.
     */
    private int limitedCount;

    /**
     * Display list of media wrappers followed by exactly one placeholder, or null when no media
     * arrived.
     */
    private List<BaseItem> items;
    MediaAdapter adapter;
    TextView hintView;

    @Override
    public final boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The create trace opened here is closed by activityCreateEndIns on both the early exit
        // and the normal end of onCreate.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_media);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        mediaList = intent.getParcelableArrayListExtra("media_list");
        limitedCount = intent.getIntExtra("limited_count", 10);

        setTitle(R.string.activity_edit_media_title);
        // 将媒体列表包装为列表项
        List<BaseItem> list;
        // When the extra is missing or empty, items stays null and no placeholder is added, so the
        // adapter reports zero cells.
        if (mediaList != null && mediaList.size() != 0) {
            list = new ArrayList<>();
            for (BaseMediaItem mediaItem : mediaList) {
                if (mediaItem != null) {
                    WrapperItem<BaseMediaItem> wrapper = new WrapperItem<>();
                    wrapper.content = mediaItem;
                    list.add(wrapper);
                }
            }
        } else {
            list = null;
        }
        items = list;
        if (items != null) {
            items.add(new PlaceholderItem());
        }
        // 定义视图
        RecyclerView recyclerView = findViewById(R.id.activity_edit_media_recycler_view);
        // Three columns; GridSpacingDecoration reads this span count to split the horizontal
        // spacing.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        // The callback keeps this exact list reference, so its swaps reorder what the adapter
        // binds and what confirm returns.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new MediaMoveCallback(items));
        touchHelper.attachToRecyclerView(recyclerView);

        // Left and right 8 dp, top 10 dp and bottom 0, converted to pixels before the decoration
        // uses them.
        Rect spacing = new Rect(ViewUtils.dpToPx(this, 8.0F),
                ViewUtils.dpToPx(this, 10.0F),
                ViewUtils.dpToPx(this, 8.0F),
                0);
        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(spacing);
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new MediaAdapter(this, items, limitedCount);
        adapter.longClickListener = new MediaAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view) {
                // Long presses schedule the hide only while the preference is still true; once the
                // delayed task writes false, later long presses return here.
                if (!shouldShowHint()) {
                    return;
                }

                // 延时隐藏拖动排序提示，并记录不再显示
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.hide(hintView);
                        // Persisting false makes shouldShowHint return false, so onCreate also
                        // hides the hint on later launches.
                        getSharedPreferences("media_selector", MODE_PRIVATE)
                                .edit()
                                .putBoolean("is_show_hint", false)
                                .apply();
                    }
                }, 3000L);
            }
        };
        recyclerView.setAdapter(adapter);

        // 拖动排序提示
        hintView = findViewById(R.id.activity_edit_media_hint);
        if (!shouldShowHint()) {
            ViewUtils.hide(hintView);
        }

        // 确定按钮
        TextView confirm = findViewById(R.id.activity_edit_media_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                Intent data = new Intent();
                // Built in the current display order, so drags and deletions are reflected in the
                // returned list.
                ArrayList<BaseMediaItem> list = adapter.toMediaList();
                data.putParcelableArrayListExtra("media_list", list);
                setResult(RESULT_OK, data);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }

        // Only this request and result code pair is handled; each returned MediaItem contributes
        // its parentItem to the grid.
        if (requestCode == 101 && resultCode == 5) {
            ArrayList<MediaItem<BaseMediaItem>> list = data.getParcelableArrayListExtra("selected_items");
            if (adapter != null) {
                adapter.addAll(list);
            }
        }
    }

    /**
     * Defaults to true, so the drag hint is visible until a long press has hidden it once.
     */
    final boolean shouldShowHint() {
        return getSharedPreferences("media_selector", MODE_PRIVATE)
                .getBoolean("is_show_hint", true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This and the lifecycle overrides below only wrap the super calls in instrumentation
        // begin and end hooks.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * Binds two cell kinds from the items list: view type 3 gets the media layout and
     * MediaViewHolder, any other type gets the add layout and AddMediaViewHolder. maxCount limits
     * media cells and does not count the placeholder.
     */
    static final class MediaAdapter extends RecyclerView.Adapter {

        List<BaseItem> items;
        int maxCount;
        OnItemLongClickListener longClickListener;
        /**
         * The activity is held through a SoftReference, so get() returns null once that reference
         * has been cleared.
         */
        SoftReference<Activity> activityRef;

        MediaAdapter(Activity activity, List<BaseItem> items, int maxCount) {
            activityRef = new SoftReference<>(activity);
            this.items = items;
            this.maxCount = maxCount;
        }

        @Override
        public final int getItemViewType(int position) {
            // With a null list getItemCount is 0, so this default path is only a guard.
            if (items == null) {
                return super.getItemViewType(position);
            }
            return items.get(position).getViewType();
        }

        @Override
        public final int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(
                @NonNull ViewGroup parent, int viewType) {

            BaseViewHolder holder;
            if (viewType == 3) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.edit_media_list_media_item, parent, false);
                holder = new MediaViewHolder(v);
            } else {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.edit_media_list_add_media_item, parent, false);
                holder = new AddMediaViewHolder(v);
            }
            return holder;
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder baseHolder, int position) {
            final BaseViewHolder holder = (BaseViewHolder) baseHolder;
            final int viewType = getItemViewType(position);
            final BaseItem item = items.get(position);

            if (viewType == 3) {
                MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
                final WrapperItem wrapper = (WrapperItem) item;

                mediaViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // 预览时不包含最后的“占位布局”
                        ArrayList<BaseMediaItem> list = collectMediaItems(items.subList(0, items.size() - 1));
                        int position = 0;
                        if (items != null && items.size() != 0) {
                            position = items.indexOf(item);
                        }
                        PreviewMediaActivity.start(activityRef.get(), list, position);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

                Glide.with(mediaViewHolder.thumbnail).load(wrapper.content.path)
                        .into(mediaViewHolder.thumbnail);

                // Labels are written only when a cell binds, which is why deletion and drag end
                // trigger full refreshes. Position 0 shows the cover tag; any later cell shows
                // position + 1, so the third cell reads "3".
                if (position == 0) {
                    // 第一个的位置 显示“封面” 这个 Tag
                    mediaViewHolder.orderText.setText(
                            R.string.activity_edit_media_cover);
                } else {
                    mediaViewHolder.orderText.setText(String.valueOf(position + 1));
                }

                mediaViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // The full refresh renumbers every label; deleting the cover turns the
                        // next item into the new cover.
                        items.remove(wrapper);
                        notifyDataSetChanged();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

                mediaViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        NBSActionInstrumentation.onLongClickEventEnter(v, this);
                        if (longClickListener != null) {
                            longClickListener.onItemLongClick(v);
                        }
                        NBSActionInstrumentation.onLongClickEventExit();
                        // Returning true marks the long press as handled by this view.
                        return true;
                    }
                });
            } else {
                AddMediaViewHolder addMediaHolder = (AddMediaViewHolder) holder;
                addMediaHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // items.size() counts the placeholder, so with maxCount 10 the toast
                        // appears once 10 media plus the placeholder make 11 entries.
                        if (items.size() - 1 == maxCount) {
                            Toast.makeText(v.getContext(), "当前照片数量已达到最大限制", Toast.LENGTH_LONG).show();
                            NBSActionInstrumentation.onClickEventExit();
                            return;
                        }
                        MediaSelector.Builder selectorBuilder = MediaSelector.builder();
                        // Asks only for the remaining room: with maxCount 10 and 4 media plus the
                        // placeholder, 10 - 5 + 1 = 6.
                        selectorBuilder.maxCount(maxCount - items.size() + 1);
                        MediaSelector mediaSelector = selectorBuilder.build();
                        SelectMediaActivity.start(activityRef.get(), mediaSelector);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }

        /**
         * Keeps the placeholder last: [A, B, placeholder] plus picks [C] becomes [A, B, C,
         * placeholder]. A null or empty pick list leaves items untouched.
         */
        void addAll(ArrayList<MediaItem<BaseMediaItem>> list) {
            if (list == null || list.size() == 0) {
                return;
            }

            // 先移除末尾的“占位布局”，添加完后再补回
            if (items == null) {
                items = new ArrayList<>();
            } else {
                // The existing list always ends with the placeholder, so removing the last index
                // drops it before appending.
                items.remove(items.size() - 1);
            }

            for (MediaItem<BaseMediaItem> mediaItem : list) {
                WrapperItem<BaseMediaItem> wrapper = new WrapperItem<>();
                wrapper.content = mediaItem.parentItem;
                items.add(wrapper);
            }
            items.add(new PlaceholderItem());
            notifyDataSetChanged();
        }

        /**
         * Copies only the path of each media wrapper into a new SelectableMediaItem, skipping the
         * placeholder. Returns null for a missing or empty list.
         */
        ArrayList<BaseMediaItem> toMediaList() {
            if (items == null || items.size() == 0) {
                return null;
            }
            ArrayList<BaseMediaItem> list = new ArrayList<>();
            for (BaseItem item : items) {
                // Type 3 marks the WrapperItem cells, which makes the cast below hold and excludes
                // the placeholder.
                if (item != null && item.getViewType() == 3) {
                    BaseMediaItem mediaItem = new SelectableMediaItem();
                    mediaItem.path = ((WrapperItem) item).content.path;
                    list.add(mediaItem);
                }
            }
            return list;
        }

        /**
         * Like toMediaList, but it selects entries by WrapperItem class rather than by view type
         * and works on any sub-list. It returns null for null or empty input and copies only each
         * path into a new SelectableMediaItem.
         */
        static ArrayList<BaseMediaItem> collectMediaItems(List<BaseItem> list) {
            if (list == null || list.size() == 0) {
                return null;
            }
            ArrayList<BaseMediaItem> result = new ArrayList<>();
            for (BaseItem item : list) {
                if (item != null && item instanceof WrapperItem) {
                    WrapperItem wrapper = (WrapperItem) item;
                    BaseMediaItem mediaItem;
                    if (wrapper == null) {
                        mediaItem = null;
                    } else {
                        mediaItem = new SelectableMediaItem();
                        mediaItem.path = wrapper.content.path;
                    }
                    result.add(mediaItem);
                }
            }
            return result;
        }

        public interface OnItemLongClickListener {
            void onItemLongClick(View view);
        }
    }

    /**
     * Common supertype so onBindViewHolder can cast once before branching on the view type.
     */
    static abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        private BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    static final class MediaViewHolder extends BaseViewHolder {

        /**
         * Thumbnail target for Glide, order or cover label, and the delete control of one media
         * cell.
         */
        ImageView thumbnail;
        TextView orderText;
        TextView deleteButton;

        MediaViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.edit_media_list_media_item_thumbnail);
            orderText = itemView.findViewById(R.id.edit_media_list_media_item_tag_or_order);
            deleteButton = itemView.findViewById(R.id.edit_media_list_media_item_delete);
        }
    }

    static final class AddMediaViewHolder extends BaseViewHolder {

        ImageView addIcon;

        AddMediaViewHolder(@NonNull View itemView) {
            super(itemView);
            addIcon = itemView.findViewById(
                    R.id.edit_media_list_add_media_item_add_media);
        }
    }

    /**
     * 图片排序触摸后拖动行为
     */
    static final class MediaMoveCallback extends ItemTouchHelper.Callback {

        /**
         * Same list instance the adapter binds, so a swap here is the reorder itself.
         */
        private List<BaseItem> items;

        public MediaMoveCallback(List<BaseItem> items) {
            this.items = items;
        }

        @Override
        public final int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // 允许上下左右拖动，不允许滑动
            int flags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            // Drag is allowed in all four directions so cells can move across grid rows; the swipe
            // flags are 0.
            return makeMovementFlags(flags, 0);
        }

        @Override
        public final boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter == null) {
                return false;
            }
            // 取出即将互相替换位置的两个数据
            BaseItem sourceTemp = items.get(source.getAdapterPosition());
            BaseItem targetTemp = items.get(target.getAdapterPosition());
            // “占位布局” 不参与位置调换
            if (sourceTemp.getViewType() == 4 ||
                    targetTemp.getViewType() == 4) {
                return false;
            }

            // 获取移动者的位置，这是被拖动的
            int fromPosition = source.getAdapterPosition();
            // 获取被移动者的位置，这是停留的地方
            int toPosition = target.getAdapterPosition();

            // 交换
            Collections.swap(items, fromPosition, toPosition);
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                // The full refresh rewrites the position labels, including the cover tag, for
                // every cell once the drag ends.
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public final boolean isItemViewSwipeEnabled() {
            // 不支持滑动
            return false;
        }

        /**
         * Left empty because swipe flags are 0 and isItemViewSwipeEnabled returns false.
         */
        @Override
        public final void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }
    }

    /**
     * 网格各项目的间距装饰
     */
    static final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * Pixel gaps: left and right are split across columns, and top is applied to every cell.
         */
        private Rect spacing;
        /**
         * Set to false in the constructor, so the else branch below computes the offsets.
         */
        private boolean edgeMode;

        GridSpacingDecoration(Rect spacing) {
            this.spacing = spacing;
            this.edgeMode = false;
        }

        @Override
        public final void getItemOffsets(
                @NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                @NonNull RecyclerView.State state) {

            RecyclerView.Adapter adapter = parent.getAdapter();
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();

            // Without a grid manager, an adapter or layout params the offsets are left as they
            // are.
            if (adapter == null || layoutManager == null || params == null) {
                return;
            }

            int index = params.getSpanIndex();
            int size = layoutManager.getSpanCount();
            // With 24 px sides and 3 columns, left is 24, 16, 8 and right is 8, 16, 24 for columns
            // 0 to 2, so inner gaps and both outer edges are 24 px each.
            if (edgeMode) {
                // 尝试保持每一个显示项目的内容均匀分布。
                // 边缘模式尝试通过移动边缘来减小内容的宽度以实现这一点。
                outRect.left = spacing.left - spacing.left * index / size;
                outRect.right = spacing.right * (index + 1) / size;
                outRect.top = spacing.top;
            } else {
                // 尝试使每个显示项的布局大小相同。
                // 这个模式试图保持整个布局的宽度均匀，但对于内容可能会导致不规则的大小。
                outRect.left = spacing.left * index / size;
                outRect.right = spacing.right - spacing.right * (index + 1) / size;
                outRect.top = spacing.top;
            }
        }
    }

}
