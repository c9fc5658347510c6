/*
 * Lets the user pick a music track from tabs grouped by audio category. onCreate reads the current
 * track from the intent and requests the category list. On a code-0 response with at least one
 * category, it builds the tab page and adds one tab per non-null category; each tab holds a
 * MusicSelectFragment given the current track and that category's id. A track reported through
 * onResult goes back to the caller with result code 12, and the activity finishes. A transport
 * failure shows a toast and closes the screen, while a non-zero code or an empty list leaves the
 * screen open with no tabs.
 */
package com.weldalor.readmi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.weldalor.readmi.api.ContentApi;
import com.weldalor.readmi.listener.ResultCallback;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.host.base.ViewStyle;
import com.weldalor.readmi.host.tab.TabBarPage;
import com.weldalor.readmi.host.tab.TabItem;
import com.weldalor.readmi.host.tab.TabStyle;
import com.weldalor.readmi.model.AudioCategory;
import com.weldalor.readmi.model.AudioTrack;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.toast.ToastHelper;
import com.weldalor.readmi.ui.activity.base.BaseActivity;
import com.weldalor.readmi.ui.fragment.MusicSelectFragment;
import com.weldalor.readmi.ui.list.home.AlbumListPresenter;
import com.weldalor.readmi.util.ViewUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

@NBSInstrumented
public class SelectMusicActivity extends BaseActivity implements ResultCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        // 读取传入参数
        Intent intent = getIntent();
        if (intent != null) {
            // Stays null when there is no intent or no extra, and each fragment then receives null
            // as its current track.
            selectedMusic = (AudioTrack) intent.getSerializableExtra(EXTRA_CURRENT_MUSIC);
        }

        ApiClient.create(this, ContentApi.class)
            .getAudioCategoryList()
            .enqueue(new Callback<ApiResult<PageResult<AudioCategory>>>() {
                @Override
                public void onResponse(Call<ApiResult<PageResult<AudioCategory>>> call, Response<ApiResult<PageResult<AudioCategory>>> response) {
                    // A non-zero code returns silently, with no toast and no finish, unlike
                    // onFailure.
                    if (response.body() != null && response.body().code == 0) {
                        PageResult<AudioCategory> pageResult = response.body().data;
                        if (pageResult == null) {
                            return;
                        }

                        List<AudioCategory> categoryList = pageResult.rows;
                        // An empty list returns before initPage, so no tab page is built.
                        if (categoryList == null || categoryList.size() == 0) {
                            return;
                        }

                        // 显示页面
                        initPage();

                        // 显示目录
                        for (AudioCategory category : categoryList) {
                            // Null entries are skipped, so there can be fewer tabs than list
                            // entries.
                            if (category == null) {
                                continue;
                            }
                            MusicSelectFragment musicFragment = new MusicSelectFragment();
                            Bundle bundle = new Bundle();
                            // The key current_music is the same string as EXTRA_CURRENT_MUSIC, and
                            // category_id tells each fragment which category to show.
                            bundle.putSerializable("current_music", selectedMusic);
                            bundle.putInt("category_id", category.audioCategoryId);
                            musicFragment.setArguments(bundle);

                            TabItem.Builder builder = new TabItem.Builder();
                            builder.title = category.name;
                            builder.fragment = musicFragment;
                            TabItem tabItem = builder.build();

                            // Tabs are added in the order the server lists the categories.
                            showPage(tabItem);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResult<PageResult<AudioCategory>>> call, Throwable t) {
                    ToastHelper.show(SelectMusicActivity.this, "网络连接失败，请稍后重试");
                    // No result is set before finishing, so the caller receives RESULT_CANCELED.
                    finish();
                }
            });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public final ViewStyle createPageCallback() {
        // Tab text size 17 with 6 dp left and right margins, returned as the page's style.
        TabStyle.Builder builder = new TabStyle.Builder();
        builder.textSize = 17;
        builder.marginLeft = ViewUtils.dp(this, 6.0F);
        builder.marginRight = ViewUtils.dp(this, 6.0F);
        return builder.build();
    }

    @Override
    public final TabBarPage createPageManager() {
        return new AlbumListPresenter();
    }

    @Override
    public final void onResult(Object object) {
        // The cast expects an AudioTrack; any other non-null object throws ClassCastException.
        AudioTrack audioTrack = (AudioTrack) object;

        Intent intent = new Intent();
        intent.putExtra(EXTRA_MUSIC, audioTrack);
        // The result code is 12, not RESULT_OK, so the caller must check for RESULT_SELECT_MUSIC
        // to read the track.
        setResult(RESULT_SELECT_MUSIC, intent);
        finish();
    }

    @Override
    public final boolean shouldShowHelpButton() {
        return true;
    }

    /**
     * These overrides only wrap the superclass calls in the NBS instrumentation hooks.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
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
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }


    /* 页面跳转协议 */
    AudioTrack selectedMusic;
    /**
     * The key callers use for the current track, and the same string passed into each fragment's
     * arguments.
     */
    static final String EXTRA_CURRENT_MUSIC = "current_music";
    static final String EXTRA_MUSIC = "music";

    /**
     * Result code paired with EXTRA_MUSIC in onResult.
     */
    static final int RESULT_SELECT_MUSIC = 12;
}
