/*
 * Hosts the photo-album square list and adds onboarding, notification prompts and a popup ad on
 * top of it. onCreateContent builds the child list controller and a scroll listener that slides
 * the square button out and back. While the create-album guidance is pending, onCreate registers a
 * local broadcast receiver and onViewCreated starts a bounce animation that
 * GuidanceAnimatorListener uses to reveal the guidance image. onViewCreated then picks between the
 * popup ad and the daily notification dialog from stored preferences. showIndexPopupAd fetches the
 * ad config and either shows the ad at once or passes it to ShowAdTimerTask, and each path records
 * the next allowed time.
 */
package com.weldalor.readmi.ui.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalor.readmi.R;
import com.weldalor.readmi.ads.AdFlags;
import com.weldalor.readmi.ads.InterstitialAdHolder;
import com.weldalor.readmi.ads.InterstitialAdListener;
import com.weldalor.readmi.ads.ExpressAdLoadListener;
import com.weldalor.readmi.api.AdApi;
import com.weldalor.readmi.common.NotificationHelper;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.host.base.ViewStyle;
import com.weldalor.readmi.host.exception.ExceptionParams;
import com.weldalor.readmi.host.list.ListParams;
import com.weldalor.readmi.model.TemplateItem;
import com.weldalor.readmi.api.model.AdLoadConfig;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.photo.PhotoAlbumPrefs;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.ui.activity.LoginActivity;
import com.weldalor.readmi.ui.activity.SubmissionAlbumActivity;
import com.weldalor.readmi.ui.dialog.InterstitialAdDialog;
import com.weldalor.readmi.ui.dialog.OpenNotificationGuidanceDialog;
import com.weldalor.readmi.ui.fragment.userlist.BaseFragment;
import com.weldalor.readmi.ui.list.AlbumSquareListFragment;
import com.weldalor.readmi.util.DateUtils;
import com.weldalor.readmi.util.NetworkUtils;
import com.weldalor.readmi.util.PreferenceStore;
import com.weldalor.readmi.util.anim.AnimUtils;
import com.weldalor.readmi.toast.ToastHelper;
import com.weldalor.readmi.util.ViewUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PhotoAlbumFragment extends BaseFragment
{
    private AlbumSquareListFragment albumListController;
    private GuidanceReceiver             guidanceReceiver;
    /**
     * True while the square button is slid in. It starts true because the button begins on screen,
     * and the two scroll callbacks flip it so each slide animation runs only once per direction.
     */
    private boolean                      labelVisible  = true;
    /**
     * Package-private so GuidanceAnimatorListener can show it; it stays null until onCreateContent
     * has run.
     */
    ImageView                            createGuidanceImage;
    /**
     * Last state reported by onScrollStateChanged, read by onScrolled. Its initial 0 equals
     * SCROLL_STATE_IDLE.
     */
    private int    scrollState;
    /**
     * Created lazily on the first eligible onViewCreated and reused afterwards; GuidanceReceiver
     * ends it when the guidance is dismissed.
     */
    private Animator guidanceAnimator;

    private TextView                     toSquareButton;

    @Override
    public final ViewStyle createLoadingConfig()
    {
        // Configures the no-network state view as an image plus a message.
        final ExceptionParams.ExceptionParamsBuilder emptyViewConfigBuilder = new ExceptionParams.ExceptionParamsBuilder();
        emptyViewConfigBuilder.imageRes = R.mipmap.common_exception_image_no_network;
        emptyViewConfigBuilder.message = "网络开小差了，请稍后重试～";
        return emptyViewConfigBuilder.build();
    }

    @Override
    public final void onCreateContent(final LayoutInflater layoutInflater, final ViewGroup container)
    {
        super.onCreateContent(layoutInflater, container);
        // With attachToRoot true, inflate returns the container itself, so the findViewById calls
        // below search the whole container.
        final View                    view                = layoutInflater.inflate(R.layout.fragment_photo_album, container, true);
        final ConstraintLayout container1          = view.findViewById(R.id.fragment_photo_album_list_container);
        this.albumListController = new AlbumSquareListFragment(true, true);
        // The controller must be attached to its container before bind receives the list
        // parameters further down.
        this.albumListController.attach(this.getChildFragmentManager(), container1);
        final ListParams.ListParamsBuilder listParamsBuilder = new ListParams.ListParamsBuilder();
        listParamsBuilder.refreshEnabled = true;
        listParamsBuilder.loadMoreEnabled = true;
        // The controller serves as both header and footer listener, so pull-to-refresh and
        // load-more are both handled by it.
        listParamsBuilder.headerListener = this.albumListController;
        listParamsBuilder.footerListener = this.albumListController;
        // Slides the square button out while scrolling and back in once the list is idle
        listParamsBuilder.scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(@NonNull final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                PhotoAlbumFragment.this.scrollState = newState;
                // Slides the button back only when the list is idle and the button is hidden. With
                // a width of 120 px, translation goes from 120 to 0 over 600 ms.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && PhotoAlbumFragment.this.toSquareButton != null && !PhotoAlbumFragment.this.labelVisible) {
                    final TextView button = PhotoAlbumFragment.this.toSquareButton;
                    final Animator                   objectAnimator         = AnimUtils.createTranslationAnimator(button, 600L, 0L, 0, new float[] { button.getWidth(), 0.0f });
                    PhotoAlbumFragment.this.labelVisible = true;
                    objectAnimator.start();
                }
            }

            @Override
            public final void onScrolled( @NonNull final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // onScrolled normally fires while the list is not idle, so this passes on most
                // scrolls; when the state is idle, only dy <= 0 gets through. Any movement of more
                // than 20 px hides the button: a dy of 25 slides it out, while a dy of 15 leaves
                // it in place.
                if (PhotoAlbumFragment.this.scrollState != RecyclerView.SCROLL_STATE_IDLE || dy <= 0) {
                    if (Math.abs(dy) > 20 && PhotoAlbumFragment.this.toSquareButton != null && PhotoAlbumFragment.this.labelVisible) {
                        final TextView button = PhotoAlbumFragment.this.toSquareButton;
                        // Mirror of the show animation: translation runs from 0 to the button
                        // width, moving the button off by its own width.
                        final Animator                   objectAnimator         = AnimUtils.createTranslationAnimator(button, 600L, 0L, 0, new float[] { 0.0f, button.getWidth() });
                        PhotoAlbumFragment.this.labelVisible = false;
                        objectAnimator.start();
                    }
                }
            }
        };
        final ListParams listParams = listParamsBuilder.build();
        // Binding happens after the scroll listener is set in the builder, so the listener is part
        // of the parameters the list receives.
        this.albumListController.bind(listParams);

        this.toSquareButton = view.findViewById(R.id.fragment_photo_album_to_square);
        this.toSquareButton.setOnClickListener(v -> PhotoAlbumFragment.this.onToSquareClicked(v));
        this.createGuidanceImage = view.findViewById(R.id.fragment_photo_album_create_photo_album_guidance);
    }

    /**
     * A logged-in user goes straight to the submission screen. Otherwise login is started for a
     * result with request code 1, and onActivityResult then opens the submission screen. Launch
     * exceptions in either branch show a generic failure toast.
     */
    private void onToSquareClicked(final View view)
    {
        if(SessionManager.getInstance(view.getContext()).isLoggedIn())
        {
            try
            {
                SubmissionAlbumActivity.start(view.getContext());
            }
            catch( Exception exception)
            {
                ToastHelper.show(view.getContext(), R.string.common_operation_failed);
            }

        }
        else
        {
            try
            {
                // Request code 1 must match the check in onActivityResult.
                LoginActivity.startForResultFromFragment(this, 1);
            }
            catch(Exception exception)
            {
                ToastHelper.show(view.getContext(), R.string.common_operation_failed);
            }

        }
        // Logged on every click, whichever branch ran and whether or not the launch failed.
        Analytics.onEvent(this.getContext(), "squarePageSubmissionButtonClicked");
    }

    @Override
    public final void onCreate( final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = this.getContext();
        // The receiver is registered only while the guidance has not been shown. The same receiver
        // instance is reused and is unregistered in onDetach.
        if (context != null && !PhotoAlbumPrefs.hasShownGuidanceInPhotoAlbumFragment(context)) {
            final Context context2 = this.getContext();
            if (context2 != null) {
                if (this.guidanceReceiver == null) {
                    this.guidanceReceiver = new GuidanceReceiver();
                }
                final LocalBroadcastManager instance = LocalBroadcastManager.getInstance(context2);
                final BroadcastReceiver    broadcastReceiver    = this.guidanceReceiver;
                final IntentFilter         intentFilter         = new IntentFilter();
                // This action string must match the one GuidanceReceiver.onReceive checks.
                intentFilter.addAction("android.intent.action.HIDE_CREATE_PHOTO_ALBUM_GUIDANCE");
                instance.registerReceiver(broadcastReceiver, intentFilter);
            }
        }
    }

    @Override
    public final void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Map<String, String> map = new HashMap<>(1);
        // Sends the notification permission state as the string "true" or "false" each time the
        // view is created.
        map.put("isEnabled", String.valueOf(NotificationHelper.isNotificationEnabled(view.getContext())));
        Analytics.onEvent(view.getContext(), "isNotificationEnabled", map);
        // When offline, the state view is shown and the method returns early, which skips both the
        // guidance animation and the ad and notification logic. onConnectivityChanged later
        // reloads the list and hides the state view.
        if(!NetworkUtils.isNetworkAvailable(view.getContext()))
        {
            showStateView();
            return;
        }

        if(!PhotoAlbumPrefs.hasShownGuidanceInPhotoAlbumFragment(view.getContext()))
        {
            final Context context = view.getContext();
            // createGuidanceImage is assigned in onCreateContent, so this guards against a layout
            // that lacks the view.
            if (context != null && this.createGuidanceImage != null) {
                if (this.guidanceAnimator == null) {
                    // Built only once, so a recreated view restarts the same animator instead of
                    // adding another GuidanceAnimatorListener.
                    this.guidanceAnimator = AnimUtils.bounce(this.createGuidanceImage, 1000L, 1000L, -1, ViewUtils.dpToPx(context, 8.0f), -ViewUtils.dpToPx(context, 20.0f), ViewUtils.dpToPx(context, 8.0f));
                    // Control points (0.42, 0, 0.58, 1) form the standard ease-in-out cubic Bézier
                    // curve.
                    this.guidanceAnimator.setInterpolator(PathInterpolatorCompat.create(0.42f, 0.0f, 0.58f, 1.0f));
                    this.guidanceAnimator.addListener(new GuidanceAnimatorListener(this));
                }
                this.guidanceAnimator.start();
            }
        }
        // The popup ad is skipped on the first visit and then requested once its interval has passed
        if (PreferenceStore.getInstance(view.getContext()).getBoolean("need_to_show_interstitial_ad", false)) {
            // Stored as epoch milliseconds. The default of 0 means that, when no time has been
            // saved, any current time passes the check.
            final long nextShowTime = PreferenceStore.getInstance(view.getContext()).preferences.getLong("next_show_interstitial_ad_time", 0L);
            if (System.currentTimeMillis() >= nextShowTime) {
                // With notifications on, the ad is requested directly. Otherwise the guidance
                // dialog is shown and its click requests the ad. If the dialog was already shown
                // today, showDailyGuidance returns early and no ad is requested on this visit.
                if (NotificationHelper.isNotificationEnabled(view.getContext())) {
                    this.showIndexPopupAd();
                } else {
                    this.showDailyGuidance(view.getContext(), v -> PhotoAlbumFragment.this.onGuidanceDialogClick(v));
                }
            }
            else
            {
                // Before the interval has passed, no ad is requested; only the guidance dialog
                // appears, and it has no click action.
                if (!NotificationHelper.isNotificationEnabled(view.getContext())) {
                    this.showDailyGuidance(view.getContext(), null);
                }
            }
        }
        else
        {
            // First visit: the flag is set here, so the ad path can only run from the next view
            // creation onward.
            PreferenceStore.getInstance(view.getContext()).putBoolean2("need_to_show_interstitial_ad", true);
            if (!NotificationHelper.isNotificationEnabled(view.getContext())) {
                this.showDailyGuidance(view.getContext(), null);
            }
        }


    }


    /**
     * The clicked view is ignored; any click on the guidance dialog leads straight to the ad
     * request.
     */
    private void onGuidanceDialogClick(final View view) {
        this.showIndexPopupAd();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        final Context context = this.getContext();
        if (context != null) {
            final GuidanceReceiver guidanceReceiver = this.guidanceReceiver;
            if (guidanceReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(guidanceReceiver);
            }
        }
    }

    /**
     * Only a reconnect does anything here. It reloads page 1 with the controller's own page size
     * and removes the no-network state view, and a disconnect adds nothing beyond super.
     */
    @Override
    public final void onConnectivityChanged(final boolean connected) {
        super.onConnectivityChanged(connected);
        if (connected) {
            if (this.albumListController != null) {
                this.albumListController.loadPhotoAlbums(null, 1, this.albumListController.pageSize, true, false, true);
            }
            this.hideStateView();
        }
    }

    @Override
    public final void onActivityResult( final int requestCode, final int resultCode, final Intent data) {
        // Only request code 1 with RESULT_OK, the login started from onToSquareClicked, opens the
        // submission screen; any other result is passed to super.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (this.getContext() == null) {
                return;
            }
            try {
                SubmissionAlbumActivity.start(this.getContext());
            } catch (Exception exception2) {
                ToastHelper.show(this.getContext(), R.string.common_operation_failed);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A null context returns silently, so the callback is never called and no next-show time gets
     * written.
     */
    private static void requestPopupAd( Context context, final String label,  Callback <ApiResult<AdLoadConfig<TemplateItem>>> callback) {
        if (context == null) {
            return;
        }
        // enqueue runs the request asynchronously, and the result arrives through the given
        // callback.
        ApiClient.create(context, AdApi.class).getAdList(label).enqueue(callback);
    }


    private void showIndexPopupAd() {
        // The label "index_popup" selects which ad configuration the server returns.
        requestPopupAd(this.getContext(), "index_popup", new Callback <ApiResult<AdLoadConfig<TemplateItem>>>() {
            @Override
            public final void onResponse(final Call<ApiResult<AdLoadConfig<TemplateItem>>> call, final Response<ApiResult<AdLoadConfig<TemplateItem>>> response) {
                // Goes ahead only with a body, a code of 0 and non-null data. Any other response,
                // and onFailure as well, does nothing, so the stored next-show time is unchanged
                // and the next eligible visit asks again.
                if (response.body() != null && response.body().code == 0 && response.body().data != null) {
                    final int adPlatform = response.body().data.adPlatform;
                    final int adTime = response.body().data.delay;
                    // delay and nextReqTime are in seconds. A delay of 3 schedules the ad 3000 ms
                    // later, and a nextReqTime of 3600 allows the next one 3600000 ms after it shows.
                    final int nextReqTime = response.body().data.nextReqTime;
                    final List data = response.body().data.rows;
                    final PhotoAlbumFragment fragment = PhotoAlbumFragment.this;
                    final Context context = fragment.getContext();
                    // In-house ads need a first row to display; the other platforms go ahead even
                    // with no rows.
                    if (adPlatform == AdLoadConfig.AdPlatform.IN_HOUSE.code && (data == null || data.size() == 0 || data.get(0) == null)) {
                        return;
                    }
                    // A positive delay schedules a one-shot Timer. ShowAdTimerTask checks the
                    // content tab and records the next time only when it fires.
                    if (adTime > 0) {
                        final Timer timer = new Timer();
                        final TimerTask showAdTask = new ShowAdTimerTask(fragment, adPlatform, data, context, nextReqTime);
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    showAdTask.run();
                                } finally {
                                    // Cancelling in finally ends the Timer's thread after the
                                    // single run, even if the task throws.
                                    timer.cancel();
                                }
                            }
                        }, adTime * 1000l);
                    } else if (fragment.isContentFragmentShown()) {
                        // With a delay of zero or less, the ad is shown at once, but only while
                        // the content tab is current. Otherwise nothing is shown or recorded.
                        fragment.showAd(adPlatform, (data == null || data.size() == 0) ? null : ((TemplateItem) data.get(0)));
                        // Multiplying by 1000L makes this long arithmetic, so large nextReqTime
                        // values do not overflow int.
                        PhotoAlbumPrefs.setNextShowInterstitialAdTime(context, System.currentTimeMillis() + nextReqTime * 1000L);
                    }
                }
            }

            @Override
            public final void onFailure(final Call<ApiResult<AdLoadConfig<TemplateItem>>> call, final Throwable t) {

            }
        });
    }

    /**
     * Returns false when the fragment is detached from its activity. Otherwise it returns true
     * only when the activity's content container currently holds a ContentTabFragment.
     */
    final boolean isContentFragmentShown() {
        final FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return false;
        }
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_base_content_container) instanceof ContentTabFragment;
    }

    /**
     * Chooses how to show the ad by platform code, using independent if checks. Any exception,
     * including the uninitialized-SDK case thrown below, is caught and ends the call without
     * showing an ad.
     */
    void showAd( final int adPlatform,  final TemplateItem templateEntity) {
        try {
            if (adPlatform == AdLoadConfig.AdPlatform.IN_HOUSE.code) {
                if (templateEntity == null) {
                    return;
                }
                // The dialog receives the template's image URL and target URL and is tagged with
                // its class's simple name.
                final InterstitialAdDialog adDialog = InterstitialAdDialog.newInstance(templateEntity.imgUrl, templateEntity.url);
                adDialog.show(this.getChildFragmentManager(), adDialog.getClass().getSimpleName());
            }
            if (adPlatform == AdLoadConfig.AdPlatform.GDT.code) {
                final FragmentActivity gdtActivity = this.getActivity();
                // Kept in the static InterstitialAdHolder field, so the ad object outlives this
                // call. Load events go to InterstitialAdListener.
                InterstitialAdHolder.interstitialAd = new UnifiedInterstitialAD(gdtActivity, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", new InterstitialAdListener());
                InterstitialAdHolder.interstitialAd.loadAD();
            }
            if (adPlatform == AdLoadConfig.AdPlatform.PANGOLIN.code) {
                final FragmentActivity pangolinActivity = this.getActivity();
                // If the SDK flag is not set, the exception thrown here is caught by the
                // surrounding catch, so no request is made.
                if (!AdFlags.initialized) {
                    throw new RuntimeException("TTSdk is not init, please check.");
                }
                // Requests one interaction express ad with deep links allowed and a 350×350
                // accepted size, which is passed both as the express view size and as the image
                // size.
                TTAdSdk.getAdManager().createAdNative(pangolinActivity).loadInteractionExpressAd(new AdSlot.Builder().setCodeId("YOUR_PANGOLIN_CODE_ID").setSupportDeepLink(true).setAdCount(1).setExpressViewAcceptedSize(350.0f, 350.0f).setImageAcceptedSize(350, 350).build(), new ExpressAdLoadListener(pangolinActivity));
            }
        } catch (Exception ex) {}
    }

    // Shows the notification guidance dialog at most once per day
    private void showDailyGuidance( final Context context,  final View.OnClickListener onClickListener) {
        // A null context skips the dialog and leaves the stored day unchanged.
        if (context == null) {
            return;
        }
        // The day stamp is formatted as yyyy-MM-dd. Because it is saved after the dialog is shown,
        // a second call on the same day finds a match and returns.
        final String value = DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
        if (value.equals(PhotoAlbumPrefs.getLastShowOpenNotificationGuidanceTime(context))) {
            return;
        }
        final OpenNotificationGuidanceDialog guidanceDialog = OpenNotificationGuidanceDialog.newInstance();
        // The listener is set before showing. Callers pass null when the dialog should have no
        // click action.
        guidanceDialog.clickListener = onClickListener;
        guidanceDialog.showDialog(this.getChildFragmentManager());
        PhotoAlbumPrefs.setLastShowOpenNotificationGuidanceTime(context, value);
    }

    /**
     * Dismisses the create-album guidance when the hide action arrives: it hides the image, ends
     * the bounce and writes a boolean preference under the guidance key.
     */
    private final class GuidanceReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive( final Context context, final Intent intent) {
            // Acts only for the hide action, and only while hasShownGuidanceInPhotoAlbumFragment
            // still reports false for the given context.
            if (intent.getAction() != null && intent.getAction().equals("android.intent.action.HIDE_CREATE_PHOTO_ALBUM_GUIDANCE") && !PhotoAlbumPrefs.hasShownGuidanceInPhotoAlbumFragment(context)) {
                ViewUtils.hide(PhotoAlbumFragment.this.createGuidanceImage);
                if (PhotoAlbumFragment.this.guidanceAnimator != null) {
                    // end() moves the animator to its final values and fires onAnimationEnd, which
                    // GuidanceAnimatorListener leaves empty.
                    PhotoAlbumFragment.this.guidanceAnimator.end();
                }
                PreferenceStore.getInstance(context).putBoolean2("has_show_create_photo_album_guidance_in_photo_album_fragment", true);
            }
        }
    }

}
