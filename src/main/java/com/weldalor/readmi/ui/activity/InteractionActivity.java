/*
 * Shows one photo album's cover and title above three tabs for comments, supports and shares, each
 * paged in a ViewPager to an InteractionFragment, with a comment box visible only on the comment
 * tab. start packs the album data into extras. initContent inflates and wires the views, the
 * shared fragment list and the adapter; onCreate then reads the extras, fills that list with one
 * fragment per tab and notifies the adapter. The send button routes text through submitComment to
 * a Retrofit call whose CommentSubmitCallback reads and updates the package-private count, views
 * and fragment list.
 */
package com.weldalor.readmi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.ContentApi;
import com.weldalor.readmi.api.model.AlbumContent;
import com.weldalor.readmi.common.GlideImageLoader;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.ui.activity.base.BaseActivity;
import com.weldalor.readmi.ui.fragment.InteractionFragment;
import com.weldalor.readmi.util.NumberFormatter;
import com.weldalor.readmi.toast.ToastHelper;
import com.weldalor.readmi.util.ViewUtils;
import com.google.android.material.button.MaterialButton;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 互动详情界面;
 */
@NBSInstrumented
public class InteractionActivity extends BaseActivity {

    private String albumId;

    private String coverUrl;

    private String title;

    /**
     * Package-private so CommentSubmitCallback can increment it after a successful post; it also
     * feeds the comment tab label.
     */
    int commentCount;

    private int supportCount;

    private int shareCount;

    private ImageView coverView;

    private TextView titleView;
    /**
     * Package-private so CommentSubmitCallback can rewrite its label; also serves as tab 0.
     */
    TextView commentView;
    private TextView supportView;
    private TextView shareView;

    /**
     * Tab labels in page order: 0 comment, 1 support, 2 share. The same index selects the
     * fragment, the pager page and the entry in tabCounts.
     */
    private TextView[] tabViews = new TextView[3];

    /**
     * Starting counts per tab, given to each fragment when it is created.
     */
    private int[] tabCounts = new int[3];

    private ConstraintLayout commentContainer;

    private FragmentListAdapter pagerAdapter;

    private ViewPager viewPager;

    /**
     * Package-private so CommentSubmitCallback can clear it and hide the keyboard after a
     * successful post.
     */
    EditText commentInput;

    /**
     * Same list object the adapter holds, so adding to it and then calling notifyDataSetChanged
     * changes the pages; it is created in initContent.
     */
    List<Fragment> fragments;

