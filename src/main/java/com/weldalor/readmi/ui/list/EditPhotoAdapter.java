/*
 * Binds an editable list of album photos, one row per AlbumPhoto, and applies the row actions back
 * to the shared item list. Each row shows the cover, a 1-based order number and a description box
 * with a live character count. It also shows either a delete button for uploader photos or the
 * photo user's avatar and nickname. Delete, move-up and move-down change the items list, refresh
 * the affected rows, call markPhotosChanged on the AlbumEditRecord and send a local UPDATE_PHOTOS
 * broadcast. Typing is handled by EditPhotoDescriptionWatcher, which saves the text into the photo
 * and reuses updateCharacterCount and editRecord from this adapter.
 */
package com.weldalor.readmi.ui.list;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalor.readmi.R;
import com.weldalor.readmi.common.GlideImageLoader;
import com.weldalor.readmi.host.list.ListHost;
import com.weldalor.readmi.model.AlbumPhoto;
import com.weldalor.readmi.model.AlbumEditRecord;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.toast.ToastHelper;
import com.weldalor.readmi.util.ViewUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.List;

/**
 * 编辑相册适配器
 */
public final class EditPhotoAdapter extends ListHost<AlbumPhoto, RecyclerView.ViewHolder> {
    /**
     * 照片描述最多字数
     */
    static final int LIMITED_CHARACTER_COUNT = 20;

    /**
     * Shared with EditPhotoDescriptionWatcher, which sets descriptionsEdited on it, while the
     * delete and move actions here call markPhotosChanged on the same record.
     */
    public AlbumEditRecord editRecord;

    /**
     * Null is rejected up front because delete, both moves and the description watcher all
     * dereference editRecord without a check.
     */
    public EditPhotoAdapter(AlbumEditRecord editRecord) throws IllegalArgumentException {
        if (editRecord == null) {
            throw new IllegalArgumentException("EditRecord must not be null");
        }
        this.editRecord = editRecord;
    }

    /**
     * The current rows are cleared before adding, so rows from the previous list don't remain
     * beside the new photos.
     */
    public final void replaceItems(List<AlbumPhoto> photos) {
        clearItems();
        addItems(photos, true);
    }

    @Override
    public final void bindViewHolder(int intent, RecyclerView.ViewHolder viewHolder, final int position, int layoutRes) {
        // The cast holds because createViewHolder always returns an EditPhotoViewHolder, for the
        // single layout this adapter uses.
        EditPhotoViewHolder holder = (EditPhotoViewHolder) viewHolder;
        final AlbumPhoto photo = (AlbumPhoto) items.get(position);

        // Bind photo to cover
        GlideImageLoader.loadImageWithPlaceholder(context, holder.coverView,
                photo.imgUrl, R.mipmap.common_corn_logo_placeholder);

        // Bind photo order
        // position start from 0
        holder.orderView.setText(String.valueOf(position + 1));

        // Each branch sets the visibility of all three views, because a recycled holder may still
        // carry the other branch's state. The delete listener captures the photo object rather
        // than the position, so it removes the right photo after reordering.
        if (photo.uploader) {
            ViewUtils.show(holder.deleteButton);
            ViewUtils.hide(holder.avatarView);
            ViewUtils.hide(holder.nicknameView);

            holder.deleteButton.setOnClickListener(v -> {
                deletePhoto(photo, v);
            });
        } else {
            ViewUtils.hide(holder.deleteButton);
            ViewUtils.show(holder.avatarView);
            ViewUtils.show(holder.nicknameView);
            // Bind photo user avatar
            GlideImageLoader.loadImageWithPlaceholder(context, holder.avatarView,
                    photo.user.avatarUrl, 0);

            // Bind photo user nickname
            holder.nicknameView.setText(photo.user.nickname);
        }

        // Bind photo description
        // Detach the watcher of the previously bound photo before changing the text
        if (holder.descriptionWatcher != null) {
            // Without this, the setText calls below would fire the watcher of the photo this
            // holder showed before, copying this text into that photo, flagging the record and
            // broadcasting.
            holder.descriptionInput.removeTextChangedListener(holder.descriptionWatcher);
        }
        // Null and empty content both clear the box, so no text from a recycled row is left
        // behind.
        if (!TextUtils.isEmpty(photo.content)) {
            holder.descriptionInput.setText(photo.content);
        } else {
            holder.descriptionInput.setText("");
        }
        // Update character count
        updateCharacterCount(holder.descriptionInput.getText().toString().length(),
                holder.characterCountView, holder.limitedCountView);
        // Listen for photo description change
        holder.descriptionWatcher = new EditPhotoDescriptionWatcher(this, holder, photo);
        // The new watcher is attached only after the text and count are set, so binding itself
        // does not count as an edit or send a broadcast.
        holder.descriptionInput.addTextChangedListener(holder.descriptionWatcher);

        // Hide photo editing button by default
        ViewUtils.hide(holder.recordButton);

        // Up
        holder.upButton.setOnClickListener(v -> {
            // The index is looked up at click time, not captured at bind, because swaps move
            // photos to other positions after this row was bound.
            moveUp(items.indexOf(photo), v);
        });
        // Down
        holder.downButton.setOnClickListener(v -> {
            moveDown(items.indexOf(photo), v);
        });
    }

