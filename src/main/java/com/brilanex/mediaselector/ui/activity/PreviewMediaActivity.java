/*
 * Shows a swipeable preview of media items, one fragment per item in a ViewPager, and can let the
 * user toggle items into a selection that goes back to the caller. The two static launchers write
 * the intent extras that onCreate reads: startForResult turns selection on and expects a result,
 * while start only browses. onCreate drops null items and builds the pages so that a page position
 * equals the item's index in mediaList. The select button and the page listener share currentIndex
 * and selectedMediaList. setSelectionResult returns the selection on back press or, when
 * showConfirm is off, right after one pick.
 */
package com.brilanex.mediaselector.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.brilanex.mediaselector.MediaSelector;
import com.brilanex.mediaselector.R;
import com.brilanex.mediaselector.model.base.BaseMediaItem;
import com.brilanex.mediaselector.ui.activity.base.BaseActivity;
import com.brilanex.mediaselector.ui.fragment.PreviewMediaFragment;
import com.brilanex.mediaselector.util.ViewUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@NBSInstrumented
public class PreviewMediaActivity extends BaseActivity {

    MediaSelector                  options;
    /**
     * Items shown, with nulls removed in onCreate, so an index here matches a pager position.
     */
    List<BaseMediaItem>            mediaList;
    /**
     * Working selection, never null after onCreate; it is edited in place and sent back whole as
     * the result.
     */
    List<BaseMediaItem>            selectedMediaList;
    private List<Fragment>         fragments;
    TextView                       selectedCountView;
    TextView                       selectButton;
    int                            selectionLimit;
    /**
     * Index of the page the select button acts on; the page listener updates it only when
     * selection is enabled.
     */
    int                            currentIndex;
    boolean                        enableSelection;

