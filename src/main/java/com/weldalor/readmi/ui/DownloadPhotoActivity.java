/*
 * Shows a set of photos in a pager with a "current/total" title, a back control and a download
 * control that saves the current photo through ImageSaver. The three-argument a keeps the photo
 * list and the starting index, onCreate builds the title and click handlers from them, and a(int)
 * moves the index and refreshes the title. The download handler reads position at click time, so
 * it saves whichever photo a(int) last selected.
 */
package com.weldalor.readmi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.weldalor.readmi.R;
import com.weldalor.readmi.helper.ImageSaver;
import com.weldalor.readmi.util.toast.TextViewUtils;
import com.previewlibrary.GPreviewActivity;

import java.util.List;
import java.util.Locale;

public class DownloadPhotoActivity extends GPreviewActivity implements ViewPager.OnPageChangeListener {

    private TextView title;
    /**
     * Shared by the title text and the download handler; onCreate calls photos.size() without a
     * null check, so the list must be set before onCreate runs.
     */
    private List<com.previewlibrary.a.a_2> photos;

    /**
     * Zero-based index into photos; the title shows it plus one.
     */
    private int position;

    @Override
    public final void a(List<com.previewlibrary.a.a_2> photos, int
            position, Class<? extends com.previewlibrary.c.a_2> pageClass) {
        super.a(photos, position, pageClass);
        this.photos = photos;
        this.position = position;
    }

    @Override
    public final int r_() {
        return R.layout.activty_download_photo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStyle.apply(this);
        TextViewUtils.hide((TextView) findViewById(R.id.ltAddDot));
        ImageView back = findViewById(R.id.activity_download_photo_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadPhotoActivity.this.a();
            }
        });

        title = findViewById(R.id.activity_download_photo_title);
        // Example: position 0 with 5 photos gives "1/5".
        title.setText(String.format(Locale.getDefault(), "%s/%s", position + 1, photos.size()));

        TextView download = findViewById(R.id.activity_download_photo_download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check skips saving when no list was ever set; the index used is the one
                // current at click time.
                if (photos != null) {
                    ImageSaver.saveImage(DownloadPhotoActivity.this,
                            photos.get(position).a());
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void a(int i) {
        // title stays null until onCreate assigns it, so this skips only the text update and
        // position is still stored.
        if (title != null) {
            title.setText(String.format(Locale.getDefault(), "%s/%s", i + 1, photos.size()));
        }
        position = i;
    }

    @Override
    public void b(int i) {
    }
}