    @Override
    public final int getLayoutRes(int viewType) {
        return R.layout.list_item_edit_photo;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(int intent, View v) {
        return new EditPhotoViewHolder(v);
    }

    final class EditPhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView orderView;
        ImageView deleteButton;
        EditText descriptionInput;
        ImageView recordButton;
        TextView characterCountView;
        TextView limitedCountView;
        CircleImageView avatarView;
        TextView nicknameView;
        ImageView upButton;
        ImageView downButton;
        /**
         * Kept on the holder so the next bind can detach it before reusing the input for another
         * photo.
         */
        EditPhotoDescriptionWatcher descriptionWatcher;

        EditPhotoViewHolder(@NonNull View itemView) {
            super(itemView);

            coverView = itemView.findViewById(R.id.edit_photo_list_item_cover);
            orderView = itemView.findViewById(R.id.edit_photo_list_item_order);
            deleteButton = itemView.findViewById(R.id.edit_photo_list_item_delete);
            descriptionInput = itemView.findViewById(R.id.edit_photo_list_item_input_photo_description);
            recordButton = itemView.findViewById(R.id.edit_photo_list_item_record_photo_description);
            characterCountView = itemView.findViewById(R.id.edit_photo_list_item_character_count);
            limitedCountView = itemView.findViewById(R.id.edit_photo_list_item_limited_character_count);
            avatarView = itemView.findViewById(R.id.edit_photo_list_item_user_avatar);
            nicknameView = itemView.findViewById(R.id.edit_photo_list_item_user_nickname);
            upButton = itemView.findViewById(R.id.edit_photo_list_item_up);
            downButton = itemView.findViewById(R.id.edit_photo_list_item_down);
        }
    }

    /**
     * At least one photo is kept: with a size of 1 it shows a toast and returns before any
     * tracking. Otherwise any exception from the removal or the broadcast shows the generic error
     * toast, and the analytics event is sent either way.
     */
    private void deletePhoto(AlbumPhoto photo, View v) {
        int size = getItemSize();
        if (size == 1) {
            ToastHelper.showToast(v.getContext(), "至少要保留一张照片哦");
            return;
        }
        try {
            removeItem(photo);
            // Rebinds the rows after the removed one so their order numbers move up too.
            notifyDataChanged();
            editRecord.markPhotosChanged();

            // 通知更新
            Intent intent = new Intent("android.intent.action.UPDATE_PHOTOS");
            LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
        } catch (Exception e) {
            ToastHelper.showError(v.getContext(), R.string.common_operation_failed);
        }
        Analytics.track(context, "deletetextphoto");
    }

    /**
     * Swaps the photo with the one above it. notifyItemMoved moves the row, and
     * notifyItemRangeChanged rebinds both rows so their order numbers are recomputed. For position
     * 3, items 2 and 3 swap and the two rows again show 3 and 4. Position 0 is refused with a
     * toast and is not tracked.
     */
    private void moveUp(int position, View v) {
        if (position == 0) {
            ToastHelper.showToast(v.getContext(), "当前已经是第一张照片");
            return;
        }
        try {
            Collections.swap(items, position - 1, position);
            if (null != adapter) {
                adapter.notifyItemMoved(position - 1, position);
                adapter.notifyItemRangeChanged(position - 1, 2);
            }
            editRecord.markPhotosChanged();

            // 通知更新
            Intent intent = new Intent("android.intent.action.UPDATE_PHOTOS");
            LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
        } catch (Exception e) {
            ToastHelper.showError(v.getContext(), R.string.common_operation_failed);
        }
        Analytics.track(context, "modifytextphotoindex");
    }

    /**
     * Mirrors moveUp toward the end. The last index, size - 1, is refused; otherwise the photo
     * swaps with the one below, and rows position and position + 1 are rebound. With 5 photos,
     * position 4 gets the toast.
     */
    private void moveDown(int position, View v) {
        int size = getItemSize();
        if (position == size - 1) {
            ToastHelper.showToast(v.getContext(), "当前已经是最后一张照片");
            return;
        }
        try {
            Collections.swap(items, position, position + 1);
            if (null != adapter) {
                adapter.notifyItemMoved(position, position + 1);
                adapter.notifyItemRangeChanged(position, 2);
            }
            editRecord.markPhotosChanged();

            // 通知更新
            Intent intent = new Intent("android.intent.action.UPDATE_PHOTOS");
            LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
        } catch (Exception e) {
            ToastHelper.showError(v.getContext(), R.string.common_operation_failed);
        }
        Analytics.track(context, "modifytextphotoindex");
    }

    /**
     * Called both from bind and from the watcher. Both count views show only for a non-empty
     * description and are hidden at 0. The limit label is formatted from LIMITED_CHARACTER_COUNT
     * the first time it is empty and left as is after that.
     */
    final void updateCharacterCount(int count, TextView characterCountView, TextView limitedCountView) {
        if (characterCountView == null || limitedCountView == null) {
            return;
        }
        if (count > 0) {
            ViewUtils.show(characterCountView);
            ViewUtils.show(limitedCountView);
            if (TextUtils.isEmpty(limitedCountView.getText())) {
                limitedCountView.setText(context.getResources().getString(
                        R.string.limited_character_count, LIMITED_CHARACTER_COUNT));
            }
        } else {
            ViewUtils.hide(characterCountView);
            ViewUtils.hide(limitedCountView);
        }

        // At 20 characters or more the limit label gets the first color, and below 20 it gets the
        // second: 19 gives the second color and 20 the first.
        if (count >= LIMITED_CHARACTER_COUNT) {
            int targetColor = Color.parseColor("#FFB21928");
            if (characterCountView.getCurrentTextColor() != targetColor) {
                limitedCountView.setTextColor(targetColor);
            }
        } else {
            int targetColor = Color.parseColor("#FF333333");
            if (characterCountView.getCurrentTextColor() != targetColor) {
                limitedCountView.setTextColor(targetColor);
            }
        }

        // The count text is written on every call, even when both views have just been hidden.
        characterCountView.setText(String.valueOf(count));
    }
}
