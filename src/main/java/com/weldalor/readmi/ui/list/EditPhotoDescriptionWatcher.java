/*
 * Keeps one photo's description in step with its row's EditText. Each edit is capped at
 * LIMITED_CHARACTER_COUNT, the adapter's counters are refreshed, the text is saved into the photo
 * and the shared record is flagged. Only afterTextChanged does any work.
 */
package com.weldalor.readmi.ui.list;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.weldalor.readmi.model.AlbumPhoto;
import com.weldalor.readmi.model.AlbumEditRecord;
import com.weldalor.readmi.tracking.AdEventTracker;

final class EditPhotoDescriptionWatcher implements TextWatcher {
    final EditPhotoAdapter owner;
    final EditPhotoAdapter.EditPhotoViewHolder viewHolder;
    final AlbumPhoto photo;

    EditPhotoDescriptionWatcher(EditPhotoAdapter owner, EditPhotoAdapter.EditPhotoViewHolder viewHolder, AlbumPhoto photo) {
        this.owner = owner;
        this.viewHolder = viewHolder;
        this.photo = photo;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        int count = text.length();
        final int limitedCount = EditPhotoAdapter.LIMITED_CHARACTER_COUNT;
        // 限制最多输入字数
        if (count > limitedCount) {
            // Longer text is cut to its first 20 characters. setText re-enters afterTextChanged
            // with exactly 20 characters, which passes through uncut, so the later steps run for
            // both calls. The cursor then goes to index 20, the end of the shortened text.
            text = text.substring(0, limitedCount);
            viewHolder.descriptionInput.setText(text);
            viewHolder.descriptionInput.setSelection(limitedCount);
            count = limitedCount;
        }
        // Update character count
        owner.updateCharacterCount(count, viewHolder.characterCountView,
                viewHolder.limitedCountView);
        // Saved into the model, which bindViewHolder reads when the row is bound again.
        photo.content = text;
        AlbumEditRecord editRecord = owner.editRecord;
        AdEventTracker.log();
        // Once set, the flag is never cleared here.
        if (!editRecord.descriptionsEdited) {
            editRecord.descriptionsEdited = true;
        }

        // 通知更新
        Intent intent = new Intent("android.intent.action.UPDATE_PHOTOS");
        LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
    }
}