    /**
     * The counts passed here become the tab labels; onCreate closes the screen if albumId or
     * coverUrl is empty.
     */
    public static void start(Context context, String albumId, String coverUrl, String title, int commentCount, int supportCount, int shareCount) {
        Intent intent = new Intent(context, InteractionActivity.class);
        intent.putExtra("photo_album_id", albumId);
        intent.putExtra("cover_image_url", coverUrl);
        intent.putExtra("title", title);
        intent.putExtra("comment_count", commentCount);
        intent.putExtra("support_count", supportCount);
        intent.putExtra("share_count", shareCount);
        context.startActivity(intent);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        // Each early return still ends the creation trace before leaving.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        albumId = intent.getStringExtra("photo_album_id");
        coverUrl = intent.getStringExtra("cover_image_url");
        title = intent.getStringExtra("title");
        commentCount = intent.getIntExtra("comment_count", 0);
        supportCount = intent.getIntExtra("support_count", 0);
        shareCount = intent.getIntExtra("share_count", 0);

        // Only the album id and cover URL are required; missing counts fall back to 0.
        if (TextUtils.isEmpty(albumId) || TextUtils.isEmpty(coverUrl)) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        tabCounts[0] = commentCount;
        tabCounts[1] = supportCount;
        tabCounts[2] = shareCount;

        // Relies on initContent having already created fragments, pagerAdapter and the views.
        // Fragment i gets index i, the album id and tabCounts[i]; e.g. fragment 0 starts with the
        // comment count.
        for (int i = 0; i < tabViews.length; i++) {
            InteractionFragment fragment = InteractionFragment.newInstance(i, albumId, tabCounts[i]);

            fragments.add(fragment);
        }
        // The adapter reads the list live, so it must be told that three fragments were added.
        pagerAdapter.notifyDataSetChanged();

        GlideImageLoader.loadImageWithPlaceholder(this, coverView, this.coverUrl, 0);
        titleView.setText(title);
        commentView.setText(getResources().getString(R.string.activity_interaction_comment, NumberFormatter.formatCount(commentCount)));
        supportView.setText(getResources().getString(R.string.activity_interaction_support, NumberFormatter.formatCount(supportCount)));
        shareView.setText(getResources().getString(R.string.activity_interaction_share, NumberFormatter.formatCount(shareCount)));
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * @inheritDoc
     */
    @Override
    public final void initContent(LayoutInflater inflater, ViewGroup viewGroup) {
        super.initContent(inflater, viewGroup);

        // With attachToRoot true, the returned view is viewGroup itself, so the lookups below
        // search the whole container.
        View rootView = inflater.inflate(R.layout.activity_interaction, viewGroup, true);

        ConstraintLayout constraintLayout =
            rootView.findViewById(R.id.activity_interaction_photo_album_information_container);
        // Tapping the album header hides the keyboard first, then goes back.
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                hideSoftInput(view.getContext(), commentInput);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        coverView = rootView.findViewById(R.id.activity_interaction_cover);
        titleView = rootView.findViewById(R.id.activity_interaction_title);
        commentView = rootView.findViewById(R.id.activity_interaction_comment);
        // Styled as the selected tab up front, because onPageSelected does not fire for the
        // initial page 0.
        commentView.setTextColor(Color.parseColor("#FF47230B"));
        commentView.setTextSize(17);
        supportView = rootView.findViewById(R.id.activity_interaction_support);
        shareView = rootView.findViewById(R.id.activity_interaction_share);

        tabViews[0] = commentView;
        tabViews[1] = supportView;
        tabViews[2] = shareView;

        fragments = new ArrayList<>();
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        viewPager = rootView.findViewById(R.id.activity_interaction_view_pager);
        // A limit of 2 keeps every one of the three pages alive, so switching tabs does not
        // recreate fragments.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                // The selected tab gets the dark 17sp style; every other tab gets the grey 15sp
                // style.
                for (int i = 0; i < tabViews.length; i++) {
                    if (i == position) {
                        tabViews[i].setTextColor(Color.parseColor("#FF47230B"));
                        tabViews[i].setTextSize(17);
                        continue;
                    }

                    tabViews[i].setTextColor(Color.parseColor("#ff666666"));
                    tabViews[i].setTextSize(15);
                }
                // The comment box only appears on the comment tab. commentContainer is assigned
                // further down, which works because this only runs on a later page change.
                if (position == 0) {
                    ViewUtils.showView(commentContainer);
                } else {
                    ViewUtils.hideView(commentContainer);
                }
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        for (int i = 0; i < tabViews.length; i++) {
            // Copied into a final local so each listener captures its own index.
            final int tabIndex = i;
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    viewPager.setCurrentItem(tabIndex, true);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        commentContainer = rootView.findViewById(R.id.activity_interaction_comment_container);
        commentInput = rootView.findViewById(R.id.activity_interaction_input_comment);
        MaterialButton sendButton = rootView.findViewById(R.id.activity_interaction_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // Text made only of spaces passes this check, since TextUtils.isEmpty tests only
                // for null or zero length.
                final String content = commentInput.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastHelper.showToast(view.getContext(), R.string.common_content_can_not_be_empty);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                // The activity is passed along so the callback can update its count, views and
                // fragment list.
                submitComment(InteractionActivity.this, view.getContext(), albumId, content);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * @inheritDoc
     */
    @Override
    public final void navigateBack() {
        // The keyboard is hidden before the base navigation runs.
        hideSoftInput(this, commentInput);

        super.navigateBack();
    }

    /**
     * @param context  Context of a View;
     * @param editText EditText which use to input something;
     */
    static void hideSoftInput(Context context, EditText editText) {
        // A null context or editText makes this a no-op.
        if (context == null || editText == null) {
            return;
        }

        //隐藏软键盘
        InputMethodManager inputMethodManager =
            (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }

        // Uses the window token of editText to pick which window's keyboard to close.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Sends a comment for the album. Empty album id or content returns without a request. The
     * result is handled in CommentSubmitCallback.
     */
    static void submitComment(InteractionActivity activity, Context context, String albumId, String content) {
        if (TextUtils.isEmpty(albumId) || TextUtils.isEmpty(content)) {
            return;
        }

        AlbumContent albumContent = new AlbumContent();
        albumContent.albumId = albumId;
        albumContent.content = content;

        // The ContentApi is obtained from ApiClient.create on each submission; the enqueued call
        // reports back through a CommentSubmitCallback that holds this activity.
        ContentApi contentApi = ApiClient.create(context, ContentApi.class);
        contentApi.addAlbumComment(albumContent).enqueue(new CommentSubmitCallback(activity, context));
    }

    static void clearInput(EditText editText) {
        if (editText != null) {
            // Clears the existing Editable in place rather than setting new text.
            editText.getEditableText().clear();
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key press is reported to the instrumentation; the base class decides the return
        // value.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onStart() {
        // The start is reported to the state monitor before the base handling, and the stop
        // likewise before its base handling.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
    /**
     * Pager adapter over the activity's fragment list, read live on each getItem and getCount
     * call.
     */
    static final class FragmentListAdapter extends FragmentPagerAdapter {
        /**
         * Constructor;
         *
         * @param fm        FragmentManager;
         * @param fragments List of Fragment;
         */
        private FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);

            this.fragments = fragments;
        }

        private List<Fragment> fragments;

        /**
         * @inheritDoc
         */
        @Override
        public final Fragment getItem(int i) {
            // A null list yields no fragment, matching getCount, which then reports 0 pages.
            if (this.fragments == null) {
                return null;
            }

            return fragments.get(i);
        }

        /**
         * @inheritDoc
         */
        @Override
        public final int getCount() {
            if (this.fragments == null) {
                return 0;
            }

            // The count follows the list's current size, which is why additions need
            // notifyDataSetChanged.
            return fragments.size();
        }
    }
}
