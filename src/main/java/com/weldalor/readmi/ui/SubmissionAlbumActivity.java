/*
 * Shows the user's submission albums, or an empty state with a shortcut for picking one of their
 * own albums. Loading is shown at creation and stays up until the network check in onResume or the
 * first count from the adapter ends it. Each resume with a network connection builds a new
 * SubmissionAlbumAdapter into listContainer, links it to the refresh layout, and registers this
 * activity to receive its item count. onCountChanged then switches between the list and the empty
 * state.
 */
package com.weldalor.readmi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.weldalor.readmi.R;
import com.weldalor.readmi.ui.base.BaseActivity;
import com.weldalor.readmi.ui.album2.OnCountChangedListener;
import com.weldalor.readmi.ui.album2.SubmissionAlbumAdapter;
import com.weldalor.readmi.util.NetworkUtil;
import com.weldalor.readmi.util.ui.ViewUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

public class SubmissionAlbumActivity extends BaseActivity implements OnCountChangedListener {

    /**
     * The list and create containers are shown together, and the no-data container is shown in
     * their place when there is nothing to list.
     */
    private ConstraintLayout listContainer;
    private ConstraintLayout createContainer;
    private ConstraintLayout noDataContainer;
    private CardView createCard;
    private ImageView backImage;
    private CardView selectCard;
    /**
     * Assigned only in onResume when a network connection is available, so it stays null until
     * then.
     */
    private SmartRefreshLayout refreshLayout;

    /**
     * These four overrides each return a fixed true, and final stops subclasses from changing
     * them.
     */
    @Override
    public final boolean isLightStatusBar() {
        return true;
    }

    @Override
    public final boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public final boolean hasBackButton() {
        return true;
    }

    @Override
    public final boolean shouldShowActionBar() {
        return true;
    }

    /**
     * A count of 3 shows the list, refresh layout and create button and hides the empty state; a
     * count of 0 or less does the reverse. Only the positive branch changes the status bar,
     * navigation bar and action bar, so a later drop to zero leaves the action bar hidden.
     */
    @Override
    public final void onCountChanged(int count) {
        hideLoading();
        if (count > 0) {
            setLightStatusBar();
            hideActionBar();
            setLightNavigationBar();
            ViewUtils.hide(noDataContainer);
            ViewUtils.show(refreshLayout);
            ViewUtils.show(listContainer);
            ViewUtils.show(createContainer);
        } else {
            ViewUtils.show(noDataContainer);
            ViewUtils.hide(listContainer);
            ViewUtils.hide(refreshLayout);
            ViewUtils.hide(createContainer);
        }
    }

    @Override
    public final void onCreateContent(LayoutInflater inflater, ViewGroup parent) {
        super.onCreateContent(inflater, parent);

        // Because attachToRoot is true, the returned view is parent itself, so each lookup below
        // searches the whole parent.
        View view = inflater.inflate(R.layout.activity_submission_album, parent, true);
        listContainer = view.findViewById(R.id.activity_submission_album_list_container);
        createContainer = view.findViewById(R.id.activity_submission_album_create_container);
        createCard = view.findViewById(R.id.activity_submission_album_create);
        // Opens the same album picker as selectCard, from the populated state.
        createCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubmissionAlbumActivity.this, SelectMyAlbumActivity.class);
                startActivity(intent);
            }
        });
        noDataContainer = view.findViewById(R.id.activity_submission_album_no_data_container);
        backImage = view.findViewById(R.id.submission_no_data_back);
        // In the empty state, this image is the way out, and it simply closes the activity.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        selectCard = view.findViewById(R.id.submission_no_data_select);
        selectCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubmissionAlbumActivity.this, SelectMyAlbumActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading stays visible until onCountChanged runs, or until onResume finds no network.
        showLoading();
    }

    /**
     * Shows loading in the same way as the single-argument onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        showLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without network the list is not built at all and the empty state replaces the loading
        // view. Resuming later with network builds it then.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            hideLoading();
            ViewUtils.show(noDataContainer);
            ViewUtils.hide(listContainer);
            ViewUtils.hide(createContainer);
            return;
        }
        SubmissionAlbumAdapter adapter = new SubmissionAlbumAdapter();
        // The listener is set before setupList, so any count reported while the list is being set
        // up reaches onCountChanged.
        adapter.listener = this;
        adapter.setupList(getSupportFragmentManager(), listContainer);
        refreshLayout = findViewById(R.id.activity_submission_album_swipe_refresh);
        refreshLayout.d(false);
        refreshLayout.a(new ClassicsFooter(context));
        refreshLayout.a(adapter);
    }

}
