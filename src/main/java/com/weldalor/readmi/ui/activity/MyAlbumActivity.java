/*
 * Shows the user's photo albums and keeps a prompt for syncing data from a WeChat mini program.
 * onCreate decides whether to show the sync banners, wires the sync button and, when online,
 * embeds a PhotoAlbumListFragment that reports its item count back through onCount. Pressing sync
 * launches the mini program and sets syncPending. The next onResume then re-fetches the user
 * profile in syncFromMiniProgram, toasts the outcome once and updates the banners. onResume also
 * refreshes the album list each time the screen returns to the front.
 */
package com.weldalor.readmi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.weldalor.readmi.R;
import com.weldalor.readmi.model.UserProfile;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.constant.StringTable;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.ui.activity.base.BaseActivity;
import com.weldalor.readmi.ui.list.CountListener;
import com.weldalor.readmi.ui.list.PhotoAlbumListFragment;
import com.weldalor.readmi.util.NetworkUtils;
import com.weldalor.readmi.toast.ToastHelper;
import com.weldalor.readmi.util.ViewUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.tencent.mm.opensdk.wrapper.WeChatSdk;
import com.tencent.mm.opensdk.wrapper.model.share.MiniProgram;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

@NBSInstrumented
public class MyAlbumActivity extends BaseActivity implements CountListener {

    /**
     * Entry to album creation; it is shown only in the empty state.
     */
    private CardView createCard;

    /**
     * Two sync banners: syncContainer goes with a non-empty list, and syncContainerSecond goes
     * with the empty or offline state. A sync check may show or hide both.
     */
    private ConstraintLayout syncContainer;
    private ConstraintLayout syncContainerSecond;

    private ConstraintLayout albumListContainer;
    private ConstraintLayout albumExceptionContainer;

    private ConstraintLayout exceptionContainer;
    private ConstraintLayout noAlbumContainer;
    private SmartRefreshLayout refreshLayout;

    /**
     * Stays null when onCreate takes the offline path, so onResume checks it before refreshing.
     */
    private PhotoAlbumListFragment albumLoader;

    /**
     * Set when the user leaves for the mini program. While true, the next profile result produces
     * a success or failure toast, after which the flag is cleared.
     */
    private boolean syncPending = false;

    private ConstraintLayout noDataContainer;
    private ImageView noDataIcon;
    private TextView noDataText;