    /**
     * Selection-mode launcher: the result arrives in the caller's onActivityResult under request
     * code 100. A null selectedMediaList is allowed, since onCreate falls back to an empty list.
     */
    public static void startForResult(Activity activity, ArrayList<BaseMediaItem> mediaList, final ArrayList<BaseMediaItem> selectedMediaList, final int currentIndex, MediaSelector options) throws IllegalArgumentException {
        if (activity == null || mediaList == null || options == null) {
            throw new IllegalArgumentException("The activity, mediaList or options argument must not be null");
        }
        if (currentIndex < 0) {
            throw new IllegalArgumentException("The currentIndex argument must be greater than zero");
        }
        Intent intent = new Intent(activity.getApplicationContext(), PreviewMediaActivity.class);
        intent.putParcelableArrayListExtra("media_list", mediaList);
        intent.putParcelableArrayListExtra("selected_media_list", selectedMediaList);
        intent.putExtra("current_index", currentIndex);
        intent.putExtra("options", options);
        intent.putExtra("is_enable_selection", true);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Browse-only launcher: no options, selection off and startActivity rather than for-result, so
     * no selection is returned and the bar shows a page counter instead.
     */
    public static void start(Context context, ArrayList<BaseMediaItem> mediaList, final int currentIndex) {
        if (context == null || mediaList == null) {
            throw new IllegalArgumentException("The context or mediaList argument must not be null");
        }
        if (currentIndex < 0) {
            throw new IllegalArgumentException("The currentIndex argument must be greater than zero");
        }
        Intent intent = new Intent(context.getApplicationContext(), PreviewMediaActivity.class);
        intent.putParcelableArrayListExtra("media_list", mediaList);
        intent.putExtra("current_index", currentIndex);
        intent.putExtra("is_enable_selection", false);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_media);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            // The instrumentation end call runs before the early return so the trace started above
            // is closed on this path too.
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        mediaList = intent.getParcelableArrayListExtra("media_list");
        selectedMediaList = intent.getParcelableArrayListExtra("selected_media_list");
        currentIndex = intent.getIntExtra("current_index", 0);
        options = intent.getParcelableExtra("options");
        enableSelection = intent.getBooleanExtra("is_enable_selection", false);
        // Without options, for example when launched through start, the limit falls back to 10.
        selectionLimit = options == null ? 10 : options.selectionLimit;
        if (selectedMediaList == null) selectedMediaList = new ArrayList<>();

        fragments = new ArrayList<>();
        // Walks backwards so removals don't shift indexes still to be visited, and moves
        // currentIndex down for each null before it. Example: [A, null, B] with currentIndex 2
        // becomes [A, B] with currentIndex 1, still on B. A null at currentIndex itself leaves the
        // index unchanged, so it lands on the next item.
        for (int i = mediaList.size() - 1; i >= 0; i--) {
            if (mediaList.get(i) == null) {
                mediaList.remove(i);
                if (i < currentIndex) currentIndex--;
            }
        }
        // One fragment per remaining item, in order; the adapter and both listeners rely on
        // fragments and mediaList having the same indexes.
        for (final BaseMediaItem mediaItem : mediaList) {
            if (mediaItem != null) fragments.add(PreviewMediaFragment.newInstance(mediaItem));
        }

        ImageView backBtn = findViewById(R.id.activity_preview_media_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        selectedCountView = findViewById(R.id.activity_preview_media_selected_count);
        if (enableSelection == true) {
            // Starts the counter as selected/limit, e.g. "3/10"; in browse mode the page listener
            // fills it as position/total instead.
            selectedCountView.setText(String.format(Locale.getDefault(), "%d/%d", selectedMediaList.size(), selectionLimit));
        }

        CardView selectContainer= findViewById(R.id.activity_preview_media_select_container);
        if (enableSelection == true) {
            ViewUtils.show(selectContainer);
        } else {
            ViewUtils.hide(selectContainer);
        }

        selectButton = findViewById(R.id.activity_preview_media_select);
        if (enableSelection == true) {
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    // With showConfirm off and something already selected, the button does
                    // nothing, the same rule onBackPressed uses.
                    if (options != null && !options.showConfirm && selectedMediaList != null && selectedMediaList.size() > 0) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }

                    BaseMediaItem mediaItem = mediaList.get(currentIndex);
                    // Toggles the current item: membership is tested by path, and the matching
                    // entry is removed by its index in the selection, not by object identity.
                    if (isMediaSelected(selectedMediaList, mediaItem)) {
                        selectedMediaList.remove(indexOfMedia(selectedMediaList, mediaItem));
                        selectButton.setText(R.string.activity_preview_media_select);
                        LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(new Intent("com.brilanex.mediaselector.intent.action.PREVIEW_MEDIA_PAGE_DESELECTION_BUTTON_CLICKED"));
                    } else {
                        // Adding is refused once the selection is at the limit, e.g. 10 of 10; the
                        // toast reports the limit and nothing changes.
                        if (selectedMediaList.size() >= selectionLimit) {
                            Toast.makeText(view.getContext(), String.format("最多只能选择 %s 张照片", selectionLimit), Toast.LENGTH_LONG).show();
                            NBSActionInstrumentation.onClickEventExit();
                            return;
                        }

                        selectedMediaList.add(mediaItem);
                        selectButton.setText(R.string.activity_preview_media_selected);
                        LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(new Intent("com.brilanex.mediaselector.intent.action.PREVIEW_MEDIA_PAGE_SELECTION_BUTTON_CLICKED"));
                    }
                    selectedCountView.setText(String.format(Locale.getDefault(), "%d/%d", selectedMediaList.size(), selectionLimit));

                    // With showConfirm off, a single pick ends the screen at once and hands back
                    // the selection.
                    if (options != null && !options.showConfirm) {
                        setSelectionResult();
                        finish();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        ViewPager viewPager = findViewById(R.id.activity_preview_media_view_pager);
        viewPager.setAdapter(new MediaPagerAdapter(getSupportFragmentManager(), fragments));
        // Keeps two pages on each side of the visible one alive, so nearby items aren't recreated
        // while swiping.
        viewPager.setOffscreenPageLimit(2);
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                if (enableSelection == true) {
                    // Records the visible page for the select button and relabels it to match that
                    // item's selected state.
                    currentIndex = position;

                    BaseMediaItem mediaItem = mediaList.get(position);
                    if (isMediaSelected(selectedMediaList, mediaItem)) {
                        selectButton.setText(R.string.activity_preview_media_selected);
                    } else {
                        selectButton.setText(R.string.activity_preview_media_select);
                    }
                } else {
                    // Browse mode shows a one-based position, e.g. position 0 of 5 items reads
                    // "1/5".
                    selectedCountView.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, mediaList.size()));
                }
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The listener is registered before this call, so moving to a nonzero starting index
        // updates the button or counter. Index zero fires no callback, so it is applied directly.
        viewPager.setCurrentItem(currentIndex);
        if (currentIndex == 0 && !mediaList.isEmpty()) pageChangeListener.onPageSelected(0);

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onBackPressed() {
        // With a non-empty selection and showConfirm off, back is ignored, matching the select
        // button's early return.
        if (options != null && !options.showConfirm && selectedMediaList != null && selectedMediaList.size() > 0) return;

        // The result is set before the default back handling finishes the activity, so the caller
        // sees it.
        setSelectionResult();
        super.onBackPressed();
    }

    /**
     * Does nothing in browse mode. The cast holds because selectedMediaList is either the list
     * read from the intent or a new ArrayList.
     */
    final void setSelectionResult() {
        if (enableSelection == false) return;
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("selected_media_list", (ArrayList<? extends Parcelable>) selectedMediaList);
        setResult(Activity.RESULT_OK, intent);
    }

    // Items are matched by their path.
    private static boolean isMediaSelected(List<BaseMediaItem> list, BaseMediaItem mediaItem) {
        if (list != null && list.size() != 0 && mediaItem != null) {
            for (BaseMediaItem temp : list) {
                if (temp != null && temp.path.equals(mediaItem.path)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same path match as isMediaSelected, giving the first matching position or -1 when none; the
     * select button only calls it after isMediaSelected returned true.
     */
    private static int indexOfMedia(List<BaseMediaItem> list, BaseMediaItem mediaItem) {
        if (list != null && list.size() != 0 && mediaItem != null) {
            for (int i = 0; i < list.size(); i++) {
                BaseMediaItem temp = list.get(i);
                if (temp != null && temp.path.equals(mediaItem.path)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Serves pages straight from the shared fragments list, so the page count is that list's size.
     */
    static final class MediaPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        private MediaPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            super(fragmentManager);
            if (fragments == null) throw new IllegalArgumentException("The fragments argument must not be null");
            this.fragments = fragments;
        }

        @Override
        public final Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }
    }

    @Override
    public final boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the key press for instrumentation, then leaves handling to the framework.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Each lifecycle override wraps the framework call with begin and end instrumentation
        // calls around super.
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
        // Reports the start to the application state monitor before the framework call; onStop
        // reports the stop the same way.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
