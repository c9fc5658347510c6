/*
 * Builds the panel for naming an album, switching its profile visibility and asking for photos to
 * be added or changed, and writes each edit straight into the shared album and albumEdit objects.
 * onCreateContent inflates the layout and wires the controls: title edits are cut to 22
 * characters, copied into album.title and flagged in albumEdit.titleEdited, while the visibility
 * icon flips album.isPublic and sets albumEdit.visibilityChanged. The photo grid is built 200 ms
 * after inflation, so setPhotos does nothing before then. The add, change and close actions do
 * nothing locally; each sends a local broadcast for a registered receiver to handle.
 */
package com.weldalor.readmi.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.weldalor.readmi.R;
import com.weldalor.readmi.tracking.AdEventTracker;
import com.weldalor.readmi.model.AlbumDetail;
import com.weldalor.readmi.model.AlbumPhoto;
import com.weldalor.readmi.model.AlbumEditRecord;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.ui.fragment.userlist.BaseFragment;
import com.weldalor.readmi.ui.list.EditPhotoAdapter;
import com.weldalor.readmi.util.ViewUtils;
import com.weldalor.readmi.widget.ProfileVisibilityHelpDialog;
import com.google.android.material.button.MaterialButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public final class AddPhotoAlbumFragment extends BaseFragment {

    /**
     * Album being edited. The title watcher and the visibility toggle change it in place; when it
     * is null, those writes are skipped.
     */
    public AlbumDetail album;

    /**
     * Grid adapter, which stays null until setupPhotoGrid runs from the delayed post in
     * onCreateContent.
     */
    public EditPhotoAdapter photoGrid;

    /**
     * Records which parts the user changed. The private constructor never leaves it null, but the
     * public no-argument constructor does.
     */
    public AlbumEditRecord albumEdit;

    /**
     * Leaves album, albumEdit and photoGrid null, so the panel shows the add-photo texts and the
     * icon's layout default.
     */
    public AddPhotoAlbumFragment() {
    }

    /**
     * Creates a fresh AlbumEditRecord when none is passed, so the watcher and the toggle have a
     * record to flag.
     */
    private AddPhotoAlbumFragment(final AlbumDetail album, final AlbumEditRecord albumEdit) {
        this.album = album;
        this.albumEdit = albumEdit;
        if (this.albumEdit == null) {
            this.albumEdit = new AlbumEditRecord();
        }
    }

    /**
     * The only way to reach the private constructor from outside the class.
     */
    public static AddPhotoAlbumFragment newInstance(final AlbumDetail album, final AlbumEditRecord albumEdit) {
        return new AddPhotoAlbumFragment(album, albumEdit);
    }

    // 显示图片
    public final void setPhotos(final List<AlbumPhoto> photos) {
        // Lists passed before the delayed grid setup are dropped, not queued; setupPhotoGrid loads
        // album.photoList itself once the adapter exists.
        if (photoGrid == null) return;
        photoGrid.replaceItems(photos);
    }

    @Override
    public final void onCreateContent(final LayoutInflater inflater, final ViewGroup parent) {
        super.onCreateContent(inflater, parent);

        // attachToRoot is true, so the layout is added to parent and view is the parent itself;
        // the lookups below search inside it.
        final View view = inflater.inflate(R.layout.fragment_add_photo, parent, true);

        final ImageView close = view.findViewById(R.id.fragment_add_photo_close);
        close.setOnClickListener(this::closeEditPanel);

        final EditText albumNameInput = view.findViewById(R.id.fragment_add_photo_input_photo_album_name);
        final TextView characterCount = view.findViewById(R.id.fragment_add_photo_input_photo_album_name_character_count);
        final TextView limitedCharacterCount = view.findViewById(R.id.fragment_add_photo_input_photo_album_name_limited_character_count);

        // 相册标题
        if (albumEdit != null && albumEdit.titleEdited) {
            // Pre-fill the title only when this edit record or the album's own edit history marks
            // the title as edited.
            albumNameInput.setText(album.title);
        } else if (album != null && album.editHistory != null && album.editHistory.title) {
            albumNameInput.setText(album.title);
        }
        // Sets the counter for any pre-filled title before the watcher is attached, so that
        // setText is not treated as a user edit and does not set titleEdited.
        updateCharacterCount(albumNameInput.getText().toString().length(), characterCount, limitedCharacterCount);
        albumNameInput.setOnClickListener(this::onAlbumNameClick);
        albumNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                String string = s.toString();
                int length = string.length();
                // Example: pasting 25 characters keeps the first 22, shows a count of 22 and turns
                // the counter red.
                if (length > 22) {
                    length = 22;
                    string = string.substring(0, length);
                    // setText runs afterTextChanged again with the 22-character text, which passes
                    // this check and repeats the steps below with the same values.
                    albumNameInput.setText(string);
                    // Moves the cursor back to the end of the shortened text.
                    albumNameInput.setSelection(length);
                }
                updateCharacterCount(length, characterCount, limitedCharacterCount);

                // album.title receives every change, so after each edit it matches the field's
                // shortened text.
                if (album != null) {
                    album.title = string;
                }
                // The first edit marks the title as edited, so the title is pre-filled from
                // album.title next time.
                if (albumEdit != null && !albumEdit.titleEdited) {
                    albumEdit.titleEdited = true;
                }
            }
        });

        // 隐藏相册标题录入按钮
        final ImageView recordTitle = view.findViewById(R.id.fragment_add_photo_record_photo_album_name);
        ViewUtils.hide(recordTitle);

        // 添加照片或者更改照片的按钮
        final MaterialButton addPhotoOrChangeAlbum = view.findViewById(R.id.fragment_add_photo_add_photo_or_change_photo);
        // Only type 2 switches the label to change-photo; any other type, or a null album, shows
        // add-photo.
        if (album != null && album.type == 2) {
            addPhotoOrChangeAlbum.setText(R.string.fragment_add_photo_change_photo);
        } else {
            addPhotoOrChangeAlbum.setText(R.string.fragment_add_photo_add_photo);
        }
        addPhotoOrChangeAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Only announces the request through a local broadcast; whichever receiver is
                // registered for this action handles it.
                final Intent intent = new Intent("android.intent.action.ADD_PHOTO");
                LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
                Analytics.onEvent(getContext(), "templatePageAddPhotoBlueButtonClicked");
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 切换相册的可见性
        final ImageView toggleVisibility = view.findViewById(R.id.fragment_add_photo_profile_visibility);

        // With no album, the icon keeps whatever image the layout sets.
        if (album != null) {
            if (album.isPublic == 1) {
                toggleVisibility.setImageResource(R.mipmap.fragment_add_photo_profile_visibility_visible);
            } else {
                toggleVisibility.setImageResource(R.mipmap.fragment_add_photo_profile_visibility_invisible);
            }
        }
        toggleVisibility.setOnClickListener(v -> toggleVisibility(toggleVisibility, v));

        // 显示可见性提示
        final ImageView visibilityHelp = view.findViewById(R.id.fragment_add_photo_profile_visibility_help);
        visibilityHelp.setOnClickListener(this::showVisibilityHelp);

        // 显示照片
        final ConstraintLayout photoContainer = view.findViewById(R.id.fragment_add_photo_photo_container);
        // The grid is created 200 ms after inflation rather than at once; until then photoGrid is
        // null and setPhotos is ignored.
        photoContainer.postDelayed(() -> setupPhotoGrid(photoContainer), 200);

        // 更改照片按钮
        final TextView btnMyAlbum = view.findViewById(R.id.fragment_add_photo_bottom_add_photo_or_change_photo);
        if (album != null && album.type == 2) {
            btnMyAlbum.setText(R.string.fragment_add_photo_change_photo);
        } else {
            btnMyAlbum.setText(R.string.fragment_add_photo_add_photo);
        }
        btnMyAlbum.setOnClickListener((this::onAddPhotoClick));
    }

    /**
     * 点击关闭图标，发送广播-关闭编辑面板
     */
    private void closeEditPanel(final View v) {
        // Closing is left to the receiver of this local broadcast; the fragment does not remove
        // its own view.
        final Intent intent = new Intent("android.intent.action.CLOSE_EDIT_PANEL");
        intent.putExtra("edit_panel_name", 0);
        LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
        Analytics.onEvent(getContext(), "closetextpanel");
    }

    /**
     * 点击相册名称输入框，上报事件
     */
    private void onAlbumNameClick(final View v) {
        Analytics.onEvent(getContext(), "templatePageInputNameBlur");
    }

    /**
     * 更新相册可见性
     */
    private void toggleVisibility(final ImageView toggleVisibility, final View v) {
        // Only 1 counts as visible. Any other value is treated as hidden, so toggling from, say, 0
        // or 2 sets 1.
        if (album != null) {
            if (album.isPublic == 1) {
                toggleVisibility.setImageResource(R.mipmap.fragment_add_photo_profile_visibility_invisible);
                album.isPublic = 0;
            } else {
                toggleVisibility.setImageResource(R.mipmap.fragment_add_photo_profile_visibility_visible);
                album.isPublic = 1;
            }
        }
        // The tracking call and the change flag run even when album is null and nothing was
        // toggled.
        if (albumEdit != null) {
            AdEventTracker.track();
            // Once set, visibilityChanged is never reset here.
            if (!albumEdit.visibilityChanged) {
                albumEdit.visibilityChanged = true;
            }
        }
        Analytics.onEvent(getContext(), "templatePageProfileVisibilitySwitched");
    }

    /**
     * 显示可见性帮助弹框
     */
    private void showVisibilityHelp(final View v) {
        new ProfileVisibilityHelpDialog().show(getChildFragmentManager(),
                ProfileVisibilityHelpDialog.getDialogKey());
        Analytics.onEvent(getContext(), "templatePageProfileVisibilityHelpClicked");
    }

    /**
     * 设置相册照片的显示
     *
     * @param container
     */
    private void setupPhotoGrid(final ConstraintLayout container) {
        // If the adapter rejects albumEdit with IllegalArgumentException, a null albumEdit is
        // replaced by a new AlbumEditRecord and creation is tried once more. A second failure
        // propagates.
        try {
            photoGrid = new EditPhotoAdapter(albumEdit);
        } catch (IllegalArgumentException e) {
            if (albumEdit == null) {
                albumEdit = new AlbumEditRecord();
            }
            photoGrid = new EditPhotoAdapter(albumEdit);
        }
        // Items are loaded only after the adapter is attached to the container.
        photoGrid.attach(getChildFragmentManager(), container);
        if (album != null) {
            // The first photos come from album.photoList; later lists arrive through setPhotos.
            photoGrid.replaceItems(album.photoList);
        }
    }

    /**
     * 点击添加照片 或者 更改照片按钮 监听
     */
    private void onAddPhotoClick(final View v) {
        final Intent intent = new Intent("android.intent.action.ADD_PHOTO");
        LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
        Analytics.onEvent(getContext(), "templatePageBottomAddPhotoClicked");
    }

    /**
     * 显示相册名称字数
     */
    private void updateCharacterCount(final int count, final TextView characterCount, final TextView limitedCharacterCount) {
        // If either label is missing, nothing happens, and the visibility, colour and count stay
        // as they were.
        if (characterCount == null || limitedCharacterCount == null) {
            return;
        }

        // A count of 0 hides both labels. The limit label's text is filled in only when it is
        // shown while empty.
        if (count > 0) {
            ViewUtils.show(characterCount);
            ViewUtils.show(limitedCharacterCount);
            if (TextUtils.isEmpty(limitedCharacterCount.getText())) {
                limitedCharacterCount.setText(getContext().getResources().getString(R.string.limited_character_count, 22));
            }
        } else {
            ViewUtils.hide(characterCount);
            ViewUtils.hide(limitedCharacterCount);
        }

        // The counter turns red at 22, the most the watcher allows, and is grey below that; the
        // colour is set only when it differs from the current one.
        if (count >= 22) {
            // 火红
            final int color = Color.parseColor("#FFB21928");
            if (characterCount.getCurrentTextColor() != color) {
                characterCount.setTextColor(color);
            }
        } else {
            // 炫灰
            final int color = Color.parseColor("#FF333333");
            if (characterCount.getCurrentTextColor() != color) {
                characterCount.setTextColor(color);
            }
        }
        characterCount.setText(String.valueOf(count));
    }
}
