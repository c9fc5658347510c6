/*
 * Shows a list of AlbumPhoto objects, passed in the intent as a serializable extra, in a
 * four-column grid with a 4 dp gap and an optional total-count label. start packs the list, a
 * title and two flags into the intent. onCreate reads them back and closes the screen with an
 * error toast when the list is absent. inflateContent builds the grid and label views. The first
 * onResume then pushes the list, preview flag, title and count into those views, and loadPending
 * keeps later resumes from doing it again.
 */
package com.weldalor.readmi.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalor.readmi.R;
import com.weldalor.readmi.model.AlbumPhoto;
import com.weldalor.readmi.state.list.ListConfig;
import com.weldalor.readmi.ui.base.BaseActivity;
import com.weldalor.readmi.ui.album2.PhotoAdapter;
import com.weldalor.readmi.h.toast.ToastUtils;
import com.weldalor.readmi.util.toast.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the AlbumPhoto list passed in the intent in a four-column grid; nothing is fetched.
 */
public class PhotoActivity extends BaseActivity {
    private PhotoAdapter photoFragment;
    private TextView totalCountView;

    private List<AlbumPhoto> photos;
    private String title;
    private boolean showTotalCount;
    private boolean canPreview;

    /**
     * Set in onCreate and cleared at the end of the first onResume, so coming back to the screen
     * does not call setData a second time.
     */
    private boolean loadPending;

    /**
     * Both flags are always sent as true here, and onCreate also defaults them to true, so their
     * false branches run only for intents that set them to false.
     */
    public static void start(final Context context, ArrayList<AlbumPhoto> photos, String title) {
        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putExtra("online_photos", photos);
        intent.putExtra("title", title);
        intent.putExtra("is_show_photo_total_count", true);
        intent.putExtra("can_preview_photo", true);
        context.startActivity(intent);
    }

    @Override
    public final void inflateContent(LayoutInflater inflater, ViewGroup container) {
        super.inflateContent(inflater, container);

        View view = inflater.inflate(R.layout.activity_photo, container, true);

        ConstraintLayout photoContainer = view.findViewById(R.id.activity_photo_photo_container);

        // 图片列表
        photoFragment = new PhotoAdapter();
        photoFragment.attach2(getSupportFragmentManager(), photoContainer);

        // Asks for four items per row. The decoration gets the 4 dp gap converted to pixels for
        // this screen's density.
        ListConfig.ListConfigBuilder builder = new ListConfig.ListConfigBuilder();
        builder.layoutType = 2;
        builder.spanCount = 4;
        builder.itemDecoration = new PhotoGridDecoration(ViewUtils.dpToPx(this, 4.0F));
        ListConfig listConfig = builder.build();
        photoFragment.applyConfig(listConfig);

        totalCountView = view.findViewById(R.id.activity_photo_photo_total_count);
    }

    /**
     * Splits a fixed gap across the columns of a grid so each cell gets about the same total
     * horizontal inset, and puts the full gap above every item.
     */
    static final class PhotoGridDecoration extends RecyclerView.h {
        private int spacing;
        private boolean includeEdge;

        PhotoGridDecoration(int spacing) {
            this.spacing = spacing;
            // Nothing changes includeEdge after construction, so only the second branch in the
            // method below runs.
            this.includeEdge = false;
        }

        @Override
        public final void a(Rect outRect, View view, RecyclerView parent) {
            RecyclerView.a_2 adapter = parent.getAdapter();
            GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
            GridLayoutManager.b_2 lp = (GridLayoutManager.b_2) view.getLayoutParams();
            // Leaves outRect unchanged while the adapter, layout manager or layout params are not
            // yet available.
            if (adapter == null || gridLayoutManager == null || lp == null) {
                return;
            }

            int column = lp.a;
            int totalColumn = gridLayoutManager.b;
            if (includeEdge) {
                outRect.left = spacing - column * spacing / totalColumn;
                outRect.right = (column + 1) * spacing / totalColumn;
            } else {
                // With spacing 12 px and totalColumn 4, column 0 gets left 0 and right 9, column 1
                // gets 3 and 6, column 2 gets 6 and 3, and column 3 gets 9 and 0. The outer edges
                // stay flush and each inner gap adds up to 12, though integer division can drop a
                // pixel when spacing is not a multiple of totalColumn.
                outRect.left = column * spacing / totalColumn;
                outRect.right = spacing - (column + 1) * spacing / totalColumn;
            }

            // The first row also gets the gap on top. The bottom inset is not set.
            outRect.top = spacing;
        }
    }

    @Override
    public final boolean isHomeEnabled() {
        return true;
    }

    @Override
    public final boolean isGestureEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadPending = true;

        Intent intent = getIntent();
        if (intent != null) {
            // Unchecked cast of the serialized extra. start stores an ArrayList, which satisfies
            // List.
            photos = (List<AlbumPhoto>) intent.getSerializableExtra("online_photos");
            title = intent.getStringExtra("title");
            showTotalCount = intent.getBooleanExtra("is_show_photo_total_count", true);
            canPreview = intent.getBooleanExtra("can_preview_photo", true);
        }
        // Covers both a null intent and an intent without the photo list.
        if (photos == null) {
            ToastUtils.showError(this, "出现异常，请稍后重试");
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (loadPending) {
            // Skips the adapter calls if inflateContent has not created it.
            if (photoFragment != null) {
                photoFragment.setData(photos, true);
                photoFragment.canPreview = canPreview;
            }
            setTitle(TextUtils.isEmpty(title)
                    ? "下载照片" : title);
            if (showTotalCount) {
                // The count is the list size, formatted into the activity_photo_photo_total_count
                // string resource.
                totalCountView.setText(getResources().getString(R.string.activity_photo_photo_total_count, photos.size()));
            } else {
                ViewUtils.hide(totalCountView);
            }

            loadPending = false;
        }
    }
}
