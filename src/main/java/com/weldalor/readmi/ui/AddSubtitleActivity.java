/*
 * Lets the user edit an album title next to a list of photos, then hands both back to the caller.
 * start puts the title and photo list into the intent and launches for result with request code 6.
 * The result later uses the same keys. onCreate reads the extras back, and onResume pushes them
 * once into whichever views inflateContent has created. The title field is capped at 22 characters
 * with a live count. The commit button returns result code 13 with the edited title and the photo
 * list.
 */
package com.weldalor.readmi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.weldalor.readmi.R;
import com.weldalor.readmi.model.AlbumPhoto;
import com.weldalor.readmi.ui.base.BaseActivity;
import com.weldalor.readmi.ui.album2.EditPhotoAdapter;
import com.weldalor.readmi.h.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AddSubtitleActivity extends BaseActivity {

    private EditPhotoAdapter photoPicker;
    private EditText titleInput;
    private TextView characterCountView;

    /**
     * Set in onCreate and cleared after the first onResume. Returning to the activity later
     * therefore doesn't overwrite what the user has typed or reset the photos.
     */
    private boolean needsInit;
    private String albumTitle;
    private List<AlbumPhoto> onlinePhotos;

    public static void start(Activity activity, String albumTitle, ArrayList<AlbumPhoto> onlinePhotos) {
        Intent intent = new Intent(activity, AddSubtitleActivity.class);
        intent.putExtra("photo_album_title", albumTitle);
        intent.putExtra("online_photos", onlinePhotos);
        activity.startActivityForResult(intent, 6);
    }

    @Override
    public final boolean isHomeEnabled() {
        return true;
    }

    @Override
    public final boolean isGestureEnabled() {
        return true;
    }

    private void showErrorAndFinish() {
        ToastUtils.showLongText(this, "出现异常，请稍后重试");
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needsInit = true;

        Intent intent = getIntent();
        if (intent == null) {
            showErrorAndFinish();
        }

        albumTitle = intent.getStringExtra("photo_album_title");
        // Unchecked cast. start stores an ArrayList under this key, which the commit handler
        // relies on when casting back.
        onlinePhotos = (List<AlbumPhoto>) intent.getSerializableExtra("online_photos");
        if (albumTitle == null || onlinePhotos == null) {
            showErrorAndFinish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsInit) {
            if (titleInput != null) {
                // setText fires the TextWatcher, so an incoming title longer than 22 characters is
                // trimmed here too and the character count is updated from its initial 0.
                titleInput.setText(albumTitle);
            }
            if (photoPicker != null) {
                photoPicker.setPhotos(onlinePhotos, true);
            }
            needsInit = false;
        }
    }

    @Override
    public final void inflateContent(LayoutInflater inflater, ViewGroup container) {
        super.inflateContent(inflater, container);
        View contentView = inflater.inflate(R.layout.activity_add_subtitle, container, true);

        // 相册标题
        titleInput = contentView.findViewById(R.id.activity_add_subtitle_edit_photo_album_title);
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: a 25-character paste is cut to its first 22 characters, the cursor
                // moves to the end and the count shows 22. The inner setText re-enters this
                // watcher with exactly 22 characters, which is not over the limit, so it stops
                // after one level.
                int limit = 22;
                String title = s.toString();
                int titleLength = title.length();
                if (titleLength > limit) {
                    if (AddSubtitleActivity.this.titleInput != null) {
                        AddSubtitleActivity.this.titleInput.setText(String.format("%s", title.substring(0, limit)));
                        AddSubtitleActivity.this.titleInput.setSelection(limit);
                    }

                    titleLength = limit;
                }
                if (AddSubtitleActivity.this.characterCountView != null) {
                    AddSubtitleActivity.this.characterCountView.setText(String.format("%s", titleLength));
                }
            }
        });

        // 标题字数
        characterCountView = contentView.findViewById(R.id.activity_add_subtitle_edit_photo_album_title_character_count);
        characterCountView.setText("0");
        TextView limitedCountView = contentView.findViewById(R.id.activity_add_subtitle_edit_photo_album_title_limited_character_count);
        // Shows the fixed maximum as "/22", matching the cap the watcher enforces.
        limitedCountView.setText(String.format("/%s", 22));

        // 照片列表
        ConstraintLayout container1 = contentView.findViewById(R.id.activity_add_subtitle_edit_photo_container);
        photoPicker = new EditPhotoAdapter();
        // The photo adapter is attached to its container here. onResume supplies the photos later.
        photoPicker.attach(getSupportFragmentManager(), container1);

        // 添加副标题完成
        CardView add = contentView.findViewById(R.id.activity_add_subtitle_commit_container);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                // An empty title is left out of the result, so the caller gets no title extra
                // rather than an empty string.
                if (titleInput != null) {
                    String subtitle = titleInput.getText().toString();
                    if (!TextUtils.isEmpty(subtitle)) {
                        intent.putExtra("photo_album_title", subtitle);
                    }
                }

                if (onlinePhotos != null) {
                    // Puts back the same list object that onCreate read. The cast holds because
                    // start supplied an ArrayList.
                    intent.putExtra("online_photos", (ArrayList<AlbumPhoto>) onlinePhotos);
                }

                // Result code 13 is set whether or not either extra was added.
                setResult(13, intent);
                finish();
            }
        });
    }
}