    /**
     * A null context is rejected up front with IllegalArgumentException rather than failing inside
     * Intent construction.
     */
    public static void launch(Context context) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }

        Intent i = new Intent(context, MyAlbumActivity.class);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        syncContainer = (ConstraintLayout) findViewById(R.id.activity_my_photo_album_sync_data_from_mini_program_container);
        syncContainerSecond = (ConstraintLayout) findViewById(R.id.activity_my_photo_album_sync_data_from_mini_program_container2);

        // A logged-in user who still needs a sync gets a server check, and that check decides
        // banner visibility. Otherwise both banners are hidden immediately.
        if (SessionManager.getInstance(this).isLoggedIn()) {
            if (SessionManager.getInstance(this).needsDataSync()) {
                syncFromMiniProgram(this);
            } else {
                ViewUtils.hide(syncContainer);
                ViewUtils.hide(syncContainerSecond);
            }
        } else {
            ViewUtils.hide(syncContainer);
            ViewUtils.hide(syncContainerSecond);
        }

        ((TextView) findViewById(R.id.sync_data_from_mini_program_sync)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                MiniProgram miniProgram = new MiniProgram();
                // The mini program target comes from StringTable; version 0 is passed to the SDK
                // as the program type.
                miniProgram.setOriginalId(StringTable.secondConstant());
                miniProgram.setPath(StringTable.thirdConstant());
                miniProgram.setVersion(0);
                WeChatSdk.open().launchMiniProgram(miniProgram);
                // Marking the sync as pending lets onResume, reached when the user comes back from
                // WeChat, fetch the updated profile and report the result.
                MyAlbumActivity.this.syncPending = true;
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        albumListContainer = (ConstraintLayout) findViewById(R.id.activity_album_my_photo_album_list_container);
        noAlbumContainer = (ConstraintLayout) findViewById(R.id.activity_my_photo_album_no_data_container);
        noDataContainer = (ConstraintLayout) findViewById(R.id.common_no_data_container);
        noDataIcon = (ImageView) findViewById(R.id.common_no_data_icon);
        noDataText = (TextView) findViewById(R.id.common_no_data_copy_writing);
        albumExceptionContainer = (ConstraintLayout) findViewById(R.id.activity_my_photo_album_exception_container);
        exceptionContainer = (ConstraintLayout) findViewById(R.id.common_exception_container);

        createCard = (CardView) findViewById(R.id.activity_ablum_my_photo_album_create);
        // Offline, the exception view is shown, plus the second sync banner if a sync is still
        // needed. onCreate returns before the album loader, refresh layout and create-card
        // listener are set up.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (SessionManager.getInstance(this).needsDataSync()) {
                ViewUtils.show(syncContainerSecond);
            }
            ViewUtils.show(exceptionContainer);
            ViewUtils.hide(syncContainer);
            ViewUtils.hide(refreshLayout);
            ViewUtils.hide(noAlbumContainer);
            ViewUtils.hide(noDataContainer);
            ViewUtils.hide(createCard);
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        albumLoader = new PhotoAlbumListFragment(PhotoAlbumListFragment.TYPE_MY_ALBUMS);
        // Setting this activity as listener routes the fragment's item count into onCount, which
        // switches between list and empty state.
        albumLoader.listener = this;
        albumLoader.attach2(getSupportFragmentManager(), albumListContainer);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.activity_my_photo_album_swipe_refresh);
        // Pull-to-refresh is off; the layout only supplies the load-more footer, and the fragment
        // handles each load-more request.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnLoadMoreListener(albumLoader);
        createCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The create card opens MainActivity without finishing this screen, so the list is
                // refreshed in onResume on return.
                startActivity(new Intent(MyAlbumActivity.this, MainActivity.class));
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public final void navigateBack() {
        // The superclass performs the navigation first; the analytics event is logged afterwards.
        super.navigateBack();
        Analytics.logEvent(this, "myAlbumPageBackButtonClicked");
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        // A pending sync is resolved here, after the user returns from the mini program.
        if (syncPending) {
            syncFromMiniProgram(this);
        }
        // onResume also runs right after onCreate, so the list is refreshed on first display as
        // well as on every return.
        if (albumLoader != null) {
            albumLoader.refresh();
        }

        NBSAppInstrumentation.activityResumeEndIns();
    }

    private void syncFromMiniProgram(final Context context) {
        // Asks the server for the current profile; the server's needSync flag, not the local
        // state, decides the banners and the toast.
        SessionManager.getInstance(context).fetchUserInfo(new Callback<ApiResult<UserProfile>>() {
            @Override
            public void onResponse(Call<ApiResult<UserProfile>> call, Response<ApiResult<UserProfile>> response) {
                // Only a body with code 0 counts as a result. The profile is saved before its null
                // check, and a null body, a non-zero code or a null user all fall through to
                // hiding both banners.
                if (response.body() != null && response.body().code == 0) {
                    final UserProfile user = response.body().data;
                    SessionManager.getInstance(MyAlbumActivity.this).saveUserInfo(user);
                    if (user != null) {
                        if (user.needSync) {
                            // A still-needed sync after the user came back means the mini program
                            // step did not take effect, so the failure toast is shown once and the
                            // flag is cleared.
                            if (syncPending) {
                                ToastHelper.showToast(context, R.string.common_sync_data_from_mini_program_failed);
                                syncPending = false;
                            }
                            ViewUtils.show(syncContainer);
                            ViewUtils.show(syncContainerSecond);
                        } else {
                            if (syncPending) {
                                ToastHelper.showToast(context, R.string.common_sync_data_from_mini_program_successfully);
                                syncPending = false;
                            }
                            ViewUtils.hide(syncContainer);
                            ViewUtils.hide(syncContainerSecond);
                            // Records the completed sync locally so later needsDataSync checks
                            // stop showing the banners.
                            SessionManager.getInstance(context).markDataSynced();
                        }
                        return;
                    }
                }
                // On these paths syncPending is left unchanged, so a pending sync is checked again
                // on the next resume.
                ViewUtils.hide(syncContainer);
                ViewUtils.hide(syncContainerSecond);
            }

            @Override
            public void onFailure(Call<ApiResult<UserProfile>> call, Throwable t) {
                // A network failure just hides the banners; syncPending stays set, so the check
                // repeats on the next resume.
                ViewUtils.hide(syncContainer);
                ViewUtils.hide(syncContainerSecond);
            }
        });
    }

    @Override
    public final void onCount(int number) {
        // Any positive count shows the list with the top banner; a count of 0 shows the empty
        // state with the create card and the second banner. Each banner appears only while a sync
        // is still needed.
        if (number > 0) {
            if (SessionManager.getInstance(this).needsDataSync()) {
                ViewUtils.show(syncContainer);
            }
            ViewUtils.show(refreshLayout);
            ViewUtils.hide(noAlbumContainer);
            ViewUtils.hide(noDataContainer);
            ViewUtils.hide(syncContainerSecond);
            ViewUtils.hide(albumExceptionContainer);
            ViewUtils.hide(exceptionContainer);
            ViewUtils.hide(createCard);
        } else {
            if (SessionManager.getInstance(this).needsDataSync()) {
                ViewUtils.show(syncContainerSecond);
            }
            ViewUtils.show(noAlbumContainer);
            ViewUtils.show(noDataContainer);
            ViewUtils.show(createCard);
            ViewUtils.hide(syncContainer);
            ViewUtils.hide(refreshLayout);
            ViewUtils.hide(exceptionContainer);
            ViewUtils.hide(exceptionContainer);
            // The no-data icon and text are shared layout parts, so they are set to the
            // album-specific values each time the empty state is shown.
            noDataIcon.setBackgroundResource(R.mipmap.exception_for_my_photo_album_image);
            noDataText.setText("你还没有制作过相册哦~");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key code is reported to the agent first, and the superclass result is returned
        // unchanged.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The remaining lifecycle overrides only notify the NBS agent around the superclass call.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
