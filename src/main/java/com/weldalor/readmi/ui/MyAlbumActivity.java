/*
 * Lists the user's photo albums and switches among three panels: an error panel when there is no
 * network at creation, the album list when the count is positive, and an empty-state panel with a
 * create button otherwise. onCreate attaches an album-list fragment to the list container,
 * registers this activity as its count listener and hands the fragment to the refresh layout.
 * After that, onCountChanged alone decides which containers are visible. The create button starts
 * MainActivity.
 */
package com.weldalor.readmi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brilanex.mediaselector.util.ViewUtils;
import com.weldalor.readmi.R;
import com.weldalor.readmi.ui.base.BaseActivity;
import com.weldalor.readmi.ui.album2.MyPhotoAlbumFragment;
import com.weldalor.readmi.util.NetworkUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

public class MyAlbumActivity extends BaseActivity implements MyPhotoAlbumFragment.CountListener {

    private ConstraintLayout albumListContainer;
    private ConstraintLayout noDataContainer;
    private ImageView noDataIcon;
    private TextView noDataText;
    private ConstraintLayout exceptionContainer;
    private CardView createAlbumButton;

    @Override
    public final boolean shouldHideActionBar() {
        return true;
    }


    @Override
    public final boolean isGestureEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album);
        this.albumListContainer = findViewById(R.id.activity_album_my_photo_album_list_container);
        this.noDataContainer = findViewById(R.id.common_no_data_container);
        this.noDataIcon = findViewById(R.id.common_no_data_icon);
        this.noDataText = findViewById(R.id.common_no_data_copy_writing);
        this.exceptionContainer = findViewById(R.id.common_exception_container);
        this.createAlbumButton = findViewById(R.id.activity_ablum_my_photo_album_create);

        // The network is checked only here; on the early return no fragment is created and nothing
        // registers for count changes, so the error panel stays up for this activity instance.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ViewUtils.show(this.exceptionContainer);
            ViewUtils.hide(this.albumListContainer);
            ViewUtils.hide(this.noDataContainer);
            ViewUtils.hide(this.createAlbumButton);
            return;
        }

        MyPhotoAlbumFragment myPhotoAlbumFragment = new MyPhotoAlbumFragment();
        // Set before attachTo so the fragment has its listener from the moment it is attached.
        myPhotoAlbumFragment.countListener = this;
        myPhotoAlbumFragment.attachTo(getSupportFragmentManager(), this.albumListContainer);

        // The refresh layout is configured with a ClassicsFooter and given the fragment created
        // above.
        final SmartRefreshLayout refresh = findViewById(R.id.fragment_create_photo_album_swipe_refresh);
        refresh.d(false);
        refresh.a(new ClassicsFooter(context));
        refresh.a(myPhotoAlbumFragment);

        this.createAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts MainActivity with no extras.
                Intent intent = new Intent(MyAlbumActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public final void onCountChanged(int count) {
        // Any count of zero or below falls to the empty state; e.g. count 0 shows the no-data
        // panel, its icon and message and the create button. The exception panel is hidden in both
        // branches.
        if (count > 0) {
            ViewUtils.show(this.albumListContainer);
            ViewUtils.hide(this.noDataContainer);
            ViewUtils.hide(this.exceptionContainer);
            ViewUtils.hide(this.createAlbumButton);
        } else {
            ViewUtils.show(this.noDataContainer);
            ViewUtils.show(this.createAlbumButton);
            ViewUtils.hide(this.albumListContainer);
            ViewUtils.hide(this.exceptionContainer);
            // The icon is applied as a background resource, not as the image source.
            this.noDataIcon.setBackgroundResource(R.mipmap.exception_for_my_photo_album_image);
            this.noDataText.setText("你还没有制作过相册哦~");
        }
    }
}
